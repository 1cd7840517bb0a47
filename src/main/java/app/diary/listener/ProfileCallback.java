/*
 * Profile request callbacks whose result also carries the user's image.
 */
package app.diary.listener;

public interface ProfileCallback {
    void onStart();

    void onResult(String userImage, String result, String status, String message);
}
