package app.timon.degishmeler;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class StartTest extends AppTest {
    @Test
    public void splashLoadsDetailsAndOpensMainScreen() {
        SplashActivity splash = start(SplashActivity.class);
        Intent next = nextStarted(splash);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        assertTrue(app.timon.utils.AppConfig.appDetails.getPrivacyPolicy().contains("Gizlinlik"));
    }

    @Test
    public void homeShowsSectionsFromServerAndOpensDetails() {
        MainActivity main = start(MainActivity.class);
        RecyclerView latest = main.findViewById(R.id.rv_home_latest);
        waitFor(() -> latest.getAdapter() != null && latest.getAdapter().getItemCount() > 0);
        assertEquals("8 " + main.getString(R.string.quotes), text(main, R.id.tv_no_latest));
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_home_text).getVisibility());
        RecyclerView texts = main.findViewById(R.id.rv_home_text);
        assertEquals(5, texts.getAdapter().getItemCount());
    }
}
