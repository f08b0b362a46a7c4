/*
 * These tests drive the login screen's side jobs through Robolectric: the privacy consent dialog
 * on start, the forgot-password link and the scan button. Each test opens the screen with
 * StandIn.launch() and then clicks views found by id or by their string resource. Robolectric
 * records the activities the screen starts instead of running them, so each test reads the
 * recorded intent and builds the next activity itself when it needs one. The consent answer is
 * read back from UserBaseInfo, and a second launch checks whether the dialog comes back.
 */
package com.dalteto.mobile.activity.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.dalteto.mobile.StandIn;
import com.dalteto.mobile.activity.center.ForgetPasswordActivity;
import com.dalteto.mobile.activity.center.PrivacyActivity;
import com.dalteto.mobile.base.UserBaseInfo;
import com.dalteto.mobile.ydzj.shop.R;
import com.rexkell.zxinglib.CaptureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The login screen's jobs besides signing in: privacy consent, forgot password and the scan button. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityJobsTest {

    @Test
    public void agreeingToThePrivacyPolicyIsAskedOnceAndRemembered() {
        // The first launch must show the consent dialog, so it is the latest dialog straight after
        // launch.
        StandIn.launch();
        Dialog privacy = ShadowDialog.getLatestDialog();
        assertTrue(privacy.isShowing());
        privacy.findViewById(R.id.btn_dialog_positive).performClick();

        assertFalse(privacy.isShowing());
        assertTrue(UserBaseInfo.getInstance().getIsAgreePrivacy());
        // Resetting the shadow dialog record first means a null result on the next launch can only
        // mean that launch showed no dialog.
        ShadowDialog.reset();
        StandIn.launch();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void thePolicyOpensFromTheQuestionAndDisagreeingAsksAgainNextStart() {
        Activity login = StandIn.launch();
        Dialog privacy = ShadowDialog.getLatestDialog();
        // The policy link starts PrivacyActivity while the dialog stays open, so its negative
        // button can still be clicked afterwards.
        privacy.findViewById(R.id.tv_dialog_privacy).performClick();
        assertEquals(PrivacyActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        privacy.findViewById(R.id.btn_dialog_negative).performClick();

        // The three conditions are joined with OR under assertFalse, so the test passes only when
        // all of them are false: the dialog is closed, the login screen is not finishing and no
        // consent is stored.
        assertFalse(privacy.isShowing() || login.isFinishing() || UserBaseInfo.getInstance().getIsAgreePrivacy());
        StandIn.launch();
        // Comparing against the old dialog object proves the next launch built and showed a new
        // dialog rather than reporting the old one.
        assertTrue(ShadowDialog.getLatestDialog() != privacy && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void forgotPasswordOpensTheResetAdviceAndBackReturnsToLogin() {
        Activity login = StandIn.launch();
        withText(login, R.string.login_forget_password).performClick();

        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(ForgetPasswordActivity.class.getName(), next.getComponent().getClassName());
        // The recorded intent is only captured, not run, so the reset screen is built from it
        // here.
        ForgetPasswordActivity forget = Robolectric.buildActivity(ForgetPasswordActivity.class, next).setup().get();
        // The returned view is not used; the helper's own assertion checks that the tip text
        // appears exactly once.
        withText(forget, R.string.forget_password_tip);
        forget.findViewById(R.id.iv_toolbar_back).performClick();
        assertTrue(forget.isFinishing());
    }

    @Test
    public void scanOpensTheScannerWhoseAnswerLeavesTheLoginScreenOpen() {
        Activity login = StandIn.launch();
        withText(login, R.string.login_scan).performClick();

        ShadowActivity.IntentForResult scan = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
        // receiveResult matches the recorded request by its intent and delivers the result under
        // that request's code, here 256.
        assertEquals(256, scan.requestCode);
        shadowOf(login).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("result", "DALT"));
        assertFalse(login.isFinishing());
    }

    /** The one view that shows the text. */
    private static View withText(Activity activity, int text) {
        // Views are searched from the window's decor view, so anything in the activity's window is
        // included.
        ArrayList<View> views = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(views, activity.getString(text), View.FIND_VIEWS_WITH_TEXT);
        // The test fails if no view or more than one view shows the text, so the click always
        // reaches a single view.
        assertEquals(1, views.size());
        return views.get(0);
    }
}
