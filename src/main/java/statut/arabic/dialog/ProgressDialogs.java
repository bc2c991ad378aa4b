/*
 * Builds an indeterminate progress dialog showing the given message; the caller shows it and later
 * dismisses it. Its key listener consumes the back and menu keys, so the user can't close it or
 * open a menu with those keys while it is up.
 */
package statut.arabic.dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;

public class ProgressDialogs {

    public static ProgressDialog createProgressDialog(Context context,
                                                      String message) {
        ProgressDialog dialog = new ProgressDialog(context);

        dialog.setMessage(message);

        dialog.setIndeterminate(true);

        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                // Only key-down events are checked. Returning true consumes the key; key-up events
                // and all other keys return false and get the dialog's default handling.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_BACK:
                            // Back presses are swallowed while the dialog is shown.
                            return true;
                        case KeyEvent.KEYCODE_MENU:
                            // The menu key is swallowed as well.
                            return true;
                    }
                }
                return false;
            }
        });

        return dialog;
    }

}
