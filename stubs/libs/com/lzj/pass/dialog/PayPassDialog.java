// Stand-in for the AlipayPassDialog library's PayPassDialog (com.lzj.pass.dialog), written from
// this app's calls: a dialog at the bottom of the screen holding a PayPassView, shown as soon as it
// is made.
package com.lzj.pass.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;

public class PayPassDialog extends Dialog {
    private final PayPassView payPassView;

    public PayPassDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        payPassView = new PayPassView(context);
        setContentView(payPassView);
        show();
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    public PayPassView getPayViewPass() {
        return payPassView;
    }
}
