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


    public void showSession(int show);

    public void showStatusBar(boolean visible);

    public void setStatusBarText(String string);

    /**
     * The menu is placed at x and y, a column and row unless pixelPos is set, and replyId is
     * answered once it has gone away.
     */
    public void popupMenu(MenuHandler menuHandler, int menuId, int x, int y, int flags, int pixelPos, int replyId);

    public String[] getFontNames(int flags);

    public void Hourglass(int type);

    public void exit();

    public void showURL(String url, String target);

    public String getWorkArea(int option);
}
