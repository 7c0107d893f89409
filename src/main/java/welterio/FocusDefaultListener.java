package welterio;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

/**
 * Handle a control gaining focus when FocusIn has been registered.
 * 
 * @see WCTextField
 * 
 */
final class FocusDefaultListener extends FocusAdapter
{
	WCTextField textField;
	FocusDefaultListener( WCTextField field) 
	{
		textField = field;
	}
	public void focusGained(FocusEvent e) 
    {
		this.textField.dialogDefinition.sendDefaultEvent( 
			this.textField.id,256);		
    }
	public void focusLost(FocusEvent e) 
    {
		//Work out where focus has gone and deal with it.
		this.textField.dialogDefinition.checkFocusForDefault(e);
    }
}
