/*
 * Builds and at once shows a platform AlertDialog on every call, so no dialog is kept between
 * calls. The shorter showDialog overloads all pass into the four-argument one, with null for a
 * missing title or listener. A separate overload adds a negative button.
 */
package global;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Message dialogs with an OK button, or with a positive and a negative button.
 */
public class PopDialog {
    public static void showDialog(Context context, String message) {
        showDialog(context, null, message, null);
    }

    public static void showDialog(Context context, String title, String message) {
        showDialog(context, title, message, null);
    }

    /** The listener runs when OK is pressed. */
    public static void showDialog(Context context, String title, String message, DialogInterface.OnClickListener okListener) {
        // A null okListener still lets OK close the dialog, since AlertDialog buttons dismiss it
        // on click.
        new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton("OK", okListener).create().show();
    }

    /** A one-button dialog (callers ask for 1 button): OK runs the listener. */
    public static void showDialog(Context context, String title, String message, int buttons, DialogInterface.OnClickListener okListener) {
        showDialog(context, title, message, okListener);
    }

    public static void showDialog(Context context, String message, String positiveText, String negativeText,
                                  DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener) {
        // No title is set here. Each listener runs only for its own button, and either button
        // dismisses the dialog.
        new AlertDialog.Builder(context).setMessage(message)
                .setPositiveButton(positiveText, positiveListener)
                .setNegativeButton(negativeText, negativeListener).create().show();
    }
}
