/*
 * ImageButton that remembers a checked flag for the photo grid.
 */
package com.dalteto.mobile.widget.photoAlbum.ui.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * The flag is only stored: nothing here toggles it on click or changes the drawable, so callers
 * set it and read it back.
 */
public class CheckImageButton extends ImageButton {
    private boolean checked;

    /**
     * The four-argument super constructor exists only from Lollipop on, so older devices must use
     * the other three constructors.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CheckImageButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // Each constructor routes through initState, so every new button starts unchecked.
        initState(context);
    }

    public CheckImageButton(Context context) {
        super(context);
        initState(context);
    }

    public CheckImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initState(context);
    }

    public CheckImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initState(context);
    }

    private void initState(Context context){
        // The flag is not kept in saved view state, so a recreated button starts unchecked again.
        checked = false;
    }

    public void setChecked(boolean flag){
        // No redraw or listener follows, so any visual change must be made by the caller.
        this.checked = flag;
    }

    public boolean isChecked(){
        return this.checked;
    }

}
