/*
 * Shows a titleless dialog with a close button and a continue button, then dismisses itself after
 * either one is chosen. Through CloseDialogListener it reports false for close and true for
 * continue, and the back key reports true as well. The listener is optional; with none set, each
 * choice just dismisses the dialog.
 */
package com.app.uri.pidreactorcontrol;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;

public class CloseDialog extends Dialog {
    private String APPID = "YOUR_API_KEY";
    Activity act;
    public CloseDialogListener closeDialogListener;

    public CloseDialog(Activity act) {
        super(act);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.closelayout);


        ImageButton close = (ImageButton) findViewById(R.id.closeBtn);
        // Close reports false before dismissing, so the listener runs while the dialog is still
        // showing.
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(closeDialogListener != null) {
                    closeDialogListener.msg(false);
                }
                dismiss();
            }
        });
        ImageButton cont = (ImageButton) findViewById(R.id.continueBtn);
        cont.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(closeDialogListener != null) {
                    closeDialogListener.msg(true);
                }
                dismiss();
            }
        });

    }

    /**
     * Back is treated like continue, not like close, and also dismisses.
     */
    @Override
    public void onBackPressed () {
        if(closeDialogListener != null) {
            closeDialogListener.msg(true);
        }
        dismiss();
    }


    //Callback interface: tells the caller whether to continue or close
    public interface CloseDialogListener {
        void msg(boolean continueClicked);
    }

}
