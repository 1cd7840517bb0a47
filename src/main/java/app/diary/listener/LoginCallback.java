/*
 * Sign-in callbacks. LoginActivity reads the result, status, message, and the returned user id and
 * name.
 */
package app.diary.listener;

public interface LoginCallback {
    void onStart();

    void onResult(String result, String status, String message, String userId, String name);
}
