// Stand-in for Play services sign-in (a sign-in service, not served here): the sign-in result
// that SignInResultRunnable hands to its client.
package com.google.android.gms.signin.internal;

public class zak {
}
