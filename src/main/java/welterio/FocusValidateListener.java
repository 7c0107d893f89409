package welterio;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

/**
 * Called when a control loses focus if FocusOut has been registered.
 * The main processing is done by the DialogDefinition's sendValidateEvent.
 * 
 * @see WCTextField
 *
 */
final class FocusValidateListener extends FocusAdapter
{
	WCTextField textField;
	FocusValidateListener( WCTextField field) 
	{
		textField = field;
	}
	public void focusLost(FocusEvent e) 
	{
//		Work out where focus has gone and deal with it.
		this.textField.dialogDefinition.sendValidateEvent( this.textField.id, 
									512,e);		
	}
}
