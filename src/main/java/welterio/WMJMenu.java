package welterio;

/**
  * Implements a class adding Windows like methods to a 
  * JMenu object.
  */
public class WMJMenu extends javax.swing.JMenu implements WMMenu {
	SwingMenuHandler.OpenAndCloseListener openAndCloseListener = null;
	
	public WMJMenu() {}
	
	/**
	  * Construct a new WMJMenu from a WMJMenuBar.
	  */
	public WMJMenu(WMJMenuBar mbar) {
		// Menus are copied into an array first, because adding a JMenu here takes it out of the
		// bar and would shift the indices during a direct loop.
		int nmenus = mbar.getMenuCount();
		javax.swing.JMenu[] menus = new javax.swing.JMenu[nmenus];
		for (int j = 0; j < nmenus; ++j) {
			menus[j] = mbar.getMenu(j);
		}
		for (int j = 0; j < menus.length; ++j) {
			add(menus[j]);
		}
		setOpenAndCloseListener(mbar.getOpenAndCloseListener());
	}
	
	/**
	  * Add an item to the menu.
	  *
	  * @param item The menu item to add.
	  * @param position The position to insert the new menu item at.
	  * @param accel The mnemonic for this item or a null character.
	  */
	public void addMenuItem(SwingMenuHandler.MenuItemAction item, int position, char accel) {
		javax.swing.JMenuItem menu;
		// A negative position appends; any other value inserts at that index.
		if (position < 0) {
			menu = add(item);
		} else {
			menu = insert(item,position);
		}
		if (accel != '\0') {
			menu.setMnemonic(accel);
		}
	}
	
	/**
	  * Add a menu separator to this menu.
	  *
	  * @param position The position to insert the menu separator.
	  */
	public void addSeparator(int position) {
		if (position < 0)
			addSeparator();
		else
			insertSeparator(position);
	}
	
	/**
	  * Add a sub menu as an item to this menu.
	  *
	  * @param newMenu The new menu to add.
	  * @param position The position to insert the menu at.
	  * @param menuText The menu's title (may be null).
	  * @param hasAccel Should we use the accel character in the menu text.
	  */
	public void addSubMenu(WMJMenu newMenu, int position, String menuText, boolean hasAccel) {
		// The Windows mnemonic marker is removed from the displayed text and, if hasAccel is set,
		// used as the mnemonic.
		newMenu.setText(DialogDefinition.stripWindowsMnemonic(menuText));
		javax.swing.JMenuItem menu;
		if (position < 0)
			menu = add(newMenu);
		else
			menu = insert(newMenu,position);
		if (hasAccel) {
			menu.setMnemonic(DialogDefinition.findWindowsMnemonic(menuText));
		}
	}

	public void remove(int pos) {
		super.remove(pos);
	}

	/**
	  * Enable or disable a menu item or menu at a given position.
	  * @param position The position in the menu.
	  * @param enable True to enable the menu item, false to disable it.
	  */
	public void enable(int position, boolean enable) {
		if (position >= 0 && position < getMenuComponentCount()) {
			java.awt.Component menuItem = getMenuComponent(position);
			// Items backed by an Action are enabled through that Action, so every control sharing
			// it changes too.
			if (menuItem instanceof javax.swing.JMenuItem 
				&& ((javax.swing.JMenuItem)menuItem).getAction() != null) {
				((javax.swing.JMenuItem)menuItem).getAction().setEnabled(enable);
			} else {
				menuItem.setEnabled(enable);
			}
		}
	}

	/**
	  * Check or uncheck a menu item or menu at a given position.
	  * @param position The position in the menu.
	  * @param checkstate True to check the menu item, false to uncheck it.
	  */
	public void check(int position, boolean checkstate) {
		if (position >= 0 && position < getMenuComponentCount()) {
			java.awt.Component menuItem = getMenuComponent(position);
			// Swing cannot switch check styles in place, so the item is replaced: the new item
			// goes in at the same index, which pushes the old one to position + 1 for removal.
			if (menuItem instanceof javax.swing.JCheckBoxMenuItem) {
				if (!checkstate) {
					javax.swing.JMenuItem uncheckedItem = 
						new javax.swing.JMenuItem(((javax.swing.JMenuItem)menuItem).getAction());
					insert(uncheckedItem,position);
					remove(position + 1);
				}
			} else if (menuItem instanceof javax.swing.JMenuItem && checkstate) {
				javax.swing.ButtonModel oldmodel = ((javax.swing.JMenuItem)menuItem).getModel();
				javax.swing.JCheckBoxMenuItem menucb = 
					new javax.swing.JCheckBoxMenuItem(((javax.swing.JMenuItem)menuItem).getAction());
				insert(menucb,position);
				// Reusing the old button model keeps its state on the new check box item; the old
				// item lets go of it, so a click fires the Action once.
				menucb.setModel(oldmodel);
				menucb.setSelected(checkstate);
				remove(position + 1);
				((javax.swing.JMenuItem)menuItem).setModel(new javax.swing.DefaultButtonModel());
			}
		}
	}

	/**
	  * Get the menu's open and close listener.
	  */
	public SwingMenuHandler.OpenAndCloseListener getOpenAndCloseListener() {
		return openAndCloseListener;
	}
	
	/**
	  * Set the menu's open and close listener.
	  */
	public void setOpenAndCloseListener(SwingMenuHandler.OpenAndCloseListener oalistener) {
		// Passing null detaches the current listener; a non-null listener is added without
		// removing any listener added before.
		if (oalistener == null) {
			if (openAndCloseListener != null)
				getPopupMenu().removePopupMenuListener(openAndCloseListener);
			openAndCloseListener = null;
		} else {
			openAndCloseListener = oalistener;
			getPopupMenu().addPopupMenuListener(oalistener);
		}
	}
}
