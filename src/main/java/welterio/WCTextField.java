/*
 * Wraps a Swing text field as a dialog edit control that takes numeric message codes from a
 * DialogDefinition and answers through it. Incoming messages set the text, selection, read-only
 * state, length limit and modified flag. Result messages reply through dialogDefinition.sendResult
 * with the caller's reply id. setEvent attaches focus or document listeners at most once per event
 * slot, and those listeners report back to the DialogDefinition with this control's id. Every
 * document edit goes to an UndoManager and marks the field modified, and a popup listener enables
 * menu items from the undo and selection state before it shows the menu.
 */
package welterio;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.text.Document;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoManager;

/**
 * This class represents the control for an edit field. 
 * Virtually all of the work is done by JTextField.
 * @see javax.swing.JTextField
 *
 */
public class WCTextField extends JTextField implements WCControl
{
	DialogDefinition dialogDefinition;
    int id;
    /**
     * Receives every undoable document edit, including edits made by setText or replaceSelection
     * from messages; message 772 undoes the last one, and the popup's Undo item reads canUndo.
     */
    protected UndoManager undo = new UndoManager();
    /**
     * Holds only 0 or 1: setDocModified maps any nonzero input to 1, and any document change sets
     * it to 1.
     */
    private int docModified = 0;
    private boolean tabStop;
    private String webStyleName;

    /**
     * One flag per event slot filled by setEvent, so registering the same event again adds no
     * second listener; slots 0 to 4 hold the multiples of 0x100 and slot 5 holds event 1281.
     */
    private boolean[] eventsSet = new boolean[6];
	
	public WCTextField( DialogDefinition dd, int controlId, boolean aTabStop, Document doc, JPopupMenu ddPopup) 
	{
		// A null text leaves the given document's content as it is; the column count of 2048 sets
		// the preferred width the field asks for.
		super(doc,null,32*2*32);
		this.dialogDefinition = dd;
		this.id = controlId;
		this.tabStop = aTabStop;
		// These listeners go on the document, not the field, so they see edits from any source,
		// whether typing or messages.
		doc.addUndoableEditListener(new MyUndoableEditListener());
		doc.addDocumentListener(new MyDocumentListener());
		MouseListener popupListener = new PopupListener(this, ddPopup, dd);
		this.addMouseListener(popupListener);
		// Added for every field whatever events are registered; focus listeners from setEvent are
		// added later to the same field.
		addFocusListener( new SelectAllOnFocus(this));
	}

	/* (non-Javadoc)
	 * @see welterio.WCControl#isTabStop()
	 */
	public boolean isTabStop()
	{
		return tabStop;
	}

	/* (non-Javadoc)
	 * @see welterio.WCControl#isSetFocusEvent(int)
	 */
	public boolean isSetFocusEvent(int eventId)
	{
		// Only event id 256 counts as a set-focus event, the same id that FocusDefaultListener
		// sends when the field gains focus.
		if (eventId == 256)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	/* (non-Javadoc)
	 * @see welterio.WCControl#sendMessage(int, long, int)
	 */
	public void sendMessage(int msg, long wparam, int lparam) 
	{
	}

	/* (non-Javadoc)
	 * @see welterio.WCControl#sendMessage(int, long, java.lang.String)
	 */
	public void sendMessage(int msg, long wparam, String value)
	{
		switch (msg)
		{
			case(12):
				setText(value);
				break;
			// With wparam 0 the whole undo history is cleared after the replacement, so neither it
			// nor any earlier edit can be undone.
			case(194):
				replaceSelection(value);
				if (wparam == 0)
					undo.discardAllEdits();
				break;
			case(185):
				// Any nonzero number marks the document modified, and 0 clears the flag.
				setDocModified(Integer.parseInt(value));
				break;
			case(207):
				try
				{
					int readOnly = Integer.parseInt(value);
					if (readOnly == 0)
					{			
						setEditable(true);	
						// A field that gained focus while read-only can be left with a hidden
						// caret; showing it here lets the user see where typing goes once editing
						// is allowed.
						if (this.isFocusOwner())
						{
							if ((this.getCaret() != null) && (!this.getCaret().isVisible()))
								this.getCaret().setVisible(true);
						}
					}
					else
					{
						setEditable(false);
					}
				} 
				catch (Exception e)
				{}
				
				break;				
			case(197):
				try
				{
					// The length limit only works with an EditTextDocument; another document type
					// or a non-numeric value throws, the exception is swallowed, and the old limit
					// stays.
					EditTextDocument doc = (EditTextDocument) getDocument();
					 int textLimit = Integer.parseInt(value);
					 doc.setMaxLength(textLimit);
				} 
				catch (Exception e)
				{}
		}
		
	}

	/* (non-Javadoc)
	 * @see welterio.WCControl#sendMessage(int, java.lang.String[])
	 */
	public void sendMessage(int msg, String[] args) 
	{
		switch (msg)
		{
			case(768):
				cut();
				break;
			case(769):
				copy();
				break;
			case(770):
				paste();
				break;
			case(771):
				replaceSelection("");
				break;
			case(177):
				try
				{
					// Arguments come in reverse order: args[1] is the start and args[0] the end.
					// Start -1 collapses a selection to its end, start 0 with end -1 selects
					// everything, and any other pair goes to select, e.g. args "5","2" selects
					// from 2 to 5.
					int start = Integer.parseInt( args[1]);
					int end = Integer.parseInt( args[0]);
					if (start == -1)
					{
						if (getSelectionStart() != getSelectionEnd())
							setCaretPosition(getSelectionEnd());
					}
					else if ((start == 0) && (end == -1))
					{
						selectAll();
					}
					else
						select(start,end);
						
				} 
				catch (Exception e)
				{}
				
				break;				
			case(772):
				try
				{
					// A CannotUndoException, thrown when nothing is left to undo, is ignored.
					undo.undo();
				} catch(CannotUndoException e)
				{}
				break;
		}
	}

	/* (non-Javadoc)
	 * @see welterio.WCControl#sendMessageResult(int, long, int, int)
	 */
	public void sendMessageResult(int msg, long wparam, int lparam, int replyId) 
	{
		String result;
		switch (msg)
		{
			case(0):
				result = getText();
				break;
			case(184):
				result = String.valueOf(getDocModified());
				break;
			case(65):
				// Reports 0 for editable and 1 for read-only, the same encoding that message 207
				// accepts.
				if (isEditable())
					result = String.valueOf(0);
				else
					result = String.valueOf(1);
				break;	
			case(213):
				// Reads back the limit that message 197 set on the EditTextDocument.
				EditTextDocument doc = (EditTextDocument) getDocument();
				result = String.valueOf(doc.getMaxLength());
				break;
			default:
				// Unknown messages still get a reply, with an empty string, so the requester
				// always receives an answer for replyId.
				result = new String();
		}
		dialogDefinition.sendResult( replyId, result);
	}

	public void sendMessagePintResult(int msg, int wparam, int lparam, int replyId)
	{
		if (msg == 176)
		{
			int selStart = this.getSelectionStart();
			int selEnd = this.getSelectionEnd();
			int hasSel = 0;
	        if ( selEnd > selStart )
	        {
	        	hasSel = 1;
	        }
	        // The reply has the form hasSel:start:end, e.g. a selection from 2 to 5 gives "1:2:5"
	        // and a bare caret at 4 gives "0:4:4"; messages other than 176 get no reply.
	        String result = String.valueOf(hasSel) +":"+ String.valueOf(selStart) +":"+ String.valueOf(selEnd);
	        dialogDefinition.sendResult( replyId, result );
		}
	}

	/* (non-Javadoc)
	 * @see welterio.WCControl#sendMessageResult(int, java.lang.String[], int)
	 */
	public void sendMessageResult(int msg, String[] args, int replyId) 
	{
	}

	/* (non-Javadoc)
	 * @see welterio.WCControl#setEvent(int, int)
	 */
	public void setEvent(int eventId, int argCount) 
	{
		// Events that are a multiple of 0x100 up to 0x500 map directly to a slot in eventsSet.
		int lowByte = eventId & 0xF0FF;
		int eventIndex;
		// 0xF0FF clears bits 8 to 11, so only the ids 0x100 to 0x500 built from those bits pass,
		// e.g. 768 gives index 768/256 - 1 = 2; 1281 fails this test and is given slot 5 below.
		if ((eventId > 0) && ( lowByte == 0) && (eventId <= 0x500))
		{
			// Convert to an index into the eventsSet
			eventIndex = (eventId / 0x100) - 1;
		}
		else if (eventId == 1281)
		{
			 eventIndex = 5;
		}
		else
		{
			// Not an event I can handle
			 eventIndex = -1;
		}
		// A slot that is already true means its listener is attached, so nothing is added again;
		// ids with no slot are ignored.
		if ((eventIndex >= 0) && (!eventsSet[eventIndex]))
		{	
			eventsSet[ eventIndex] = true;
			switch (eventId)
			{
				case( 256):
					addFocusListener( new FocusDefaultListener(this));
					break;
				case( 512):
					addFocusListener( new FocusValidateListener(this));
					break;
				case( 768 ):
					// Events 768 and 1024 fire on every insert, removal or attribute change from
					// any source, including text set by messages.
					getDocument().addDocumentListener( 
						new DocumentListener()
						{
							public void insertUpdate(DocumentEvent e)
							{
								dialogDefinition.sendControlEvent( id,768);			
							}
							public void removeUpdate(DocumentEvent e)
							{
								dialogDefinition.sendControlEvent( id,768);			
							}
							public void changedUpdate(DocumentEvent e) 
							{
								dialogDefinition.sendControlEvent( id,768);			
					        }
						});
					break;
				case( 1024 ):
					getDocument().addDocumentListener( 
						new DocumentListener()
						{
							public void insertUpdate(DocumentEvent e)
							{
								dialogDefinition.sendControlEvent( id,1024);						
							}
							public void removeUpdate(DocumentEvent e)
							{
								dialogDefinition.sendControlEvent( id,1024);						
							}
							public void changedUpdate(DocumentEvent e) 
							{
								dialogDefinition.sendControlEvent( id,1024);						
					        }
						});
					break;
				case( 1281 ):
					getDocument().addDocumentListener( 
						new DocumentListener()
						{
							public void insertUpdate(DocumentEvent e)
							{
								// Fires once the text has reached its length limit
								EditTextDocument doc = (EditTextDocument) e.getDocument();
								// Compares the document length after the insert with the limit, so
								// the event fires on the insert that makes the text exactly as
								// long as the limit; removals never fire it.
								if (doc.getMaxLength() == doc.getLength())
									dialogDefinition.sendControlEvent( id,1281);						
							}
							public void removeUpdate(DocumentEvent e)
							{
							}
							public void changedUpdate(DocumentEvent e) 
							{
					        }
						});
					break;					
			}
		}
	}

	/* (non-Javadoc)
	 * @see welterio.WCControl#sendMessageResult(int, long, java.lang.String, int)
	 */
	public void sendMessageResult(int msg, long wparam, String value, int replyId) {
	}

	/* (non-Javadoc)
	 * @see welterio.WCControl#sendMessageStructResult(int, long, byte[], java.lang.String, int)
	 */
	public void sendMessageStructResult(int msg, long wparam, byte[] dataStruct, String text, int replyId) {
	}

	/* (non-Javadoc)
	 * @see welterio.WCControl#sendMessageStructUpdate(int, long, byte[], java.lang.String, int, int)
	 */
	public void sendMessageStructUpdate(int msg, long wparam, byte[] dataStruct, String text, int textSize, int replyId) {
	}


	/* (non-Javadoc)
	 * @see welterio.WCControl#modifyStyle(int, int, int)
	 */
	public void modifyStyle(int remove, int add, int flags) 
	{
	}    

    protected class MyUndoableEditListener implements UndoableEditListener 
    {
		public void undoableEditHappened( UndoableEditEvent e) 
		{
            undo.addEdit(e.getEdit());
        }
    }
    
    protected class MyDocumentListener implements DocumentListener
    {
	    public void insertUpdate(DocumentEvent e)
	    {
	    	listenerUpdateMod();
	    }
	    public void removeUpdate(DocumentEvent e)
	    {
	    	listenerUpdateMod();
	    }
	    public void changedUpdate(DocumentEvent e) 
		{
	    	listenerUpdateMod();
        }
	    private void listenerUpdateMod()
	    {
	    	// Only the first change after a reset writes the flag; later changes find it already
	    	// at 1.
	    	if ( docModified != 1 ) 
	    	{
				setDocModified( 1 );
	    	}
	    }
    }       

    /**
     * Maps any nonzero input to 1, e.g. 5 or -1 both store 1.
     */
    public void setDocModified(int modifiedVal) 
    {
        if (modifiedVal == 0) {
            this.docModified = 0;
        } else {
            this.docModified = 1;
        }
    }

    public int getDocModified() 
    {
        return docModified;
    }
	
	static class PopupListener extends MouseAdapter 
	{
		final WCTextField textField;
	    private JPopupMenu	popup;
	
	    public PopupListener( WCTextField field, 
	    		JPopupMenu popupMenu, DialogDefinition dd) 
	    {
		    this.textField = field;
	    	this.popup = popupMenu;
	    }
	
	    public void mouseReleased(MouseEvent e) 
	    {
	        // The popup trigger is checked only on release; the items are refreshed and this
	        // field's id is recorded before show, so both match this field when the menu appears.
	        if (e.isPopupTrigger()) 
	        {
	        	this.updateMenuItems();
	        	this.textField.dialogDefinition.setPopupSourceID( this.textField.id);
	            popup.show(e.getComponent(), e.getX(), e.getY());
	        }
	    }
	
	    public void updateMenuItems()
	    {
			// Walks every component of the popup and updates only JMenuItems, skipping separators
			// and other entries.
			for (int i=0;i<popup.getComponentCount();i++)
			{
				Component myComp = popup.getComponent(i);
				if (myComp instanceof JMenuItem)
				{
					this.updateItem((JMenuItem)myComp);
				}
			}
	    }
	    
	    public void updateItem(JMenuItem thisItem)
	    {
			// Items are matched by exact label text. Cut, Copy and Delete follow whether text is
			// selected, Undo follows canUndo, and Paste, Select All and any other label keep their
			// current enabled state.
			String itemLabel = thisItem.getText();
			if ( itemLabel.compareTo("Undo") == 0)
			{
				if (this.textField.undo.canUndo())
					thisItem.setEnabled(true);
				else
					thisItem.setEnabled(false);
			} 
			else if ( itemLabel.compareTo("Cut") == 0)
			{
				if ( this.textField.getSelectedText() == null )
					thisItem.setEnabled(false);
				else
					thisItem.setEnabled(true);
			} 
			else if ( itemLabel.compareTo("Copy") == 0)
			{
				if (this.textField.getSelectedText() == null )
					thisItem.setEnabled(false);
				else
					thisItem.setEnabled(true);
			} 
			else if ( itemLabel.compareTo("Paste") == 0)
			{
			} 
			else if ( itemLabel.compareTo("Delete") == 0)
			{		
				if (this.textField.getSelectedText() == null )
					thisItem.setEnabled(false);
				else
					thisItem.setEnabled(true);
			} 
			else if ( itemLabel.compareTo("Select All") == 0)
			{
			} 
	    }
	}
	/* (non-Javadoc)
	 * @see welterio.WCControl#setWebStyle(welterio.WebStyle)
	 */
	public void setWebStyle(WebStyle controlStyle) 
	{
		controlStyle.applyTo( this);
	}

	public void dialogHasBeenClosed() 
	{
		// Clearing the text is a document removal, so when text was present the modified flag ends
		// at 1; the undo history is discarded afterward so the clear cannot be undone.
		setText("");
		undo.discardAllEdits();
	}
	/**
	 * @return Returns the webStyleName.
	 */
	public String getWebStyleName() {
		return webStyleName;
	}
	/**
	 * @param webStyleName The webStyleName to set.
	 */
	public void setWebStyleName(String webStyleName) {
		this.webStyleName = webStyleName;
	}

	/* (non-Javadoc)
	 * @see welterio.WCControl#getControlType()
	 */
	public int getControlType() {
		return DialogDefinition.DCTRL_EDIT;
	}
}
