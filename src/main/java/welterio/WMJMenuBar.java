package welterio;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.accessibility.Accessible;
import javax.accessibility.AccessibleContext;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JPopupMenu;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * This class represents the GUI implementation of a menu bar. It is responsible 
 * for updating the menu bar with sub menus. 
 * It also supports an auto popup behaviour for its top level menus.
 * 
 */

public class WMJMenuBar extends JMenuBar implements WMMenu
{
	boolean autoPopupMenus;
	CloseMenuOnMouseExit mouseExitListener = null;
	/**
	 * This is static, so turning auto popup off affects every menu bar at once, including ones
	 * already built.
	 */
	static boolean autoPopupEnabled = true;
	SwingMenuHandler.OpenAndCloseListener openAndCloseListener = null;
	
	/**
 * WMJMenuBar with a JMenu and auto pop up menus.
 * 
 * The constructor for this object which the automatic popup menu applied.
 * 
 */
	public WMJMenuBar(WMJMenu menu, boolean autoPopup)
	{
		
		autoPopupMenus = autoPopup;
		
		// Without auto popup the exit listener stays null, and the popup listeners that would use
		// it are never installed.
		if(autoPopup)// If the automatic popup menu need to be applied.
			mouseExitListener = new CloseMenuOnMouseExit(this);
		
		// The source menu's components are re-parented onto this bar, so the bar takes them over
		// instead of wrapping the menu.
		Component comps[] = menu.getMenuComponents();
		
		for ( int i=0; i<comps.length; i++ ) {
			add( comps[i] );
			if ( comps[i] instanceof Accessible ) {
				AccessibleContext ac = comps[i].getAccessibleContext();
				// The accessible parent is pointed at the bar because the components no longer sit
				// inside the source menu.
				ac.setAccessibleParent( this );
			}
			if(autoPopupMenus && comps[i] instanceof JMenu)
				setupAutoPopupTopLevelMenu((JMenu)comps[i]);
		}
		
		// The open/close listener is carried over from the source menu so callers see the same
		// listener on the bar.
		setOpenAndCloseListener(menu.getOpenAndCloseListener());
	}
	
	/**
	 * enable/disable the auto pop menu behavior.
	 */
	static public void enableAutoPopupMenu( boolean enable)
	{
		autoPopupEnabled = enable;
	}
	
	
	/**
	 * Add menu item to the menu bar.
	 * 
	 * Menu items are not added to the menu bar; this does nothing.
	 * 
	 */
	public void addMenuItem( SwingMenuHandler.MenuItemAction action, int pos, char mnemonic)
	{
		
	}
	
	/**
	 * Add separator to the menu bar.
	 * 
	 * Separators are not added to the menu bar; this does nothing.
	 * 
	 */
	public void addSeparator( int pos)
	{
		
	}
	
	/**
	 * Add sub menu to the menu bar.
	 * 
	 * This method is responsible for adding a sub menu which contains a menu item
	 * to the menu bar.
	 * 
	 */
	
	public void addSubMenu( WMJMenu subMenu, int pos, String text, boolean useMnemonic)
	{
		subMenu.setText(DialogDefinition.stripWindowsMnemonic(text));
		if ( pos < 0 )
			add(subMenu);
		else
			add(subMenu, pos);

		invalidate();				
		// This relays out the parent, not just the bar, so the bar's height can change; it assumes
		// the bar is already in a container.
		getParent().doLayout();							
		repaint();
		
		// Auto popup hooks are attached only after the menu is added, so the mouse listener
		// belongs to the menu that is on the bar.
		if(autoPopupMenus) // automatic popup style application
			setupAutoPopupTopLevelMenu(subMenu);
		
		   
		// The mnemonic is taken from the original text, because the displayed text has had its
		// mnemonic marker stripped.
		if ( useMnemonic)
			subMenu.setMnemonic( DialogDefinition.findWindowsMnemonic( text));
	}

	/**
	 * Remove menu item form the menu bar.
	 * 
	 * This method is responsible for remove a specific position of menu item from the menu bar.
	 * 
	 */	
	public void remove( int pos)
	{
		super.remove(pos);
		invalidate();				
		// This relays out the parent the same way addSubMenu does, and the bar must have a parent
		// here as well.
		getParent().doLayout();							
		repaint();			    
	}
	
	/**
	 * Enable/disable to a menu item from the menu bar.
	 * 
	 * This method is responsible for enable/disable a specific position of menu item from the menu bar.
	 * 
	 */
	public void enable( int pos, boolean enable)
	{
		// Positions outside the bar are ignored silently, with no exception.
		if ( pos >=0 && pos <this.getMenuCount())
			getMenu(pos).setEnabled(enable);
	}

	public void check( int pos, boolean check)
	{

	}

	/**
	 * Opens a top level menu when the mouse hovers over it, and closes the whole menu path once
	 * the mouse leaves both the menu and its popup.
	 */
	protected void setupAutoPopupTopLevelMenu( JMenu menu)
	{					
		/* 
			Open the menu when the mouse enters it and close it
			when the mouse leaves the menu hierarchy.
		*/
		menu.addMouseListener(new MouseAdapter() {
			public void mouseEntered(MouseEvent e)
			{
				// The static flag is checked on every event, so disabling auto popup takes effect
				// at once without removing any listeners.
				if ( autoPopupEnabled)
				{
					JMenu menu = (JMenu)e.getComponent();
					menu.doClick();
				}
			}
			
			public void mouseExited(MouseEvent e)
			{																			
				JMenu menu = (JMenu)e.getComponent();
				JPopupMenu pm = menu.getPopupMenu();

				// Closing only matters while the popup is showing; leaving a closed menu does
				// nothing.
				if (autoPopupEnabled && pm.isVisible())
				{												
					// Move the mouse coordinates to
					// coordinates relative to this
					// popup.
					Point pt = SwingUtilities.convertPoint(e.getComponent(), 
															e.getPoint(),
															pm);

					// If no component at these coordinates,
					// then user moused out of menu
					// heirarchy.
					if	(pm.getComponentAt(pt) == null &&
						 !pm.contains(pt.x+2,pt.y+2))
					{						
						MenuSelectionManager.defaultManager().clearSelectedPath();																		
					}					
				}
			}
		});

		menu.getPopupMenu().addPopupMenuListener(new PopupMenuListener()
		{
			public void popupMenuCanceled(PopupMenuEvent e)
			{
			}

			// The listeners are removed when the popup hides, so the next show does not add a
			// second copy to every item.
			public void popupMenuWillBecomeInvisible(PopupMenuEvent e)
			{					
				// Release the mouse exit listeners established
				// when the popup became visible.
				releaseMouseExit( (JPopupMenu)e.getSource());
											  
				// "log" (debug)
				Log.println( "Auto popup about to become invisible");
			}

			public void popupMenuWillBecomeVisible(PopupMenuEvent e)
			{				
			  
				// Establish listeners for mouse movement	so when the mouse
				// leaves the entire popup hierarchy, the menu is closed.
				grabMouseExit( 	(JPopupMenu)e.getSource()	);
				
				// "log" (debug)
				Log.println( "Auto popup about to become visible");
			}

		});
	}

	/**
	 * The listener is added to every nested submenu's popup, so moving between levels keeps the
	 * menu open; releaseMouseExit must walk the same tree.
	 */
	protected void grabMouseExit( JPopupMenu jp)
	{
		Component comps[] = jp.getComponents();

		// The popup menu itself needs to have this listener
		// so empty space in the popup menu is monitored.
		jp.addMouseListener( mouseExitListener );

		for (int i = 0; i < comps.length; i++)
		{
			comps[i].addMouseListener(mouseExitListener);
			if	(comps[i] instanceof JMenu)
				grabMouseExit(	((JMenu)comps[i]).getPopupMenu()	);			
		}
	}

	/**
	 * Walks the current components, so any items added while the popup was showing lose a listener
	 * they never received.
	 */
	protected void releaseMouseExit( JPopupMenu jp)
	{
		Component comps[] = jp.getComponents();

		// The popup menu itself had this listener.
		jp.removeMouseListener( mouseExitListener );

		for (int i = 0; i < comps.length; i++)
		{
			comps[i].removeMouseListener(mouseExitListener);
			if (comps[i] instanceof JMenu)
				releaseMouseExit(	((JMenu)comps[i]).getPopupMenu()	);
		}
	}

	/**
	 * Add menu item to the menu bar.
	 * 
	 * Menu items are not added to the menu bar; this does nothing.
	 * 
	 */	
	public void addMenuItem( SwingMenuHandler.MenuItemAction action, int pos, boolean useMnemonic)
	{
		
	}
	
	
	/**
	 * One shared instance per bar serves every popup and item in its hierarchy.
	 */
	static class CloseMenuOnMouseExit extends MouseAdapter 
	{
		final WMJMenuBar menuBar;

		CloseMenuOnMouseExit ( WMJMenuBar bar)
		{
			menuBar = bar;
		}
		
		public void mouseExited(MouseEvent e)
		{
			Component c = e.getComponent();
			Point pt = null;

			// Jump up to the nearest JPopupMenu
			// parent in the heirarchy.
			while	(	(c != null)	&&
                     !(c instanceof JPopupMenu)	)
			{
				c = c.getParent();
			}

			// If we found the JPopupMenu parent,
			// calculate mouse coordinates in terms
			// of this popupmenu.
			if (c != null)
			{
				pt = SwingUtilities.convertPoint(	e.getComponent(),
												  	e.getPoint(),
												  	c	);
			}

			// If no component at these coordinates,
			// then user moused out of menu
			// heirarchy.
			if	(	(c == null)	||
					((JPopupMenu)c).getComponentAt(pt) == null	)
			{
				MenuSelectionManager.defaultManager().clearSelectedPath();
			}
		}
	}
	
	public  SwingMenuHandler.OpenAndCloseListener getOpenAndCloseListener()
	{
		return openAndCloseListener;
	}
	public void setOpenAndCloseListener(SwingMenuHandler.OpenAndCloseListener listener) {
		this.openAndCloseListener = listener;
	}	
    
}
