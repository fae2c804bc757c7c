/*
 * Shows a centered progress dialog that cannot be cancelled, with a spinning loading icon and a
 * message line. create_dialog builds an instance and stores it in a static field. set_message and
 * onWindowFocusChanged act on that stored instance rather than on the one they are called on, so
 * they affect the most recently created dialog.
 */
package com.Altabex.altabex.vigormesh;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

public class custom_progress_dialog extends Dialog {

    /**
     * Replaced on each create_dialog call, so it always refers to the newest dialog.
     */
    private static custom_progress_dialog customProgressDialog = null;
    private Context context = null;

    public custom_progress_dialog(Context context) {
        super(context);
        this.context = context;
    }

    public custom_progress_dialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Must be called before set_message, because the content view set here holds the message view
     * that set_message looks up.
     */
    public static custom_progress_dialog create_dialog(Context context){
        customProgressDialog = new custom_progress_dialog(context,R.style.custom_progress_dialog);
        customProgressDialog.setContentView(R.layout.custom_progress_dialog_no_background);
        customProgressDialog.getWindow().getAttributes().gravity = Gravity.CENTER;

        // Back presses cannot close it, so the caller must call dismiss.
        customProgressDialog.setCancelable(false);
        return customProgressDialog;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus){

        if (customProgressDialog == null){
            return;
        }
        ImageView loadingImageView = (ImageView) customProgressDialog.findViewById(R.id.loadingImageView);
        if(Build.VERSION.SDK_INT > 23)
            loadingImageView.setImageResource(R.drawable.ic_altabex_loading);
        else
            loadingImageView.setImageResource(R.drawable.ic_altabex_loading_2_png);

        // Rotates from 360 to 0 degrees around the image centre (pivot type 1 is relative to self,
        // at 0.5 on each axis). It takes 3000 ms per turn and repeats forever, since a count of -1
        // means infinite.
        RotateAnimation rotateAnimation = new RotateAnimation(360,0, 1,0.5f, 1,0.5f);
        rotateAnimation.setRepeatCount(-1);
        rotateAnimation.setRepeatMode(-1);
        rotateAnimation.setDuration(3000);
        loadingImageView.startAnimation(rotateAnimation);
    }

    public custom_progress_dialog set_titile(String strTitle){
        return customProgressDialog;
    }

    public custom_progress_dialog set_message(String strMessage){
        TextView tvMsg = (TextView)customProgressDialog.findViewById(R.id.id_loading_msg);

        // Skips setting the text if the layout has no message view.
        if (tvMsg != null){
            tvMsg.setText(strMessage);
        }

        return customProgressDialog;
    }
}
