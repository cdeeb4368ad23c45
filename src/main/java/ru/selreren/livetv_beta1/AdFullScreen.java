// Stand-in for the ad network, which is not rebuilt: the ad is a placeholder dialog.
package ru.selreren.livetv_beta1;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Shows the ad as a full-screen dialog built in code and reports its appearance and its dismissal
 * to a CloseAdListner.
 */
public class AdFullScreen {
    /**
     * showAD runs right after the dialog is shown. closeAd runs on every dismissal, whether by the
     * close button or any other way the dialog is dismissed, such as Back.
     */
    public interface CloseAdListner {
        void closeAd();
        void showAD();
    }

    private final Context context;
    private final CloseAdListner closeAdListner;
    private final Activity activity;
    /**
     * Holds the last dialog built. It stays null until the first ad is shown, and isShow reads it.
     */
    private Dialog dialog;

    public AdFullScreen(Context context, CloseAdListner closeAdListner, Activity activity) {
        this.context = context;
        this.closeAdListner = closeAdListner;
        this.activity = activity;
    }

    /**
     * @param position - место показа, -1 любое
     * @return показана ли реклама (только если пора, due)
     */
    public boolean showAd(int position, boolean due) {
        // When the ad is not due, nothing is built and the listener is not called. position is
        // never read.
        if (!due) {
            return false;
        }
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setBackgroundColor(Color.rgb(21, 101, 192));
        TextView text = new TextView(context);
        text.setText(R.string.ad);
        text.setTextColor(Color.WHITE);
        layout.addView(text);
        Button close = new Button(context);
        close.setText(R.string.close);
        layout.addView(close);
        // The dialog is built on the activity with a full-screen theme, while its views are built
        // on context.
        dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(layout);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The click only dismisses the dialog. The listener hears about it through the
                // dismiss listener, so the button and Back end the same way.
                dialog.dismiss();
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                closeAdListner.closeAd();
            }
        });
        dialog.show();
        // showAD is called after show(), so the listener runs with the dialog already on screen.
        closeAdListner.showAD();
        return true;
    }

    public boolean isShow() {
        // Returns false before any ad has been shown and after the last one is dismissed.
        return dialog != null && dialog.isShowing();
    }
}
