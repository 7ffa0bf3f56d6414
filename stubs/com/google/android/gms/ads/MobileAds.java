// Stand-in for AdMob, an ad service that is not served here: it shows no ads and does nothing.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    public static void initialize(Context context, String applicationCode) {
    }
}
