/*
 * Dialog at the bottom of the screen, full width, holding an AddressPicker.
 */
package com.dalteto.mobile.widget.bottomdialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;

import com.dalteto.mobile.ydzj.shop.R;

public class BottomDialog extends Dialog {

    public BottomDialog(Context context) {
        super(context, R.style.BottomDialogStyle);
    }

    /**
     * Gives the picker full width and the fixed height from address_picker_height. The window then
     * wraps that height and sits at the bottom of the screen.
     */
    public void init(Context context, AddressPicker addressPicker) {
        setContentView(addressPicker, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                context.getResources().getDimensionPixelSize(R.dimen.address_picker_height)));
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        // setLayout runs after setContentView and sizes the window to full width by the content's
        // height.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
