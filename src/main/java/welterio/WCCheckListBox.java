/*
 * Extends WCListBox so that each row shows a check box, with the check value held by the row's
 * ListItem in the listBox's DefaultListModel. A single mouse click or the space key flips a row
 * through toggleCheck, which repaints only that row. Numbered messages set or read check states
 * one item at a time, all together, by 1-based position or by text. Message 56 replaces the whole
 * list from tab-separated lines. Results are joined with carriage returns and returned through
 * dialogDefinition.sendResult, and messages not handled here go to WCListBox.
 */
package welterio;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.StringTokenizer;

import javax.swing.AbstractAction;
import javax.swing.DefaultListModel;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.KeyStroke;
import javax.swing.ListCellRenderer;

public class WCCheckListBox extends WCListBox
{
	public WCCheckListBox(DialogDefinition dd,int controlId,int style)
	{
		// Bit 0x80 is cleared from the style before it reaches WCListBox; the check renderer is
		// then installed on the listBox the superclass created.
		super(dd,controlId,(style&~0x80));
		listBox.setCellRenderer(new CheckCellRenderer(this));
		
		MouseListener ml=new MouseAdapter(){
		public void mouseClicked(MouseEvent e)
		{
			// Only single clicks toggle, so a double click toggles on its first click and not
			// again on its second.
			if(e.getClickCount()==1) {
				// locationToIndex returns -1 for an empty list, which toggleCheck ignores.
				int					index=listBox.locationToIndex(e.getPoint());
					toggleCheck(index);
				}
			}
		};
		listBox.addMouseListener(ml);

		listBox.getActionMap().put("toggle check",(AbstractAction)(new ToggleCheckAction(this)));
		// Space is bound only while the list has focus, and it toggles the currently selected row.
		listBox.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(' '),"toggle check");
	}

	public void toggleCheck(int index)
	{
	ListItem					item;
	DefaultListModel		model;
	Rectangle					bounds;

		if (index != -1) {
			bounds=listBox.getCellBounds(index,index);
			model=(DefaultListModel)listBox.getModel();
			item=(ListItem)model.getElementAt(index);
			// Any nonzero value becomes 0 and 0 becomes 1, so values other than 0 and 1 collapse
			// to a plain toggle.
			item.setValue(item.getValue() == 0 ? 1 : 0);
			// Restrict the repainting to just the row that has changed
			listBox.repaint(bounds);
		}
	}

	protected static class ToggleCheckAction extends AbstractAction {
	final WCCheckListBox checkListBox;

		protected ToggleCheckAction(WCCheckListBox box) {
			checkListBox=box;		
		}
		
		public void actionPerformed(ActionEvent e)
		{
			// getSelectedIndex gives -1 when nothing is selected, so pressing space with no
			// selection changes nothing.
			checkListBox.toggleCheck(checkListBox.listBox.getSelectedIndex());
		}
	}

	// -----------------------------------------------------------
	// WCControl : Methods
	// -----------------------------------------------------------

	public void sendMessage(int msg,long wparam,int lparam)
	{
		switch(msg) {
			case 58:	// set check state of one item
			{
			// An out-of-range index throws inside the try and the message is dropped; the row
			// repaints only when its value actually changes.
			int					index=(int)wparam;
			int					check=lparam;
				try {
				DefaultListModel			model=(DefaultListModel)listBox.getModel();
				ListItem					item=(ListItem)model.getElementAt(index);

					if(check!=item.getValue()) {
					Rectangle				bounds;

						item.setValue(check);
						bounds=listBox.getCellBounds(index,index);
						listBox.repaint(bounds);
					}
				} catch(Exception e) {
				}
				break;
			}

			// wparam is narrowed to int and written into every item, followed by one repaint of
			// the whole control.
			case 60:	// set check state of all items
				setAllChecks((int)wparam);				
				repaint();
				break;

			default:
				super.sendMessage(msg,wparam,lparam);
				break;
		}
	}

	public void sendMessage(int msg,long wparam,String args)
	{
	    switch(msg) {
	        case 54:	// WC16 LB_SETSELITEMS
			{
			StringTokenizer		tok;
			int					idx;
			ListItem			item;
			DefaultListModel	model;

				// All checks are cleared first, and each carriage-return-separated token is then
				// read as a 1-based position. For example, "1\r3" checks rows 0 and 2, and bad or
				// out-of-range tokens are skipped.
				setAllChecks(0);
				tok=new StringTokenizer(args,"\r");
				model=(DefaultListModel)listBox.getModel();
				while(tok.hasMoreTokens()) {
					try {
						idx=Integer.parseInt(tok.nextToken());
						item=(ListItem)model.getElementAt(idx-1);
						item.setValue(1);
					} catch(Exception e) {
					}
				}
				repaint();
	            break;
			}
	            
			case 52:	// WC16 LB_SETSELSTRINGS
			{
			StringTokenizer		tok;
			int					idx;
			ListItem			item;
			DefaultListModel	model;

				setAllChecks(0);
				tok=new StringTokenizer(args,"\r");
				model=(DefaultListModel)listBox.getModel();
				while(tok.hasMoreTokens()) {
					// Each token is matched by findExact from position 0; only the row it returns
					// gets checked, and a result of -1 is skipped.
					idx=findExact(0,tok.nextToken());
					if(idx!=-1) {
						item=(ListItem)model.getElementAt(idx);
						item.setValue(1);
					}
				}
				repaint();
	            break;
			}
	            
			case 56:	// WC16 LB_SETITEMDATA
			{
	            DefaultListModel model=(DefaultListModel)listBox.getModel();
	            StringTokenizer tok=new StringTokenizer(args,"\r");
	            
	            // The model is emptied before parsing, so the message replaces the whole list
	            // rather than appending to it.
	            model.removeAllElements();
	            if(sortContents) {
	            	int totalTokens=tok.countTokens();
	            	ListItem[] sortItem=new ListItem[totalTokens];
                    for(int j=0;j<totalTokens;j++) {
                    	sortItem[j]=parseListItem(tok.nextToken());
	                }
	                // When sortContents is set, the parsed items are put in ListItem's natural
	                // order before being added.
	                Arrays.sort(sortItem);
                    for(int j=0;j<totalTokens;j++) {
	                    model.addElement(sortItem[j]);
                    }
	            } else {
	                while(tok.hasMoreTokens()) {
	                    model.addElement(parseListItem(tok.nextToken()));
	                }	            	
	            }
	            break;
			}
            
            default:
                super.sendMessage(msg,wparam,args);
                break;
		}
	}

	public void sendMessageResult(int msg,long wparam,int lparam,int replyId)
	{
	String					result;

		switch(msg) {
			case 59:	// get check state of one item
			{
			DefaultListModel		model=(DefaultListModel)listBox.getModel();
			ListItem				item;

				// A wparam outside 0 to size-1 gets an empty-string reply instead of "0" or "1".
				if(wparam>=0 && wparam<model.size()) {
					item=(ListItem)model.getElementAt((int)wparam);
					result = item.getValue() == 0 ? "0" : "1";
				} else {
					result="";	
				}
				break;
			}

			case 53:	// get texts of checked items
			{
			ListItem				item;
			StringBuffer			sb = new StringBuffer(2048);
			DefaultListModel		model=(DefaultListModel)listBox.getModel();
			Enumeration				elements;

				elements=model.elements();
				while(elements.hasMoreElements()) {
					item=(ListItem)elements.nextElement();
					if(item.getValue() !=0) {
						if(sb.length()!=0) {
							sb.append('\r');
						}
						sb.append(item.toString());
					}
				}
				result=sb.toString();
				break;
			}

			case 55:	// WC16 LB_GETSELITEMS
			{
				DefaultListModel model = (DefaultListModel) listBox.getModel();
				StringBuffer sb = new StringBuffer(2048);
				ListItem item;
				int numElements = model.size();

				for (int j = 0; j < numElements; j++) {
					item = (ListItem) model.getElementAt(j);
					if (item.getValue() != 0) {
						if (sb.length() != 0) {
							sb.append('\r');
						}
						// Positions are reported 1-based to match message 54, so checked rows 0
						// and 2 give "1\r3".
						sb.append(String.valueOf(j + 1));
					}
				}
				result=sb.toString();
				break;
			}

			case 57:	// get check state and text of all items
			{
				ListItem item;
				StringBuffer sb=new StringBuffer(2048);
				DefaultListModel model=(DefaultListModel)listBox.getModel();
				Enumeration elements;

				elements = model.elements();
				while(elements.hasMoreElements()) {
					item = (ListItem) elements.nextElement();
					if (sb.length() != 0) {
						sb.append('\r');
					}					
					// Each line is the check flag, a tab and the item's toString, with lines
					// separated by carriage returns, so it mirrors the format parseListItem reads.
					sb.append(item.getValue() == 0 ? "0" : "1");
					sb.append('\t');
					sb.append(item.toString());
				}
				result = sb.toString();
				break;
			}

			default:
		        // Unhandled messages return straight after delegating, so any reply is left to
		        // WCListBox and is not sent a second time here.
		        super.sendMessageResult(msg,wparam,lparam,replyId);
				return;
		}
        dialogDefinition.sendResult(replyId,result);
	}

	public int getControlType()
	{
		return(DialogDefinition.DCTRL_CHECKLISTBOX);
	}

	// -----------------------------------------------------------
	// Protected Helper Methods
	// -----------------------------------------------------------

	protected void setAllChecks(int value)
	{
	ListItem				item;
	DefaultListModel		model=(DefaultListModel)listBox.getModel();
	Enumeration				elements;
	
		elements=model.elements();
		while(elements.hasMoreElements()) {
			item=(ListItem)elements.nextElement();
			// Writes the value into every item without repainting; each caller repaints
			// afterwards.
			item.setValue(value);
		}
	}

	// -----------------------------------------------------------
	// Protected Helper Class for Renderer
	// -----------------------------------------------------------

	static class CheckCellRenderer extends JCheckBox implements ListCellRenderer
	{
	final WCCheckListBox checkListBox;

		CheckCellRenderer(WCCheckListBox box) {
			checkListBox=box;		
		}
		
	    public Component getListCellRendererComponent(JList list,Object value,int index,boolean isSelected,boolean cellHasFocus)
	    {
	    ListItem				item=(ListItem)value;

	        setText(item.toString());
	        setSelected(item.getValue()!=0);

	        // The check box takes the list's selection colours, and setOpaque(true) below makes
	        // that background actually paint.
	        if(isSelected) {
	            setBackground(list.getSelectionBackground());
	            setForeground(list.getSelectionForeground());
	        }
	        else
	        {
	            setBackground(list.getBackground());
	            setForeground(list.getForeground());
	        }

	        setEnabled(list.isEnabled());
	        setFont(list.getFont());
	        setOpaque(true);
	        return(this);
	    }
	};

	protected ListItem parseListItem(String line)
	{
	ListItem				item;
	int						tabIndex=line.indexOf('\t');
	String					text;
	int						number;
	
		// A line without a tab gives empty text and is parsed whole as the check value. For
		// example, "1\tApples" gives text "Apples" and value 1, and a non-numeric value becomes 0.
		if(tabIndex<0) {
			text="";
		} else {
			text=line.substring(tabIndex+1);
			line=line.substring(0,tabIndex);
		}

		try {
			number=Integer.parseInt(line);
		} catch(NumberFormatException e) {
			number=0;
		}
		item=new ListItem(text,number);
		return(item);
	}
}
