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
    void showBar(int barId, int width, int height, int arg4);
    void hideBar(int barId);
    void showMenuBar(int barId, int width, int height);
    void hideMenuBar();
    void setMainMenu(MenuHandler mainMenu, int commandBarId);
    void sendInfo(int barId, int info);
    void moveBar(int barId, int dockBarId, int left, int top);
    void changeBar(int barId, int newId);
    void setWrap(boolean wrap);
}
