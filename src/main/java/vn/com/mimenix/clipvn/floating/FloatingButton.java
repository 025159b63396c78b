/*
 * Floating overlay button run as a StandOut window service, which fades and snaps to a screen edge
 * when left untouched. createAndAttachView inflates the button, starts a three-second
 * CountDownTimer and installs a touch handler and a click handler. When a timer ends,
 * afterThreeSecond swaps in a transparent image, moves the window to the left or right edge and
 * stores the position in preferences. The touch handler drags the window, stores its position on
 * release and restarts the timer, treating a short tap as a click. The click cancels the timer and
 * broadcasts an action chosen by whether an account is signed in.
 */
package vn.com.mimenix.clipvn.floating;

import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import vn.com.mimenix.clipvn.NativeVegaID;
import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.home.SDKHelper;
import vn.com.mimenix.clipvn.util.PreferenceUtil;

import wei.mark.standout.StandOutWindow;
import wei.mark.standout.Utils;
import wei.mark.standout.constants.StandOutFlags;
import wei.mark.standout.ui.Window;

public class FloatingButton extends wei.mark.standout.StandOutWindow {

    private static String SHOW_INFO_USER = "com.action.SHOW_WINFORMATION_USER";
    private static String SHOW_LOGIN_SCREEN = "com.action.SHOW_LOGIN_SCREEN";
    private ImageView button;
    private int xpos;
    private int ypos;
    private CountDownTimer mTimer;
    /**
     * Set once the broadcast has been sent, so further clicks send nothing until
     * createAndAttachView resets it.
     */
    private boolean isClick = false;
    private int mId = 0;

    @Override
    public String getAppName() {
        return "Lấy thông tin cá nhân";
    }

    @Override
    public int getAppIcon() {
        return R.drawable.bank_col_1_4;
    }

    @Override
    public void createAndAttachView(int id, FrameLayout frame) {
        mId = id;
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.floating_button_layout, frame, true);
        button = (ImageView) view.findViewById(R.id.btn);

        int width = getResources().getDimensionPixelSize(R.dimen.width_floating_button);
        int height = getResources().getDimensionPixelSize(R.dimen.width_floating_button);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
        button.setLayoutParams(params);
        isClick = false;
        if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.VEGAGAME) {
            button.setImageResource(R.drawable.floating_game);
        }
        // Fires onFinish after about 3001 ms; the 1 ms tick does nothing.
        mTimer = new CountDownTimer(3001, 1) {

            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                // The first snap uses the position stored in preferences, not the window's live
                // position.
                afterThreeSecond(PreferenceUtil.getFloatingX(getBaseContext()), PreferenceUtil.getFloatingY(getBaseContext()));
            }
        };
        mTimer.start();
        button.setOnTouchListener(new HandlerTouchEvent(id));

        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Cancelling stops a pending snap from fading and moving the button after it was
                // tapped.
                if (mTimer != null) {
                    mTimer.cancel();
                }
                Intent mIntent = new Intent();
                if (NativeVegaID.getInstance().mAccount != null) {
                    mIntent.setAction(SHOW_INFO_USER);
                } else {
                    mIntent.setAction(SHOW_LOGIN_SCREEN);
                }

                if (!isClick) {
                    sendBroadcast(mIntent);
                }

                isClick = true;
            }
        });

    }

    /**
     * Makes the button transparent and snaps it to the nearest horizontal screen edge.
     */
    private void afterThreeSecond(float xC, float yC) {

        button.setImageResource(R.drawable.floating_transparent);

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        @SuppressWarnings("deprecation")
        int xS = display.getWidth();
        @SuppressWarnings("deprecation")
        int yS = display.getHeight();
        Log.e("xS,yS", xS + " " + yS);
        Log.e("xC,yC", xC + " " + yC);
        Window mWindow = getWindow(mId);
        if (mWindow != null) {

            // The edge is chosen by which half of the screen x falls in. On a 1080 px wide
            // display, x = 600 is at least 540 and moves to 985, while x = 300 moves to 0. The y
            // coordinate is kept.
            if (xC >= xS / 2) {

                mWindow.edit().setPosition(xS - 95, (int) yC).commit();
                PreferenceUtil.saveFloating(getBaseContext(), xS - 95, yC);
            } else {

                mWindow.edit().setPosition(0, (int) yC).commit();
                PreferenceUtil.saveFloating(getBaseContext(), 0, yC);
            }

        }

    }

    @SuppressWarnings("deprecation")
    @Override
    public StandOutLayoutParams getParams(int id, Window window) {

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        int dim = display.getWidth();
        // The window is a square one sixth of the display width, for example 180 x 180 px on a
        // 1080 px display, placed at the saved coordinates.
        return new StandOutLayoutParams(id, dim / 6, dim / 6, (int) PreferenceUtil.getFloatingX(getBaseContext()), (int) PreferenceUtil
                .getFloatingY(getBaseContext()));
    }

    @Override
    public int getFlags(int id) {
        // Lets the body be dragged and pinch-resized, keeps it within the screen edges, brings it
        // forward on touch, and keeps it from taking focus or showing a focus indicator.
        return StandOutFlags.FLAG_BODY_MOVE_ENABLE | StandOutFlags.FLAG_WINDOW_BRING_TO_FRONT_ON_TOUCH
                | StandOutFlags.FLAG_WINDOW_EDGE_LIMITS_ENABLE | StandOutFlags.FLAG_WINDOW_FOCUS_INDICATOR_DISABLE
                | StandOutFlags.FLAG_WINDOW_PINCH_RESIZE_ENABLE | StandOutFlags.FLAG_WINDOW_FOCUSABLE_DISABLE;

    }

    @Override
    public String getPersistentNotificationMessage(int id) {
        return "Click to vegaid_close the SimpleWindow";
    }

    @Override
    public Intent getPersistentNotificationIntent(int id) {
        return StandOutWindow.getCloseIntent(this, FloatingButton.class, id);
    }

    class HandlerTouchEvent implements View.OnTouchListener {
        int touchId;

        public HandlerTouchEvent(int id) {

            touchId = id;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            Window mWindow = getWindow(touchId);
            Log.e("id", touchId + " | " + R.id.btn);
            if (mWindow != null) {

                int deltaX = 0, deltaY = 0;
                // Total travel is read from touchInfo before this event updates it, so on
                // ACTION_UP it runs from the touch-down point to the last ACTION_MOVE position.
                int totalDeltaX = mWindow.touchInfo.lastX - mWindow.touchInfo.firstX;
                int totalDeltaY = mWindow.touchInfo.lastY - mWindow.touchInfo.firstY;
                switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // A touch stops any pending snap and swaps back to the floating_game image.
                    if (mTimer != null) {
                        mTimer.cancel();
                    }
                    button.setImageResource(R.drawable.floating_game);
                    mWindow.touchInfo.lastX = (int) event.getRawX();
                    mWindow.touchInfo.lastY = (int) event.getRawY();
                    // The first and last points both start at the touch point, so total travel is
                    // measured from here.
                    mWindow.touchInfo.firstX = mWindow.touchInfo.lastX;
                    mWindow.touchInfo.firstY = mWindow.touchInfo.lastY;
                    return true;

                case MotionEvent.ACTION_UP:
                    mWindow.touchInfo.lastX = (int) event.getRawX();
                    mWindow.touchInfo.lastY = (int) event.getRawY();
                    xpos = mWindow.getLayoutParams().x;
                    ypos = mWindow.getLayoutParams().y;
                    // The release position is saved, and the new timer snaps from xpos and ypos
                    // when it fires.
                    PreferenceUtil.saveFloating(getBaseContext(), xpos, ypos);
                    mTimer = new CountDownTimer(3001, 1) {

                        @Override
                        public void onTick(long millisUntilFinished) {

                        }

                        @Override
                        public void onFinish() {
                            afterThreeSecond(xpos, ypos);
                        }
                    };
                    mTimer.start();

                    // Travel under 10 px on both axes counts as a tap. For example, 4 px right and
                    // 7 px down calls performClick, which runs the click listener.
                    if (Math.abs(totalDeltaX) < 10 && Math.abs(totalDeltaY) < 10) {
                        v.performClick();
                    }
                    return true;

                case MotionEvent.ACTION_MOVE:
                    StandOutLayoutParams params = mWindow.getLayoutParams();
                    // Each move is measured from the previous event, and then lastX and lastY
                    // advance, so the window shifts only by that step.
                    deltaX = (int) event.getRawX() - mWindow.touchInfo.lastX;
                    deltaY = (int) event.getRawY() - mWindow.touchInfo.lastY;
                    mWindow.touchInfo.lastX = (int) event.getRawX();
                    mWindow.touchInfo.lastY = (int) event.getRawY();

                    // Dragging starts once total travel reaches params.threshold on either axis,
                    // after which the moving flag keeps it on for later events.
                    if (mWindow.touchInfo.moving || (Math.abs(totalDeltaX) >= params.threshold) || (Math.abs(totalDeltaY) >= params.threshold)) {
                        mWindow.touchInfo.moving = true;
                        if (Utils.isSet(mWindow.flags, StandOutFlags.FLAG_BODY_MOVE_ENABLE)) {
                            // Only single-pointer moves shift the position; with more pointers,
                            // the current position is committed unchanged.
                            if (event.getPointerCount() == 1) {
                                params.x += deltaX;
                                params.y += deltaY;
                            }
                            mWindow.edit().setPosition(params.x, params.y).commit();
                        }
                    }
                    return true;
                }
            }
            // Returning false when the window is gone leaves the touch unconsumed for other
            // handlers.
            return false;
        }

    }

}
