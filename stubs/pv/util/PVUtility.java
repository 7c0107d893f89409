/*
 * Stand-in for the third-party pv.util PVUtility, which no registry serves: finds the window and
 * the frame that hold a component.
 */
package pv.util;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Window;

import javax.swing.SwingUtilities;

public class PVUtility
{
	/**
	 * The window holding comp, or null; bounds are turned into screen coordinates.
	 */
	public static Window parent(Component comp, Rectangle bounds, boolean flag)
	{
		if (bounds != null && comp.getParent() != null && comp.isShowing())
			bounds.setLocation(comp.getParent().getLocationOnScreen().x + bounds.x,
				comp.getParent().getLocationOnScreen().y + bounds.y);
		return SwingUtilities.getWindowAncestor(comp);
	}

	/**
	 * The nearest frame holding comp, or null.
	 */
	public static Frame frame(Component comp, Object unused)
	{
		for (Component c = comp; c != null; c = c.getParent())
			if (c instanceof Frame) return (Frame)c;
		return null;
	}
}
