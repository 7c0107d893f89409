package welterio;

/**
 * This class defines an interface for the window that owns a Grid Window, a Text Buffer Window, etc.
 * It defines the methods needed to control the frame from outside the frame.
 *
 */
public interface FrameHandler {
    /**
     * Values passed to Hourglass to set the busy cursor state.
     */
    final static int HOURGLASS_OFF = 0;
    final static int HOURGLASS_ON = 1;
    final static int HOURGLASS_SMASH = 2;


    public void showSession(int format);

    public void showStatusBar(boolean visible);

    public void setStatusBarText(String string);

    /**
     * The menu is placed against the rectangle given by left, top, right and bottom, with
     * pos_flags and ord_flags passed through.
     */
    public void popupMenu(MenuHandler menuHandler, int left, int top, int right, int bottom, int pos_flags, int ord_flags);

    public String[] getFontNames(int flags);

    public void Hourglass(int type);

    public void exit();

    public void showURL(String url, String target);

    public String getWorkArea(int font);
}
