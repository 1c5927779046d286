/*
 * Cancelable dialog that shows a fixed wait layout in a themed window. Tapping outside it or
 * pressing back dismisses it, and show only delegates to Dialog.
 */
package com.cytelix.piaoquanvideoplus.view;

import android.app.Dialog;
import android.content.Context;

import androidx.annotation.NonNull;

import com.cytelix.piaoquanvideoplus.R;

public class WaitDialog extends Dialog {
    public WaitDialog(@NonNull Context context) {
        super(context, R.style.Logo_Loading_Alert_Theme);
        setContentView(R.layout.layout_wait_dialog);
        setCanceledOnTouchOutside(true);
        setCancelable(true);
    }

    @Override
    public void show() {
        super.show();
    }
}
