package app.signin;

import com.google.android.gms.signin.internal.zak;

/**
 * Carries a sign-in client and result so the static result handler can be called later through the
 * Runnable interface.
 */
public final class SignInResultRunnable implements Runnable {

    public final SignInClient handler;

    public final zak result;

    public SignInResultRunnable(SignInClient handler, zak result) {
        this.handler = handler;
        this.result = result;
    }

    @Override
    public final void run() {
        SignInClient.handleSignInResult(handler, result);
    }
}
