/*
 * Stand-in for the ads SDK's MobileAds: no ad service is reached here. It holds only what the
 * app calls and serves no ads.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static void initialize(Context context, String applicationCode) {
    }
}
