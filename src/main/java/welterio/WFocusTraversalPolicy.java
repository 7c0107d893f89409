/*
 * Orders focus traversal with WLayoutComparator and skips any WCControl whose isTabStop is false;
 * other components get the standard Swing acceptance test.
 */
package welterio;

import java.awt.Component;

public class WFocusTraversalPolicy extends javax.swing.LayoutFocusTraversalPolicy {
	public WFocusTraversalPolicy() {
		setComparator(new WLayoutComparator());
	}

	protected boolean accept(Component aComponent) {
		if (super.accept(aComponent)) {
			if (aComponent instanceof WCControl) {
				return ((WCControl)aComponent).isTabStop();
			}
			return true;
		}
		return false;
	}
}
