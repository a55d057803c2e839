package com.pridenex.syyz.dial;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

/**
 * Dialog whose content layout comes from the resource id given to the three-argument constructor.
 */
public class CustomDialog extends Dialog {

    private Context context;
    private int resId;

    public CustomDialog(Context context, int themeResId) {
        this(context, themeResId, 0);
    }

    public CustomDialog(Context context, int themeResId, int resId) {
        super(context, themeResId);
        this.context = context;
        this.resId = resId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs on first show, so the layout is inflated then rather than at construction. The
        // two-argument constructor gives no layout and leaves the content to the caller.
        if (resId != 0) setContentView(resId);
    }

}
