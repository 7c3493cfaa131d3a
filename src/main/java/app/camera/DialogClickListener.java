/*
 * Dialog click listener whose handler is empty, so it ignores every press.
 */
package app.camera;

import android.content.DialogInterface;

public class DialogClickListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
