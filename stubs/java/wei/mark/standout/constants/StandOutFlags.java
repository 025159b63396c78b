// Stand-in for the StandOut floating-window library: the window flags a StandOutWindow returns from getFlags.
package wei.mark.standout.constants;

public class StandOutFlags {
    /**
     * Unlike StandOut, only the focusable and edge-limit flags take effect here.
     */
    public static final int FLAG_BODY_MOVE_ENABLE = 1;
    public static final int FLAG_WINDOW_BRING_TO_FRONT_ON_TOUCH = 1 << 1;
    public static final int FLAG_WINDOW_EDGE_LIMITS_ENABLE = 1 << 2;
    public static final int FLAG_WINDOW_FOCUS_INDICATOR_DISABLE = 1 << 3;
    public static final int FLAG_WINDOW_PINCH_RESIZE_ENABLE = 1 << 4;
    public static final int FLAG_WINDOW_FOCUSABLE_DISABLE = 1 << 5;
}
