/*
 * Shows the size of the offline cache and clears it on request. onResume asks
 * BaseRequestDataThreadPool for the size and, on the UI thread, splits the "Result" string into a
 * number label and a unit label. The clear button records a tracking event, asks
 * FileOperationThreadPool to delete the offline cache, and animates the shown number down to zero
 * over two seconds.
 */
package com.dalteto.mobile.activity.center;

import android.animation.ValueAnimator;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;

import com.dalteto.mobile.base.BaseFragment;
import com.dalteto.mobile.callback.ResultCallback;
import com.dalteto.mobile.service.BaseRequestDataThreadPool;
import com.dalteto.mobile.service.FileOperationThreadPool;
import com.dalteto.mobile.ydzj.shop.R;

import org.json.JSONException;
import org.json.JSONObject;

public class ClearCacheFragment extends BaseFragment implements View.OnClickListener {

    @BindView(R.id.btn_clear_data)
    Button btnClearData;

    @BindView(R.id.tv_cache_file_size)
    TextView tvCacheFileSize;

    @BindView(R.id.btn_managercache)
    Button btnManagerCache;

    @BindView(R.id.tv_cache_file_byte)
    TextView tvCacheFileByte;

    /**
     * Returns a new fragment on each call, not a shared instance.
     */
    public static ClearCacheFragment getInstance() {
        return new ClearCacheFragment();
    }

    @Override
    protected int  setLayout() {
        return R.layout.fg_clear_cache;
    }

    @Override
    protected void initView(View view) {

        // Only the clear button gets a listener, so onClick handles just that id.
        btnClearData.setOnClickListener(this);
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_clear_data:
                BaseRequestDataThreadPool.getInstance().writeEventTrackingFunc("点击缓存清理");
                clearCache();
                break;

            default:
                break;

        }

    }


    @Override
    public void onResume() {
        super.onResume();
        BaseRequestDataThreadPool.getInstance().getCacheFileSizeFunc(new ResultCallback() {
            @Override
            public void onResult(boolean result, JSONObject resultData) {
                // Returns early if the fragment has detached before the size arrives, and does
                // nothing when the request reports failure.
                if(getActivity() == null)return;
                if (result) {
                    try {
                        final String strFileSize = resultData.getString("Result");
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Units are tested largest first because "B" also appears in "GB",
                                // "MB" and "KB"; e.g. "12.5MB" shows "12.5" with unit "MB". A
                                // string without any of these units leaves both labels unchanged.
                                if (strFileSize.contains("GB")) {
                                    tvCacheFileSize.setText(strFileSize.substring(0, strFileSize.indexOf("GB")));
                                    tvCacheFileByte.setText("GB");
                                } else if (strFileSize.contains("MB")) {
                                    tvCacheFileSize.setText(strFileSize.substring(0, strFileSize.indexOf("MB")));
                                    tvCacheFileByte.setText("MB");
                                }else if (strFileSize.contains("KB")) {
                                    tvCacheFileSize.setText(strFileSize.substring(0, strFileSize.indexOf("KB")));
                                    tvCacheFileByte.setText("KB");
                                } else if (strFileSize.contains("B")) {
                                    tvCacheFileSize.setText(strFileSize.substring(0, strFileSize.indexOf("B")));
                                    tvCacheFileByte.setText("B");
                                }

                            }
                        });

                    } catch (JSONException e) {
                        // A missing "Result" key is only logged and printed, so the labels keep
                        // their previous text.
                        FileOperationThreadPool.getInstance().writeLog("ClearCacheFragment:"+e.getMessage());
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * 清理缓存操作
     */
    private void clearCache() {
        FileOperationThreadPool.getInstance().deleteOfflineCacheFunc();
        //动画 剩余存储内存清理
        ValueAnimator animator = ValueAnimator.ofInt((int) Float.parseFloat(tvCacheFileSize.getText().toString()), 0);
        animator.setDuration(2000);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame writes the current whole number into the size label, so it ends
                // showing "0".
                String textValue = String.valueOf(animation.getAnimatedValue());
                tvCacheFileSize.setText(textValue);
            }
        });
        animator.start();
    }
}
