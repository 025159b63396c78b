/*
 * Static helpers for text fields: typeface reset, empty-input checks that can show a toast through
 * ActivitiBase, showing and hiding the soft keyboard, Enter-key callbacks, and measuring text
 * width or wrapped height. None keeps state, except the Handler that the keyboard helper stores on
 * the view under a tag.
 */
package vn.com.mimenix.projectbase.util;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import vn.com.mimenix.projectbase.ActivitiBase;
import vn.com.mimenix.projectbase.R;

public class EditTextUtil {

    /**
     * Sets each field to Typeface.DEFAULT; a null or empty argument does nothing, and a null
     * element throws.
     */
    public static void fixFontPasswordType(EditText... edt) {
        if (edt != null && edt.length > 0) {
            for (int i = 0; i < edt.length; i++) {
                edt[i].setTypeface(Typeface.DEFAULT);
            }
        }
    }

    public static boolean isEmpty(EditText edt, String messageWhenEmtpy, final ActivitiBase act) {
        // The text is not trimmed, so a field holding only spaces counts as filled; the toast
        // appears only when the message is non-empty.
        if (TextUtils.isEmpty(edt.getText().toString())) {
            if (!TextUtils.isEmpty(messageWhenEmtpy))
                act.showToast(messageWhenEmtpy);
            return true;
        }
        return false;
    }

    public static boolean isEmpty(EditText edt, @StringRes int messageWhenEmtpy, final ActivitiBase act) {
        // Looks the message up with the field's own context, then runs the text check.
        return isEmpty(edt, edt.getContext().getString(messageWhenEmtpy), act);
    }

    private static void setImeVisibility(final boolean visible, final EditText edt) {
        final Runnable mShowImeRunnable = new Runnable() {
            public void run() {

                InputMethodManager imm = (InputMethodManager) edt.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.showSoftInput(edt, 0, new ResultReceiver(new Handler()) {
                        @Override
                        protected void onReceiveResult(int resultCode, Bundle resultData) {
                        }
                    });
                    imm.showSoftInput(edt, 0);
                }

            }
        };
        if (visible) {
            Handler handler = new Handler();
            // The Handler is kept on the view under this tag so the hide branch can find it later.
            edt.setTag(R.string.tag_handler_edit_text, handler);
            handler.post(mShowImeRunnable);
        } else {
            if (edt.getTag(R.string.tag_handler_edit_text) != null
                    || edt.getTag(R.string.tag_handler_edit_text) instanceof Handler) {
                ((Handler) edt.getTag(R.string.tag_handler_edit_text)).removeCallbacks(mShowImeRunnable);
            }
            InputMethodManager imm = (InputMethodManager) edt.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(edt.getWindowToken(), 0);
            }
        }

    }

    public interface EnterListener {
        void onEnterPress();
    }

    public static void setOnEnterListener(EditText edt, final EnterListener enterListener) {
        edt.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only ACTION_DOWN counts, so one Enter press fires the callback once rather than
                // again on key up.
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    if (enterListener != null)
                        enterListener.onEnterPress();
                }
                // Returning false leaves the key unconsumed, so the field's default Enter handling
                // still runs after the callback.
                return false;
            }
        });
    }

    public static int getLineCount(TextView tv, String value) {
        // Measures the bounding box with a fresh Paint that has only the view's text size and
        // returns its width in pixels.
        Rect bounds = new Rect();
        Paint pMain = new Paint();
        pMain.setTextSize(tv.getTextSize());
        pMain.getTextBounds(value, 0, value.length(), bounds);
        int textSize = (int) Math.ceil(bounds.width());
        return textSize;
    }

    public static int getHeight(CharSequence spannable, TextView txtGlobal, int contentWidth) {
        // Overwrites the view's text, then measures it at no more than contentWidth wide with
        // unbounded height, which gives the height the wrapped text needs.
        txtGlobal.setText(spannable, TextView.BufferType.SPANNABLE);
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(contentWidth, View.MeasureSpec.AT_MOST);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        txtGlobal.measure(widthMeasureSpec, heightMeasureSpec);
        return txtGlobal.getMeasuredHeight();
    }

}
