package app.signin;

import com.google.android.gms.common.api.c_2;

public class ConnectionlessUnsupportedException extends c_2 {
    public final String message;

    // The argument is ignored; the message is always the same.
    public ConnectionlessUnsupportedException(String text) {
        // The message ignores the constructor argument, so every instance reports this same text.
        this.message = "Method is not supported by connectionless client. APIs supporting connectionless client must not call this method.";
    }
}
