/*
 * Full-screen text input popup for the photo editor: opens with the given text, and Complete hands
 * the typed text to OnCompleteListener before closing; Cancel only closes.
 */
package com.dalteto.mobile.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalteto.mobile.ydzj.shop.R;

/**
 * 操作框
 */
public class EditTextPopupWindow extends PopupWindow implements android.view.View.OnClickListener{

    private TextView cancelButton;
    private TextView completeButton;
    private EditText editText;
    private Context context;
    private OnCompleteListener completeListener;
    private String initialText;

    /**
     * Builds the whole popup at once, inflating the layout, finding the views and filling in the
     * starting text, so it can be shown right after construction.
     */
    public EditTextPopupWindow(final Context context, String initialText, OnCompleteListener listener){
        this.completeListener = listener;
        this.initialText = initialText;
        this.context = context;
        View view = LayoutInflater.from(context).inflate(R.layout.popup_edit_text, null);
        this.setContentView(view);
        // Focusable lets the EditText take focus and keyboard input inside the popup window.
        this.setFocusable(true);
        // Colour 0x0 is fully transparent, so the window background adds nothing visible behind
        // the inflated layout.
        this.setBackgroundDrawable(new ColorDrawable(0x0));
        this.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        this.setHeight(WindowManager.LayoutParams.MATCH_PARENT);

        this.cancelButton = (TextView)view.findViewById(R.id.tv_edit_text_cancel);
        this.completeButton = (TextView)view. findViewById(R.id.tv_edit_text_complete);
        this.editText = (EditText)view.findViewById(R.id.edt_edit_text);
        this.editText.setText(this.initialText);

        this.cancelButton.setOnClickListener(this);
        this.completeButton.setOnClickListener(this);

        // Asks for the soft keyboard to be shown with the popup, so typing can start without a tap
        // on the field.
        this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    public interface OnCompleteListener{
        void onComplete(String text);
    }

    @Override
    public void onClick(View view) {

        // Only the two buttons have this listener, so any click that is not Cancel is Complete.
        if(view.getId() == R.id.tv_edit_text_cancel){
            this.dismiss();
        }
        else {
            if(this.completeListener != null){
                // The text is read at tap time, so it includes every edit since the popup opened.
                // With no listener the popup just closes.
                this.completeListener.onComplete(this.editText.getText().toString());
            }
            this.dismiss();
        }

    }

}
