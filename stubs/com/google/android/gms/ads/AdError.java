// Stand-in for Google Mobile Ads, an ad service that is not served here: the error type of a failed show.
package com.google.android.gms.ads;

/**
 * Empty here; the library's AdError carries a code, a message and a domain.
 */
public class AdError {
}
