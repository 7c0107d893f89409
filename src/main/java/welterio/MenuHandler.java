package welterio;

import javax.swing.JMenuBar;

/**
 * An interface to implement menu handling
 *
 */
public interface MenuHandler {
  public void newMenu(int menuHandle);
  public void deleteMenu(int menuHandle);
  /**
   * Menus and items are identified by integer handles, and offset is a position within the given
   * menu.
   */
  public void attachMenu(int menuHandle, int offset, int topLevelMenu, String wtMenuType);
  public void newMenuItem(int menuHandle, int offset, int state, String newMenuItemName);
  public void deleteMenuItem(int menuHandle);
  public void newSeparator(int menuHandle, int offset);
  public void removeMenu(int menuHandle, int offset);
  public void detachFromMenu(int menuHandle, int offset);
  public void checkMenuItem(int menuItemHandle, int Offset, boolean Value);
  public void enableMenuItem(int menuItemHandle, int Offset, boolean Value);
  /**
   * This builds a Swing menu bar from the menu tree under the given root handle.
   */
  public JMenuBar convertToMenuBar(int rootMenu);
  public void setHasOpenCommand(int menuHandled, boolean openCommand);
  public void setHasCloseCommand(int menuHandled, boolean closeCommand);
  public void setMenuStyle(String menuStyle);
}
