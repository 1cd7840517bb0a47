// Stand-in for the OneSignal push SDK (not served here): it keeps the settings the app gives it and
// never receives a notification; setSubscription sets whether this device is subscribed.
package com.onesignal;

import android.content.Context;

public class OneSignal {
    public enum OSInFocusDisplayOption {
        None, InAppAlert, Notification
    }

    static OSInFocusDisplayOption displayOption = OSInFocusDisplayOption.InAppAlert;
    static boolean unsubscribeWhenDisabled;
    static boolean started;
    static boolean subscribed = true;

    public static void setSubscription(boolean subscribe) {
        subscribed = subscribe;
    }

    public static Builder startInit(Context context) {
        return new Builder();
    }

    public static class Builder {
        private OSInFocusDisplayOption option = OSInFocusDisplayOption.InAppAlert;
        private boolean unsubscribe;

        public Builder inFocusDisplaying(OSInFocusDisplayOption option) {
            this.option = option;
            return this;
        }

        public Builder unsubscribeWhenNotificationsAreDisabled(boolean unsubscribe) {
            this.unsubscribe = unsubscribe;
            return this;
        }

        public void init() {
            displayOption = option;
            unsubscribeWhenDisabled = unsubscribe;
            started = true;
        }
    }
}
