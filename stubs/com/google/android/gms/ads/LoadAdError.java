// Stand-in for Google Mobile Ads, an ad service that is not served here: the error type of a failed load.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
}
