/* Stand-in for Google's ad size, which isn't served here: only the standard banner. */
package com.google.android.gms.ads;

public final class AdSize {
    public static final AdSize BANNER = new AdSize();

    private AdSize() {
    }
}
