/*
 * Confirmation dialog that greets the current account by name. On confirm, it opens the protected
 * OTP confirmation screen in the host activity and closes itself. The message is assembled as HTML
 * from three string resources, with the name set in a colored font and parts separated by line
 * breaks.
 */
package vn.com.mimenix.clipvn.dialog;

import android.text.Html;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import vn.com.mimenix.clipvn.NativeVegaID;
import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.home.VegaIDActivityHome;
import vn.com.mimenix.clipvn.object.VegaIDAccountObject;
import vn.com.mimenix.clipvn.screen.VegaIDConfirmProtectedOtpFragment;
import vn.com.mimenix.projectbase.DialogFragmentBase;

public class NativeConfirmDialog extends DialogFragmentBase {
    public static final String TAG = "NativeConfirmDialog";

    private TextView mContent;
    private TextView mConfirm;

    @Override
    protected int getLayoutId() {
        return R.layout.native_confirm_dialog;
    }

    @Override
    public void onStart() {

        super.onStart();
        Window wind = getDialog().getWindow();
        WindowManager.LayoutParams wlp = wind.getAttributes();
        // Sets the dimming behind the dialog to 0.4, on a scale from 0 (no dimming) to 1 (fully
        // dark).
        wlp.dimAmount = 0.4f;
        wind.setAttributes(wlp);
    }

    @Override
    protected void initViewObject() {
        // FEATURE_NO_TITLE removes the dialog's title area, so only the inflated layout shows.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        mContent = (TextView) root.findViewById(R.id.native_confirm_content);
        mConfirm = (TextView) root.findViewById(R.id.native_confirm_button);
        // Precondition: an account is signed in, since its mName is read directly into the
        // message.
        VegaIDAccountObject user = NativeVegaID.getInstance().mAccount;
        String content = getString(R.string.protected_first_content_label) + " <font color=\"#008fd5\">" + user.mName + "</font>" + "." + "<br>"
                + getString(R.string.protected_second_content_label) + "<br>" + getString(R.string.protected_last_content_label);
        // Html.fromHtml turns the font tag and the br tags into colored text and line breaks.
        mContent.setText(Html.fromHtml(content));
        mConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((VegaIDActivityHome) getActivity()).showDetailScreen(new VegaIDConfirmProtectedOtpFragment(), null);
                dismiss();
            }
        });
    }

}
