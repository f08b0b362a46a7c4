/*
 * Shows the size of cached offline data and clears it on request. Each onResume asks the request
 * pool for the size, splits the returned text into a number and a unit on the UI thread, and fills
 * two labels. Tapping clear logs an event, starts the deletion through the pool, then counts the
 * shown number down to zero over two seconds. clearCache reads the number label, so it relies on
 * onResume having filled it with a value that parses as a number.
 */
package com.dalteto.zhdc_mobile.activity.center;

import android.animation.ValueAnimator;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;

import com.dalteto.mobile.ydzj.shop.R;
import com.dalteto.zhdc_mobile.base.BaseFragment;
import com.dalteto.zhdc_mobile.callback.JsonObjectCallback;
import com.dalteto.zhdc_mobile.service.BaseRequestDataThreadPool;

import org.json.JSONException;
import org.json.JSONObject;

public class ClearCacheFragment extends BaseFragment implements View.OnClickListener {

    @BindView(R.id.tv_cache_file_size)
    TextView tvCacheFileSize;
    @BindView(R.id.btn_clear_data)
    Button btnClearData;
    @BindView(R.id.btn_cache_manager)
    Button btnManagerCache;
    @BindView(R.id.tv_cache_file_byte)
    TextView tvCacheFileByte;

    /**
     * Returns a new fragment on each call, with no arguments set.
     */
    public static ClearCacheFragment getInstance() {
        ClearCacheFragment fragment = new ClearCacheFragment();
        return fragment;
    }

    @Override
    protected void initView(View view) {
        // Only the clear button gets a listener; the manager button is bound but not wired here.
        btnClearData.setOnClickListener(this);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected int setLayout() {
        return R.layout.fg_clear_cache;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_clear_data:
                BaseRequestDataThreadPool.getInstance().writeEventTrackingFunc("点击缓存清理");
                clearCache();
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        BaseRequestDataThreadPool.getInstance().getCacheFileSizeFunc(new JsonObjectCallback() {
            @Override
            public void onResult(boolean isSuccess, JSONObject resultObject) {
                // The result can arrive after the fragment has left its activity, and in that case
                // it is dropped.
                if (getActivity() == null) {
                    return;
                }
                if (isSuccess) {
                    try {
                        String strFileSize = resultObject.getString("Result");
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Units are tested largest first because "B" also appears inside
                                // "GB", "MB" and "KB". For example, "300KB" gives the number "300"
                                // and the unit "KB", whereas testing "B" first would give "300K".
                                // A text with no unit leaves both labels unchanged.
                                if (strFileSize.contains("GB")) {
                                    tvCacheFileSize.setText(strFileSize.substring(0, strFileSize.indexOf("GB")));
                                    tvCacheFileByte.setText("GB");
                                } else if (strFileSize.contains("MB")) {
                                    tvCacheFileSize.setText(strFileSize.substring(0, strFileSize.indexOf("MB")));
                                    tvCacheFileByte.setText("MB");
                                } else if (strFileSize.contains("KB")) {
                                    tvCacheFileSize.setText(strFileSize.substring(0, strFileSize.indexOf("KB")));
                                    tvCacheFileByte.setText("KB");
                                }  else if (strFileSize.contains("B")) {
                                    tvCacheFileSize.setText(strFileSize.substring(0, strFileSize.indexOf("B")));
                                    tvCacheFileByte.setText("B");
                                }
                            }
                        });
                    } catch (JSONException pE) {
                        BaseRequestDataThreadPool.getInstance().writeLog("ClearCacheFragment:" + pE.getMessage());
                        pE.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * 清除离线包缓存文件
     */
    private void clearCache() {
        //清除离线包
        BaseRequestDataThreadPool.getInstance().deleteOfflineCacheFunc();
        // The label must hold a number, and the int cast cuts any fraction toward zero; "12.5"
        // therefore animates from 12 down to 0 over 2000 ms.
        ValueAnimator valueAnimator = ValueAnimator.ofInt((int) Float.parseFloat(tvCacheFileSize.getText().toString()), 0);
        valueAnimator.setDuration(2000);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame writes the current integer, while the unit label keeps its old unit
                // as the number falls.
                tvCacheFileSize.setText("" + animation.getAnimatedValue());
            }
        });
        valueAnimator.start();
    }
}
