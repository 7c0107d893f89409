package welterio;

/*
 * This interface describes the functions provided to a command bar object. The ideal is that to add a command bar
 * handler for a different platform it should only be necessary to implement this interface and use the current
 * objects without changing them
 */

public interface CommandBarHandler {
    /**
     * Platform-neutral operations on command bars. These take bar ids, while the Swing handler's
     * moveBar in Band is called with a component and pixel position.
     */
    void showBar(int dlgId, int onBar, int x, int y);
    void hideBar(int dlgId);
    void showMenuBar(int onBar, int x, int y);
    void hideMenuBar();
    void setMainMenu(MenuHandler menuHandler, int menuId);
    void sendInfo(int dlgId, int replyId);
    void moveBar(int dlgId, int toDockBar, int x, int y);
    void changeBar(int fromId, int toId);
    void setWrap(boolean wrap);
}
