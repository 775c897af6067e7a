/* Stand-in for Google's ad listener, which isn't served here: no ad ever calls it. */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }
}
