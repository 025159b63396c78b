package vn.com.mimenix.clipvn.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import standin.StandInRule;
import vn.com.mimenix.clipvn.ApplicationBaseVegaID;
import vn.com.mimenix.clipvn.NativeVegaID;
import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.object.OnVegaIdVerifyListener;
import vn.com.mimenix.clipvn.object.VegaIDAccountObject;
import vn.com.mimenix.clipvn.screen.VegaIDConfirmUpdateEmailOrPhoneFragment;
import vn.com.mimenix.clipvn.screen.VegaIDFragmentAccountController;
import vn.com.mimenix.clipvn.screen.VegaIDFragmentConfirmUpdateEmailOrPhone;
import vn.com.mimenix.clipvn.screen.VegaIDFragmentUpdatePhoneNumber;

@RunWith(RobolectricTestRunner.class)
@Config(application = ApplicationBaseVegaID.class)
public class AccountPhoneEmailOtpJobTest {
    @Rule
    public StandInRule standIn = new StandInRule();

    @Test
    public void changesPhoneWithOtpFromAccountScreen() throws Exception {
        Activity host = SdkJobs.loggedIn(standIn, "player03", "secret3");
        // Holds the change type the listener reports; it stays null until the confirm succeeds.
        final SDKHelper.VegaIDUpdateAccountType[] change = {null};
        View detail = SdkJobs.openAccount(host, (message, account, type) -> change[0] = type).getView();
        final VegaIDActivityHome home = (VegaIDActivityHome) detail.getContext();

        detail.findViewById(R.id.relative_phone).performClick();
        SdkJobs.waitFor(() -> SdkJobs.screen(home) instanceof VegaIDFragmentUpdatePhoneNumber);
        View form = SdkJobs.screen(home).getView();
        SdkJobs.type(form, R.id.et_phone_number, "0912345678");
        SdkJobs.next(form, R.id.et_phone_number);
        form.findViewById(R.id.btn_update_phone_continue).performClick();
        SdkJobs.waitFor(() -> SdkJobs.screen(home) instanceof VegaIDFragmentConfirmUpdateEmailOrPhone);
        final View confirm = SdkJobs.screen(home).getView();
        // The first code is saved so it can be compared after the resend.
        String first = standIn.server.otpFor("0912345678");
        confirm.findViewById(R.id.btn_resendotp).performClick();
        // The expected toast comes from resources, so it matches the string the app shows.
        final String resent = home.getString(R.string.resend_phone_success);
        SdkJobs.waitFor(() -> resent.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(resent, ShadowToast.getTextOfLatestToast());
        // A resend must issue a different code.
        assertTrue(!first.equals(standIn.server.otpFor("0912345678")));
        // A reference check on the view: the resend must not replace the confirm screen.
        assertTrue(SdkJobs.screen(home).getView() == confirm);
        // The code is read after the resend, so the typed value is the newest one issued.
        SdkJobs.type(confirm, R.id.et_otp, standIn.server.otpFor("0912345678"));
        SdkJobs.next(confirm, R.id.et_otp);
        confirm.findViewById(R.id.btn_confirm_complete).performClick();
        SdkJobs.waitFor(() -> change[0] != null);

        assertEquals(SDKHelper.VegaIDUpdateAccountType.CHANGE_PHONE, change[0]);
        assertEquals("0912345678", NativeVegaID.getInstance().mAccount.mMobile);
        assertEquals(1, NativeVegaID.getInstance().mAccount.mVerify_Mobile_Status);
        assertTrue(SdkJobs.screen(home) instanceof VegaIDFragmentAccountController);
    }

    @Test
    public void verifyScreenVerifiesPhoneWithOtpAndCloses() throws Exception {
        Activity host = SdkJobs.loggedIn(standIn, "player04", "secret4");
        final VegaIDAccountObject[] verified = {null};
        // Registered before the home activity is started, whose first screen is then the verify
        // form.
        SDKHelper.showVerifyScreen(new OnVegaIdVerifyListener() {
            @Override
            public void onResult(String message, VegaIDAccountObject account, SDKHelper.VegaIDVerifyType type) {
                verified[0] = account;
            }
        });
        final VegaIDActivityHome home = SdkJobs.start(host, VegaIDActivityHome.class);
        View form = SdkJobs.screen(home).getView();
        SdkJobs.type(form, R.id.et_phone_number, "0987654321");
        SdkJobs.next(form, R.id.et_phone_number);
        form.findViewById(R.id.btn_complete).performClick();
        // The confirm screen here is VegaIDConfirmUpdateEmailOrPhoneFragment, a different class
        // from the one in the account-screen flow.
        SdkJobs.waitFor(() -> SdkJobs.screen(home) instanceof VegaIDConfirmUpdateEmailOrPhoneFragment);
        View confirm = SdkJobs.screen(home).getView();
        SdkJobs.type(confirm, R.id.et_otp, standIn.server.otpFor("0987654321"));
        confirm.findViewById(R.id.btn_confirm_complete).performClick();
        SdkJobs.waitFor(() -> verified[0] != null);

        assertEquals("0987654321", verified[0].mMobile);
        assertEquals(1, verified[0].mVerify_Mobile_Status);
        // isFinishing shows the activity closed itself once verification reported back.
        assertTrue(home.isFinishing());
    }
}
