/*
 * Callback with one no-argument method, for an ad that has loaded.
 */
package app.diary.listener;

public interface AdLoadListener {
    void onAdLoaded();
}
