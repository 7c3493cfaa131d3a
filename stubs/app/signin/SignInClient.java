// Stand-in for Play services (a sign-in service, not served here): the sign-in client keeps the
// last result handed to it.
package app.signin;

import com.google.android.gms.signin.internal.zak;

public class SignInClient {
    public zak lastResult;

    public static void handleSignInResult(SignInClient client, zak result) {
        client.lastResult = result;
    }
}
