/*
 * Shows the privacy agreement. init loads a fixed web page into the WebView and wires the close
 * text to finish this screen through ActivityStack.
 */
package com.dalteto.mobile.activity.center;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import butterknife.BindView;

import com.dalteto.mobile.base.BaseActivity;
import com.dalteto.mobile.util.ActivityStack;
import com.dalteto.mobile.ydzj.shop.R;

public class PrivacyActivity extends BaseActivity {
    @BindView(R.id.web_privacy)
    WebView webView;
    @BindView(R.id.tvClose)
    TextView tvClose;


    @Override
    protected void init() {

        // The address is fixed in code, so pointing to a different agreement page means editing
        // this line.
        webView.loadUrl("https://www.company.example/agreement/privacy.html");

        tvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityStack.getInstance().finishCurrentActivity();
            }
        });
    }

    @Override
    protected int setLayout() {
        return R.layout.ac_privacy;
    }
}
