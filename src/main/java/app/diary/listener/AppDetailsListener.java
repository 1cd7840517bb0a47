/*
 * AppDetailsTask calls onStart before its request and onResult with the parse result, status and
 * message.
 */
package app.diary.listener;

public interface AppDetailsListener {
    void onStart();

    void onResult(String result, String status, String message);
}
