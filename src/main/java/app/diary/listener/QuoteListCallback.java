/*
 * Start and result callbacks for a request whose result also names a user id.
 */
package app.diary.listener;

public interface QuoteListCallback {
    void onStart();

    void onResult(String result, String status, String message, String userId);
}
