/*
 * Start and result callbacks with result, status and message; the upload fragments use it for
 * upload responses.
 */
package app.diary.listener;

public interface ProfileFetchListener {
    void onStart();

    void onResult(String result, String status, String message);
}
