package welterio;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

/**
 * Handle gaining focus in a WCTextField.
 * 
 * @see WCTextField
 *
 */
final class SelectAllOnFocus extends FocusAdapter
{
	WCTextField textField;
	SelectAllOnFocus( WCTextField field) 
	{
		textField = field;
	}
	public void focusGained(FocusEvent e) 
	{
		textField.selectAll();
	}
}
