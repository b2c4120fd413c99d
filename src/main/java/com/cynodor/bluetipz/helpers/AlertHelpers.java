package com.cynodor.bluetipz.helpers;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * Single instance that shows alert dialogs and holds at most one progress dialog.
 */
public class AlertHelpers {

    private static final AlertHelpers INSTANCE = new AlertHelpers();

    ProgressDialog progressDialog;

    private AlertHelpers() {
    }

    public static AlertHelpers getInstance() {
        return INSTANCE;
    }

    public void showAlert(Context context, String title, String message) {
        showAlert(context, title, message, null);
    }

    /**
     * A null okListener leaves the OK button to just dismiss the dialog.
     */
    public void showAlert(Context context, String title, String message, DialogInterface.OnClickListener okListener) {
        showAlert(context, title, message, "OK", okListener, null, null, null);
    }

    public void showAlert(Context context, String title, String message,
                          String positive, DialogInterface.OnClickListener positiveListener,
                          String negative, DialogInterface.OnClickListener negativeListener) {
        showAlert(context, title, message, positive, positiveListener, negative, negativeListener, null);
    }

    /**
     * The one place that builds the dialog. A null message, negative text or view leaves that
     * part out.
     */
    public void showAlert(Context context, String title, String message,
                          String positive, DialogInterface.OnClickListener positiveListener,
                          String negative, DialogInterface.OnClickListener negativeListener,
                          View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setPositiveButton(positive, positiveListener);
        if (message != null) builder.setMessage(message);
        if (negative != null) builder.setNegativeButton(negative, negativeListener);
        if (view != null) builder.setView(view);
        builder.show();
    }

    /**
     * Replaces any progress dialog already held.
     */
    public void showProgress(Context context, String title, String message) {
        hideProgress(context);
        progressDialog = ProgressDialog.show(context, title, message);
    }

    public void hideProgress(Context context) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }
}
