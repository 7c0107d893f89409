/*
 * Wraps a Swing JTextArea in a scroll pane so a dialog can drive it as an edit control through
 * numeric messages. The sendMessage methods map each message code onto a text-area or scroll-bar
 * operation. The result variants return their answer as a string through
 * dialogDefinition.sendResult, tagged with the caller's reply ID. Two listeners attached in the
 * constructor record each document edit in the shared UndoManager and raise the modify flag, which
 * the set-modify-flag and get-modify-flag messages reset and read. setEvent hooks focus, document
 * and scroll listeners that report control events to the dialog, and a nested mouse listener
 * prepares and shows the popup menu.
 */
package welterio;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoManager;

public class WCTextArea extends JScrollPane implements WCControl
//===========================================================================
{
	/**
	 * Receives every reply and control event this control produces.
	 */
	DialogDefinition dialogDefinition;
	/**
	 * Passed back as the source in each sendControlEvent call and to setPopupSourceID.
	 */
	int id; // text(Edit) area ID

	private JTextArea textArea;
    /**
     * Fed with each document edit by MyUndoableEditListener. It is read by the undo message and
     * the popup's Undo item, and cleared by replace-selection with wparam 0 and by
     * dialogHasBeenClosed.
     */
    protected	UndoManager	undo;
    /**
     * Holds only 0 or 1: setDocModified folds any non-zero value to 1, and any document change
     * sets it to 1.
     */
    private int	docModified;

	private boolean tabStop;
    private String webStyleName;
	/**
	 * One slot per event kind that setEvent can hook, indexed 0 to 7, so a repeated request for
	 * the same event adds no second listener.
	 */
	private boolean[] eventsSet;

	/**
	 * Becomes 1 on the first horizontal adjustment callback, which is swallowed without sending an
	 * event.
	 */
	private int hScrollInit;
	private int vScrollInit;
	/**
	 * Last horizontal value reported, so a callback carrying an unchanged value sends nothing.
	 */
	private int hScrollPrevPos;
	private int vScrollPrevPos;
	/**
	 * Scratch value shared by both scroll listeners; it holds only the value of the callback in
	 * progress.
	 */
	private int curScrVal;

	/**
	 * Builds the control from style bits. WS_TABSTOP sets tabStop, 0x200000 and 0x100000 make the
	 * vertical and horizontal bars always shown or never shown, and 0x0800 makes the text
	 * read-only. doc must be non-null because listeners are added to it directly. The text-limit
	 * messages and the 0x0501 event cast it to EditTextDocument.
	 */
	public WCTextArea(	DialogDefinition dd,
						int controlId,
						int style,
						Document doc,
						JPopupMenu ddPopup
					)
	{
		this.textArea = null;
	    this.undo = new UndoManager();
	    this.docModified = 0;
	    this.eventsSet = new boolean[8];

		this.hScrollInit = 0;
		this.vScrollInit = 0;
		this.hScrollPrevPos = 0;
		this.vScrollPrevPos = 0;
		this.curScrVal = 0;

		dialogDefinition = dd;
		id = controlId;
		if ((style & DialogDefinition.WS_TABSTOP) != 0) tabStop = true;
		else tabStop = false;

		textArea = new JTextArea(doc);
		getViewport().setView(textArea);

		// Registered here so that later edits, including those made by the set-text message, reach
		// the undo history and raise the modify flag.
		doc.addUndoableEditListener(new MyUndoableEditListener());
		doc.addDocumentListener(new MyDocumentListener());

		if ((style & 0x200000) != 0)
			setVerticalScrollBarPolicy(
				JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		else
			setVerticalScrollBarPolicy(
				JScrollPane.VERTICAL_SCROLLBAR_NEVER);
		if ((style & 0x100000) != 0)
			setHorizontalScrollBarPolicy(
				JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
		else
		{
			// Without a horizontal bar, long lines wrap at word boundaries instead of running past
			// the right edge.
			setHorizontalScrollBarPolicy(
				JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
			textArea.setLineWrap(true);
			textArea.setWrapStyleWord(true);
		}

		if ((style & 0x0800) != 0) textArea.setEditable(false);

		// The listener sits on the inner text area, which is where mouse presses land.
		MouseListener popupListener = new PopupListener(this, ddPopup, dd);
		textArea.addMouseListener(popupListener);
	}

	public boolean isTabStop()
	{
		return tabStop;
	}

	/**
	 * Only focus-gained, code 0x0100, counts as a set-focus event; every other code returns false.
	 */
	public boolean isSetFocusEvent(int eventId)
	{
		if (eventId == 0x0100) return true;
		else return false;
	}

	public JTextArea getTextArea()
	{
		return textArea;
	}

	/**
	 * Font, foreground and background set on the scroll pane are forwarded to the inner text area.
	 * The null check covers any call that arrives before the constructor assigns textArea.
	 */
	public void setFont(Font font)
	{
		super.setFont(font);
		if (textArea != null) textArea.setFont(font);
	}

	public void setForeground(Color fg)
	{
		super.setForeground(fg);
		if (textArea != null) textArea.setForeground(fg);
	}

	public void setBackground(Color bg)
	{
		super.setBackground(bg);
		if (textArea != null) textArea.setBackground(bg);
	}

	/**
	 * Handles messages that carry a string argument, and ignores codes not listed. In the
	 * text-limit and read-only branches, a parse failure is swallowed and the control is left
	 * unchanged.
	 */
	public void sendMessage(int msg, long wparam, String value)
	{
		switch (msg)
		{
			case 12: // set text
				textArea.setText(value);
				break;
			case 185: // set modify flag
				// Any non-zero number sets the flag; for example, "5" stores 1.
				setDocModified(Integer.parseInt(value));
				break;
			case 194: // replace selection
				textArea.replaceSelection(value);
				// A '0' parameter discards the undo history after the insertion
				if (wparam == 0) undo.discardAllEdits();
				break;
			case 197: // set text limit
				try
				{
					EditTextDocument doc = (EditTextDocument)
						textArea.getDocument();
					// The limit is stored on the document; the 0x0501 event compares it with the
					// document length after each insert.
					int textLimit = Integer.parseInt(value);
					doc.setMaxLength(textLimit);
				}
				catch (Exception e) { }
				break;
			case 207: // set read-only
				try
				{
					int readOnly = Integer.parseInt(value);
					if (readOnly == 0)	// editable
					{
						textArea.setEditable(true);
						// Show the caret again if it stayed hidden while focused
						if (textArea.isFocusOwner() &&
							textArea.getCaret() != null &&
							!textArea.getCaret().isVisible())
							textArea.getCaret().setVisible(true);
					}
					else
						textArea.setEditable(false);
				}
				catch (Exception e) { }
				break;
		}
	}

	public void sendMessage(int msg, long wparam, int lparam) { }

	/**
	 * The offset where the line ends, its break, \n or \r\n, left out.
	 */
	int lineEndBeforeBreak(int line) throws BadLocationException
	{
		// Shared by the get-line and line-length messages, so both drop the line break in the same
		// way.
		int start = textArea.getLineStartOffset(line);
		int end = textArea.getLineEndOffset(line);
		if (line < textArea.getLineCount() - 1) end--;
		// The end > start test keeps an empty line from reading the character before its own
		// start.
		if (end > start && textArea.getText(end - 1, 1).equals("\r")) end--;
		return end;
	}

	/**
	 * Answers by string through dialogDefinition.sendResult; codes not listed reply with an empty
	 * string, so the waiting replyId still gets an answer.
	 */
	public void sendMessageResult(int msg, long wparam, int lparam, int replyId)
	{
		String result;

		switch (msg)
		{
			case 0: // get text
				result = textArea.getText();
				break;
			case 65: // is read-only
				if (!textArea.isEditable()) result = "1";
				else result = "0";
				break;
			case 48: // get line
				try
				{
					// wparam is the zero-based line number, narrowed to int. An out-of-range line
					// makes the offset calls throw, and the reply is then empty.
					int line = (int)wparam;
					int start = textArea.getLineStartOffset(line);
					int end = lineEndBeforeBreak(line);
					// An empty line gives end equal to start and is answered with "".
					if (end <= start) result = "";
					else result = textArea.getText(start, end - start);
				}
				catch (BadLocationException e) { result = ""; }
				break;
			case 184: // get modify flag
				result = String.valueOf(getDocModified());
				break;
			case 213: // get text limit
				{
					EditTextDocument doc = (EditTextDocument)
						textArea.getDocument();
					// Reports the limit that the set-text-limit message stored on the document.
					result = String.valueOf(doc.getMaxLength());
				}
				break;
			default:
				result = new String();
				break;
		}
		dialogDefinition.sendResult(replyId, result);
	}

	/**
	 * Only the get-selection code replies; for any other msg, no result is sent.
	 */
	public void sendMessagePintResult(int msg, int wparam, int lparam, int replyId)
	{
		switch (msg)
		{
			case 176: // get selection
				int selStart = textArea.getSelectionStart();
				int selEnd = textArea.getSelectionEnd();
				int hasSel = 0;
				if (selEnd > selStart) hasSel = 1;
				// The reply format is hasSel:start:end. With characters 2 to 5 selected the reply
				// is "1:2:5", and with only a caret at 4 it is "0:4:4".
				String result = new StringBuffer(
					String.valueOf(hasSel)).append(":").append(
					String.valueOf(selStart)).append(":").append(
					String.valueOf(selEnd)).toString();
				dialogDefinition.sendResult(replyId, result);
				break;
		}
	}

	/**
	 * Commands that take a string array and send no reply.
	 */
	public void sendMessage(int msg, String[] args)
	{
		switch (msg)
		{
			case 177: // set selection
				try
				{
					// args[1] is read as the start and args[0] as the end. A start of -1 only
					// collapses an existing selection to its end, and a start of 0 with an end of
					// -1 selects everything.
					int start = Integer.parseInt(args[1]);
					int end = Integer.parseInt(args[0]);
					if (start == -1)
					{
						if (textArea.getSelectionStart() !=
							textArea.getSelectionEnd())
							textArea.setCaretPosition(
									textArea.getSelectionEnd());
					}
					else if (start == 0 && end == -1) textArea.selectAll();
					else textArea.select(start, end);
				}
				catch (Exception e) { }
				break;
			case 772: // undo
				// When there is nothing to undo, CannotUndoException is thrown and the text is
				// left as it was.
				try { undo.undo(); }
                catch (CannotUndoException e) { }
				break;
			case 768: // cut
				textArea.cut();
				break;
			case 769: // copy
				textArea.copy();
				break;
			case 770: // paste
				textArea.paste();
				break;
			case 771: // delete selection
				textArea.replaceSelection("");
				break;
			case 183: // scroll caret into view
				try
				{
					// modelToView gives the caret's rectangle in text-area coordinates, and
					// scrollRectToVisible passes it up to the viewport.
					Rectangle caretCoords = textArea.modelToView(
						textArea.getCaretPosition());
					textArea.scrollRectToVisible(caretCoords);
				}
				catch (BadLocationException e) { }
				break;
		}
	}

	/**
	 * Answers string-array messages; branches that parse arguments turn failures into an empty
	 * reply, and unknown codes reply with an empty string.
	 */
	public void sendMessageResult(int msg, String[] args, int replyId)
	{
		String result;

		switch (msg)
		{
			case 181: // scroll vertically
				int scrollMsg = Integer.parseInt(args[0]);
				JScrollBar curScroller = getVerticalScrollBar();
				int curPos = curScroller.getValue();
				// Line steps use the bar's unit increment and page steps its block increment, with
				// the argument sign giving direction. JScrollBar clamps values past either end.
				// Any other code leaves the bar in place, but the reply is still "0".
				switch (scrollMsg)
				{
					case 0: // line up
						curScroller.setValue(
							curPos - curScroller.getUnitIncrement(-1));
						break;
					case 1: // line down
						curScroller.setValue(
							curPos + curScroller.getUnitIncrement(1));
						break;
					case 2: // page up
						curScroller.setValue(
							curPos - curScroller.getBlockIncrement(-1));
						break;
					case 3: // page down
						curScroller.setValue(
							curPos + curScroller.getBlockIncrement(1));
						break;
					case 6: // top
						curScroller.setValue(curScroller.getMinimum());
						break;
					case 7: // bottom
						// The bar's model clamps the maximum to maximum minus the visible extent,
						// which shows the last page.
						curScroller.setValue(curScroller.getMaximum());
						break;
				}
				result = "0";
				break;
			case 187: // line start offset
				try
				{
					int line = Integer.parseInt(args[0]);
					result = String.valueOf(textArea.getLineStartOffset(line));
				}
				catch (Exception e) { result = ""; }
				break;
			case 193: // line length
				try
				{
					int pos = Integer.parseInt(args[0]);
					// pos can be any character offset; the reply is the length of the line that
					// holds it, excluding the line break.
					int line = textArea.getLineOfOffset(pos);
					int start = textArea.getLineStartOffset(line);
					result = String.valueOf(lineEndBeforeBreak(line) - start);
				}
				catch (Exception e) { result = ""; }
				break;
			case 186: // line count
				result = String.valueOf(textArea.getLineCount());
				break;
			case 214: // position from character
				try
				{
					int pos = Integer.parseInt(args[0]);
					Rectangle loc = textArea.modelToView(pos);
					// Packs x into the low 16 bits and y above them, so x 40 and y 3 give 40 +
					// 3*65536 = 196648. A null rectangle is answered with "".
					if (loc == null) result = "";
					else result = String.valueOf(loc.x + (loc.y << 16));
				}
				catch (Exception e) { result = ""; }
				break;
			case 215: // character from position
				try
				{
					Point pt = new Point(
						Integer.parseInt(args[0]),
						Integer.parseInt(args[1]));
					int pos = textArea.viewToModel(pt);
					if (pos == -1) pos = 0;
					else pos += (textArea.getLineOfOffset(pos) << 16);
					result = String.valueOf(pos);
				}
				catch (Exception e) { result = ""; }
				break;
			case 201: // line from character
				try
				{
					int pos = Integer.parseInt(args[0]);
					// -1 stands for the current caret position.
					if (pos == -1) pos = textArea.getCaretPosition();
					result = String.valueOf(textArea.getLineOfOffset(pos));
				}
				catch (Exception e) { result = ""; }
				break;
			case 206: // first visible line
				result = "0";
				JScrollBar vScroll = getVerticalScrollBar();
				int curVal = vScroll.getValue();
				if (curVal > 0)
				{
					int thisLine = curVal / vScroll.getUnitIncrement(-1);
					if (thisLine > 0) result = String.valueOf(thisLine);
				}
				break;
			case 182: // move caret to line/column and scroll to it
				try
				{
					int lines = Integer.parseInt(args[0]);
					int columns = Integer.parseInt(args[1]);
					// Line and column are clamped from above to the last line and to that line's
					// span. The caret then moves there and is scrolled into view; "1" means
					// success and "0" a bad location.
					int maxLines = (textArea.getLineCount() - 1);
					if (lines > maxLines) lines = maxLines;
					int lineOffset = textArea.getLineStartOffset(lines);
					int maxColumns =
						textArea.getLineEndOffset(lines) - lineOffset;
					if (columns > maxColumns) columns = maxColumns;
					int charoffset = lineOffset + columns;
					textArea.setCaretPosition(charoffset);
					Rectangle caretCoords = textArea.modelToView(charoffset);
					textArea.scrollRectToVisible(caretCoords);
					result = "1";
				}
				catch (BadLocationException e) { result = "0"; }
				break;
			default:
				result = new String();
				break;
		}
		dialogDefinition.sendResult(replyId, result);
	}

	public void sendMessageResult(int msg, long wparam, String value, int replyId)
	{
	}

	public void sendMessageStructUpdate(
		int msg,
		long wparam,
		byte[] dataStruct,
		String text,
		int textSize,
		int replyId)
	{
	}

	public void sendMessageStructResult(
		int msg,
		long wparam,
		byte[] dataStruct,
		String text,
		int replyId)
	{
	}

	/**
	 * Maps an event code to a slot in eventsSet and installs its listener on the first request
	 * only.
	 */
	public void setEvent(int eventId, int argCount)
	{
		int eventIndex = -1;
		// Codes with only bits 8 to 11 set map by high byte; for example, 0x0300 gives 3 - 1 = 2.
		// The codes 0x0501, 0x0601 and 0x0602 take slots 5 to 7.
		if (eventId > 0 && (eventId & 0xf0ff) == 0x0000)
			eventIndex = (eventId / 0x0100) - 1;
		else
		{
			switch (eventId)
			{
				case 0x0501: eventIndex = 5; break;
				case 0x0601: eventIndex = 6; break;
				case 0x0602: eventIndex = 7; break;
			}
		}
		// Marking the slot before adding the listener makes repeat calls no-ops, so each change is
		// reported once rather than once per registration.
		if (eventIndex >= 0 && !eventsSet[eventIndex])
		{
			eventsSet[eventIndex] = true;
			switch (eventId)
			{
				case 0x0100:
					// Focus events come from the inner text area, which is the component that
					// takes keyboard focus here.
					textArea.addFocusListener(new FocusAdapter()
					{
						public void focusGained(FocusEvent e)
						{
							dialogDefinition.sendControlEvent(id, 0x0100);
						}
					});
					break;
				case 0x0200:
					textArea.addFocusListener(new FocusAdapter()
					{
						public void focusLost(FocusEvent e)
						{
							dialogDefinition.sendControlEvent(id, 0x0200);
						}
					});
					break;
				case 0x0300:
					// Codes 0x0300 and 0x0400 each fire on every insert, removal and attribute
					// change of the document, each under its own code.
					textArea.getDocument().addDocumentListener(
						new DocumentListener()
						{
							public void insertUpdate(DocumentEvent e)
							{
								dialogDefinition.sendControlEvent(
									id, 0x0300);
							}
							public void removeUpdate(DocumentEvent e)
							{
								dialogDefinition.sendControlEvent(
									id, 0x0300);
							}
							public void changedUpdate(DocumentEvent e)
							{
								dialogDefinition.sendControlEvent(
									id, 0x0300);
							}
						}
					);
					break;
				case 0x0400:
					textArea.getDocument().addDocumentListener(
						new DocumentListener()
						{
							public void insertUpdate(DocumentEvent e)
							{
								dialogDefinition.sendControlEvent(
									id, 0x0400);
							}
							public void removeUpdate(DocumentEvent e)
							{
								dialogDefinition.sendControlEvent(
									id, 0x0400);
							}
							public void changedUpdate(DocumentEvent e)
							{
								dialogDefinition.sendControlEvent(
									id, 0x0400);
							}
						}
					);
					break;
				case 0x0501:
					textArea.getDocument().addDocumentListener(
						new DocumentListener()
						{
							public void insertUpdate(DocumentEvent e)
							{
								EditTextDocument doc = (EditTextDocument)
									e.getDocument();
								// Fires only when an insert brings the length exactly to the
								// stored limit; removals never fire.
								if (doc.getMaxLength() == doc.getLength())
									dialogDefinition.sendControlEvent(
										id, 0x0501);
							}
							public void removeUpdate(DocumentEvent e) { }
							public void changedUpdate(DocumentEvent e) { }
						}
					);
					break;
				case 0x0601:
					getHorizontalScrollBar().addAdjustmentListener(
						new AdjustmentListener()
						{
							public void adjustmentValueChanged(
								AdjustmentEvent e)
							{
								// The first callback only arms the listener. Later callbacks send
								// 0x0601 only when the value differs from the last one reported.
								if (hScrollInit == 0) hScrollInit = 1;
								else
								{
									curScrVal = e.getValue();
									if (curScrVal != hScrollPrevPos)
									{
										dialogDefinition.sendControlEvent(
											id, 0x0601);
										hScrollPrevPos = curScrVal;
									}
								}
							}
						}
					);
					break;
				case 0x0602:
					getVerticalScrollBar().addAdjustmentListener(
						new AdjustmentListener()
						{
							public void adjustmentValueChanged(
								AdjustmentEvent e)
							{
								// Same scheme as the horizontal listener, using its own vertical
								// state, so the two bars do not suppress each other's reports.
								if (vScrollInit == 0) vScrollInit = 1;
								else
								{
									curScrVal = e.getValue();
									if (curScrVal != vScrollPrevPos)
									{
										dialogDefinition.sendControlEvent(
											id, 0x0602);
										vScrollPrevPos = curScrVal;
									}
								}
							}
						}
					);
					break;
			}
		}
	}

	public void modifyStyle(int remove, int add, int flags)
	{
	}

	public void setWebStyle(WebStyle controlStyle)
	{
		// Passes this scroll pane, not the inner text area, to the style.
		controlStyle.applyTo(this);
	}

	public void dialogHasBeenClosed()
	{
		// When there was text, clearing it goes through the document listeners, so it raises the
		// modify flag and any hooked change events. The history is emptied afterwards so the
		// clearing cannot be undone.
		textArea.setText("");
		undo.discardAllEdits();
	}

	protected class MyUndoableEditListener implements UndoableEditListener
	{
		public void undoableEditHappened(UndoableEditEvent e)
		{
			// Every edit on the document, whether typed or made through messages, is kept here for
			// the undo message and the popup's Undo item.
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
			if (docModified != 1)
			{
				setDocModified(1); // always assign a value of 1 when modified
			}
		}
    }

	public void setDocModified(int modifiedVal)
	{
		// Set/reset the modify flag:
		// if val is 0 then reset modify flag to 0,
		// otherwise set it to 1
		if (modifiedVal == 0) docModified = 0;
		else docModified = 1;
	}

	public int getDocModified() { return docModified; }

	/**
	 * Shows the dialog's popup menu over the text area. Before it does, it enables items by label
	 * and records this control as the popup's source.
	 */
	protected static class PopupListener extends MouseAdapter
    {
        private JPopupMenu		popup;
		final WCTextArea		control; // owning text area

		public PopupListener(
			WCTextArea area,
			JPopupMenu popupMenu,
			DialogDefinition dd)
		{
			control = area;
			popup = popupMenu;
		}

        public void mousePressed(MouseEvent e)
        {
            mouseReleased(e);
        }

        public void mouseReleased(MouseEvent e)
        {
            // The menu is shown on the popup trigger, which platforms report on press or on
            // release.
            if (e.isPopupTrigger())
            {
                // Pre-process the popup menu before showing it:

                updateMenuItems();

                // Store the control as the popup's source
                control.dialogDefinition.setPopupSourceID(control.id);

                // The menu opens at the mouse point, in the coordinates of the component that got
                // the event.
                popup.show(
					e.getComponent(),
				 	e.getX(), e.getY() );
            }
        }

        /**
         * Only direct JMenuItem children are checked; separators and other components are passed
         * over.
         */
        public void updateMenuItems()
        {
            // Set the enable/disable state of all the menu items in this menu:
            for (int i=0; i < popup.getComponentCount(); i++)
            {
                Component myComp = popup.getComponent(i);
                if (myComp instanceof JMenuItem)
                {
                    JMenuItem thisItem = (JMenuItem) myComp;
                    // Got a menu item! Process it:
                    updateItem(thisItem);
                }
            }
        }

        public void updateItem(JMenuItem thisItem)
        {
            String itemLabel = thisItem.getText();

            // Items are matched by exact label text, so items with other labels keep their current
            // state; Paste and Select All are matched but left unchanged.
            if (itemLabel.compareTo("Undo") == 0)
            {
                if (control.undo.canUndo())
                    thisItem.setEnabled(true);
                else
                    thisItem.setEnabled(false);
            }
            else if (itemLabel.compareTo("Cut") == 0)
            {
                // getSelectedText returns null when nothing is selected, which disables the item.
                String cut = control.textArea.getSelectedText();
                if (cut == null)
                    thisItem.setEnabled(false);
                else
                    thisItem.setEnabled(true);
			}
            else if (itemLabel.compareTo("Copy") == 0)
            {
                String copy = control.textArea.getSelectedText();
                if (copy == null)
                    thisItem.setEnabled(false);
                else
                    thisItem.setEnabled(true);
            }
            else if (itemLabel.compareTo("Paste") == 0)
            {
            }
            else if (itemLabel.compareTo("Delete") == 0)
			{
                String thisDel = control.textArea.getSelectedText();
                if (thisDel == null)
                    thisItem.setEnabled(false);
                else
                    thisItem.setEnabled(true);
            }
            else if (itemLabel.compareTo("Select All") == 0)
			{
            }
        }
    } // class PopupListener

	public String getWebStyleName()
	{
		return webStyleName;
	}

	public void setWebStyleName(String string)
	{
		webStyleName = string;
	}

	/**
	 * Identifies this control to the dialog as an edit control.
	 */
	public int getControlType() { return DialogDefinition.DCTRL_EDIT; }

}
