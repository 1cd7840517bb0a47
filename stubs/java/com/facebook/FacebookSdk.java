// Stand-in for the Facebook SDK's start-up call (not served here): there is no Facebook service to
// reach, so it only records that the app started it.
package com.facebook;

import android.content.Context;

public class FacebookSdk {
    private static boolean initialized;

    public static void sdkInitialize(Context context) {
        initialized = true;
    }
}
