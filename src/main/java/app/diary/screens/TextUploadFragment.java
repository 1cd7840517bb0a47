/*
 * Builds the upload form and fills the category spinner from a category request. The button sends
 * guests to sign in; for signed-in users it validates the form and then uploads. Validation and
 * sending are split into isFilled, hasCategory, categoryId and upload, so ImageUploadFragment can
 * override them while reusing the view setup and uploadListener. The categories list and the
 * spinner's names are filled from the same response in the same order, which is what lets a
 * spinner position index into categories.
 */
package app.diary.screens;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import app.diary.listener.CategoriesListener;
import app.diary.listener.ProfileFetchListener;
import app.diary.model.Category;
import app.diary.task.CategoriesTask;
import app.diary.task.ResponseStatusTask;
import app.timon.degishmeler.R;
import app.timon.utils.ActivityHelper;
import app.timon.utils.AppConfig;

import java.util.ArrayList;

/**
 * Uploads a text quote in a chosen category for the signed-in user; guests are sent to sign in.
 */
public class TextUploadFragment extends Fragment {
    /**
     * Assigned in onCreateView, so isFilled, upload and the listener all depend on the view having
     * been created.
     */
    protected ActivityHelper helper;
    protected EditText quoteInput;
    protected ImageView imageView;
    protected Spinner categorySpinner;
    /**
     * Final and shared with subclasses. It is refilled in place and never replaced.
     */
    protected final ArrayList<Category> categories = new ArrayList<>();

    public Fragment create() {
        return this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_upload, container, false);
        helper = new ActivityHelper(getActivity());
        quoteInput = view.findViewById(R.id.et_upload_quote);
        imageView = view.findViewById(R.id.iv_upload_image);
        categorySpinner = view.findViewById(R.id.spinner_upload_category);
        view.findViewById(R.id.button_upload).setOnClickListener(v -> {
            // The login check runs at tap time, so a user who signs in while the screen is open
            // can then upload.
            if (!AppConfig.isLoggedIn) helper.openLogin();
            else if (isFilled()) upload();
        });
        loadCategories();
        return view;
    }

    private void loadCategories() {
        // Offline, no request is sent and the spinner stays empty, so hasCategory rejects every
        // upload.
        if (!helper.isNetworkAvailable()) return;
        new CategoriesTask(new CategoriesListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onEnd(String result, String status, String message, ArrayList<Category> loaded) {
                // The response can arrive after the fragment has left its activity; in that case
                // nothing is touched.
                if (getActivity() == null) return;
                categories.clear();
                categories.addAll(loaded);
                ArrayList<String> names = new ArrayList<>();
                for (Category category : loaded) names.add(category.getName());
                // Names are added in the same order as loaded, so spinner position 2 maps to
                // categories.get(2).
                categorySpinner.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_dropdown_item, names));
            }
        }, helper.buildRequestParams("get_category", 0, "", "", "", "", "", "", "", "", "", "", "", "", "", "",
                "", null)).execute();
    }

    protected boolean isFilled() {
        // Whitespace-only text counts as empty, matching the trimmed text that upload sends.
        if (quoteInput.getText().toString().trim().isEmpty()) {
            quoteInput.setError(getString(R.string.enter_quote));
            return false;
        }
        return hasCategory();
    }

    protected boolean hasCategory() {
        // getSelectedItemPosition returns a negative value when nothing is selected, for example
        // with an empty adapter.
        if (categorySpinner.getSelectedItemPosition() < 0 || categories.isEmpty()) {
            helper.showToast(getString(R.string.select_category));
            return false;
        }
        return true;
    }

    protected String categoryId() {
        // Valid only after hasCategory has returned true; otherwise get can throw.
        return categories.get(categorySpinner.getSelectedItemPosition()).getId();
    }

    protected void upload() {
        new ResponseStatusTask(uploadListener(), helper.buildRequestParams("upload_text_quote", 0, "", "", "",
                categoryId(), "", quoteInput.getText().toString().trim(), "", "", "", "", "", "", "",
                AppConfig.currentUser.getUserId(), "", null)).execute();
    }

    protected ProfileFetchListener uploadListener() {
        return new ProfileFetchListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onResult(String result, String status, String message) {
                // result is checked first. Only when it is "1" does status choose between the
                // success toast and an error showing the server's message.
                if (!result.equals("1")) {
                    helper.showToast(getString(R.string.err_server));
                } else if (status.equals("1")) {
                    helper.showToast(message);
                    // Clears the form for the next quote. In the image subclass the field is
                    // hidden, so the chosen image stays.
                    quoteInput.setText("");
                } else {
                    helper.showError(message);
                }
            }
        };
    }
}
