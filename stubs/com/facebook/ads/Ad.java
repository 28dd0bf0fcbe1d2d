/* Stand-in for the second ads SDK (ads are not rebuilt here): it never has an ad to show. */
package com.facebook.ads;

public interface Ad {
}
