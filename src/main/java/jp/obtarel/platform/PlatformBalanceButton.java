/*
 * Shows the user's balance as white text on a button sized to a given rectangle, and refreshes
 * that text from SDKHelper. The outer class only forwards clickable, layout, visibility and update
 * calls to the inner view. The constructor fetches the balance once; a click opens the recharge
 * flow and shows the balance it returns.
 */
package jp.obtarel.platform;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import vn.com.mimenix.clipvn.home.SDKHelper;
import vn.com.mimenix.clipvn.object.VegaIDGetBalanceListener;
import vn.com.mimenix.clipvn.object.VegaIDRechargeVxuListener;

final public class PlatformBalanceButton {
    public BalanceButton Button;

    public PlatformBalanceButton(Context $context, Rect $rect) {
        Button = new BalanceButton($context, $rect);
    }

    public void setClickable(boolean $is) {
        Button.setClickable($is);
    }

    public void setLayoutParams(ViewGroup.LayoutParams $layoutParams) {
        Button.setLayoutParams($layoutParams);
    }

    public void setVisibility(int $visibility) {
        Button.setVisibility($visibility);
    }

    public void update() {
        Button.update();
    }

    public class BalanceButton extends Button {
        public BalanceButton(Context $context, Rect $rect) {
            super($context);

            // Places the view at the rect before the padding and text size are computed below,
            // since those read getWidth() and getHeight(). For a 200×80 rect, padding is left 60
            // and top 40, and text size is floor(80/3.5) = 22 px.
            setFrame($rect.left, $rect.top, $rect.right, $rect.bottom);

            Resources resources = $context.getResources();

            setBackgroundResource(resources.getIdentifier("button_balance_and", "drawable", $context.getPackageName()));

            setGravity(Gravity.LEFT);
            setTextColor(0xFFFFFFFF);
            setPadding((int) (getWidth() * 0.3), (int) (getHeight() / 2), 0, 0);
            setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (Math.floor(getHeight() / 3.5)));
            setTypeface(Typeface.createFromAsset($context.getAssets(), "Content/lang/font/normal_bold.ttf"));

            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    SDKHelper.showRechargeWalletVxu(new VegaIDRechargeVxuListener() {
                        @Override
                        public void onResult(int errorCode, String errorMsg, SDKHelper.VegaIDPaymentWay paymentWay, int balance) {
                            // Sets the text to the returned balance whatever errorCode is.
                            setText(String.valueOf(balance));
                        }
                    });
                }
            });

            update();
        }

        /**
         * Can be called again, through the outer update(), to refresh the shown balance.
         */
        public void update() {
            SDKHelper.getBalance(new VegaIDGetBalanceListener() {
                @Override
                public void onResult(int errorCode, String errorMsg, int balance) {
                    setText(String.valueOf(balance));
                }
            });
        }
    }
}
