/*
 * Gathers helpers that screens build around one Context: buildRequestParams makes the multipart
 * body each API call carries, isNetworkAvailable is checked before loading, and the rest show
 * dialogs, toasts, colours and banners or start share and login screens. handleAction downloads an
 * image on a background task, then either reports the save or passes the file to shareImage.
 * handleItemClick relies on the listener given to the two-argument constructor; the one-argument
 * constructor leaves it null.
 */
package app.timon.utils;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import app.diary.listener.ListActionListener;
import app.timon.degishmeler.LoginActivity;
import app.timon.degishmeler.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * What the screens share: the request builder, the network check, list actions, dialogs, window
 * colours, banner ads, sharing and saving images.
 */
public class ActivityHelper {
    /** Multipart field names of the fifteen string slots of every request, in order. */
    public static final String[] FIELDS = {"id", "search_text", "like", "cat_id", "type", "quote", "quote_bg",
            "quote_font", "quote_font_color", "email", "password", "name", "phone", "user_id", "message"};

    private final Context context;
    private ListActionListener listener;

    public ActivityHelper(Context context) {
        this.context = context;
    }

    public ActivityHelper(Context context, ListActionListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /** One multipart body: the action, the page, the fifteen slots and the optional image file. */
    public RequestBody buildRequestParams(String action, int page, String id, String searchText, String like,
                                          String catId, String type, String quote, String quoteBg, String quoteFont,
                                          String quoteFontColor, String email, String password, String name,
                                          String phone, String userId, String message, File file) {
        // Must stay in the same order as FIELDS, since index i pairs a value with its field name.
        String[] values = {id, searchText, like, catId, type, quote, quoteBg, quoteFont, quoteFontColor, email,
                password, name, phone, userId, message};
        // action and page come first in every body, before the fifteen slots.
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("action", action)
                .addFormDataPart("page", String.valueOf(page));
        for (int i = 0; i < FIELDS.length; i++) {
            // A null slot is sent as "", so every request carries all fifteen fields.
            builder.addFormDataPart(FIELDS[i], values[i] == null ? "" : values[i]);
        }
        if (file != null) {
            builder.addFormDataPart("image", file.getName(), RequestBody.create(MediaType.get("image/*"), file));
        }
        return builder.build();
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Either a missing service or no active network counts as offline.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public void handleItemClick(int position, String action) {
        // Passes the row position and action name straight to the listener.
        listener.onClick(position, action);
    }

    /** Fills the container with a banner when ads are on; it stays hidden until one loads. */
    public void showBannerAd(final LinearLayout container) {
        // Hidden first; if ads are off AdLoader never calls back, so the container stays hidden.
        container.setVisibility(View.GONE);
        new AdLoader(context, () -> showAdView(container)).load();
    }

    public void showAdView(LinearLayout container) {
        container.setVisibility(View.VISIBLE);
    }

    public void setupWindow(Window window) {
        window.setNavigationBarColor(ContextCompat.getColor(context, R.color.colorPrimaryDark));
    }

    public void setStatusColor(Window window) {
        window.setStatusBarColor(ContextCompat.getColor(context, R.color.colorPrimaryDark));
    }

    public void showError(String message) {
        new AlertDialog.Builder(context, R.style.AlertDialogTheme)
                .setMessage(message)
                .setPositiveButton(R.string.ok, null)
                .show();
    }

    public void showError(String title, String message) {
        new AlertDialog.Builder(context, R.style.AlertDialogTheme)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.ok, null)
                .show();
    }

    /** Sends a guest to the login screen, which returns here after signing in. */
    public void openLogin() {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra("from", "app");
        context.startActivity(intent);
    }

    public void showToast(String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /** The file path behind a picked image; content that has none is copied into the cache. */
    public String getPathFromUri(Uri uri) {
        // Tries three ways in turn: a file Uri's own path, the MediaStore DATA column, then a copy
        // of the content into the cache dir.
        if ("file".equals(uri.getScheme())) return uri.getPath();
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) return cursor.getString(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The current time in milliseconds makes each copy's name differ from earlier picks.
        File copy = new File(context.getCacheDir(), "picked_" + System.currentTimeMillis() + ".jpg");
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(copy)) {
            copyStream(in, out);
            return copy.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            // An empty string tells the caller no path could be made.
            return "";
        }
    }

    /** 950 stays "950", 1500 becomes "1.5K", 2000000 becomes "2M". */
    public String formatNumber(double number) {
        // Below 1000 the fraction is cut off, so 950.7 gives "950".
        if (number < 1000) return String.valueOf((long) number);
        String[] units = {"K", "M", "B"};
        int unit = -1;
        // Divides by 1000 per step and stops at B: 1234567 becomes 1.234567 with unit M, giving
        // "1.2M"; 5e12 stops at 5000 and gives "5000B".
        while (number >= 1000 && unit < units.length - 1) {
            number /= 1000;
            unit++;
        }
        String text = String.format(Locale.US, "%.1f", number);
        // A trailing ".0" is dropped, so 2000000 gives "2M" rather than "2.0M".
        if (text.endsWith(".0")) text = text.substring(0, text.length() - 2);
        return text + units[unit];
    }

    public GradientDrawable createRoundedBackground(int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        // A 20dp radius converted to pixels, e.g. density 2 gives 40px.
        drawable.setCornerRadius(context.getResources().getDisplayMetrics().density * 20);
        return drawable;
    }

    /** Shares a saved image file. */
    public void shareImage(String path) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        // The receiving app gets a file Uri built from the path.
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.share_via)));
    }

    /** Shares a quote's text with its image link. */
    public void shareQuote(String action, String quote, String imageUrl) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.share_via));
        // With an empty imageUrl, trim removes the blank lines so only the quote is sent.
        intent.putExtra(Intent.EXTRA_TEXT, (quote + "\n\n" + imageUrl).trim());
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.share_via)));
    }

    /** Where the save action keeps images; the saved tab lists this folder. */
    public static File getSavedDir(Context context) {
        File dir = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "saved");
        // Creates the folder if it is missing; the result of mkdirs is not checked.
        dir.mkdirs();
        return dir;
    }

    /**
     * Downloads the image: "save" keeps it in the saved folder, "share" shares a copy from the
     * cache.
     */
    public void handleAction(final String action, final String imageUrl, final String id) {
        // save writes quote_<id>.jpg into the saved folder; share writes share_<id>.jpg into the
        // external cache, or the internal cache when that is null. The same id overwrites its
        // earlier file.
        final File target = action.equals("save") ? new File(getSavedDir(context), "quote_" + id + ".jpg")
                : new File(context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir(), "share_" + id + ".jpg");
        new AsyncTask<String, String, Boolean>() {
            @Override
            protected Boolean doInBackground(String... strings) {
                // A blocking OkHttp call, made here because doInBackground runs off the main
                // thread.
                Request request = new Request.Builder().url(imageUrl).build();
                try (Response response = new OkHttpClient().newCall(request).execute();
                     OutputStream out = new FileOutputStream(target)) {
                    // A non-2xx reply or a missing body counts as failure.
                    if (!response.isSuccessful() || response.body() == null) return false;
                    copyStream(response.body().byteStream(), out);
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                    // Removes the partly written file after an exception.
                    target.delete();
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean saved) {
                // Runs on the main thread, so it can show a toast or start the share chooser.
                if (!saved) showToast(context.getString(R.string.err_server));
                else if (action.equals("save")) showToast(context.getString(R.string.image_saved));
                else shareImage(target.getAbsolutePath());
            }
        }.execute();
    }

    private static void copyStream(InputStream in, OutputStream out) throws java.io.IOException {
        // Copies 8192 bytes at a time until read returns -1; it closes neither stream, which the
        // callers' try-with-resources do.
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) out.write(buffer, 0, read);
    }
}
