/*
 * Drives the register, login, profile and profile-edit screens against the stub server set up by
 * AppTest, typing into fields and clicking buttons as a user would. Each test builds its address
 * from System.nanoTime, so accounts made by other tests on the shared server don't collide. The
 * checks cover the next started activity, toasts, dialogs, field errors and the shared AppConfig
 * login fields. waitFor is used wherever a server reply has to arrive first.
 */
package app.timon.degishmeler;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.timon.utils.AppConfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class AccountTest extends AppTest {
    private static void type(android.app.Activity activity, int id, String value) {
        ((EditText) activity.findViewById(id)).setText(value);
    }

    /**
     * Fills every register field, with a fixed name and phone, and leaves only email and the two
     * passwords to the caller. It does not press register.
     */
    private static RegisterActivity fillRegister(String email, String password, String confirm) {
        RegisterActivity register = start(RegisterActivity.class);
        type(register, R.id.et_regis_name, "Merdan");
        type(register, R.id.et_regis_email, email);
        type(register, R.id.et_regis_password, password);
        type(register, R.id.et_regis_cpassword, confirm);
        type(register, R.id.et_regis_phone, "+99365000000");
        return register;
    }

    @Test
    public void registerThenLoginOpensMainScreen() {
        // A unique address ensures that only the second, duplicate registration below can be
        // refused.
        String email = "merdan" + System.nanoTime() + "@mail.tm";
        RegisterActivity register = fillRegister(email, "gizlin", "gizlin");
        click(register, R.id.button_register);
        Intent login = nextStarted(register);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // After sign-up, login is opened with an empty "from" extra, unlike the "app" value used
        // in loginFromAScreenReturnsToIt.
        assertEquals("", login.getStringExtra("from"));
        assertEquals("Siz üstünlikli hasaba alyndyňyz", ShadowToast.getTextOfLatestToast());

        // Registering the same address again puts the already-registered error on the email field
        // once the server answers.
        RegisterActivity again = fillRegister(email, "gizlin", "gizlin");
        click(again, R.id.button_register);
        EditText emailInput = again.findViewById(R.id.et_regis_email);
        waitFor(() -> emailInput.getError() != null);
        assertEquals(again.getString(R.string.email_already_regis), emailInput.getError().toString());

        // Login is started from the intent that register fired, so it gets the same extras.
        LoginActivity activity = start(LoginActivity.class, login);
        type(activity, R.id.et_login_email, email);
        type(activity, R.id.et_login_password, "nädogry");
        click(activity, R.id.button_login);
        // A wrong password shows the server's message in a dialog and leaves isLoggedIn false.
        waitFor(() -> "E-poçta ýa-da parol nädogry".equals(dialogText()));
        assertFalse(AppConfig.isLoggedIn);

        type(activity, R.id.et_login_password, "gizlin");
        click(activity, R.id.button_login);
        Intent main = nextStarted(activity);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(AppConfig.isLoggedIn);
        // The name shown is the one typed at registration, so currentUser was filled from the
        // server's login reply.
        assertEquals("Merdan", AppConfig.currentUser.getName());
    }

    @Test
    public void loginFromAScreenReturnsToIt() throws Exception {
        String email = "jeren" + System.nanoTime() + "@mail.tm";
        RegisterActivity register = fillRegister(email, "parol1", "parol1");
        click(register, R.id.button_register);
        nextStarted(register);
        // With "from" set to "app", a successful login finishes the screen and starts nothing,
        // which the null next activity checks.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("from", "app");
        LoginActivity login = start(LoginActivity.class, intent);
        type(login, R.id.et_login_email, email);
        type(login, R.id.et_login_password, "parol1");
        click(login, R.id.button_login);
        waitFor(login::isFinishing);
        assertTrue(AppConfig.isLoggedIn);
        assertNull(org.robolectric.Shadows.shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void profileShowsUserTheirQuotesAndEditUpdatesIt() throws Exception {
        String user = signIn();
        // Uploads a text quote for the new user straight through ApiClient, so the profile's
        // second tab has something to show.
        app.timon.utils.ApiClient.request("https://quotes-api.example/api.php", new app.timon.utils.ActivityHelper(RuntimeEnvironment.getApplication())
                .buildRequestParams("upload_text_quote", 0, "", "", "", "3", "", "Meniň jümläm", "", "", "", "", "", "", "", user, "", null));
        ProfileActivity profile = start(ProfileActivity.class);
        waitFor(() -> "Aýna".equals(text(profile, R.id.user_name)));
        ((androidx.viewpager.widget.ViewPager) profile.findViewById(R.id.viewpager_profile)).setCurrentItem(1);
        waitFor(() -> {
            androidx.recyclerview.widget.RecyclerView mine = profile.getSupportFragmentManager().getFragments().get(1).getView().findViewById(R.id.rv_quotes);
            return mine.getChildCount() > 0 && "Meniň jümläm".equals(text(mine.getChildAt(0), R.id.tv_quote));
        });
        assertEquals(View.VISIBLE, profile.findViewById(R.id.edit_profile).getVisibility());
        assertEquals(View.GONE, profile.findViewById(R.id.textView_notlog).getVisibility());
        assertEquals("normal", AppConfig.currentUser.getLoginType());

        click(profile, R.id.edit_profile);
        ProfileEditActivity edit = start(ProfileEditActivity.class, nextStarted(profile));
        assertEquals("Aýna", ((EditText) edit.findViewById(R.id.editText_profedit_name)).getText().toString());
        type(edit, R.id.editText_profedit_name, "Aýna Myradowa");
        type(edit, R.id.editText_profedit_phone, "+99362111111");
        // Counting dialogs before and after checks that a successful update opens none.
        int dialogs = org.robolectric.shadows.ShadowDialog.getShownDialogs().size();
        click(edit, R.id.button_prof_update);
        waitFor(edit::isFinishing);
        assertEquals(dialogs, org.robolectric.shadows.ShadowDialog.getShownDialogs().size());
        assertTrue(AppConfig.profileChanged);
        assertEquals("+99362111111", AppConfig.currentUser.getPhone());

        // onResume is called directly. The profileChanged flag set by the edit must make the
        // screen show the new name and then clear the flag.
        profile.onResume();
        assertEquals("Aýna Myradowa", text(profile, R.id.user_name));
        assertFalse(AppConfig.profileChanged);
    }

    @Test
    public void profileOfGuestAsksToLogIn() {
        ProfileActivity profile = start(ProfileActivity.class);
        assertEquals(profile.getString(R.string.not_log), text(profile, R.id.textView_notlog));
        assertEquals(View.GONE, profile.findViewById(R.id.edit_profile).getVisibility());
    }

    @Test
    public void formsRejectOneMistakeEach() throws Exception {
        // Each form is sent with one mistake, and the error it shows is checked: first an address
        // without @, then passwords that differ.
        RegisterActivity register = fillRegister("ady mail.tm", "abc", "abc");
        click(register, R.id.button_register);
        assertEquals(register.getString(R.string.error_invalid_email),
                ((EditText) register.findViewById(R.id.et_regis_email)).getError().toString());
        register = fillRegister("a@b.tm", "abc", "abd");
        click(register, R.id.button_register);
        assertEquals(register.getString(R.string.pass_nomatch),
                ((EditText) register.findViewById(R.id.et_regis_cpassword)).getError().toString());

        // With the email left empty, login flags the email field at once.
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.et_login_password, "x");
        click(login, R.id.button_login);
        assertEquals(login.getString(R.string.enter_email), ((EditText) login.findViewById(R.id.et_login_email)).getError().toString());

        signIn();
        ProfileEditActivity edit = start(ProfileEditActivity.class);
        // A password that ends in a space is refused with a toast, and the edit screen stays open.
        type(edit, R.id.editText_profedit_password, "parol ");
        click(edit, R.id.button_prof_update);
        assertEquals(edit.getString(R.string.pass_end_space), ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());
    }
}
