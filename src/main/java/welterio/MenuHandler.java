/*
 * Declares the menu operations an implementer must supply, with menus addressed by integer ids and
 * their entries by id or position, plus a way to turn a menu into a Swing menu bar.
 */
package welterio;

import javax.swing.JMenuBar;

/**
 * An interface to implement menu handling
 *
 */
public interface MenuHandler {
  public void newMenu(int menuId);
  public void deleteMenu(int menuId);
  public void attachMenu(int menuId, int subMenuId, int pos, String text);
  public void newMenuItem(int menuId, int id, int pos, String text);
  public void deleteMenuItem(int menuId);
  public void newSeparator(int menuId, int pos);
  public void removeMenu(int menuId, int pos);
  public void detachFromMenu(int menuId, int pos);
  public void checkMenuItem(int menuId, int pos, boolean check);
  public void enableMenuItem(int menuId, int pos, boolean enable);
  /**
   * Only this method returns a value; every other operation is void and acts through the
   * implementation's side effects.
   */
  public JMenuBar convertToMenuBar(int menuId);
  public void setHasOpenCommand(int menuId, boolean hasOpen);
  public void setHasCloseCommand(int menuId, boolean hasClose);
  public void setMenuStyle(String styleName);
}
