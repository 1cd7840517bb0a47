// Stand-in for the OneSignal push SDK's subscription switch (not served here): f sets whether this
// device is subscribed.
package com.onesignal;

public class c1 {
    static boolean subscribed = true;

    public static void f(boolean subscribe) {
        subscribed = subscribe;
    }
}
