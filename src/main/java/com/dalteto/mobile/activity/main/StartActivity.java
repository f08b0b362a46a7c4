/*
 * Launch screen that shows the start image for a short animation and then routes the user. After
 * init prepares local state and assets, the animation's end calls refreshToken. Users without a
 * stored token, user name or display name go straight to login; otherwise LoginModel.refreshToken
 * decides through the launchHome and launchLogin callbacks. Both callbacks switch to the UI
 * thread, open the next screen and finish this activity.
 */
package com.dalteto.mobile.activity.main;

import android.text.TextUtils;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import butterknife.BindView;

import com.bumptech.glide.Glide;
import com.dalteto.mobile.base.BaseActivity;
import com.dalteto.mobile.base.BaseApplication;
import com.dalteto.mobile.base.UserBaseInfo;
import com.dalteto.mobile.util.ActivityStack;
import com.dalteto.mobile.util.FileUtils;
import com.dalteto.mobile.util.SpUtils;
import com.dalteto.mobile.service.FileOperationThreadPool;
import com.dalteto.mobile.ydzj.shop.R;

import java.io.File;

public class StartActivity extends BaseActivity implements LoginModel.OnRefreshTokenListener{

    @BindView(R.id.img_start)
    ImageView imgStart;

    @Override
    protected void init() {
        boolean isAgreePrivacyFlag= UserBaseInfo.getInstance().getIsAgreePrivacy();
        // Resets the is_form_foregroud flag to false and starts copying asset files to storage
        // before the animation begins.
        SpUtils.put(BaseApplication.getInstance().getContext(),"is_form_foregroud",false);
        FileOperationThreadPool.getInstance().writeAssetFileToStorage(mContext);

            startAnima();


    }


    //设置启动图和启动动画
    private void startAnima() {
            // A launch image saved under MenuIcon in the root storage path replaces the layout's
            // image when the file exists.
            String startMenuIconPath = FileUtils.getRootPath()+"/MenuIcon/launchimage.png";
            if(FileUtils.isFileExists(startMenuIconPath)){
                Glide.with(mContext).load(new File(startMenuIconPath)).into(imgStart);
            }
        if("shop".equals("jd")){
            Glide.with(mContext).load(R.drawable.erp_start_logo_jd).into(imgStart);
        }
        // Scales from 1.0 to 1.0 on both axes, so the image keeps its size and the 500 ms
        // animation acts as a pause before the token check.
        ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f,
                1.0f,
                1.0f,
                1.0f,
                Animation.RELATIVE_TO_SELF,
                0.5f,
                Animation.RELATIVE_TO_SELF,
                0.5f);
        scaleAnimation.setDuration(500);
        scaleAnimation.setFillAfter(true);

        scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // imgStart is null once the view binding has been cleared.
                if(imgStart!=null){
                    imgStart.clearAnimation();
                }
                //直接进入验证流程
                refreshToken();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        imgStart.setAnimation(scaleAnimation);
        scaleAnimation.start();
    }

    @Override
    protected int setLayout() {
        return R.layout.ac_start;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public void refreshToken(){
        String token = UserBaseInfo.getInstance().getToken();
        String userName = UserBaseInfo.getInstance().getUserName();
        String displayName = UserBaseInfo.getInstance().getDisplayName();
        // All three values are needed to resume a session; if any is missing, the stored login
        // info is cleared before login opens.
        if (TextUtils.isEmpty(token)||TextUtils.isEmpty(userName)||TextUtils.isEmpty(displayName)){
            UserBaseInfo.getInstance().clearLoginInfo();
            LoginActivity.launch(this);
            ActivityStack.getInstance().finishActivity(StartActivity.class);
            return;
        }
        // The no-listener constructor is enough because refreshToken reports back through this
        // activity.
        LoginModel model = new LoginModel();
        model.refreshToken(this);
    }

    @Override
    public void launchLogin() {

        // The callback can arrive from a background thread, so navigation runs on the UI thread.
        runOnUiThread(() -> {
            UserBaseInfo.getInstance().clearLoginInfo();
            LoginActivity.launch(this);
            ActivityStack.getInstance().finishActivity(StartActivity.class);
        });
    }

    @Override
    public void launchHome() {

        //完全过去就跳转到首页
        runOnUiThread(() -> {
            HomeActivity.launch(this);
            ActivityStack.getInstance().finishActivity(StartActivity.class);
        });
    }
}
