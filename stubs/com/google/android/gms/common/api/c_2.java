// Stand-in for Play services (a sign-in service, not served here): the base of the exceptions
// thrown for API calls a client does not support.
package com.google.android.gms.common.api;

public class c_2 extends UnsupportedOperationException {
}
