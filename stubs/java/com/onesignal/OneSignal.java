// Stand-in for the OneSignal push SDK (not served here): it keeps the settings the app gives it and
// never receives a notification.
package com.onesignal;

import android.content.Context;

public class OneSignal {
    public enum OSInFocusDisplayOption {
        None, InAppAlert, Notification
    }

    static OSInFocusDisplayOption displayOption = OSInFocusDisplayOption.InAppAlert;
    static boolean unsubscribeWhenDisabled;
    static boolean started;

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

        public Builder a(boolean unsubscribeWhenNotificationsAreDisabled) {
            unsubscribe = unsubscribeWhenNotificationsAreDisabled;
            return this;
        }

        public void init() {
            displayOption = option;
            unsubscribeWhenDisabled = unsubscribe;
            started = true;
        }
    }
}
