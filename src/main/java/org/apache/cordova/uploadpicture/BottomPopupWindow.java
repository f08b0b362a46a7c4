/*
 * Bottom menu for picking a picture source: take a photo, choose from the album or record a video
 * (each row shown only when enabled), and Cancel. A tap runs the row's listener and then closes the
 * menu, so the dismiss listener sees what the listener did.
 */
package org.apache.cordova.uploadpicture;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.dalteto.mobile.ydzj.shop.R;

/**
 * Inflates the menu layout once, shows or hides each option row by the constructor's flags, and
 * routes every tap through onClick. onClick calls the listener for the tapped row and then
 * dismisses the window. Cancel has no listener of its own, so tapping it only dismisses.
 */
public class BottomPopupWindow extends PopupWindow implements View.OnClickListener {

    private OnTakePhotoListenter onTakePhotoListenter;
    private OnSelectedPhotoListenter onSelectedPhotoListenter;
    private OnTakeVideoListenter onTakeVideoListenter;

    public BottomPopupWindow(Context context, boolean enabledCamera, boolean enabledPhoto, boolean enabledVideo) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.popup_bottom_picture, null);
        setContentView(view);
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        // Focusable lets the back key close the menu, and together with the outside-touch setting
        // a tap outside closes it too.
        setFocusable(true);
        setOutsideTouchable(true);
        // A transparent background so only the layout's own look shows.
        setBackgroundDrawable(new ColorDrawable(0));

        initItem(view.findViewById(R.id.tv_picture_take_photo), enabledCamera);
        initItem(view.findViewById(R.id.tv_picture_select_photo), enabledPhoto);
        initItem(view.findViewById(R.id.tv_picture_take_video), enabledVideo);
        initItem(view.findViewById(R.id.tv_picture_cancel), true);
    }

    private void initItem(View item, boolean enabled) {
        item.setVisibility(enabled ? View.VISIBLE : View.GONE);
        // Hidden rows also get the click handler, but they can't be tapped while GONE.
        item.setOnClickListener(this);
    }

    public void setOnTakePhotoListenter(OnTakePhotoListenter listener) {
        this.onTakePhotoListenter = listener;
    }

    public void setOnSelectedPhotoListenter(OnSelectedPhotoListenter listener) {
        this.onSelectedPhotoListenter = listener;
    }

    public void setOnTakeVideoListenter(OnTakeVideoListenter listener) {
        this.onTakeVideoListenter = listener;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.tv_picture_take_photo) {
            // The listener for each row must be set before that row is shown and tapped; none of
            // these calls is guarded against null.
            onTakePhotoListenter.onTakePhoto();
        } else if (id == R.id.tv_picture_select_photo) {
            onSelectedPhotoListenter.onSelectedPhoto();
        } else if (id == R.id.tv_picture_take_video) {
            onTakeVideoListenter.onTakeVideo();
        }
        // Runs after the chosen listener returns, whichever row was tapped.
        dismiss();
    }

    public interface OnTakePhotoListenter {
        void onTakePhoto();
    }

    public interface OnSelectedPhotoListenter {
        void onSelectedPhoto();
    }

    public interface OnTakeVideoListenter {
        void onTakeVideo();
    }
}
