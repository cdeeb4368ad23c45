/*
 * Creates a progress dialog that Back can cancel. The caller sets its message and shows it.
 */
package ru.selreren.livetv_beta1.customcomponents;

import android.app.ProgressDialog;
import android.content.Context;

public class AppHelper {
    public static ProgressDialog loadDialog(Context context) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setCancelable(true);
        return dialog;
    }
}
