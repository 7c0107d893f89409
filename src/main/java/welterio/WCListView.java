/*
 * Provides a list control for a dialog that can show its items either as a JTable (report type) or
 * as a JList (every other type), both backed by one DefaultTableModel. Column 0 of that model
 * holds a ListViewData per item, and ColumnZeroListModel relays the model's row events to the
 * list. Requests arrive through the sendMessage* methods. Those methods decode little-endian
 * structs into LvItem or LvColumnItem, change or read the model and the selection, and reply
 * through dialogDefinition.sendResult or sendResultStruct. setEvent attaches Swing listeners at
 * most once per event id and forwards user actions through dialogDefinition.sendControlEvent,
 * while the two renderers draw images from imageLists.
 */
package welterio;

import java.awt.Component;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.ImageProducer;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.StringTokenizer;

import javax.swing.AbstractListModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

/**
 * Both components exist for the whole life of the control, and the viewport shows only the one
 * that matches type. Changing the type therefore swaps the view without copying any data.
 */
public class WCListView extends JScrollPane implements WCControl {
	/**
	 * Receives every reply and every event this control sends; id travels with each event so the
	 * receiver can tell which control sent it.
	 */
	DialogDefinition dialogDefinition;
	int id;
	
	/**
	 * Holds one row per item: column 0 is a ListViewData, and later columns hold the sub-item text
	 * as String. The casts in findItem, setItem, getItem and the renderers rely on this layout.
	 */
	private DefaultTableModel tableModel;
	private ColumnZeroListModel listModel;
	
	JTable table;
	JList list;
	
	/**
	 * Holds the low two style bits, one of the TYPE_* values; it decides which component answers
	 * selection, visibility and position queries.
	 */
	private int type;
	private boolean tabStop;
	
	/**
	 * Presents column 0 of the table model as a ListModel, so the JList shows the same items as
	 * the table without a second copy.
	 */
	static class ColumnZeroListModel extends AbstractListModel {
		DefaultTableModel tableModel;
		final WCListView owner;
		
		public ColumnZeroListModel(WCListView view, DefaultTableModel tm) {
			super();
			owner = view;
			tableModel = tm;
			// Registered in the constructor so that every later row insert, delete or update
			// reaches the list's listeners. Event types other than these three are ignored.
			tableModel.addTableModelListener(new TableModelListener() {
				public void tableChanged(TableModelEvent e) {
					switch (e.getType()) {
						case TableModelEvent.DELETE :
							fireIntervalRemoved(this, e.getFirstRow(), e.getLastRow());
							break;
	
						case TableModelEvent.INSERT :
							fireIntervalAdded(this, e.getFirstRow(), e.getLastRow());
							break;
							
						case TableModelEvent.UPDATE :
							fireContentsChanged(this, e.getFirstRow(), e.getLastRow());
							break;
							
						default :
							break;
					}
				}
			});
		}
	
		/* (non-Javadoc)
		 * @see javax.swing.ListModel#getElementAt(int)
		 */
		public Object getElementAt(int param) {
			// Returns the ListViewData itself; the list renderer casts it back to read the image,
			// and its toString supplies the text.
			return tableModel.getValueAt(param, 0);
		}
	
		/* (non-Javadoc)
		 * @see javax.swing.ListModel#getSize()
		 */
		public int getSize() {
			return tableModel.getRowCount();
		}
	
	}
	
	// Some internal data classes
	class ListViewData {
		private String text;
		private int param;
		private int imageId;
		
		public ListViewData(String initialText) {
			text = initialText;
		}
		// Getters
		public String getText() {
			return text;
		}
		public int getParam() {
			return param;
		}
		public int getImageId() {
			return imageId;
		}
		// Setters
		public void setText(String newText) {
			this.text = newText;
		}
		public void setParam(int newParam) {
			this.param = newParam;
		}
		public void setImageId(int newImageId) {
			this.imageId = newImageId;
		}
		public String toString() {
			return text;
		}
	}
	
	/**
	 * Holds a column struct decoded from six little-endian ints (24 bytes): mask, format, width,
	 * an ignored 4-byte field, textMax and subItem. The text travels beside the struct, not inside
	 * it.
	 */
	class LvColumnItem {
		int mask;
		int format;
		int width;
		int textMax;
		int subItem;
		String text;
		boolean valid;
		/**
		 * Justification codes used by setColumnInfo and reported by getColumnInfo.
		 */
		static final int LEFT=0;
		static final int RIGHT=1;
		static final int CENTRE=2;
		
		public LvColumnItem(byte[] dataStruct, String initialText) {
			// Read the column fields from dataStruct
			ByteArrayInputStream bis = new ByteArrayInputStream(dataStruct);
			// Field order here must match getBytes, because the same struct layout goes back to
			// the caller.
			LittleEndianInputStream is = new LittleEndianInputStream(bis);
			text = initialText;
			try {
				mask = is.readInt();
				format = is.readInt();
				width = is.readInt();
				is.skipBytes(4);
				textMax = is.readInt();
				subItem = is.readInt();
				// Set only after every read succeeds, so callers can check isValid before acting.
				valid=true;
			} catch (IOException e) {
				Log.println("Exception in decoding LvColumnItem " + e.getMessage());
				// With valid false, insertColumn and getColumnInfo refuse the request.
				valid = false;
			}
			
		}
		boolean isValid() {
			return valid;
		}
		boolean isFormatSet() {
			// The mask bits say which fields the caller filled in or wants returned; the field
			// values themselves are not checked.
			if ((mask & 0x00000001) != 0) {  // 0001 = format
				return true;
			} 
			return false;
		}
		boolean isWidthSet() {
			if ((mask & 0x00000002) != 0) {  // 0002 = width
				return true;
			}
			return false;
		}
		boolean isTextSet() {
			if ((mask & 0x00000004) != 0) {  // 0004 = text
				return true;
			}
			return false;
		}
		boolean isSubItemSet() {
			if ((mask & 0x00000008) != 0) {  // 0008 = sub item
				return true;
			}
			return false;
		}
		String getText() {
			return text;
		}
		void setFormat(int fmt) {
			format = fmt;
		}
		void setWidth (int w) {
			width = w;
		}
		/**
		 * Cuts the text to textMax characters; for example, with textMax 5, "Heading" becomes
		 * "Headi".
		 */
		void setText(String newText) {
			if (newText.length() > textMax)
				text = newText.substring(0,textMax);
			else
				text = newText;
		}
		void setSubItem(int si) {
			subItem=si;
		}
		/**
		 * Writes the same 24-byte layout the constructor reads, with zero in the ignored slot; the
		 * 40 passed to the stream is only its starting capacity.
		 */
		byte[] getBytes() {
			ByteArrayOutputStream bos = new ByteArrayOutputStream(40);
			LittleEndianOutputStream os = new LittleEndianOutputStream(bos);
			try {
				os.writeInt(mask);
				os.writeInt(format);
				os.writeInt(width);
				os.writeInt(0);
				os.writeInt(textMax);
				os.writeInt(subItem);
			} catch (IOException e) {
				Log.println("Exception in encoding LvColumnItem " + e.getMessage());
				return null;
			}
			return bos.toByteArray();
		}
	}
	
	/**
	 * Holds an item struct decoded from nine little-endian ints (36 bytes): mask, itemId, subItem,
	 * state, stateMask, an ignored 4-byte field, textMax, imageId and param. The item text arrives
	 * separately.
	 */
	class LvItem {
		private int mask;  // Mask for validity of the rest of the fields
		private int itemId;
		private int subItem;
		private int state;
		private int stateMask;
		private int textMax;
		private int imageId;
		private int param;
		private String text;
		protected boolean valid;
	
		/**
		 * Bits of mask that say which fields are in use.
		 */
		static final int LVIF_TEXT=0x0001;
		static final int LVIF_IMAGE=0x0002;
		static final int LVIF_PARAM=0x0004;
		static final int LVIF_STATE=0x0008;
	
		/**
		 * The selection bit, tested in state for its value and in stateMask for whether the caller
		 * cares about it.
		 */
		static final int LVIS_SELECTED=0x0002;
	
		public LvItem(byte[] dataStruct, String initialText) {
			// Read the item fields from dataStruct
			ByteArrayInputStream bis = new ByteArrayInputStream(dataStruct);
			LittleEndianInputStream is = new LittleEndianInputStream(bis);
			// Stays false if readItem throws, but text is still set, so isValid must be checked
			// before the fields are trusted.
			valid = false;
			text = initialText;
			try {
				readItem(is);
				valid = true;
			} catch (IOException e) {
				Log.println("Exception in decoding TvItem " + e.getMessage());
			}
			
		}
	
		/**
		 * The read order must mirror getBytes exactly; the 4 skipped bytes are written back as
		 * zero.
		 */
		protected void readItem(LittleEndianInputStream is) throws IOException {
			mask = is.readInt();
			itemId = is.readInt();
			subItem = is.readInt();
			state = is.readInt();
			stateMask = is.readInt();
			is.skipBytes(4);
			textMax = is.readInt();
			imageId = is.readInt();
			param = is.readInt();
		}
	
		/**
		 * Replaces the whole mask, so setItem and getItem then touch only the text and ignore any
		 * other flags in the decoded struct.
		 */
		void setTextMaskOnly() {
			mask = LVIF_TEXT;
		}
		void setStateMaskOnly() {
			mask = LVIF_STATE;
		}
		
		boolean isValid() {
			return valid;
		}
		boolean isTextSet() {
			if ((mask & LVIF_TEXT) != 0) {  // 0001 = text
				return true;
			} 
			return false;
		}
		boolean isImageSet() {
			if ((mask & LVIF_IMAGE) != 0) {  // 0002 = image
				return true;
			} 
			return false;
		}
		boolean isParamSet() {
			if ((mask & LVIF_PARAM) != 0) {  // 0004 = param
				return true;
			} 
			return false;
		}
		boolean isStateSet() {
			if ((mask & LVIF_STATE) != 0) {  // 0008 = state
				return true;
			}
			return false;
		}
		/**
		 * Tests stateMask, which says whether the caller asked about selection; isSelected then
		 * gives the selection value itself.
		 */
		boolean isStateSelectedSet() {
			if ((stateMask & LVIS_SELECTED) != 0)
			{
				return true;
			}
			return false;
		}
		boolean isSelected()
		{
			if ((state & LVIS_SELECTED) != 0)
			{
				return true;
			}
			return false;
		}
		int getItemId() {
			return itemId;
		}
		int getSubItem() {
			return subItem;
		}
		String getText() {
			return text;
		}
		int getImageId() {
			return imageId;
		}
		int getParam() {
			return param;
		}
		void setItemId(int id) {
			itemId = id;
		}
		void setText(String newText) {
			if (newText.length() > textMax)
				text = newText.substring(0,textMax);
			else
				text = newText;
		}
		void setImageId(int id) {
			imageId = id;
		}
		void setParam(int value) {
			param = value;
		}
		/**
		 * Changes only the selection bit and leaves any other state bits as they were.
		 */
		void setSelected(boolean selected) {
			if (selected)
				state |= LVIS_SELECTED;
			else
				state &= ~LVIS_SELECTED;
		}
		
		/**
		 * Writes 36 bytes in readItem's order so the caller can decode the reply with the same
		 * layout.
		 */
		byte[] getBytes() {
			ByteArrayOutputStream bos = new ByteArrayOutputStream(40);
			LittleEndianOutputStream os = new LittleEndianOutputStream(bos);
			try {
				os.writeInt(mask);
				os.writeInt(itemId);
				os.writeInt(subItem);
				os.writeInt(state);
				os.writeInt(stateMask);
				os.writeInt(0);
				os.writeInt(textMax);
				os.writeInt(imageId);
				os.writeInt(param);
			} catch (IOException e) {
				Log.println("Exception in encoding TvItem " + e.getMessage());
				return null;
			}
			return bos.toByteArray();
		}
	}
	
	/**
	 * Indexed by IMAGELIST_NORMAL, IMAGELIST_SMALL or IMAGELIST_STATE; an entry stays null until
	 * message 4099 fills it, and the renderers draw no icon while it is null.
	 */
	private ImageList[] imageLists=new ImageList[3];
		
	private String webStyleName;
	/**
	 * Holds one flag per event slot, 0..12, as mapped in setEvent; a set flag stops the same
	 * listeners from being added twice.
	 */
	private boolean eventsSet[] = new boolean[13];

    /**
     * Values of the low two style bits, which give the display type.
     */
    static final int TYPE_ICON = 0;
    static final int TYPE_REPORT = 1;
    static final int TYPE_SMALLICON = 2;
    static final int TYPE_LIST = 3;

    /**
     * STYLE_TYPEMASK picks the type bits; STYLE_SINGLESEL limits both views to one selected item.
     */
    static final int STYLE_TYPEMASK = 3;
    static final int STYLE_SINGLESEL = 4;

    /**
     * Item state bits returned by getItemState and sent in selection events.
     */
    static final int STATE_FOCUSED = 1;
    static final int STATE_SELECTED = 2;
    
    static final int IMAGELIST_NORMAL = 0;
    static final int IMAGELIST_SMALL = 1;
    static final int IMAGELIST_STATE = 2;

    /**
     * Builds the models, both views and the selection mode from style. The viewport then shows the
     * table for report type and the list otherwise.
     */
    public WCListView(DialogDefinition dd, int controlId, int style)
	{
        dialogDefinition = dd;
        id = controlId;
        
        tabStop = (style & DialogDefinition.WS_TABSTOP) != 0;
        
        // Items are changed by the server alone, never edited in place
        tableModel = new DefaultTableModel() {
			public boolean isCellEditable(int row, int col) {
				return false;
			}
        };
        // Created before the JList so its model listener is in place before any row is added.
        listModel = new ColumnZeroListModel(this, tableModel);
        
        // Passing a column model to JTable turns off automatic column creation from the table
        // model. Columns appear only through setColumnInfo, insertColumn or insertItem.
        DefaultTableColumnModel tableColModel = new DefaultTableColumnModel();
		
		table = new JTable(tableModel, tableColModel);
		list = new JList(listModel);
		
		// set up a list/table renderer which would display icons
		list.setCellRenderer(new ListViewCellRenderer(this, this));
		
		// Applied to both components so the mode still holds after modifyStyle swaps the view.
		if ((style & STYLE_SINGLESEL) != 0)
		{
			list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		}
		
		table.setShowGrid(false);
		
		// For example, style 5 (1 | 4) gives TYPE_REPORT with single selection.
		type = style & STYLE_TYPEMASK;
		
		if (type == TYPE_REPORT)
			this.getViewport().setView(table);
		else {
			this.getViewport().setView(this.list);
		}
		
	}
	
	/* (non-Javadoc)
	 * @see welterio.WCControl#isTabStop()
	 */
	public boolean isTabStop() {
		return tabStop;
	}
	
	/**
	 * @param eventId
	 * @return true for the set focus event
	 */
	public boolean isSetFocusEvent(int eventId) {
		// -7 is the focus-gained event id, as handled in setEvent.
		if (eventId==-7)
			return true;
		return false;
	}

	/**
	 * Handles image list and column width messages.
	 */
	public void sendMessage(int msg, String [] args) {
		// Handles messages that need no reply; bad or missing arguments throw inside each case and
		// are silently dropped.
		switch (msg) {
			case 4099: // set image list
				// args: image list id, image list type
				try {
                    // args[0] is passed to getImageList, and args[1] selects the slot 0..2; a slot
                    // outside that range throws and is ignored.
                    int imageListId = Integer.parseInt(args[0]);
                    int imageListType = Integer.parseInt(args[1]);
                    imageLists[imageListType] = dialogDefinition.getImageList(imageListId);
				} catch (Exception e) {
					// malformed arguments are ignored
				}
				break;
			case 4126: // set column width
				// args: col index, new size, -1 to autosize
				try {
					int newWidth = Integer.parseInt(args[1]);
					int column = Integer.parseInt(args[0]);
					// column is a view index into the column model, so it follows any reordering
					// done by insertColumn; an index out of range throws and is ignored.
					DefaultTableColumnModel tcm = (DefaultTableColumnModel)table.getColumnModel();
					TableColumn tableColumn = tcm.getColumn(column);
					if (newWidth==-1)
					{
						// sizeWidthToFit sizes the column to its header cell only, not to the
						// cells below it.
						tableColumn.sizeWidthToFit();
					}
					else if (newWidth!=-2) // -2 leaves the width unchanged
					{
						// The table lays its columns out from their preferred widths
						tableColumn.setPreferredWidth(newWidth);
					}
				} catch (Exception e) {
					// malformed arguments are ignored
				}
				break;
		}
	}

	/**
	 * wparam and lparam are integers (or can be converted to integers)
	 */
	public void sendMessage(int msg, long wparam, int lparam) {
	}

	/**
	 * Only message 37 is acted on; every other id is ignored.
	 */
	public void sendMessage(int msg, long wparam, String value) {
		switch (msg) {
			case 37 : // set column info
				setColumnInfo(value);
				break;
				
			default :
				break;
		}
	}

	/**
	 * Parses "text,format" pairs, where format is a width with an optional trailing L, R or C. For
	 * example, "Name,100L,Size,50" gives two columns of widths 100 and 50; a missing format means
	 * "10", and a width that fails to parse becomes 10.
	 */
	protected void setColumnInfo(String infoAsText) {
		DefaultTableColumnModel tcm = (DefaultTableColumnModel)table.getColumnModel();
		// The new columns replace those shown before
		while (tcm.getColumnCount() > 0)
			tcm.removeColumn(tcm.getColumn(0));
		// StringTokenizer skips empty tokens, so ",," between pairs does not yield an empty
		// heading.
		StringTokenizer tok = new StringTokenizer(infoAsText,",");
		int index=0;
		while (tok.hasMoreTokens()) {
			String text = tok.nextToken();
			String format;
			if (tok.hasMoreTokens())
				format=tok.nextToken();
			else
				format="10";
			if (format.length() == 0)
				format = "10";
			// Takes the last character; when it is a justification letter it is cut off before the
			// width is parsed, so "80R" gives width 80.
			String just = format.substring(format.length()-1, format.length());
			int justType = -1;
			if (just.equals("L") || just.equals("l"))
				justType=LvColumnItem.LEFT;
			else if (just.equals("R") || just.equals("r"))
				justType=LvColumnItem.RIGHT;
			else if (just.equals("C") || just.equals("c"))
				justType=LvColumnItem.CENTRE;
			if (justType<0) {
				justType=0;
			} else {
				format=format.substring(0,format.length()-1);
			}
			int width;
			try {
				width=Integer.parseInt(format);
			} catch (NumberFormatException e) {
				width=10;
			}
			// View column i shows model column i, because the old view columns were all removed
			// above.
			TableColumn column = new TableColumn(index,width);
			// Only model column 0 holds ListViewData, so only it gets the icon renderer.
			if (index==0)
				column.setCellRenderer(new ReportViewCellRenderer(this, this));
			column.setHeaderValue(text);
			tcm.addColumn(column);
			index++;
		}
		// The model's column count is only raised, never lowered, so cells in columns beyond the
		// new list keep their values. Cells added to existing rows start as null.
		if (index > tableModel.getColumnCount())
		{
			tableModel.setColumnCount(index);
		}
	
	}

	public void sendMessagePintResult(int msg, int wparam, int lparam, int replyId) {
		
	}
	
	/**
	 * Every branch sets result, and the reply is sent at the end; an unknown message gets an empty
	 * string.
	 */
	public void sendMessageResult(int msg, String [] args, int replyId) {
		String result;
		switch (msg) {
			case 4100: // item count
				result = String.valueOf(tableModel.getRowCount());
				break;
				
			case 4146: // selected count
				// Counts only the selection of the view that is showing; the hidden component's
				// selection is not looked at.
				if (type ==  TYPE_REPORT)
				{
					result = String.valueOf(table.getSelectedRowCount());
				}
				else
				{
					result = String.valueOf(list.getSelectedIndices().length);
				}
				break;
				
			case 4105: // delete all items
				// Fires a row-delete event that ColumnZeroListModel passes on to the list.
				tableModel.setRowCount(0);
				result = "1";
				break;

			case 4124: // delete column
				try {
                    int index = Integer.parseInt(args[0]);
					// Column 0 is refused so the ListViewData column stays. removeColumn drops
					// only the view column, and the model keeps that column's cells.
					if (index > 0)
					{
						table.removeColumn(table.getColumnModel().getColumn(index));
						result = "1";
					}
					else
						result = "0";
				} catch (Exception e) {
					result = "0";
				}
				break;

			case 4104: // delete item
				try {
                    int index = Integer.parseInt(args[0]);
					// An index at or past the row count makes removeRow throw, which is caught and
					// answered with "0".
					if (index >= 0)
					{						
						tableModel.removeRow(index);
						result = "1";
					}
					else
						result = "0";
				} catch (Exception e) {
					result = "0";
				}
				break;
				
			case 4125: // column width
				try {
                    int index = Integer.parseInt(args[0]);
					// Reports the current width of the view column at index.
					result = String.valueOf( table.getColumnModel().getColumn(index).getWidth() );
				} catch (Exception e) {
					result = "0";
				}
				break;

			case 4115: // ensure visible
				try {
                    // The index comes from args[1]. The report view answers "0" without scrolling.
                    int index = Integer.parseInt(args[1]);
                    if (type==TYPE_REPORT)
					{
                    	result="0";
					}
                    else
                    {
                        list.ensureIndexIsVisible(index);
                        result="1";
                    }

				} catch (Exception e) {
					result = "0";
				}
				break;
				
			// These requests are answered with "0" and nothing else.
			case 4106:
			case 4111:
			case 4118:
			case 4119:
				result = "0";
				break;

			case 4108: // next item
				try {
                    // args[0] holds the flags and args[1] the start index, the reverse of the
                    // order used by 4140 below.
                    int flags = Integer.parseInt(args[0]);
                    int index = Integer.parseInt(args[1]);
                    result = String.valueOf(getNextItem(index, flags));
				} catch (Exception e) {
					result = "0";
				}
				break;
				
			case 4140: // item state
				try {
                    // args[0] holds the item index and args[1] the state mask.
                    int mask = Integer.parseInt(args[1]);
                    int index = Integer.parseInt(args[0]);
                    result = String.valueOf(getItemState(index, mask));
				} catch (Exception e) {
					result = "0";
				}
				break;
				
			case 4135: // top index
				if (type == TYPE_REPORT) {
					result = "0";
                }
                else
                {
                    // Returns -1 when no row is visible.
                    result = String.valueOf(list.getFirstVisibleIndex());
                }
				break;

			case 4136: // visible count
				if (type == TYPE_REPORT) {
					// Rows that fit in the viewport's height, e.g. 200 pixels at 16 per row gives
					// 12; integer division drops a part row.
					result = String.valueOf(getViewport().getHeight()/table.getRowHeight());
				}
				else
				{
					// getVisibleRowCount returns the list's preferred-row-count property, not a
					// count measured from the viewport as the report branch does.
					result = String.valueOf(list.getVisibleRowCount());
				}
				break;
				
			default :
				result = "";
		}
		dialogDefinition.sendResult(replyId, result);
	}

	/**
	 * Builds only the STATE_* bits asked for in mask; focus means the row is the selection model's
	 * lead index. For example, mask 3 on a row that is both lead and selected gives 3, and an
	 * index out of range gives 0.
	 */
	protected int getItemState(int index, int mask) {
		int state = 0;
		if ((mask & STATE_FOCUSED) != 0) {
			if (type == TYPE_REPORT) {
				if (index == table.getSelectionModel().getLeadSelectionIndex())
				{
					state |= STATE_FOCUSED;
				}				
			} else {
				if (index == list.getSelectionModel().getLeadSelectionIndex())
				{
					state |= STATE_FOCUSED;
				}				
			}
		}
		if ((mask & STATE_SELECTED) != 0) {
			if (type == TYPE_REPORT) {
				// With the table's default row selection and no column selection, a selected cell
				// in column 0 means the whole row is selected.
				if (table.isCellSelected(index, 0))
				{
					state |= STATE_SELECTED;
				}				
			} else {
				if (list.isSelectedIndex(index))
				{
					state |= STATE_SELECTED;
				}				
			}
		}
		return state;
	}
	
	/**
	 * The low four bits give the state to look for; with none the result is just the neighbouring
	 * row. The search starts after index, and returns -1 when nothing matches.
	 */
	protected int getNextItem(int index, int flags) {
		int foundIndex = -1;
		int searchFor = flags & 0xF;
		// 0x500 = search upwards or to the left
		if ((flags & 0x500) != 0)
		{
			if (searchFor == 0)
			{
				if (index > 0)
					foundIndex = index - 1; 
			}
			else // Need to search for it
			{
				// Decremented first so the search starts strictly before index.
				--index;
				while (foundIndex < 0 && index >= 0) {
					if (getItemState(index, flags) != 0)
						foundIndex=index;
					--index;
				}
			}
		} 
		else
		{
			// From index -1 with any rows present this gives 0, so a start of -1 means the first
			// item.
			if (searchFor == 0)
			{
				// Must be Below or Toright  = Next
				if (index < tableModel.getRowCount() - 1)
					foundIndex = index + 1; 
			}
			else // Need to search for it
			{
				// Incremented first, so a start of -1 makes the scan begin at row 0.
				++index;
				while (foundIndex < 0 && index < tableModel.getRowCount()) {
					if (getItemState(index, flags)!=0)
						foundIndex=index;
					++index;
				}
			}
		}
		return foundIndex;
	}

	/**
	 * Answers the three colour queries with fixed values and nothing else with an empty string; no
	 * colour is read from the components.
	 */
	public void sendMessageResult(int msg, long wparam, int lparam, int replyId) {
		String result;
		switch (msg) {
			case 4131: // text colour
				result = "0";
				break;
				
			case 4133: // text background colour
				result = "16777215";
				break;
				
			case 4096: // background colour
				result = "16777215";
				break;
				
			default :
				result = new String();
		}
		dialogDefinition.sendResult(replyId, result);
		
	}

	public void sendMessageResult(int msg, long wparam, String value, int replyId) {
	}

	/**
	 * wparam is cast to int for every message that uses it as an index.
	 */
	public void sendMessageStructResult(int msg, long wparam, byte[] dataStruct, String text, int replyId) {
		String result;
		switch (msg) {
			case 4109: // find item
				// wparam is the row after which the search begins.
				result = String.valueOf(findItem((int)wparam, dataStruct, text));
				break;
				
			case 4193: // insert column
				LvColumnItem colItem = new LvColumnItem(dataStruct, text);
				// wparam is the view position for the new column; the reply is that position, or
				// -1.
				result = String.valueOf(insertColumn((int)wparam, colItem));
				break;
				
			case 4173: // insert item
				LvItem lvItem = new LvItem(dataStruct, text);
				result = String.valueOf(insertItem(lvItem));
				break;
				
			case 4172: // set item
				// Uses the item id and sub-item given in the struct.
				lvItem = new LvItem(dataStruct, text);
				if (setItem(lvItem))
				{
					result = "1";
				}
				else
					result = "0";
				break;
				
			case 4212: // set item text
				lvItem = new LvItem(dataStruct, text);
				if (lvItem.isValid()) {
					// The struct's item id is replaced by wparam, and its mask is reduced to text
					// only, so no other decoded field is applied.
					lvItem.setItemId((int)wparam);
					lvItem.setTextMaskOnly();
					if (setItem (lvItem))
						result="1";
					else
						result = "0";
				}
				else
					result = "0";
				break;

			case 4139: // set item state
				lvItem = new LvItem(dataStruct, text);
				if (lvItem.isValid()) {
					// The same as 4212, but only the state fields are applied.
					lvItem.setItemId((int)wparam);
					lvItem.setStateMaskOnly();
					if (setItem (lvItem))
						result="1";
					else
						result = "0";	
				}
				else
					result="0";
				break;

			case 4192:
				result = "0";
				break;
			
			default :
				result = "";
		}
		dialogDefinition.sendResult(replyId, result);
	}

	/**
	 * Reads flags, skips 4 bytes, reads param, then reads and discards three more ints, 24 bytes
	 * in all. Any exception while reading or matching gives -1.
	 */
	protected int findItem(int start, byte[] dataStruct, String text) {
		try {
			int found=-1;
			ByteArrayInputStream bis = new ByteArrayInputStream(dataStruct);
			LittleEndianInputStream is = new LittleEndianInputStream(bis);
			int flags = is.readInt();
			is.skipBytes(4);
			int param = is.readInt();
			int index;
			ListViewData data;
			is.readInt();
			is.readInt();
			is.readInt();
			// flags: 0x01 = by param, 0x02 = by string, 0x08 = partial, 0x20 = wrap, 0x40 = nearest position
			if ((flags & 0x01)!=0) {
				for (index=start+1;index<tableModel.getRowCount() && found < 0;index++) {
					data=(ListViewData)tableModel.getValueAt(index,0);
					if (data.getParam()==param)
						found=index;
				}
			} else if ((flags & 0x40)==0 && (flags & 0x02)!=0) {
				String checkText;
				for (index=start+1;index<tableModel.getRowCount() && found < 0;index++) {
					data=(ListViewData)tableModel.getValueAt(index,0);
					checkText=data.getText();
					if ((flags & 0x08) != 0) {	
						if (checkText.startsWith(text))
							found=index;
					} else {
						if (checkText.equals(text))
							found=index;
					}
				}
				// The wrap scans rows 0..start-1 and runs only when start > 0. For example, with
				// start 3 and 6 rows it checks rows 4 and 5, then rows 0, 1 and 2.
				if ((flags & 0x20)!=0 && found < 0 && start > 0) {
					for (index=0;index<start && found < 0;index++) {
						data=(ListViewData)tableModel.getValueAt(index,0);
						checkText=data.getText();
						if ((flags & 0x08) != 0) {	
							if (checkText.startsWith(text))
								found=index;
						} else {
							if (checkText.equals(text))
								found=index;
						}
					}
				}
				
			}
			return found;
		} catch (Exception e) {
			return -1;
		}
	}
	
	/**
	 * colIndex may run from 0 to the current column count inclusive. The model column is always
	 * appended at the end of the model, and only the view column is moved to colIndex.
	 */
	protected int insertColumn(int colIndex, LvColumnItem colItem) {
		DefaultTableColumnModel tcm = (DefaultTableColumnModel)table.getColumnModel();  
		if (!colItem.isValid())
			return -1; // Anything wrong, do nothing
		if (colIndex < 0 || colIndex > tcm.getColumnCount())
			return -1; // Doesn't fit
		// Each new column gets a model column of its own; model column 0 draws the icons, as in
		// insertItem.
		int modelIndex = tableModel.getColumnCount();
		// Existing rows get null in the new model column until setItem fills them.
		tableModel.setColumnCount(modelIndex + 1);
		TableColumn column = new TableColumn(modelIndex, colItem.isWidthSet() ? colItem.width : 75);
		if (modelIndex == 0)
			column.setCellRenderer(new ReportViewCellRenderer(this, this));
		column.setHeaderValue(colItem.isTextSet() ? colItem.getText() : "");
		tcm.addColumn(column);
		// For example, with 2 view columns, inserting at 1 creates model column 2, adds its view
		// column at position 2, moves it to 1 and returns 1.
		tcm.moveColumn(tcm.getColumnCount() - 1, colIndex);
		return colIndex;
	}
	
	/**
	 * An item id below 0 or past the row count is treated as an append; for example, with 3 rows,
	 * id 7 becomes 3. The index actually used is written back into lvItem and returned.
	 */
	protected int insertItem(LvItem lvItem) {
		int itemId = lvItem.getItemId();
		if (itemId < 0 || itemId > tableModel.getRowCount()) {
			itemId = tableModel.getRowCount();
		}
		String text;
		if (lvItem.isTextSet())
			text = lvItem.getText();
		else
			text = "";
		ListViewData data = new ListViewData(text); 
		if (lvItem.isParamSet())
			data.setParam(lvItem.getParam());
		if (lvItem.isImageSet())
			data.setImageId(lvItem.getImageId());
		
		// Add to table
		int colCount = tableModel.getColumnCount();
		// With no columns yet, model column 0 and a view column of width 10 with the icon renderer
		// are created, so the row has somewhere to hold its ListViewData.
		if (colCount < 1) {
			colCount=1; // Make at least one if not specified yet
			TableColumn column = new TableColumn(0, 10);
			column.setCellRenderer(new ReportViewCellRenderer(this, this));
			table.getColumnModel().addColumn(column);
			tableModel.setColumnCount(1);
		}
		Object rowData[] = new Object[colCount];
		rowData[0]=data;
		// Sub-item cells start as empty strings, so getItem's String cast works for them.
		for (int j=1;j<colCount;j++)
			rowData[j]="";
		// Both branches fire an INSERT event, which the list sees through ColumnZeroListModel.
		if (itemId == tableModel.getRowCount()) {
			tableModel.addRow(rowData);
		} else {
			tableModel.insertRow(itemId, rowData);
		}
		lvItem.setItemId(itemId);
		return itemId;
	}
	
	/**
	 * Fails, leaving everything unchanged, when the item id is not an existing row or the sub-item
	 * is not a model column; otherwise it applies each field flagged in the mask and returns true.
	 */
	protected boolean setItem(LvItem lvItem) {
		int itemId=lvItem.getItemId();
		int subItem=lvItem.getSubItem();
		if (itemId < 0 || itemId >= tableModel.getRowCount())
			return false; // Doesn't fit
		if (subItem < 0 || subItem >= tableModel.getColumnCount())
			return false; // Doesn't fit
		ListViewData data = (ListViewData)tableModel.getValueAt(itemId, 0);
		if (lvItem.isTextSet()) {
			if (subItem==0) {
				// The ListViewData is changed in place, so the model sees no new value and the
				// update event must be fired by hand for the views to repaint.
				data.setText(lvItem.getText());
				tableModel.fireTableCellUpdated(itemId, 0);
			} else {
				// setValueAt fires its own cell-updated event.
				tableModel.setValueAt(lvItem.getText(), itemId, subItem);
			}
		}
		if (lvItem.isImageSet()) {
			data.setImageId(lvItem.getImageId());
			tableModel.fireTableCellUpdated(itemId, 0);
		}
		if (lvItem.isParamSet())
			data.setParam(lvItem.getParam());
		if (lvItem.isStateSet()) {
			// Only selecting is acted on: with the selection bit clear in state, the current
			// selection is left as it is.
			if (lvItem.isStateSelectedSet()) {
				if (lvItem.isSelected()) {
					if (type == TYPE_REPORT) {
						// changeSelection with both toggles false replaces the selection with this
						// row, as setSelectedIndex does for the list.
						table.changeSelection(itemId,0,false,false);
					} else {
						list.setSelectedIndex(itemId);
					}
				}
			}
		}
		return true;
	}
	
	/**
	 * Replies with a leading string, the updated struct bytes and a trailing string through
	 * sendResultStruct; an unknown message sends all three as null.
	 */
	public void sendMessageStructUpdate(int msg, long wparam, byte[] dataStruct, String text, int textSize, int replyId) {
		String preArg=null;
		String postArg=null;
		byte [] data = null;
		switch (msg) {
			case 4191: // get column
				LvColumnItem colItem = new LvColumnItem(dataStruct, text);
				// wparam is a view column index.
				if (getColumnInfo((int)wparam, colItem)) {
					preArg="1"; // 0 if not done, 1 if done
					data = colItem.getBytes();
					if (colItem.isTextSet())
						postArg=colItem.getText();
				} else {
					preArg="0";
				}
				break;
				
			case 4112: // get item position
				int itemId = (int)wparam;
                // The reply struct is two ints: 0, then the y coordinate below.
                if (itemId < 0 || itemId >= tableModel.getRowCount()) {
                    preArg = "0";
                } else {
                    ByteArrayOutputStream bos = new ByteArrayOutputStream(8);
                    LittleEndianOutputStream os = new LittleEndianOutputStream(bos);
                    try {
                        os.writeInt(0); // Offset 0
                        // Report view gives the bottom edge of the row, e.g. item 2 at 16 pixels
                        // per row gives 48; list view gives the top of the item's cell.
                        if (type==TYPE_REPORT) // Go to end of current item
                                os.writeInt((itemId + 1) * table.getRowHeight());
                        else
                            os.writeInt(list.indexToLocation(itemId).y);
                        data = bos.toByteArray();
                        preArg="1";
                    } catch (Exception e) {
                        preArg="0";
                    }
                }
				break;
				
			case 4137:
				preArg="0";
				break;
				
			case 4171: // get item
				// The item id and sub-item come from the struct; the fields flagged in its mask
				// are filled in.
				LvItem lvItem = new LvItem(dataStruct, text);
                if (getItem(lvItem)) {
                    preArg="1"; // Worked
                    data = lvItem.getBytes();
                    if (lvItem.isTextSet())
                        postArg = lvItem.getText();
                } else
                	preArg="0";
                
				break;
				
			case 4211: // get item text
				lvItem = new LvItem(dataStruct, text);
				// wparam supplies the item, and the mask is reduced to text only before the
				// lookup.
				lvItem.setItemId((int)wparam);
				lvItem.setTextMaskOnly();
				if (getItem(lvItem)) {
					// The leading reply is the text length; for example, "Apple" gives "5".
					preArg=String.valueOf(lvItem.getText().length());
					data = lvItem.getBytes();
					postArg=lvItem.getText();
				} else {
					preArg = "0";
				}
				break;

		}
		dialogDefinition.sendResultStruct(replyId, preArg, data, postArg);
		
	}

	/**
	 * Fills only the fields flagged in the mask. Format is always reported as LEFT, width is the
	 * column's current width, the header text is cut to textMax, and subItem is the view index.
	 */
	boolean getColumnInfo(int colIndex, LvColumnItem colItem) {
		DefaultTableColumnModel tcm = (DefaultTableColumnModel)table.getColumnModel();  
		if (!colItem.isValid())
			return false; // Anything wrong, do nothing
		if (colIndex < 0 || colIndex >= tcm.getColumnCount())
			return false; // Doesn't exist
		TableColumn column = tcm.getColumn(colIndex);

		if (colItem.isFormatSet())
			colItem.setFormat(LvColumnItem.LEFT);
		if (colItem.isWidthSet())
			colItem.setWidth(column.getWidth());
		if (colItem.isTextSet())
			colItem.setText(column.getHeaderValue().toString());
		if (colItem.isSubItemSet())
			colItem.setSubItem(colIndex);
		return true;
	}

	/**
	 * Fails when the row or the model column does not exist. Text comes from ListViewData for
	 * sub-item 0 and from the String cell otherwise, and only the selection bit of state is filled
	 * in. The image and param keep the values decoded from the request.
	 */
	protected boolean getItem(LvItem lvItem) {
		int itemId = lvItem.getItemId();
		int subItem = lvItem.getSubItem();
		if (itemId < 0 || itemId >= tableModel.getRowCount())
			return false; // Doesn't exist
		if (subItem < 0 || subItem >= tableModel.getColumnCount())
			return false; // Doesn't exist
		ListViewData data = (ListViewData)tableModel.getValueAt(itemId, 0);
		if (lvItem.isTextSet()) {
			String text;
			if (subItem == 0) {
				text = data.getText();
			} else {
				text = (String) tableModel.getValueAt(itemId, subItem);
			}
			lvItem.setText(text);
		}
		if (lvItem.isStateSet()) {
			int state=0;
			if (lvItem.isStateSelectedSet()) {
				if (type == TYPE_REPORT) {
					lvItem.setSelected(table.isCellSelected(itemId,0));
				} else {
					lvItem.setSelected(list.isSelectedIndex(itemId));
				}
			}
		}
		return true;
	}
	
	/**
	 * Maps the event id to a slot and attaches its listeners only the first time that id is seen;
	 * ids with no slot are ignored. For example, -2 uses slot 0, -5 uses slot 3 and -8 uses slot
	 * 6.
	 */
	public void setEvent(int eventId, int argCount) {
		int setIndex = -1;
		// Events -8..-2 use slots 0..6, the list view events use slots 7..12
		if (eventId >= -8 && eventId <= -2)
			setIndex = -2 - eventId;
		else
		{
			switch (eventId) {
				case -100:
					setIndex = 7;
					break;

				case -101:
					setIndex = 8;
					break;

				case -105:
					setIndex = 9;
					break;

				case -106:
					setIndex = 10;
					break;

				case -108: // column clicked
					setIndex = 11;
					break;

				case -155: // key down
					setIndex = 12;
					break;
					
				default :
					break;
			}
		}
		if (setIndex == -1 || eventsSet[setIndex])
			return;
		eventsSet[setIndex] = true;
		switch (eventId) {
			case -3 : // left double click
				// Listeners go on both the table and the list, so the event keeps working after
				// modifyStyle swaps the view. The event text is "y:x:column:row" in the
				// component's own coordinates, for example "40:12:1:2".
				table.addMouseListener(new MouseAdapter() {
					public void mousePressed(MouseEvent e) {
						// Checked in mousePressed, so the event fires on the second press of a
						// double click.
						if (e.getClickCount() == 2 && SwingUtilities.isLeftMouseButton(e)) {
							int row = table.rowAtPoint(e.getPoint());
							int col = table.columnAtPoint(e.getPoint());
							if (row != -1)
							{
								StringBuffer sb = new StringBuffer(32);
								sb.append(e.getPoint().y);
								sb.append(':');
								sb.append(e.getPoint().x);
								sb.append(':');
								sb.append(col);
								sb.append(':');
								sb.append(row);
								dialogDefinition.sendControlEvent(id, -3, sb.toString());
							}
						}
					}
				});
				list.addMouseListener(new MouseAdapter() {
					public void mousePressed(MouseEvent e) {
						if (e.getClickCount() == 2 && SwingUtilities.isLeftMouseButton(e)) {
							// locationToIndex returns the nearest item, not -1, for a point below
							// the last item; it gives -1 only when the list is empty. The list
							// reports column 0.
							int row = list.locationToIndex(e.getPoint());
							int col = 0;
							if (row != -1)
							{
								StringBuffer sb = new StringBuffer(32);
								sb.append(e.getPoint().y);
								sb.append(':');
								sb.append(e.getPoint().x);
								sb.append(':');
								sb.append(col);
								sb.append(':');
								sb.append(row);
								dialogDefinition.sendControlEvent(id, -3, sb.toString());
							}
						}
					}
				});
				break;

			case -6 : // right double click
				table.addMouseListener(new MouseAdapter() {
					public void mousePressed(MouseEvent e) {
						if (e.getClickCount() == 2 && SwingUtilities.isRightMouseButton(e)) {
							int row = table.rowAtPoint(e.getPoint());
							int col = table.columnAtPoint(e.getPoint());
							if (row != -1)
							{
								StringBuffer sb = new StringBuffer(32);
								sb.append(e.getPoint().y);
								sb.append(':');
								sb.append(e.getPoint().x);
								sb.append(':');
								sb.append(col);
								sb.append(':');
								sb.append(row);
								dialogDefinition.sendControlEvent(id, -6, sb.toString());
							}
						}
					}
				});
				list.addMouseListener(new MouseAdapter() {
					public void mousePressed(MouseEvent e) {
						if (e.getClickCount() == 2 && SwingUtilities.isRightMouseButton(e)) {
							int row = list.locationToIndex(e.getPoint());
							int col = 0;
							if (row != -1)
							{
								StringBuffer sb = new StringBuffer(32);
								sb.append(e.getPoint().y);
								sb.append(':');
								sb.append(e.getPoint().x);
								sb.append(':');
								sb.append(col);
								sb.append(':');
								sb.append(row);
								dialogDefinition.sendControlEvent(id, -6, sb.toString());
							}
						}
					}
				});				
				break;
		
			case -5 : // right click
				table.addMouseListener(new MouseAdapter() {
					public void mousePressed(MouseEvent e) {
						// A click count of 1 means the first press of any double click also sends
						// this event.
						if (e.getClickCount() == 1 && SwingUtilities.isRightMouseButton(e)) {
							int row = table.rowAtPoint(e.getPoint());
							int col = table.columnAtPoint(e.getPoint());
							if (row != -1)
							{
								StringBuffer sb = new StringBuffer(32);
								sb.append(e.getPoint().y);
								sb.append(':');
								sb.append(e.getPoint().x);
								sb.append(':');
								sb.append(col);
								sb.append(':');
								sb.append(row);
								dialogDefinition.sendControlEvent(id, -5, sb.toString());
							}
						}
					}
				});
				list.addMouseListener(new MouseAdapter() {
					public void mousePressed(MouseEvent e) {
						if (e.getClickCount() == 1 && SwingUtilities.isRightMouseButton(e)) {
							int row = list.locationToIndex(e.getPoint());
							int col = 0;
							if (row != -1)
							{
								StringBuffer sb = new StringBuffer(32);
								sb.append(e.getPoint().y);
								sb.append(':');
								sb.append(e.getPoint().x);
								sb.append(':');
								sb.append(col);
								sb.append(':');
								sb.append(row);
								dialogDefinition.sendControlEvent(id, -5, sb.toString());
							}
						}
					}
				});				
				break;
		
			case -2 : // left click
				table.addMouseListener(new MouseAdapter() {
					public void mousePressed(MouseEvent e) {
						if (e.getClickCount() == 1 && SwingUtilities.isLeftMouseButton(e)) {
							int row = table.rowAtPoint(e.getPoint());
							int col = table.columnAtPoint(e.getPoint());
							if (row != -1)
							{
								StringBuffer sb = new StringBuffer(32);
								sb.append(e.getPoint().y);
								sb.append(':');
								sb.append(e.getPoint().x);
								sb.append(':');
								sb.append(col);
								sb.append(':');
								sb.append(row);
								dialogDefinition.sendControlEvent(id, -2, sb.toString());
							}
						}
					}
				});
				list.addMouseListener(new MouseAdapter() {
					public void mousePressed(MouseEvent e) {
						if (e.getClickCount() == 1 && SwingUtilities.isLeftMouseButton(e)) {
							int row = list.locationToIndex(e.getPoint());
							int col = 0;
							if (row != -1)
							{
								StringBuffer sb = new StringBuffer(32);
								sb.append(e.getPoint().y);
								sb.append(':');
								sb.append(e.getPoint().x);
								sb.append(':');
								sb.append(col);
								sb.append(':');
								sb.append(row);
								dialogDefinition.sendControlEvent(id, -2, sb.toString());
							}
						}
					}
				});				
				break;

			// Key and focus events are hooked on the table and on the list, whichever is showing.
			case -4: // return key
			{
				// One adapter is shared by both components, so each press sends one event from
				// whichever of them has focus.
				KeyAdapter returnKey = new KeyAdapter() {
					public void keyPressed(KeyEvent e) {
						// 10 = VK_ENTER
						if (e.getKeyCode() == 10) {
							dialogDefinition.sendControlEvent(id, -4);
						}
					}
				};
				table.addKeyListener(returnKey);
				list.addKeyListener(returnKey);
				break;
			}

			case -7: // focus gained
			{
				// Listening on the inner components, not the scroll pane, catches focus moving
				// onto the items themselves.
				FocusAdapter focusGained = new FocusAdapter() {
					public void focusGained(FocusEvent e) {
						dialogDefinition.sendControlEvent(id, -7);
					}
				};
				table.addFocusListener(focusGained);
				list.addFocusListener(focusGained);
				break;
			}

			case -8: // focus lost
			{
				FocusAdapter focusLost = new FocusAdapter() {
					public void focusLost(FocusEvent e) {
						dialogDefinition.sendControlEvent(id, -8);
					}
				};
				table.addFocusListener(focusLost);
				list.addFocusListener(focusLost);
				break;
			}
	
			case -101 :
				// Reports cell updates as "1:state:state:column:row", with the current state given
				// twice; setColumnCount's structure-change events carry HEADER_ROW and are skipped
				// by the check below.
				tableModel.addTableModelListener(new TableModelListener() {
					public void tableChanged(TableModelEvent e) {
						if (e.getFirstRow() != TableModelEvent.HEADER_ROW && e.getType()==TableModelEvent.UPDATE) {
							for (int row = e.getFirstRow(); row <= e.getLastRow(); row++) {
								String state = String.valueOf(getItemState(row, 255));								
								dialogDefinition.sendControlEvent(id, -101, 
										new StringBuffer("1:").
										append(state).append(":").
										append(state).append(":").
										append(String.valueOf(e.getColumn())).append(":").
										append(String.valueOf(row)).
										toString());
							}
						}
					}
				});
				// Reports every row in the changed range as "8:old:new:0:row". The old state is
				// taken as the opposite of the new one; for example, a row now selected gives
				// "8:0:2:0:row".
				table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
					public void valueChanged(ListSelectionEvent e) {
						for (int row=e.getFirstIndex(); row <= e.getLastIndex(); row++) {
							int newState;
							if (table.isCellSelected(row, 0)) {
								newState = STATE_SELECTED;
							} else {
								newState = 0;
							}
							int oldState = newState ^ STATE_SELECTED;
							dialogDefinition.sendControlEvent(id, -101,
									new StringBuffer("8:").
									append(String.valueOf(oldState)).append(":").
									append(String.valueOf(newState)).append(":0:").
									append(String.valueOf(row)).
									toString());
						}
					}
				});
				list.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
					public void valueChanged(ListSelectionEvent e) {
						for (int row=e.getFirstIndex(); row <= e.getLastIndex(); row++) {
							int newState;
							if (list.isSelectedIndex(row)) {
								newState = STATE_SELECTED;
							} else {
								newState = 0;
							}
							int oldState = newState ^ STATE_SELECTED;
							dialogDefinition.sendControlEvent(id, -101,
									new StringBuffer("8:").
									append(String.valueOf(oldState)).append(":").
									append(String.valueOf(newState)).append(":0:").
									append(String.valueOf(row)).
									toString());
						}
					}
				});
				break;
				
			case -100 :
				// Same listeners and messages as -101, sent under id -100; enabling both adds two
				// separate sets.
				tableModel.addTableModelListener(new TableModelListener() {
					public void tableChanged(TableModelEvent e) {
						if (e.getFirstRow() != TableModelEvent.HEADER_ROW && e.getType()==TableModelEvent.UPDATE) {
							for (int row = e.getFirstRow(); row <= e.getLastRow(); row++) {
								String state = String.valueOf(getItemState(row, 255));								
								dialogDefinition.sendControlEvent(id, -100, 
										new StringBuffer("1:").
										append(state).append(":").
										append(state).append(":").
										append(String.valueOf(e.getColumn())).append(":").
										append(String.valueOf(row)).
										toString());
							}
						}
					}
				});
				table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
					public void valueChanged(ListSelectionEvent e) {
						for (int row=e.getFirstIndex(); row <= e.getLastIndex(); row++) {
							int newState;
							if (table.isCellSelected(row, 0)) {
								newState = STATE_SELECTED;
							} else {
								newState = 0;
							}
							int oldState = newState ^ STATE_SELECTED;
							dialogDefinition.sendControlEvent(id, -100,
									new StringBuffer("8:").
									append(String.valueOf(oldState)).append(":").
									append(String.valueOf(newState)).append(":0:").
									append(String.valueOf(row)).
									toString());
						}
					}
				});
				list.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
					public void valueChanged(ListSelectionEvent e) {
						for (int row=e.getFirstIndex(); row <= e.getLastIndex(); row++) {
							int newState;
							if (list.isSelectedIndex(row)) {
								newState = STATE_SELECTED;
							} else {
								newState = 0;
							}
							int oldState = newState ^ STATE_SELECTED;
							dialogDefinition.sendControlEvent(id, -100,
									new StringBuffer("8:").
									append(String.valueOf(oldState)).append(":").
									append(String.valueOf(newState)).append(":0:").
									append(String.valueOf(row)).
									toString());
						}
					}
				});
				break;
				
			case -155 :
			{
				// Sends the key code of every key press, including Enter, which -4 also reports.
				KeyAdapter keyDown = new KeyAdapter() {
					public void keyPressed(KeyEvent e) {
						dialogDefinition.sendControlEvent(id, -155, String.valueOf(e.getKeyCode()));
					}
				};
				table.addKeyListener(keyDown);
				list.addKeyListener(keyDown);
				break;
			}

			case -108 :
				// The header's columnAtPoint gives the view index of the clicked column.
				table.getTableHeader().addMouseListener(new MouseAdapter() {
					public void mousePressed(MouseEvent e) {
						if (e.getClickCount() == 1 && SwingUtilities.isLeftMouseButton(e)) {
							int index = table.getTableHeader().columnAtPoint(e.getPoint());
							if (index != -1) {
								dialogDefinition.sendControlEvent(id, -108, String.valueOf(index));
							}
						}
					}
				});
				break;
		}
	}


	/**
	 * For example, type 1 with remove 3 and add 0 gives type 0 and shows the list. A change
	 * between two list-based types only stores the type and repaints, because the list renderer
	 * reads type on every paint.
	 */
	public void modifyStyle(int remove, int add, int flags) {
		// The type bits left after the removal, with those added
		int newType = ((type & ~remove) | add) & STYLE_TYPEMASK;
		if (newType != type)
		{
			if (newType == TYPE_REPORT) {
				this.getViewport().setView(this.table);
			}
			else if (type == TYPE_REPORT)
			{
				this.getViewport().setView(this.list);
			}
			type = newType;
			repaint();
		}
		
	}
	
	public void setWebStyle(WebStyle controlStyle) {
		// Delegates all styling to the WebStyle object.
		controlStyle.applyTo(this);
	}

	/* (non-Javadoc)
	 * @see welterio.WCControl#dialogHasBeenClosed()
	 */
	public void dialogHasBeenClosed() {
		// Drops every row; the columns and image lists stay in place for the next use.
		tableModel.setRowCount(0);
	}
	
	/**
	 * ListCellRenderer for the icon, small icon and list views, shows the item's image next to its text.
	 */
	static class ListViewCellRenderer extends DefaultListCellRenderer {
		private WCListView listView;
		
		final WCListView owner;
		
		public ListViewCellRenderer(WCListView view, WCListView lv) {
			owner = view;
			listView = lv;
		}

		public Component getListCellRendererComponent (JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
            super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            ImageList imageList=null;
            // The icon type puts the text under the image from the normal list; the small-icon and
            // list types put it to the right of the image from the small list.
            switch (listView.type) {
            	case TYPE_ICON:
            		imageList = listView.imageLists[IMAGELIST_NORMAL];
                    this.setVerticalTextPosition(JLabel.BOTTOM);
                    this.setHorizontalTextPosition(JLabel.CENTER);
            		break;
            	case TYPE_LIST:
            	case TYPE_SMALLICON:
            		imageList = listView.imageLists[IMAGELIST_SMALL];
                    this.setVerticalTextPosition(JLabel.CENTER);
                    this.setHorizontalTextPosition(JLabel.RIGHT);
            	break;
            	case TYPE_REPORT:
            	break;
            }            
            ImageIcon icon = null;
            if (imageList != null)
            {
            	// The value is the ListViewData held in column 0, as served by
            	// ColumnZeroListModel.
            	ListViewData data = (ListViewData)value;
            	int imageId=data.getImageId();
            	ImageProducer ip = imageList.getImageProducer(imageId);
            	if (ip!=null) {
            		icon = new ImageIcon(this.createImage(ip));
            	}
            }
            this.setIcon(icon);
            return this;
		}
	}

	/**
	 * Installed only on model column 0, so value is always a ListViewData; the small image list
	 * supplies the icon.
	 */
	static class ReportViewCellRenderer extends DefaultTableCellRenderer {
		private WCListView listView;
		
		final WCListView owner;
		
		public ReportViewCellRenderer(WCListView view, WCListView lv) {
			owner = view;
			listView = lv;
		}

		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            ImageIcon icon = null;
            // column is the view index, so the icon is drawn only while this column is shown
            // first.
            if (column == 0) {
	            ImageList imageList = listView.imageLists[IMAGELIST_SMALL];
	            this.setVerticalTextPosition(JLabel.CENTER);
	            this.setHorizontalTextPosition(JLabel.RIGHT);
	            if (imageList != null)
	            {
	            	ListViewData data = (ListViewData)value;
	            	int imageId=data.getImageId();
	            	ImageProducer ip = imageList.getImageProducer(imageId);
	            	if (ip!=null) {
	            		icon = new ImageIcon(this.createImage(ip));
	            	}
	            }
            }
            // Reset on every call because the renderer label is shared by all cells.
            this.setIcon(icon);
            return this;
		}
	}
	/**
	 * @return Returns the webStyleName.
	 */
	public String getWebStyleName() {
		return webStyleName;
	}
	/**
	 * @param string The webStyleName to set.
	 */
	public void setWebStyleName(String string) {
		webStyleName = string;
	}
	
	/* (non-Javadoc)
	 * @see welterio.WCControl#getControlType()
	 */
	public int getControlType() {
		// Identifies this control to DialogDefinition as the list-view kind.
		return DialogDefinition.DCTRL_LISTVIEW;
	}
}
