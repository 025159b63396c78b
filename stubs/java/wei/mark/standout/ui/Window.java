// Stand-in for the StandOut floating-window library: one floating window, moved through edit().setPosition(x, y).commit().
package wei.mark.standout.ui;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.FrameLayout;

import wei.mark.standout.StandOutWindow;
import wei.mark.standout.Utils;
import wei.mark.standout.constants.StandOutFlags;

public class Window extends FrameLayout {
    public final int id;
    public int flags;
    public final TouchInfo touchInfo = new TouchInfo();

    public Window(Context context, int id, int flags) {
        super(context);
        this.id = id;
        this.flags = flags;
    }

    @Override
    public StandOutWindow.StandOutLayoutParams getLayoutParams() {
        // Null until params are set, where StandOut falls back to the params the window was made
        // with.
        return (StandOutWindow.StandOutLayoutParams) super.getLayoutParams();
    }

    public Editor edit() {
        return new Editor();
    }

    /**
     * Where the current drag started and last was, in raw screen pixels.
     */
    public static class TouchInfo {
        public int firstX, firstY, lastX, lastY;
        public boolean moving;
    }

    public class Editor {
        private final StandOutWindow.StandOutLayoutParams params = getLayoutParams();

        public Editor setPosition(int x, int y) {
            // With edge limits the whole window stays on the screen.
            if (Utils.isSet(flags, StandOutFlags.FLAG_WINDOW_EDGE_LIMITS_ENABLE)) {
                DisplayMetrics metrics = getResources().getDisplayMetrics();
                x = Math.max(0, Math.min(x, metrics.widthPixels - params.width));
                y = Math.max(0, Math.min(y, metrics.heightPixels - params.height));
            }
            params.x = x;
            params.y = y;
            return this;
        }

        public void commit() {
            if (getParent() != null) {
                ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).updateViewLayout(Window.this, params);
            }
        }
    }
}
