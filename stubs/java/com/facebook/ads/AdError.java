// Stand-in for Facebook Audience Network's ad error (not served here).
package com.facebook.ads;

public class AdError {
    public static final int NO_FILL_ERROR_CODE = 1001;

    public AdError(int code, String message) {
    }
}
