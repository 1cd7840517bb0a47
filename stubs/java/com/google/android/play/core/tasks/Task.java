// Stand-in for Play Core's task (not served here), under the member names the app calls:
// a = add a completion listener, d = was it successful, b = its result.
package com.google.android.play.core.tasks;

public class Task<T> {
    public interface OnCompleteListener<T> {
        void onComplete(Task<T> task);
    }

    private final boolean successful;
    private final T result;

    public Task(boolean successful, T result) {
        this.successful = successful;
        this.result = result;
    }

    public Task<T> a(OnCompleteListener<T> listener) {
        listener.onComplete(this);
        return this;
    }

    public boolean d() {
        return successful;
    }

    public T b() {
        return result;
    }
}
