package welterio;

/**
 * This is the interface of push/drop down menu.
 * 
 * It provides the basic functions that need to be implemented.
 * 
 */


public interface WMMenu
{
	/**
	 * A negative pos means append, in the same way addSubMenu handles it.
	 */
	public void addMenuItem( SwingMenuHandler.MenuItemAction action, int pos, char mnemonic);
	public void addSeparator( int pos);
		
	public void addSubMenu( WMJMenu subMenu, int pos, String text, boolean useMnemonic);
	public void remove( int pos);
	public void enable( int index, boolean enable);
	public void check( int index, boolean check);
	
	public void setOpenAndCloseListener(SwingMenuHandler.OpenAndCloseListener listener);
	public  SwingMenuHandler.OpenAndCloseListener getOpenAndCloseListener();
}
