/*
 * Exposes a Swing table view as a dialog grid control that callers drive through numeric property
 * and method ids with string arguments and results. Callers first resolve a name with
 * getPropertyId or getMethodInfo, then call getProperty, setProperty or invoke. In invoke, the
 * caller's arguments arrive in reverse order, and the last array slot carries the result back.
 * Column 0 of the model holds row headers, so data columns are numbered from 1, while row numbers
 * exchanged with callers are 1-based and are shifted to the model's 0-based rows. Cell formatting
 * lives in GridStyle objects attached to GridCell values; it is merged in by mergeStyles and
 * mergeCellStyle and read back by getRangeStyle as tab- and carriage-return-separated text.
 */
package welterio;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.util.Vector;

import javax.swing.event.ChangeEvent;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import pv.jfcx.JPVTable;
import pv.jfcx.JPVTableView;
import pv.jfcx.PVTableEditorListener;
import pv.jfcx.PVTableModel;

public class WCGrid extends JPVTableView implements WCControl, Dispatch
{
  /**
   * Owner of this control; the push-button listener reports cell clicks through its
   * sendControlEvent, using id to say which control fired.
   */
  protected DialogDefinition dialogDefinition;
  /**
   * Control id handed back to the dialog definition with every event this grid raises.
   */
  protected int id;
  /**
   * Fixed at construction; isTabStop only reports it and nothing in this class changes it.
   */
  private boolean tabStop;
  /**
   * Plain storage for the web style name; setWebStyle does not read it.
   */
  private String webStyleName;

  // The button click listener is only registered once the
  // event has been requested.

  private boolean buttonClickEvent = false;

  /**
   * Create swing control.
   */
  public WCGrid(DialogDefinition dd, int ctrlId, boolean aTabStop)
  {
    // The view is built around a GridTable, and many methods later cast getTable() back to
    // GridTable, so that cast relies on this constructor argument.
    super(new GridTable());
    dialogDefinition = dd;
    id = ctrlId;
    tabStop = aTabStop;
    setFirstColumnStyle(1);
    // Sorting by data starts disabled, so the SortRowOnDblClick property reads "0" until a caller
    // sets it.
    setEnableSortData(false);
  }

  /**
   * Registers for button click events in cells.
   */
  public void setEvent(int eventId, int argCount)
  {
    // Only event id 5 (push-button cell clicks) is handled; any other id is ignored without error.
    switch (eventId)
    {
    case 5:
      // The flag makes repeated requests for event 5 harmless: a second call would otherwise add a
      // second listener and send every click twice.
      if (!buttonClickEvent)
      {
        buttonClickEvent = true;
        // Clicks are caught when the table is about to start editing a cell. This is how a press
        // on a push-button cell becomes visible to this code.
        addEditorListener( new PVTableEditorListener()
        {
          public boolean beforeStart(ChangeEvent e)
          {
            JPVTable t = (JPVTable)e.getSource();
            int row = t.getEditingRow();
            int col = t.getEditingColumn();
            // The value is read through the view at the editing row and column, and it is only
            // acted on when it is a GridCell whose control type is a push button; plain values and
            // other control types pass through silently.
            Object value = WCGrid.this.getValueAt(row, col);
            if (value instanceof GridCell)
            {
              GridCell cell = (GridCell) value;
              if (cell.getControlType() == GridTable.CONTROL_PUSHBUTTON)
              {
                // The event text is "row:col" with the row made 1-based and the column left as is.
                // For example, editing model row 2, column 3 sends "3:3".
                String args = "" + (row+1) + ":" + col;
                dialogDefinition.sendControlEvent(id, 5, args);
              }
            }
            // Returns true for every cell, whether or not an event was sent.
            return true;
          }
        });
      }
      break;
    }
  }

  /**
   * Does nothing.
   */
  public void sendMessage(int msg, long wparam, int lparam)
  {
  }
  public void sendMessage(int msg, long wparam, String value)
  {
  }
  public void sendMessageResult(int msg, long wparam, int lparam, int replyId)
  {
  }
  public void sendMessageResult(int msg, long wparam, String value, int replyId)
  {
  }
  public void sendMessagePintResult(int msg, int wparam, int lparam, int replyId)
  {
  }
  public void sendMessage(int msg, String[] args)
  {
  }
  public void sendMessageResult(int msg, String[] args, int replyId)
  {
  }
  public void sendMessageStructResult(int msg, long wparam, byte[] dataStruct, String text, int replyId)
  {
  }
  public void sendMessageStructUpdate(int msg, long wparam, byte[] dataStruct, String text, int textSize, int replyId)
  {
  }

  /**
   * Does nothing.
   */
  public void modifyStyle(int remove, int add, int flags)
  {
  }

  /**
   * Returns the tab-stop attribute.
   */
  public boolean isTabStop()
  {
    return tabStop;
  }

  /**
   * Called by the toolkit when the dialog has been closed.
   */
  public void dialogHasBeenClosed()
  {
    // Emptying the model on close drops all cell values, their styles and the header column. A
    // grid reused after this needs its Rows and Columns properties set again.
    PVTableModel model = (PVTableModel) getModel();
    model.setRowCount(0);
    model.setColumnCount(0);
  }

  public boolean isSetFocusEvent(int eventId)
  {
    return false;
  }

  public String getDefaultPropertyName()
  {
    return "";
  }
  public String getDefaultProperty()
  {
    return "";
  }
  public void setDefaultProperty(String value)
  {
  }

  /**
   * Property ids 1 to 21 equal the position in propNames plus one; getPropertyId depends on that
   * to turn a name into an id.
   */
  static final int PROPID_ROWS                 = 1;
  static final int PROPID_COLUMNS              = 2;
  static final int PROPID_CELL_VALUE           = 3;
  static final int PROPID_ROW                  = 4;
  static final int PROPID_COLUMN               = 5;
  static final int PROPID_DATA                 = 6;
  static final int PROPID_COL_TEXT             = 7;
  static final int PROPID_ROW_TEXT             = 8;
  static final int PROPID_COL_WIDTHS           = 9;
  static final int PROPID_ROW_HEIGHTS          = 10;
  static final int PROPID_COL_HEADERS          = 11;
  static final int PROPID_ROW_HEADERS          = 12;
  static final int PROPID_TRACK_WIDTH          = 13;
  static final int PROPID_TRACK_HEIGHT         = 14;
  static final int PROPID_SELECT_MODE          = 15;
  static final int PROPID_SORT_ROW_ON_DBLCLICK = 16;
  static final int PROPID_SORT_COL_ON_DBLCLICK = 17;
  static final int PROPID_REDRAW               = 18;
  static final int PROPID_READ_ONLY            = 19;
  static final int PROPID_FLOATING_CELLS       = 20;
  static final int PROPID_ENTER_ACTION         = 21;
  /**
   * The one id outside the 1 to 21 run. It matches the last entry of propNames, which
   * getPropertyId maps here specially; getProperty and setProperty have no case for it and only
   * log it.
   */
  static final int PROPID_BORDER_STYLE         = -504;

  /**
   * Order must match the PROPID values: entry j is property j+1, and the final entry stands for
   * PROPID_BORDER_STYLE.
   */
  static final String[] propNames =
  {
    "Rows",
    "Columns",
    "CellValue",
    "Row",
    "Column",
    "Data",
    "ColText",
    "RowText",
    "ColWidths",
    "RowHeights",
    "ColHeaders",
    "RowHeaders",
    "TrackWidth",
    "TrackHeight",
    "SelectMode",
    "SortRowOnDblClick",
    "SortColOnDblClick",
    "Redraw",
    "ReadOnly",
    "FloatingCells",
    "EnterAction",
    "BorderStyle",
  };

  /**
   * Method ids run from 22 to 102 in the same order as methodNames and methodInfo, so an id minus
   * 22 is the array index; getArgTypes uses that.
   */
  static final int METHODID_SET_CURRENT_CELL = 22;
  static final int METHODID_GET_CURRENT_CELL = 23;
  static final int METHODID_SET_CELL_VALUE = 24;
  static final int METHODID_GET_CELL_VALUE = 25;
  static final int METHODID_SET_RANGE_VALUE = 26;
  static final int METHODID_GET_RANGE_VALUE = 27;
  static final int METHODID_FILL_RANGE = 28;
  static final int METHODID_SET_CELL_AUTOSIZE = 29;
  static final int METHODID_GET_CELL_AUTOSIZE = 30;
  static final int METHODID_SET_RANGE_AUTOSIZE = 31;
  static final int METHODID_GET_RANGE_AUTOSIZE = 32;
  static final int METHODID_SET_CELL_BORDER = 33;
  static final int METHODID_GET_CELL_BORDER = 34;
  static final int METHODID_SET_RANGE_BORDER = 35;
  static final int METHODID_GET_RANGE_BORDER = 36;
  static final int METHODID_SET_CELL_LIST = 37;
  static final int METHODID_GET_CELL_LIST = 38;
  static final int METHODID_SET_RANGE_LIST = 39;
  static final int METHODID_GET_RANGE_LIST = 40;
  static final int METHODID_SET_CELL_CONTROL = 41;
  static final int METHODID_GET_CELL_CONTROL = 42;
  static final int METHODID_SET_RANGE_CONTROL = 43;
  static final int METHODID_GET_RANGE_CONTROL = 44;
  static final int METHODID_SET_CELL_ENABLED = 45;
  static final int METHODID_GET_CELL_ENABLED = 46;
  static final int METHODID_SET_RANGE_ENABLED = 47;
  static final int METHODID_GET_RANGE_ENABLED = 48;
  static final int METHODID_SET_CELL_FONT = 49;
  static final int METHODID_GET_CELL_FONT = 50;
  static final int METHODID_SET_RANGE_FONT = 51;
  static final int METHODID_GET_RANGE_FONT = 52;
  static final int METHODID_SET_CELL_JUSTIFY = 53;
  static final int METHODID_GET_CELL_JUSTIFY = 54;
  static final int METHODID_SET_RANGE_JUSTIFY = 55;
  static final int METHODID_GET_RANGE_JUSTIFY = 56;
  static final int METHODID_SET_CELL_FORECOLOR = 57;
  static final int METHODID_GET_CELL_FORECOLOR = 58;
  static final int METHODID_SET_RANGE_FORECOLOR = 59;
  static final int METHODID_GET_RANGE_FORECOLOR = 60;
  static final int METHODID_SET_CELL_BACKCOLOR = 61;
  static final int METHODID_GET_CELL_BACKCOLOR = 62;
  static final int METHODID_SET_RANGE_BACKCOLOR = 63;
  static final int METHODID_GET_RANGE_BACKCOLOR = 64;
  static final int METHODID_SET_CELL_READONLY = 65;
  static final int METHODID_GET_CELL_READONLY = 66;
  static final int METHODID_SET_RANGE_READONLY = 67;
  static final int METHODID_GET_RANGE_READONLY = 68;
  static final int METHODID_INSERT_ROWS = 69;
  static final int METHODID_INSERT_COLS = 70;
  static final int METHODID_DELETE_ROWS = 71;
  static final int METHODID_DELETE_COLS = 72;
  static final int METHODID_HIDE_ROWS = 73;
  static final int METHODID_HIDE_COLS = 74;
  static final int METHODID_SET_CELL_FLOAT = 75;
  static final int METHODID_GET_CELL_FLOAT = 76;
  static final int METHODID_SET_RANGE_FLOAT = 77;
  static final int METHODID_GET_RANGE_FLOAT = 78;
  static final int METHODID_CLEAR_RANGE = 79;
  static final int METHODID_SELECT_INFO = 80;
  static final int METHODID_SET_ROW_HEIGHT = 81;
  static final int METHODID_GET_ROW_HEIGHT = 82;
  static final int METHODID_SET_COL_WIDTH = 83;
  static final int METHODID_GET_COL_WIDTH = 84;
  static final int METHODID_SORT_ROWS = 85;
  static final int METHODID_SORT_COLS = 86;
  static final int METHODID_RESIZE_COL_TO_FIT = 87;
  static final int METHODID_RESIZE_ROW_TO_FIT = 88;
  static final int METHODID_SCROLL_TO_CELL = 89;
  static final int METHODID_GET_CURRENT_TEXT = 90;
  static final int METHODID_SET_CURRENT_TEXT = 91;
  static final int METHODID_SET_CELL_ATTRIBUTE = 92;
  static final int METHODID_GET_CELL_ATTRIBUTE = 93;
  static final int METHODID_SET_RANGE_ATTRIBUTE = 94;
  static final int METHODID_GET_RANGE_ATTRIBUTE = 95;
  static final int METHODID_SELECT_CELL = 96;
  static final int METHODID_SELECT_RANGE = 97;
  static final int METHODID_SELECT_ALL = 98;
  static final int METHODID_CUT = 99;
  static final int METHODID_COPY = 100;
  static final int METHODID_PASTE = 101;
  static final int METHODID_FIND = 102;
  /**
   * Stands outside the numeric run; getArgTypes maps it to the last array index instead of
   * subtracting 22.
   */
  static final int METHODID_ABOUT_BOX = -552;

  /**
   * Must stay parallel to methodInfo and to the METHODID order, because getMethodInfo returns the
   * methodInfo entry at the same index as the matched name.
   */
  static final String[] methodNames =
  {
    "SetCurrentCell",
    "GetCurrentCell",
    "SetCellValue",
    "GetCellValue",
    "SetRangeValue",
    "GetRangeValue",
    "FillRange",
    "SetCellAutoSize",
    "GetCellAutoSize",
    "SetRangeAutoSize",
    "GetRangeAutoSize",
    "SetCellBorder",
    "GetCellBorder",
    "SetRangeBorder",
    "GetRangeBorder",
    "SetCellList",
    "GetCellList",
    "SetRangeList",
    "GetRangeList",
    "SetCellControl",
    "GetCellControl",
    "SetRangeControl",
    "GetRangeControl",
    "SetCellEnabled",
    "GetCellEnabled",
    "SetRangeEnabled",
    "GetRangeEnabled",
    "SetCellFont",
    "GetCellFont",
    "SetRangeFont",
    "GetRangeFont",
    "SetCellJustify",
    "GetCellJustify",
    "SetRangeJustify",
    "GetRangeJustify",
    "SetCellForeColor",
    "GetCellForeColor",
    "SetRangeForeColor",
    "GetRangeForeColor",
    "SetCellBackColor",
    "GetCellBackColor",
    "SetRangeBackColor",
    "GetRangeBackColor",
    "SetCellReadOnly",
    "GetCellReadOnly",
    "SetRangeReadOnly",
    "GetRangeReadOnly",
    "InsertRows",
    "InsertCols",
    "DeleteRows",
    "DeleteCols",
    "HideRows",
    "HideCols",
    "SetCellFloat",
    "GetCellFloat",
    "SetRangeFloat",
    "GetRangeFloat",
    "ClearRange",
    "SelectInfo",
    "SetRowHeight",
    "GetRowHeight",
    "SetColWidth",
    "GetColWidth",
    "SortRows",
    "SortCols",
    "ResizeColToFit",
    "ResizeRowToFit",
    "ScrollToCell",
    "GetCurrentText",
    "SetCurrentText",
    "SetCellAttribute",
    "GetCellAttribute",
    "SetRangeAttribute",
    "GetRangeAttribute",
    "SelectCell",
    "SelectRange",
    "SelectAll",
    "Cut",
    "Copy",
    "Paste",
    "Find",
    "AboutBox",
  };

  // Each entry is "methodId:flag:minArgs:maxArgs:argTypes"

  static final String[] methodInfo =
  {
    "22:0:2:2:",
    "23:0:2:2:NN",
    "24:1:3:3:",
    "25:0:2:2:",
    "26:1:5:5:",
    "27:0:4:4:",
    "28:1:5:5:",
    "29:1:3:3:",
    "30:0:2:2:",
    "31:1:5:5:",
    "32:0:4:4:",
    "33:1:4:6:",
    "34:0:3:3:",
    "35:1:6:8:",
    "36:0:5:5:",
    "37:1:3:3:",
    "38:0:2:2:",
    "39:1:5:5:",
    "40:0:4:4:",
    "41:1:3:3:",
    "42:0:2:2:",
    "43:1:5:5:",
    "44:0:4:4:",
    "45:1:3:3:",
    "46:0:2:2:",
    "47:1:5:5:",
    "48:0:4:4:",
    "49:1:4:5:",
    "50:0:2:2:",
    "51:1:6:7:",
    "52:0:4:4:",
    "53:1:3:3:",
    "54:0:2:2:",
    "55:1:5:5:",
    "56:0:4:4:",
    "57:1:3:3:",
    "58:0:2:2:",
    "59:1:5:5:",
    "60:0:4:4:",
    "61:1:3:3:",
    "62:0:2:2:",
    "63:1:5:5:",
    "64:0:4:4:",
    "65:1:3:3:",
    "66:0:2:2:",
    "67:1:5:5:",
    "68:0:4:4:",
    "69:1:1:2:",
    "70:1:1:2:",
    "71:1:1:2:",
    "72:1:1:2:",
    "73:1:1:3:",
    "74:1:1:3:",
    "75:1:3:3:",
    "76:0:2:2:",
    "77:1:5:5:",
    "78:0:4:4:",
    "79:1:4:5:",
    "80:0:0:0:",
    "81:1:2:2:",
    "82:0:1:1:",
    "83:1:2:2:",
    "84:0:1:1:",
    "85:1:1:1:",
    "86:1:1:1:",
    "87:1:1:2:",
    "88:1:1:2:",
    "89:0:2:2:",
    "90:0:0:0:",
    "91:1:1:1:",
    "92:1:4:4:",
    "93:0:3:3:",
    "94:1:6:6:",
    "95:0:5:5:",
    "96:1:3:3:",
    "97:1:5:5:",
    "98:1:1:1:",
    "99:1:0:0:",
    "100:1:0:0:",
    "101:1:0:0:",
    "102:0:4:4:ENNE",
    "-552:1:0:0:",
  };

  /**
   * Selectors for getRangeStyle, telling it which single attribute of each cell's GridStyle to
   * report.
   */
  static final int STYLE_FOREGROUND = 1;
  static final int STYLE_BACKGROUND = 2;
  static final int STYLE_FONT = 3;
  static final int STYLE_JUSTIFY = 4;
  static final int STYLE_READONLY = 5;
  static final int STYLE_ENABLED = 6;

  /**
   * Returns the value of a property as a string.
   */
  public String getProperty(int propertyId)
  {
    PVTableModel model = (PVTableModel) getModel();
    // Unknown ids fall through to the default branch, which logs them and returns this empty
    // string.
    String result = "";

    switch (propertyId)
    {
    case PROPID_ROWS:
      result = String.valueOf(model.getRowCount());
      break;

    case PROPID_COLUMNS:
      // Column 0 holds the row headers
      result = String.valueOf(model.getColumnCount()-1);
      break;

    case PROPID_CELL_VALUE:
      // Delegates to GridTable for the text of the cell that has focus.
      result = ((GridTable)getTable()).getFocusCellText();
      break;

    case PROPID_ROW:
      // An empty grid reports row 0; otherwise the 0-based focus row is shifted to the caller's
      // 1-based numbering.
      result = model.getRowCount() == 0 ? "0" : String.valueOf(getTable().getFocusRow()+1);
      break;

    case PROPID_COLUMN:
      // Column numbers need no shift because column 0 is the header column, so the first data
      // column is already 1.
      result = String.valueOf(getTable().getFocusColumn());
      break;

    case PROPID_DATA:
      {
        int cols = model.getColumnCount();
        int rows = model.getRowCount();
        // The capacity is only a size hint, estimated at eight characters per cell plus slack; the
        // buffer grows if the data is longer.
        StringBuffer sb = new StringBuffer(rows * cols * 8 + 256);
        for (int row = 0; row < rows; row++)
        {
          if (row > 0)
          {
            sb.append('\r');
          }
          // Starting at column 1 leaves the row headers out, so a 2x2 grid holding a,b / c,d gives
          // "a\tb\rc\td". Null cells add nothing between their tabs.
          for (int col = 1; col < cols; col++)
          {
            if (col > 1)
            {
              sb.append('\t');
            }
            Object value = getValueAt(row, col);
            if (value != null)
            {
              sb.append(value);
            }
          }
        }
        result = sb.toString();
      }
      break;

    case PROPID_COL_TEXT:
      {
        int colCount = model.getColumnCount();
        StringBuffer sb = new StringBuffer(128);
        // Column 0's header is skipped, matching the data columns reported by the Columns
        // property.
        for (int j = 1; j < colCount; j++)
        {
          if (j > 1)
          {
            sb.append('\t');
          }
          sb.append(getColumn(j).getHeaderValue().toString());
        }
        result = sb.toString();
      }
      break;

    case PROPID_ROW_TEXT:
      {
        int rowCount = model.getRowCount();
        StringBuffer sb = new StringBuffer(128);
        for (int j = 0; j < rowCount; j++)
        {
          if (j > 0)
          {
            sb.append('\t');
          }
          // Row header text lives in model column 0, so each row's header is read from there and
          // the texts are joined with tabs.
          Object value = getValueAt(j, 0);
          if (value != null)
          {
            sb.append(value.toString());
          }
        }
        result = sb.toString();
      }
      break;

    case PROPID_COL_WIDTHS:
      // Column widths are not reported as text, although setProperty accepts them.
      result = "";
      break;

    case PROPID_ROW_HEIGHTS:
      result = "";
      break;

    case PROPID_COL_HEADERS:
      result = "1";
      break;

    case PROPID_ROW_HEADERS:
      result = "1";
      break;

    case PROPID_TRACK_WIDTH:
      result = "1";
      break;

    case PROPID_TRACK_HEIGHT:
      result = "0";
      break;

    case PROPID_SELECT_MODE:
      {
        // Builds a bit set: 1 when rows may be selected, 2 when columns may be selected, 4 added
        // when both are, and 0x10 for multiple-interval selection.
        int selMode = 0;
        int listSelMode = -1;
        if (getTable().getRowSelectionAllowed())
        {
          selMode = 1;
          // The selection mode is taken from the row model when rows are selectable, and only
          // otherwise from the column model.
          listSelMode = getTable().getSelectionModel().getSelectionMode();
        }
        if (getTable().getColumnSelectionAllowed())
        {
          selMode |= 2;
          if (listSelMode == -1)
          {
            listSelMode = getTable().getColumnModel().getSelectionModel().getSelectionMode();
          }
        }
        // With both rows and columns selectable the result is 7, or 0x17 (23) when multiple
        // intervals are allowed.
        if (selMode == 3)
        {
          selMode |= 4;
        }
        // Multiple interval selection
        if (listSelMode == 2)
        {
          // 2 is the multiple-interval constant of Swing's ListSelectionModel.
          selMode |= 0x10;
        }
        result = String.valueOf(selMode);
      }
      break;

    case PROPID_SORT_ROW_ON_DBLCLICK:
      // Mirrors the sort-data switch of the view, so this reads back what setProperty stored.
      result = getEnableSortData() ? "1" : "0";
      break;

    case PROPID_SORT_COL_ON_DBLCLICK:
      result = "0";
      break;

    case PROPID_REDRAW:
      result = "1";
      break;

    case PROPID_READ_ONLY:
      // ReadOnly is the inverse of the table's editable flag: an editable table reports "0".
      result = ((GridTable)getTable()).getEditable() ? "0" : "1";
      break;

    case PROPID_FLOATING_CELLS:
      result = "0";
      break;

    case PROPID_ENTER_ACTION:
      result = "0";
      break;

    default:
      // Both properties that have no case here and unknown ids end up logged, with "" returned.
      Log.println("Grid missing property (get) id = " + propertyId);
      break;
    }
    return result;
  }

  /**
   * Sets the value of a property from a string.
   */
  public void setProperty(int propertyId, String value)
  {
    PVTableModel model = (PVTableModel) getModel();

    switch (propertyId)
    {
    case PROPID_ROWS:
      try
      {
        // A value that does not parse as a number leaves the row count unchanged.
        model.setRowCount(Integer.parseInt(value));
      }
      catch (NumberFormatException ex)
      {
      }
      break;

    case PROPID_COLUMNS:
      try
      {
        // The caller counts data columns only, so one is added for the header column; "4" gives a
        // model with 5 columns.
        model.setColumnCount(Integer.parseInt(value)+1);
      }
      catch (NumberFormatException ex)
      {
      }
      break;

    case PROPID_CELL_VALUE:
      ((GridTable)getTable()).setFocusCellText(value);
      break;

    case PROPID_ROW:
      try
      {
        // Caller rows are 1-based, so one is subtracted, and the focus column is kept. Any
        // failure, including a bad number, is swallowed.
        getTable().setFocusCell(Integer.parseInt(value)-1, getTable().getFocusColumn());
      }
      catch (Exception ex)
      {
      }
      break;

    case PROPID_COLUMN:
      try
      {
        // Moves focus to the given column in the current row; the number is used as is because
        // data columns start at 1.
        getTable().setFocusCell(getTable().getFocusRow(), Integer.parseInt(value));
      }
      catch (Exception ex)
      {
      }
      break;

    case PROPID_DATA:
      // An empty string changes nothing; the grid is neither cleared nor shrunk.
      if (!value.equals(""))
      {
        // Ignore a trailing line end
        int lastIdx = value.length()-1;
        if (value.charAt(lastIdx) == '\n')
        {
          lastIdx--;
        }
        if (lastIdx >= 0 && value.charAt(lastIdx) == '\r')
        {
          lastIdx--;
        }
        // Up to one trailing "\r\n", "\n" or "\r" has been cut so that it does not produce an
        // extra empty row; the rest is split into row strings on '\r'.
        ValueParser rowParser = new ValueParser(value.substring(0, lastIdx+1), '\r');
        int rowCount = rowParser.countTokens();
        // The model only grows here. Existing rows and columns beyond the new data keep their
        // contents.
        if (rowCount > model.getRowCount())
        {
          model.setRowCount(rowCount);
        }
        for (int row = 0; row < rowCount; row++)
        {
          ValueParser colParser = new ValueParser(rowParser.nextToken(), '\t');
          // One is added for the header column; a row such as "a\tb\tc" needs 4 model columns, and
          // its three tokens go into columns 1 to 3.
          int colCount = colParser.countTokens()+1;
          if (colCount > model.getColumnCount())
          {
            model.setColumnCount(colCount);
          }
          for (int col = 1; col < colCount; col++)
          {
            // Each value is wrapped in a fresh GridCell, which replaces any style the cell had
            // before.
            model.setValueAt(new GridCell(colParser.nextToken()), row, col);
          }
        }
      }
      break;

    case PROPID_COL_TEXT:
      {
        // Commas count as separators just like tabs, so "A,B" and "A\tB" name the same two
        // headers.
        String colText = value.replace(',', '\t');
        ValueParser parser = new ValueParser(colText, '\t');
        int colCount = parser.countTokens()+1;
        if (colCount > model.getColumnCount())
        {
          model.setColumnCount(colCount);
        }
        // Header values go to columns 1 onward, and the header column 0 is not touched; the
        // repaint that follows makes the new headers show.
        for (int j = 1; j < colCount; j++)
        {
          TableColumn column = getColumn(j);
          column.setHeaderValue(parser.nextToken());
        }
        repaint();
      }
      break;

    case PROPID_ROW_TEXT:
      {
        String rowText = value.replace(',', '\r');
        ValueParser parser = new ValueParser(rowText, '\r');
        int rowCount = parser.countTokens();
        // Switches the first column to a different style from the one the constructor set, since
        // row header text is being supplied.
        setFirstColumnStyle(2);
        if (rowCount > model.getRowCount())
        {
          model.setRowCount(rowCount);
        }
        for (int j = 0; j < rowCount; j++)
        {
          // Row header texts are written into model column 0 of rows 0 onward; commas in the input
          // were turned into row separators first.
          setValueAt(parser.nextToken(), j, 0);
        }
      }
      break;

    case PROPID_COL_WIDTHS:
      {
        // Widths are separated by commas or tabs, one per data column starting at column 1.
        String colWidths = value.replace(',', '\t');
        ValueParser parser = new ValueParser(colWidths, '\t');
        int colCount = parser.countTokens()+1;
        if (colCount > model.getColumnCount())
        {
          model.setColumnCount(colCount);
        }
        try
        {
          int width = 0;
          for (int j = 1; j < colCount; j++)
          {
            // Blank entries are skipped, so that column keeps its width; for example "80,,120"
            // sets columns 1 and 3 only.
            String colInfo = parser.nextToken().trim();
            if (colInfo.length() != 0)
            {
              // A trailing justification letter is stripped from the width
              char just = colInfo.charAt(colInfo.length()-1);
              // An entry ending in a digit is a pure width; otherwise its last character is
              // removed before parsing, so "120R" gives width 120.
              if (Character.isDigit(just))
              {
                just = 'L';
              }
              else
              {
                colInfo = colInfo.substring(0, colInfo.length()-1);
              }
              TableColumn column = getColumn(j);
              width = Integer.parseInt(colInfo);
              // A bad number stops the loop, and columns already handled keep their new widths.
              column.setPreferredWidth(width);
            }
          }
          // A single width applies to all columns
          if (colCount == 2 && model.getColumnCount() > 2)
          {
            for (int j = 2; j < model.getColumnCount(); j++)
            {
              TableColumn column = getColumn(j);
              column.setPreferredWidth(width);
            }
          }
        }
        catch (NumberFormatException ex)
        {
        }
      }
      break;

    case PROPID_SELECT_MODE:
      try
      {
        // The value is the same bit set that getProperty produces: bits 1 and 8 allow rows, bits 2
        // and 8 allow columns, and 0x10 chooses multiple intervals.
        int selMode = Integer.parseInt(value);
        boolean allowRow = (selMode & 9) != 0;
        boolean allowCol = (selMode & 0xa) != 0;
        int listSelMode = 0;
        // 0 and 2 are Swing's single and multiple-interval selection modes, so without 0x10 the
        // selection is limited to one item.
        if ((selMode & 0x10) != 0)
        {
          listSelMode = 2;
        }
        getTable().setRowSelectionAllowed(allowRow);
        getTable().setColumnSelectionAllowed(allowCol);
        // The mode is applied only to the dimensions that are allowed, so a disallowed dimension
        // keeps its old selection mode.
        if (allowRow)
        {
          getTable().getSelectionModel().setSelectionMode(listSelMode);
        }
        if (allowCol)
        {
          getTable().getColumnModel().getSelectionModel().setSelectionMode(listSelMode);
        }
      }
      catch (NumberFormatException ex)
      {
      }
      break;

    case PROPID_SORT_ROW_ON_DBLCLICK:
      try
      {
        // Any nonzero number turns sorting by data on.
        setEnableSortData(Integer.parseInt(value) != 0);
      }
      catch (NumberFormatException ex)
      {
      }
      break;

    case PROPID_READ_ONLY:
      try
      {
        // Read-only 0 makes the table editable; any other number makes it read-only.
        getTable().setEditable(Integer.parseInt(value) == 0);
      }
      catch (NumberFormatException ex)
      {
      }
      break;

    default:
      Log.println("Grid missing property (set) id = " + propertyId);
      break;
    }
  }

  /**
   * Returns the property id for a property name, or -1 if unknown.
   */
  public int getPropertyId(String name)
  {
    // A case-insensitive match; the loop stops at the first hit.
    int propId = -1;
    for (int j = 0; j < propNames.length && propId == -1; j++)
    {
      if (name.equalsIgnoreCase(propNames[j]))
      {
        propId = j;
      }
    }
    // Index j becomes id j+1, except the last name, which maps to PROPID_BORDER_STYLE. So "rows"
    // gives 1, "EnterAction" gives 21 and "BorderStyle" gives -504.
    if (propId >= 0)
    {
      if (propId == propNames.length-1)
      {
        propId = PROPID_BORDER_STYLE;
      }
      else
      {
        propId++;
      }
    }
    return propId;
  }

  /**
   * Returns the method information for a method name, or null if unknown.
   */
  public String getMethodInfo(String methodName)
  {
    // The method name is matched case-insensitively against methodNames, with the first match
    // winning.
    int found = -1;
    for (int j = 0; j < methodNames.length && found < 0; j++)
    {
      if (methodName.equalsIgnoreCase(methodNames[j]))
      {
        found = j;
      }
    }
    // The returned text is "0:" followed by the methodInfo entry. For example, "GetCurrentCell"
    // yields "0:23:0:2:2:NN".
    return found < 0 ? null : "0:" + methodInfo[found];
  }

  /**
   * Returns the argument types of a method.
   */
  public String getArgTypes(int methodId)
  {
    // Maps a method id to its methodInfo index: AboutBox takes the last slot, and every other id
    // is reduced by 22.
    if (methodId == METHODID_ABOUT_BOX)
    {
      methodId = methodNames.length-1;
    }
    else
    {
      methodId -= METHODID_SET_CURRENT_CELL;
    }
    // Returns whatever follows the last colon, which is empty for most entries. For id 23 it is
    // "NN", and for 102 it is "ENNE".
    return methodInfo[methodId].substring(methodInfo[methodId].lastIndexOf(':')+1);
  }

  /**
   * Invokes a grid method. Returns 0 or an error code.
   */
  public int invoke(int methodId, String[] args)
  {
    // The last slot of args is reserved for the result, so nArgs counts the real arguments. These
    // arrive reversed: args[nArgs-1] is the caller's first argument and args[0] its last.
    int nArgs = args.length-1;
    int err;
    PVTableModel model = (PVTableModel) getModel();
    GridTable table = (GridTable) getTable();

    err = 0;
    // The result slot starts empty, so a getter whose parsing fails returns "" rather than stale
    // input.
    args[nArgs] = "";

    switch (methodId)
    {
    case METHODID_SET_CURRENT_CELL:
      try
      {
        // Caller order is (column, row), so the row sits in args[1] and is made 0-based. The
        // column stays as given.
        int row = Integer.parseInt(args[1]) - 1;
        int col = Integer.parseInt(args[0]);
        table.setFocusCell(row, col);
      }
      catch (Exception ex)
      {
      }
      break;

    case METHODID_GET_CURRENT_CELL:
      if (table.getRowCount() == 0)
      {
        args[nArgs] = "0";
      }
      else
      {
        // Returns the position through the argument slots themselves: args[1] gets the 1-based
        // row, args[0] gets the column, and the result slot reports "1" for success. An empty grid
        // gives "0" and leaves the slots alone.
        args[1] = String.valueOf(table.getFocusRow()+1);
        args[0] = String.valueOf(table.getFocusColumn());
        args[nArgs] = "1";
      }
      break;

    case METHODID_SET_CELL_VALUE:
      try
      {
        // Row and column are passed to GridTable unshifted, so any 1-based row handling is left to
        // setCellText.
        int row = Integer.parseInt(args[2]);
        int col = Integer.parseInt(args[1]);
        String value = args[0];
        table.setCellText(row, col, value);
      }
      catch (Exception ex)
      {
      }
      break;

    case METHODID_GET_CELL_VALUE:
      try
      {
        int row = Integer.parseInt(args[1]);
        int col = Integer.parseInt(args[0]);
        args[nArgs] = table.getCellText(row, col);
      }
      catch (Exception ex)
      {
      }
      break;

    case METHODID_SET_RANGE_VALUE:
      try
      {
        // Range methods take (value, colEnd, rowEnd, colStart, rowStart) from args[0] upward. That
        // is, the caller wrote rowStart, colStart, rowEnd, colEnd, value.
        int rowStart = Integer.parseInt(args[4]);
        int colStart = Integer.parseInt(args[3]);
        int rowEnd = Integer.parseInt(args[2]);
        int colEnd = Integer.parseInt(args[1]);
        String value = args[0];
        table.setRangeText(rowStart, colStart, rowEnd, colEnd, value);
      }
      catch (Exception ex)
      {
      }
      break;

    case METHODID_GET_RANGE_VALUE:
      try
      {
        int rowStart = Integer.parseInt(args[3]);
        int colStart = Integer.parseInt(args[2]);
        int rowEnd = Integer.parseInt(args[1]);
        int colEnd = Integer.parseInt(args[0]);
        args[nArgs] = table.getRangeText(rowStart, colStart, rowEnd, colEnd);
      }
      catch (Exception ex)
      {
      }
      break;

    case METHODID_FILL_RANGE:
      try
      {
        int rowStart = Integer.parseInt(args[4]);
        int colStart = Integer.parseInt(args[3]);
        int rowEnd = Integer.parseInt(args[2]);
        int colEnd = Integer.parseInt(args[1]);
        String value = args[0];
        table.fillRangeText(rowStart, colStart, rowEnd, colEnd, value);
      }
      catch (Exception ex)
      {
      }
      break;

    case METHODID_SET_CELL_AUTOSIZE:
      // 6183 is the code used for every method this grid does not carry out; the caller gets it
      // back, and a line is logged at the end.
      err = 6183;
      break;

    case METHODID_GET_CELL_AUTOSIZE:
      err = 6183;
      break;

    case METHODID_SET_RANGE_AUTOSIZE:
      err = 6183;
      break;

    case METHODID_GET_RANGE_AUTOSIZE:
      err = 6183;
      break;

    case METHODID_SET_CELL_BORDER:
      err = 6183;
      break;

    case METHODID_GET_CELL_BORDER:
      err = 6183;
      break;

    case METHODID_SET_RANGE_BORDER:
      try
      {
        // The range is only validated; the border applies to the whole grid
        Integer.parseInt(args[nArgs-1]);
        // The four range numbers still have to parse, since a bad one throws and skips the whole
        // border change.
        Integer.parseInt(args[nArgs-2]);
        Integer.parseInt(args[nArgs-3]);
        Integer.parseInt(args[nArgs-4]);
        int pen = 0;
        int flags = Integer.parseInt(args[nArgs-5]);
        int fore = Integer.parseInt(args[nArgs-6]);
        // Swaps the low and high bytes of the colour number: 255 becomes a Color with red 255. The
        // value -1 means no colour and gives null.
        Color foreColour = fore == -1 ? null : new Color(((fore & 0xff) << 16) + (fore & 0xff00) + ((fore & 0xff0000) >> 16));
        if (nArgs > 6)
        {
          // The pen is optional; with only six arguments it stays 0, which shows lines.
          pen = Integer.parseInt(args[nArgs-7]);
        }
        // A flags value of -1 affects both directions, 0 or 1 only horizontal lines, and 2 or 3
        // only vertical lines; other values change neither.
        boolean vert = (flags == -1 || flags == 2 || flags == 3);
        boolean horz = (flags == -1 || flags == 0 || flags == 1);
        // Pen 5 hides the chosen lines and leaves the grid colour alone. Any other pen shows them
        // and sets the colour, which may be null when fore was -1.
        if (pen == 5)
        {
          if (vert)
          {
            setShowVerticalLines(false);
          }
          if (horz)
          {
            setShowHorizontalLines(false);
          }
        }
        else
        {
          if (vert)
          {
            setShowVerticalLines(true);
          }
          if (horz)
          {
            setShowHorizontalLines(true);
          }
          setGridColor(foreColour);
        }
      }
      catch (Exception ex)
      {
      }
      break;

    case METHODID_GET_RANGE_BORDER:
      err = 6183;
      break;

    case METHODID_SET_CELL_LIST:
      try
      {
        int row = Integer.parseInt(args[2]);
        int col = Integer.parseInt(args[1]);
        String list = args[0];
        // A single cell is handled as a one-cell range of setList, so cell and range forms share
        // one path.
        table.setList(row, col, row, col, list);
      }
      catch (Exception ex)
      {
      }
      break;

    case METHODID_GET_CELL_LIST:
      try
      {
        int row = Integer.parseInt(args[1]);
        int col = Integer.parseInt(args[0]);
        args[nArgs] = table.getList(row, col, row, col);
      }
      catch (Exception ex)
      {
      }
      break;

    case METHODID_SET_RANGE_LIST:
      try
      {
        int rowStart = Integer.parseInt(args[4]);
        int colStart = Integer.parseInt(args[3]);
        int rowEnd = Integer.parseInt(args[2]);
        int colEnd = Integer.parseInt(args[1]);
        String list = args[0];
        table.setList(rowStart, colStart, rowEnd, colEnd, list);
      }
      catch (Exception ex)
      {
      }
      break;

    case METHODID_GET_RANGE_LIST:
      try
      {
        int rowStart = Integer.parseInt(args[3]);
        int colStart = Integer.parseInt(args[2]);
        int rowEnd = Integer.parseInt(args[1]);
        int colEnd = Integer.parseInt(args[0]);
        args[nArgs] = table.getList(rowStart, colStart, rowEnd, colEnd);
      }
      catch (Exception ex)
      {
      }
      break;

    case METHODID_SET_CELL_CONTROL:
      try
      {
        int row = Integer.parseInt(args[2]);
        int col = Integer.parseInt(args[1]);
        // An unrecognised control name gives -1, and the cell is then left as it is.
        int controlType = GridTable.getControlTypeFromName(args[0]);
        if (controlType != -1)
        {
          table.setControlType(row, col, row, col, controlType);
        }
      }
      catch (Exception ex)
      {
      }
      break;

    case METHODID_GET_CELL_CONTROL:
      try
      {
        int row = Integer.parseInt(args[1]);
        int col = Integer.parseInt(args[0]);
        args[nArgs] = table.getControlNames(row, col, row, col);
      }
      catch (Exception ex)
      {
      }
      break;

    case METHODID_SET_RANGE_CONTROL:
      try
      {
        int rowStart = Integer.parseInt(args[4]);
        int colStart = Integer.parseInt(args[3]);
        int rowEnd = Integer.parseInt(args[2]);
        int colEnd = Integer.parseInt(args[1]);
        int controlType = GridTable.getControlTypeFromName(args[0]);
        if (controlType != -1)
        {
          table.setControlType(rowStart, colStart, rowEnd, colEnd, controlType);
        }
      }
      catch (Exception ex)
      {
      }
      break;

    case METHODID_GET_RANGE_CONTROL:
      try
      {
        int rowStart = Integer.parseInt(args[3]);
        int colStart = Integer.parseInt(args[2]);
        int rowEnd = Integer.parseInt(args[1]);
        int colEnd = Integer.parseInt(args[0]);
        args[nArgs] = table.getControlNames(rowStart, colStart, rowEnd, colEnd);
      }
      catch (Exception ex)
      {
      }
      break;

    case METHODID_SET_CELL_ENABLED:
      try
      {
        int row = Integer.parseInt(args[2]);
        int col = Integer.parseInt(args[1]);
        // Enabled is the inverse of read-only: enabled 0 stores a read-only style, and
        // getRangeStyle inverts it again when reporting STYLE_ENABLED.
        boolean readOnly = Integer.parseInt(args[0]) == 0;
        mergeCellStyle(row, col, new GridStyle(readOnly));
      }
      catch (Exception ex)
      {
      }
      break;

    case METHODID_GET_CELL_ENABLED:
      try
      {
        int row = Integer.parseInt(args[1]);
        int col = Integer.parseInt(args[0]);
        args[nArgs] = getRangeStyle(row, col, row, col, STYLE_ENABLED);
      }
      catch (Exception ex)
      {
      }
      break;

    case METHODID_SET_RANGE_ENABLED:
      try
      {
        int rowStart = Integer.parseInt(args[4]);
        int colStart = Integer.parseInt(args[3]);
        int rowEnd = Integer.parseInt(args[2]);
        int colEnd = Integer.parseInt(args[1]);
        boolean readOnly = Integer.parseInt(args[0]) == 0;
        mergeStyles(rowStart, colStart, rowEnd, colEnd, new GridStyle(readOnly));
      }
      catch (Exception ex)
      {
      }
      break;

    case METHODID_GET_RANGE_ENABLED:
      try
      {
        int rowStart = Integer.parseInt(args[3]);
        int colStart = Integer.parseInt(args[2]);
        int rowEnd = Integer.parseInt(args[1]);
        int colEnd = Integer.parseInt(args[0]);
        args[nArgs] = getRangeStyle(rowStart, colStart, rowEnd, colEnd, STYLE_ENABLED);
      }
      catch (Exception ex)
      {
      }
      break;

    case METHODID_SET_CELL_FONT:
      try
      {
        // Font arguments are counted from the end because the style argument is optional. The
        // caller writes row, column, name, size and then an optional style.
        int row = Integer.parseInt(args[nArgs-1]);
        int col = Integer.parseInt(args[nArgs-2]);
        String fontName = args[nArgs-3];
        int pointSize = Integer.parseInt(args[nArgs-4]);
        int style = 0;
        int javaStyle = 0;
        if (nArgs > 4)
        {
          style = Integer.parseInt(args[nArgs-5]);
        }

        // A weight above 5 in the low bits means bold; bit 16 means italic

        if ((style & 0xf) > 5)
        {
          javaStyle |= Font.BOLD;
        }
        if ((style & 16) != 0)
        {
          javaStyle |= Font.ITALIC;
        }
        // The requested point size passes through SwingDialogHandler.actualPointSize before the
        // Font is built.
        mergeCellStyle(row, col, new GridStyle(new Font(fontName, javaStyle, SwingDialogHandler.actualPointSize(pointSize))));
      }
      catch (Exception ex)
      {
      }
      break;

    case METHODID_GET_CELL_FONT:
      try
      {
        int row = Integer.parseInt(args[1]);
        int col = Integer.parseInt(args[0]);
        args[nArgs] = getRangeStyle(row, col, row, col, STYLE_FONT);
      }
      catch (Exception ex)
      {
      }
      break;

    case METHODID_SET_RANGE_FONT:
      try
      {
        int rowStart = Integer.parseInt(args[nArgs-1]);
        int colStart = Integer.parseInt(args[nArgs-2]);
        int rowEnd = Integer.parseInt(args[nArgs-3]);
        int colEnd = Integer.parseInt(args[nArgs-4]);
        String fontName = args[nArgs-5];
        int pointSize = Integer.parseInt(args[nArgs-6]);
        int style = 0;
        int javaStyle = 0;
        if (nArgs > 6)
        {
          style = Integer.parseInt(args[nArgs-7]);
        }

        // A weight above 5 in the low bits means bold; bit 16 means italic

        if ((style & 0xf) > 5)
        {
          javaStyle |= Font.BOLD;
        }
        if ((style & 16) != 0)
        {
          javaStyle |= Font.ITALIC;
        }
        mergeStyles(rowStart, colStart, rowEnd, colEnd, new GridStyle(new Font(fontName, javaStyle, SwingDialogHandler.actualPointSize(pointSize))));
      }
      catch (Exception ex)
      {
      }
      break;

    case METHODID_GET_RANGE_FONT:
      try
      {
        int rowStart = Integer.parseInt(args[3]);
        int colStart = Integer.parseInt(args[2]);
        int rowEnd = Integer.parseInt(args[1]);
        int colEnd = Integer.parseInt(args[0]);
        args[nArgs] = getRangeStyle(rowStart, colStart, rowEnd, colEnd, STYLE_FONT);
      }
      catch (Exception ex)
      {
      }
      break;

    case METHODID_SET_CELL_JUSTIFY:
      try
      {
        int row = Integer.parseInt(args[2]);
        int col = Integer.parseInt(args[1]);
        String justifyStr = args[0];
        // Only the first letter counts, in upper case, so "right" and "R" both store 'R'. An empty
        // string means 'L'.
        char justify = justifyStr.length() > 0 ? justifyStr.toUpperCase().charAt(0) : 'L';
        mergeCellStyle(row, col, new GridStyle(justify));
      }
      catch (Exception ex)
      {
      }
      break;

    case METHODID_GET_CELL_JUSTIFY:
      try
      {
        int row = Integer.parseInt(args[1]);
        int col = Integer.parseInt(args[0]);
        args[nArgs] = getRangeStyle(row, col, row, col, STYLE_JUSTIFY);
      }
      catch (Exception ex)
      {
      }
      break;

    case METHODID_SET_RANGE_JUSTIFY:
      try
      {
        int rowStart = Integer.parseInt(args[4]);
        int colStart = Integer.parseInt(args[3]);
        int rowEnd = Integer.parseInt(args[2]);
        int colEnd = Integer.parseInt(args[1]);
        String justifyStr = args[0];
        char justify = justifyStr.length() > 0 ? justifyStr.toUpperCase().charAt(0) : 'L';
        mergeStyles(rowStart, colStart, rowEnd, colEnd, new GridStyle(justify));
      }
      catch (Exception ex)
      {
      }
      break;

    case METHODID_GET_RANGE_JUSTIFY:
      try
      {
        int rowStart = Integer.parseInt(args[3]);
        int colStart = Integer.parseInt(args[2]);
        int rowEnd = Integer.parseInt(args[1]);
        int colEnd = Integer.parseInt(args[0]);
        args[nArgs] = getRangeStyle(rowStart, colStart, rowEnd, colEnd, STYLE_JUSTIFY);
      }
      catch (Exception ex)
      {
      }
      break;

    case METHODID_SET_CELL_FORECOLOR:
      try
      {
        int row = Integer.parseInt(args[2]);
        int col = Integer.parseInt(args[1]);
        int fore = Integer.parseInt(args[0]);
        Color foreColour = fore == -1 ? null : new Color(((fore & 0xff) << 16) + (fore & 0xff00) + ((fore & 0xff0000) >> 16));
        // A style with only a foreground colour, so merging it should leave the cell's background
        // as it was.
        mergeCellStyle(row, col, new GridStyle(foreColour, null));
      }
      catch (Exception ex)
      {
      }
      break;

    case METHODID_GET_CELL_FORECOLOR:
      try
      {
        int row = Integer.parseInt(args[1]);
        int col = Integer.parseInt(args[0]);
        args[nArgs] = getRangeStyle(row, col, row, col, STYLE_FOREGROUND);
      }
      catch (Exception ex)
      {
      }
      break;

    case METHODID_SET_RANGE_FORECOLOR:
      try
      {
        int rowStart = Integer.parseInt(args[4]);
        int colStart = Integer.parseInt(args[3]);
        int rowEnd = Integer.parseInt(args[2]);
        int colEnd = Integer.parseInt(args[1]);
        int fore = Integer.parseInt(args[0]);
        Color foreColour = fore == -1 ? null : new Color(((fore & 0xff) << 16) + (fore & 0xff00) + ((fore & 0xff0000) >> 16));
        mergeStyles(rowStart, colStart, rowEnd, colEnd, new GridStyle(foreColour, null));
      }
      catch (Exception ex)
      {
      }
      break;

    case METHODID_GET_RANGE_FORECOLOR:
      try
      {
        int rowStart = Integer.parseInt(args[3]);
        int colStart = Integer.parseInt(args[2]);
        int rowEnd = Integer.parseInt(args[1]);
        int colEnd = Integer.parseInt(args[0]);
        args[nArgs] = getRangeStyle(rowStart, colStart, rowEnd, colEnd, STYLE_FOREGROUND);
      }
      catch (Exception ex)
      {
      }
      break;

    case METHODID_SET_CELL_BACKCOLOR:
      try
      {
        int row = Integer.parseInt(args[2]);
        int col = Integer.parseInt(args[1]);
        int back = Integer.parseInt(args[0]);
        Color backColour = back == -1 ? null : new Color(((back & 0xff) << 16) + (back & 0xff00) + ((back & 0xff0000) >> 16));
        mergeCellStyle(row, col, new GridStyle(null, backColour));
      }
      catch (Exception ex)
      {
      }
      break;

    case METHODID_GET_CELL_BACKCOLOR:
      try
      {
        int row = Integer.parseInt(args[1]);
        int col = Integer.parseInt(args[0]);
        args[nArgs] = getRangeStyle(row, col, row, col, STYLE_BACKGROUND);
      }
      catch (Exception ex)
      {
      }
      break;

    case METHODID_SET_RANGE_BACKCOLOR:
      try
      {
        int rowStart = Integer.parseInt(args[4]);
        int colStart = Integer.parseInt(args[3]);
        int rowEnd = Integer.parseInt(args[2]);
        int colEnd = Integer.parseInt(args[1]);
        int back = Integer.parseInt(args[0]);
        Color backColour = back == -1 ? null : new Color(((back & 0xff) << 16) + (back & 0xff00) + ((back & 0xff0000) >> 16));
        mergeStyles(rowStart, colStart, rowEnd, colEnd, new GridStyle(null, backColour));
      }
      catch (Exception ex)
      {
      }
      break;

    case METHODID_GET_RANGE_BACKCOLOR:
      try
      {
        int rowStart = Integer.parseInt(args[3]);
        int colStart = Integer.parseInt(args[2]);
        int rowEnd = Integer.parseInt(args[1]);
        int colEnd = Integer.parseInt(args[0]);
        args[nArgs] = getRangeStyle(rowStart, colStart, rowEnd, colEnd, STYLE_BACKGROUND);
      }
      catch (Exception ex)
      {
      }
      break;

    case METHODID_SET_CELL_READONLY:
      try
      {
        int row = Integer.parseInt(args[2]);
        int col = Integer.parseInt(args[1]);
        // Here a nonzero value means read-only, the opposite sense to the Enabled methods above.
        boolean readOnly = Integer.parseInt(args[0]) != 0;
        mergeCellStyle(row, col, new GridStyle(readOnly));
      }
      catch (Exception ex)
      {
      }
      break;

    case METHODID_GET_CELL_READONLY:
      try
      {
        int row = Integer.parseInt(args[1]);
        int col = Integer.parseInt(args[0]);
        args[nArgs] = getRangeStyle(row, col, row, col, STYLE_READONLY);
      }
      catch (Exception ex)
      {
      }
      break;

    case METHODID_SET_RANGE_READONLY:
      try
      {
        int rowStart = Integer.parseInt(args[4]);
        int colStart = Integer.parseInt(args[3]);
        int rowEnd = Integer.parseInt(args[2]);
        int colEnd = Integer.parseInt(args[1]);
        boolean readOnly = Integer.parseInt(args[0]) != 0;
        mergeStyles(rowStart, colStart, rowEnd, colEnd, new GridStyle(readOnly));
      }
      catch (Exception ex)
      {
      }
      break;

    case METHODID_GET_RANGE_READONLY:
      try
      {
        int rowStart = Integer.parseInt(args[3]);
        int colStart = Integer.parseInt(args[2]);
        int rowEnd = Integer.parseInt(args[1]);
        int colEnd = Integer.parseInt(args[0]);
        args[nArgs] = getRangeStyle(rowStart, colStart, rowEnd, colEnd, STYLE_READONLY);
      }
      catch (Exception ex)
      {
      }
      break;

    case METHODID_INSERT_ROWS:
      {
        try
        {
          // The 1-based start row is made 0-based, and the count defaults to 1 when the caller
          // passes only a row.
          int row = Integer.parseInt(args[nArgs-1])-1;
          int numRows = nArgs == 1 ? 1 : Integer.parseInt(args[0]);
          while (numRows-- != 0)
          {
            // Each insert goes in at the same index, so the new blank rows stack up ahead of the
            // old row at that position.
            model.insertRow(row, (Vector)null);
          }
        }
        catch (NumberFormatException ex)
        {
          err = 6182;
        }
      }
      break;

    case METHODID_INSERT_COLS:
      {
        try
        {
          // Column numbers are used unshifted, as elsewhere; insertion is left to GridTable.
          int col = Integer.parseInt(args[nArgs-1]);
          int numCols = nArgs == 1 ? 1 : Integer.parseInt(args[0]);
          int colCount = model.getColumnCount();
          if (colCount == 0)
          {
            colCount = 1;
          }
          table.insertColumns(col, numCols);
        }
        catch (NumberFormatException ex)
        {
          err = 6182;
        }
      }
      break;

    case METHODID_DELETE_ROWS:
      {
        try
        {
          // Removing at the same index repeatedly deletes consecutive rows, since each removal
          // shifts later rows up.
          int row = Integer.parseInt(args[nArgs-1])-1;
          int numRows = nArgs == 1 ? 1 : Integer.parseInt(args[0]);
          while (numRows-- != 0)
          {
            model.removeRow(row);
          }
        }
        catch (NumberFormatException ex)
        {
          err = 6182;
        }
      }
      break;

    case METHODID_DELETE_COLS:
      err = 6183;
      break;

    case METHODID_HIDE_ROWS:
      err = 6183;
      break;

    case METHODID_HIDE_COLS:
      {
        try
        {
          // Caller order is column, count and then the hide flag; count defaults to 1 and the flag
          // defaults to hiding.
          int col = Integer.parseInt(args[nArgs-1]);
          int numCols = nArgs < 2 ? 1 : Integer.parseInt(args[nArgs-2]);
          int hide = nArgs < 3 ? 1 : Integer.parseInt(args[0]);
          while (numCols-- != 0)
          {
            TableColumn column = getColumn(col++);
            if (hide == 0)
            {
              // Showing a column restores fixed defaults (minimum 15, preferred 50) rather than
              // any width it had before it was hidden.
              column.setMinWidth(15);
              column.setResizable(true);
              column.setPreferredWidth(50);
            }
            else
            {
              // The minimum is lowered before the preferred width, so that the width of 0 is not
              // held up by the old minimum.
              column.setMinWidth(0);
              column.setPreferredWidth(0);
              column.setResizable(false);
            }
          }
        }
        catch (NumberFormatException ex)
        {
          err = 6182;
        }
      }
      break;

    case METHODID_SET_CELL_FLOAT:
      err = 6183;
      break;

    case METHODID_GET_CELL_FLOAT:
      err = 6183;
      break;

    case METHODID_SET_RANGE_FLOAT:
      err = 6183;
      break;

    case METHODID_GET_RANGE_FLOAT:
      err = 6183;
      break;

    case METHODID_CLEAR_RANGE:
      try
      {
        int rowStart = Integer.parseInt(args[nArgs-1]);
        int colStart = Integer.parseInt(args[nArgs-2]);
        int rowEnd = Integer.parseInt(args[nArgs-3]);
        int colEnd = Integer.parseInt(args[nArgs-4]);
        // The optional fifth argument chooses between clearing whole cells through clearRange
        // (nonzero) and only blanking their text while styles stay.
        boolean clearStyles = nArgs > 4 ? Integer.parseInt(args[0]) != 0 : false;
        if (clearStyles)
        {
          table.clearRange(rowStart, colStart, rowEnd, colEnd);
        }
        else
        {
          table.fillRangeText(rowStart, colStart, rowEnd, colEnd, "");
        }
      }
      catch (Exception ex)
      {
      }
      break;

    case METHODID_SELECT_INFO:
      // Gives the selection as rectangles; getSelectInfo explains the format.
      args[nArgs] = getSelectInfo();
      break;

    case METHODID_SET_ROW_HEIGHT:
      err = 6183;
      break;

    case METHODID_GET_ROW_HEIGHT:
      err = 6183;
      break;

    case METHODID_SET_COL_WIDTH:
      {
        try
        {
          int colIndex = Integer.parseInt(args[1]);
          int width = Integer.parseInt(args[0]);
          // An out-of-range column is silently ignored; only a bad number sets 6182.
          if (colIndex >= 0 && colIndex < model.getColumnCount())
          {
            TableColumn column = getColumn(colIndex);
            column.setPreferredWidth(width);
          }
        }
        catch (NumberFormatException ex)
        {
          err = 6182;
        }
      }
      break;

    case METHODID_GET_COL_WIDTH:
      {
        try
        {
          int colIndex = Integer.parseInt(args[0]);
          // Out-of-range columns report width 0 rather than an error.
          int width = 0;
          if (colIndex >= 0 && colIndex < model.getColumnCount())
          {
            TableColumn column = getColumn(colIndex);
            width = column.getPreferredWidth();
          }
          args[nArgs] = String.valueOf(width);
        }
        catch (NumberFormatException ex)
        {
          err = 6182;
        }
      }
      break;

    case METHODID_SORT_ROWS:
      // Up to three sort keys, each a column number followed by option letters
      {
        try
        {
          // Sort keys are separated by commas, each a column number followed by option letters.
          // For example, "2D,1N" sorts by column 2 descending and then column 1 with type 3, both
          // in model column numbers.
          ValueParser parse = new ValueParser(args[0], ',');
          int[] sortIdx = new int[3];
          boolean[] ascend = new boolean[3];
          int[] type = new int[3];
          String colSort;

          int j = 0;
          while (j < 3 && parse.hasMoreTokens())
          {
            colSort = parse.nextToken().trim();
            int k;
            // The leading digits are scanned off as the column; a key starting with a letter
            // leaves an empty number, which throws and gives 6182.
            for (k = 0; k < colSort.length() && Character.isDigit(colSort.charAt(k)); k++)
            {
            }
            sortIdx[j] = Integer.parseInt(colSort.substring(0, k));
            ascend[j] = true;
            type[j] = 0;

            while (k < colSort.length())
            {
              // Unknown letters are skipped. When letters repeat, the last one of each kind wins.
              switch (colSort.charAt(k++))
              {
              case 'A':
              case 'a':
                ascend[j] = true;
                break;
              case 'D':
              case 'd':
                ascend[j] = false;
                break;
              case 'N':
              case 'n':
                type[j] = 3;
                break;
              case 'X':
              case 'x':
                type[j] = 2;
                break;
              case 'T':
              case 't':
                type[j] = 6;
                break;
              case 'C':
              case 'c':
                type[j] = 1;
                break;
              default:
                break;
              }
            }
            j++;
          }

          // Unused key slots get column -1 so that sort receives three keys every time.
          while (j < 3)
          {
            sortIdx[j++] = -1;
          }

          ((PVTableModel) getModel()).sort(sortIdx[0], ascend[0], type[0],
                                           sortIdx[1], ascend[1], type[1],
                                           sortIdx[2], ascend[2], type[2]);
        }
        catch (Exception ex)
        {
          err = 6182;
        }
      }
      break;

    case METHODID_SORT_COLS:
      err = 6183;
      break;

    case METHODID_RESIZE_COL_TO_FIT:
      {
        try
        {
          int startCol = Integer.parseInt(args[nArgs-1]);
          int endCol = nArgs == 1 ? startCol : Integer.parseInt(args[0]);

          // A reversed range or an end beyond the last column gives 6182, and then no column is
          // resized.
          if (startCol > endCol || endCol >= model.getColumnCount())
          {
            err = 6182;
          }
          else
          {
            for (int col = startCol; col <= endCol; col++)
            {
              resizeColumnToFit(col);
            }
          }
        }
        catch (NumberFormatException ex)
        {
          err = 6182;
        }
      }
      break;

    case METHODID_RESIZE_ROW_TO_FIT:
      {
        try
        {
          // Rows are 1-based here and shifted down; resizeRowsToFit ignores ranges it finds
          // invalid.
          int startRow = Integer.parseInt(args[nArgs-1])-1;
          int endRow = nArgs == 1 ? startRow : Integer.parseInt(args[0])-1;
          resizeRowsToFit(startRow, endRow);
        }
        catch (NumberFormatException ex)
        {
          err = 6182;
        }
      }
      break;

    case METHODID_SCROLL_TO_CELL:
      {
        try
        {
          int row = Integer.parseInt(args[1])-1;
          int col = Integer.parseInt(args[0]);
          // Scrolls to the 0-based row; the last argument asks for no selection change, as far as
          // this call shows.
          getTable().scrollTo(row, col, false);
        }
        catch (Exception ex)
        {
          err = 6182;
        }
      }
      break;

    case METHODID_GET_CURRENT_TEXT:
      args[nArgs] = ((GridTable)getTable()).getFocusCellText();
      break;

    case METHODID_SET_CURRENT_TEXT:
      ((GridTable)getTable()).setFocusCellText(args[0]);
      break;

    case METHODID_SET_CELL_ATTRIBUTE:
      err = 6183;
      break;

    case METHODID_GET_CELL_ATTRIBUTE:
      err = 6183;
      break;

    case METHODID_SET_RANGE_ATTRIBUTE:
      err = 6183;
      break;

    case METHODID_GET_RANGE_ATTRIBUTE:
      err = 6183;
      break;

    case METHODID_SELECT_CELL:
      {
        try
        {
          // Adds or removes the row and column intervals together. In a table that selects by row
          // and column, this also affects other cells that share that row or column.
          int row = Integer.parseInt(args[2])-1;
          int col = Integer.parseInt(args[1]);
          boolean select = Integer.parseInt(args[0]) != 0;
          if (select)
          {
            getTable().addRowSelectionInterval(row, row);
            getTable().addColumnSelectionInterval(col, col);
          }
          else
          {
            getTable().removeRowSelectionInterval(row, row);
            getTable().removeColumnSelectionInterval(col, col);
          }
        }
        catch (Exception ex)
        {
          err = 6182;
        }
      }
      break;

    case METHODID_SELECT_RANGE:
      {
        try
        {
          int row1 = Integer.parseInt(args[4])-1;
          int col1 = Integer.parseInt(args[3]);
          int row2 = Integer.parseInt(args[2])-1;
          int col2 = Integer.parseInt(args[1]);
          boolean select = Integer.parseInt(args[0]) != 0;
          if (select)
          {
            getTable().addRowSelectionInterval(row1, row2);
            getTable().addColumnSelectionInterval(col1, col2);
          }
          else
          {
            getTable().removeRowSelectionInterval(row1, row2);
            getTable().removeColumnSelectionInterval(col1, col2);
          }
        }
        catch (Exception ex)
        {
          err = 6182;
        }
      }
      break;

    case METHODID_SELECT_ALL:
      {
        try
        {
          boolean select = Integer.parseInt(args[0]) != 0;
          if (select)
          {
            // Selection starts at column 1, so the row header column is never selected; an empty
            // grid selects nothing.
            if (model.getRowCount() > 0 && model.getColumnCount() > 1)
            {
              getTable().addRowSelectionInterval(0, model.getRowCount()-1);
              getTable().addColumnSelectionInterval(1, model.getColumnCount()-1);
            }
          }
          else
          {
            getTable().clearSelection();
          }
        }
        catch (Exception ex)
        {
          err = 6182;
        }
      }
      break;

    case METHODID_CUT:
      err = 6183;
      break;

    case METHODID_COPY:
      {
        // Nothing is copied when nothing is selected. Otherwise the tab- and
        // carriage-return-separated text is placed on the system clipboard with no owner.
        String textToCopy = getSelectedText();
        if (textToCopy != null)
        {
          Clipboard cb = Toolkit.getDefaultToolkit().getSystemClipboard();
          StringSelection contents = new StringSelection(textToCopy);
          cb.setContents(contents, null);
        }
      }
      break;

    case METHODID_PASTE:
      err = 6183;
      break;

    case METHODID_FIND:
      try
      {
        // Caller order is text, row, column and flags; after a hit, row and column are written
        // back into their slots so the next search can continue from there.
        String text = args[3];
        int[] rowcol = new int[2];
        rowcol[0] = Integer.parseInt(args[2]);
        rowcol[1] = Integer.parseInt(args[1]);
        int flags = Integer.parseInt(args[0]);
        boolean found = find(text, rowcol, flags);
        if (found)
        {
          args[2] = String.valueOf(rowcol[0]);
          args[1] = String.valueOf(rowcol[1]);
          args[nArgs] = "1";
        }
        else
        {
          args[nArgs] = "0";
        }
      }
      catch (NumberFormatException ex)
      {
        // A bad number reports "not found" instead of an error code.
        args[nArgs] = "0";
      }
      break;

    case METHODID_ABOUT_BOX:
      err = 6183;
      break;

    default:
      // Unknown method ids get the same 6183 as the methods this grid does not carry out.
      err = 6183;
      break;

    }

    // Every failing call is logged with its id and code before the code is returned.
    if (err != 0)
    {
      Log.println("Grid method failed method id = " + methodId + ", error = " + err);
    }

    return err;
  }

  public String getWebStyleName()
  {
    return webStyleName;
  }

  public void setWebStyleName(String name)
  {
    webStyleName = name;
  }

  public void setWebStyle(WebStyle controlStyle)
  {
    // The style object decides what to change on this control.
    controlStyle.applyTo(this);
  }

  public int getControlType()
  {
    // The grid reports itself to the dialog as an ActiveX-type control.
    return DialogDefinition.DCTRL_ACTIVEX;
  }

  /**
   * Describes the selection as rectangles "firstRow\tfirstCol\tlastRow\tlastCol" separated by
   * '\r', with rows 1-based. Consecutive selected rows and columns form runs, and each row run is
   * paired with each column run. For example, rows {0,1,4} with columns {2,3} give
   * "1\t2\t2\t3\r5\t2\t5\t3".
   */
  public String getSelectInfo()
  {
    int[] rows = getTable().getSelectedRows();
    int[] cols = getTable().getSelectedColumns();

    // No selection gives an empty string, whereas getSelectedText gives null in the same case.
    if (rows.length == 0 && cols.length == 0)
    {
      return "";
    }

    StringBuffer sb = new StringBuffer(256);
    if (rows.length != 0)
    {
      int firstRow = rows[0];
      int lastRow = firstRow;
      // The loop runs one step past the end, so the final run is closed when rowIdx equals
      // rows.length.
      for (int rowIdx = 1; rowIdx <= rows.length; rowIdx++)
      {
        if (rowIdx == rows.length || rows[rowIdx] != (lastRow+1))
        {
          if (cols.length != 0)
          {
            int firstCol = cols[0];
            int lastCol = firstCol;
            // Column runs are rebuilt for every row run, so each row run lists every column run.
            for (int colIdx = 1; colIdx <= cols.length; colIdx++)
            {
              if (colIdx == cols.length || cols[colIdx] != (lastCol+1))
              {
                if (sb.length() != 0)
                {
                  sb.append('\r');
                }
                sb.append(firstRow+1);
                sb.append('\t');
                sb.append(firstCol);
                sb.append('\t');
                sb.append(lastRow+1);
                sb.append('\t');
                sb.append(lastCol);

                if (colIdx < cols.length)
                {
                  firstCol = cols[colIdx];
                }
              }
              if (colIdx < cols.length)
              {
                lastCol = cols[colIdx];
              }
            }
          }
          else
          {
            // Rows selected with no columns are reported with column 0 in both column positions.
            if (sb.length() != 0)
            {
              sb.append('\r');
            }
            sb.append(firstRow+1);
            sb.append("\t0\t");
            sb.append(lastRow+1);
            sb.append("\t0");
          }

          if (rowIdx < rows.length)
          {
            firstRow = rows[rowIdx];
          }
        }
        // The end of the current run is advanced only after the break check, so a gap is found by
        // comparing against the previous selected row.
        if (rowIdx < rows.length)
        {
          lastRow = rows[rowIdx];
        }
      }
    }
    else
    {
      // column headers only

      int firstCol = cols[0];
      int lastCol = firstCol;
      for (int colIdx = 1; colIdx <= cols.length; colIdx++)
      {
        if (colIdx == cols.length || cols[colIdx] != (lastCol+1))
        {
          if (sb.length() != 0)
          {
            sb.append('\r');
          }
          // Columns selected with no rows are reported with row 0 in both row positions.
          sb.append("0\t");
          sb.append(firstCol);
          sb.append("\t0\t");
          sb.append(lastCol);

          if (colIdx < cols.length)
          {
            firstCol = cols[colIdx];
          }
        }
        if (colIdx < cols.length)
        {
          lastCol = cols[colIdx];
        }
      }
    }
    return sb.toString();
  }

  /**
   * Builds the selection as tab-separated cells and carriage-return-separated rows, for copying. A
   * selection of only rows copies every data column of those rows, and a selection of only columns
   * copies every row of those columns.
   */
  public String getSelectedText()
  {
    PVTableModel model = (PVTableModel) getModel();

    // Get the row and column information

    int[] rows = getTable().getSelectedRows();
    int[] cols = getTable().getSelectedColumns();
    int rowCount, row, colCount, col, j, k;
    Object obj;

    if (rows.length == 0 && cols.length == 0)
    {
      // Returns null when nothing is selected, which the Copy method checks before touching the
      // clipboard.
      return null;
    }

    StringBuffer sb = new StringBuffer(1024);
    if (cols.length == 0)
    {
      // row headers only

      colCount = model.getColumnCount();
      for (j = 0; j < rows.length; j++)
      {
        if (j > 0)
        {
          sb.append('\r');
        }
        // Column 0 is skipped, so row header text is not copied.
        for (col = 1; col < colCount; col++)
        {
          obj = getValueAt(rows[j], col);
          if (col > 1)
          {
            sb.append('\t');
          }
          if (obj != null)
          {
            sb.append(obj.toString());
          }
        }
      }
    }
    else if (rows.length == 0)
    {
      // column headers only

      rowCount = model.getRowCount();
      // Every model row is included because no rows are selected, only columns.
      for (row = 0; row < rowCount; row++)
      {
        if (row > 0)
        {
          sb.append('\r');
        }
        for (k = 0; k < cols.length; k++)
        {
          if (k > 0)
          {
            sb.append('\t');
          }
          obj = getValueAt(row, cols[k]);
          if (obj != null)
          {
            sb.append(obj.toString());
          }
        }
      }
    }
    else
    {
      // row and column headers

      for (j = 0; j < rows.length; j++)
      {
        if (j > 0)
        {
          sb.append('\r');
        }
        for (k = 0; k < cols.length; k++)
        {
          if (k > 0)
          {
            sb.append('\t');
          }
          obj = getValueAt(rows[j], cols[k]);
          if (obj != null)
          {
            sb.append(obj.toString());
          }
        }
      }
    }
    return sb.toString();
  }

  /**
   * Widens one column to the widest preferred width of its header and its cells. It never narrows
   * a column, and an index outside the model is ignored.
   */
  public void resizeColumnToFit(int columnIndex)
  {
    PVTableModel model = (PVTableModel) getModel();

    if (columnIndex < 0 || columnIndex >= model.getColumnCount())
    {
      return;
    }
    TableColumn column = getColumn(columnIndex);
    int rowCount = model.getRowCount();
    TableCellRenderer renderer;
    Component comp;
    int width, headerWidth, newWidth;

    renderer = column.getHeaderRenderer();
    if (renderer == null)
    {
      // With no header renderer the header width falls back to the column's minimum width.
      headerWidth = column.getMinWidth();
    }
    else
    {
      comp = renderer.getTableCellRendererComponent(getTable(), column.getHeaderValue(), false, false, 0, columnIndex);
      headerWidth = comp.getPreferredSize().width;
    }
    newWidth = headerWidth;

    for (int row = 0; row < rowCount; row++)
    {
      renderer = getTable().getCellRenderer(row, columnIndex);
      comp = renderer.getTableCellRendererComponent(getTable(), getValueAt(row, columnIndex), false, false, row, columnIndex);
      width = comp.getPreferredSize().width;
      if (width > newWidth)
      {
        newWidth = width;
      }
    }
    if (newWidth > headerWidth)
    {
      // The width only changes when a cell needs more than the header. The column margin is added
      // so the content is not clipped by the cell gap.
      column.setPreferredWidth(newWidth+getTable().getColumnModel().getColumnMargin());
    }
  }

  /**
   * Fits rows startRow to endRow (0-based) by changing the single row height the whole table
   * shares. Invalid or reversed ranges are ignored.
   */
  public void resizeRowsToFit(int startRow, int endRow)
  {
    PVTableModel model = (PVTableModel) getModel();

    // An empty model fails the check on endRow, so nothing is measured.
    if (startRow > endRow || startRow < 0 || endRow >= model.getRowCount())
    {
      return;
    }
    int colCount = model.getColumnCount();
    TableCellRenderer renderer;
    Component comp;
    int height, newHeight;

    newHeight = 0;

    for (int row = startRow; row <= endRow; row++)
    {
      for (int col = 0; col < colCount; col++)
      {
        renderer = getTable().getCellRenderer(row, col);
        comp = renderer.getTableCellRendererComponent(getTable(), getValueAt(row, col), false, false, row, col);
        height = comp.getPreferredSize().height;
        if (height > newHeight)
        {
          newHeight = height;
        }
      }
    }

    // Growing needs no further checks, since a larger height fits every row.
    if (newHeight > getRowHeight())
    {
      setRowHeight(newHeight);
    }
    else if (newHeight > 0 && newHeight < getRowHeight())
    {
      // Only shrink if no row outside the range needs the larger height

      boolean changeHeight = true;
      // The shrink is cancelled as soon as any row before the range needs more than newHeight,
      // because lowering the shared height would clip it.
      for (int row = 0; row < startRow && changeHeight; row++)
      {
        for (int col = 0; col < colCount; col++)
        {
          renderer = getTable().getCellRenderer(row, col);
          comp = renderer.getTableCellRendererComponent(getTable(), getValueAt(row, col), false, false, row, col);
          height = comp.getPreferredSize().height;
          if (height > newHeight)
          {
            changeHeight = false;
            break;
          }
        }
      }
      // The same check is made for the rows after the range, so shrinking happens only when no row
      // in the whole table needs more.
      int rowCount = model.getRowCount();
      for (int row = endRow+1; row < rowCount && changeHeight; row++)
      {
        for (int col = 0; col < colCount; col++)
        {
          renderer = getTable().getCellRenderer(row, col);
          comp = renderer.getTableCellRendererComponent(getTable(), getValueAt(row, col), false, false, row, col);
          height = comp.getPreferredSize().height;
          if (height > newHeight)
          {
            changeHeight = false;
            break;
          }
        }
      }
      if (changeHeight)
      {
        setRowHeight(newHeight);
      }
    }
  }

  /**
   * Searches the cells for text, starting after the cell in rowcol.
   * Updates rowcol with the matching cell when found.
   */
  protected boolean find(String text, int[] rowcol, int flags)
  {
    boolean found = false;
    // rowcol holds the start cell as (1-based row, column). A row of 0 turns into -1 here and
    // means starting from the beginning, or from the end when searching backwards.
    int row = rowcol[0]-1;
    int col = rowcol[1];
    // Flag bit 1 searches backwards, and bit 2 makes the comparison case-sensitive.
    boolean forwards = (flags & 1) == 0;
    boolean matchCase = (flags & 2) == 2;

    Object check;
    PVTableModel model = (PVTableModel) getModel();
    int rowCount = model.getRowCount();
    int colCount = model.getColumnCount();

    if (rowCount == 0 || colCount == 0)
    {
      return false;
    }

    if (forwards)
    {
      // Starting from row 0, column 0 makes the first step land on (0, 1), the first data cell.
      if (row == -1)
      {
        row = 0;
        col = 0;
      }
      while (!found && row < rowCount)
      {
        // Cells are visited in row order. Past the last column the search wraps to column 1 of the
        // next row, so the header column is never searched and the start cell itself is not
        // checked.
        if (++col >= colCount)
        {
          col = 1;
          row++;
        }
        if (row < rowCount)
        {
          check = getValueAt(row, col);
          if (check != null)
          {
            // A match needs the whole cell text to be equal, not just to contain the text. A null
            // cell matches only an empty search string.
            found = matchCase ? text.equals(check.toString()) : text.equalsIgnoreCase(check.toString());
          }
          else if (text.equals(""))
          {
            found = true;
          }
        }
      }
    }
    else
    {
      if (row == -1)
      {
        row = rowCount-1;
        // Column colCount is one past the end, so the first decrement lands on the last column of
        // the last row.
        col = colCount;
      }
      while (!found && row >= 0)
      {
        // Going back past column 1 moves to the last column of the previous row; the search ends
        // after row 0.
        if (--col < 1)
        {
          col = colCount-1;
          row--;
        }
        if (row >= 0)
        {
          check = getValueAt(row, col);
          if (check != null)
          {
            found = matchCase ? text.equals(check.toString()) : text.equalsIgnoreCase(check.toString());
          }
          else if (text.equals(""))
          {
            found = true;
          }
        }
      }
    }

    if (found)
    {
      // A hit is written back as a 1-based row and a plain column, the same form the caller passed
      // in.
      rowcol[0] = row + 1;
      rowcol[1] = col;
    }
    return found;
  }

  /**
   * Merges addStyle into every cell of a range given with 1-based rows. The range is clamped to
   * the model, and nothing is done when it ends up empty.
   */
  protected void mergeStyles(int startRow, int startCol, int endRow, int endCol, GridStyle addStyle)
  {
    PVTableModel model = (PVTableModel) getModel();

    // Use GUI row numbering

    if (--startRow < 0)
    {
      startRow = 0;
    }
    // Both rows are shifted to 0-based before clamping. Columns are only clamped, since they are
    // already model indices.
    if ((--endRow) >= model.getRowCount())
    {
      endRow = model.getRowCount() - 1;
    }
    if (startCol < 0)
    {
      startCol = 0;
    }
    if (endCol >= model.getColumnCount())
    {
      endCol = model.getColumnCount() - 1;
    }

    Object data;
    GridCell cell;
    GridStyle cellStyle, lastStyle = null, mergeStyle = null;

    for (int row = startRow; row <= endRow; row++)
    {
      for (int col = startCol; col <= endCol; col++)
      {
        data = model.getValueAt(row, col);
        if (data == null)
        {
          // An empty cell receives a new GridCell that holds addStyle itself, so several cells may
          // share that one object.
          model.setValueAt(new GridCell(addStyle), row, col);
        }
        else if (!(data instanceof GridCell))
        {
          // A plain value is kept as text inside a new GridCell with the added style.
          model.setValueAt(new GridCell(data.toString(), addStyle), row, col);
        }
        else
        {
          cell = (GridCell) data;
          cellStyle = cell.getStyle();
          if (cellStyle == null)
          {
            // A cell without a style gets addStyle itself rather than a merged copy.
            mergeStyle = addStyle;
          }
          else if (lastStyle == null || !lastStyle.equals(cellStyle))
          {
            mergeStyle = cellStyle.merge(addStyle);
          }
          // When this cell's style equals the previous cell's, the merged style from the previous
          // cell is reused, so runs of equally styled cells share one object instead of each
          // getting a new merge.
          cell.setStyle(mergeStyle);
          lastStyle = cellStyle;
          // The cell is changed in place, so the model must be told before the table repaints it.
          model.fireTableCellUpdated(row, col);
        }
      }
    }
  }

  /**
   * Merges addStyle into one cell given with a 1-based row. Out-of-range cells are ignored, and
   * the result is swapped for an equal neighbour style where one exists so that objects are
   * shared.
   */
  protected void mergeCellStyle(int row, int col, GridStyle addStyle)
  {
    PVTableModel model = (PVTableModel) getModel();

    // Use GUI row numbering

    if (--row < 0 || row >= model.getRowCount())
    {
      return;
    }
    if (col < 0 || col >= model.getColumnCount())
    {
      return;
    }

    Object data;
    GridCell cell;
    GridStyle cellStyle, mergeStyle = null;

    data = model.getValueAt(row, col);
    if (data == null)
    {
      // Empty cells and plain values are wrapped in the same way as in mergeStyles; neighbour
      // sharing is tried only for cells that already held a style.
      model.setValueAt(new GridCell(addStyle), row, col);
    }
    else if (!(data instanceof GridCell))
    {
      model.setValueAt(new GridCell(data.toString(), addStyle), row, col);
    }
    else
    {
      cell = (GridCell) data;
      cellStyle = cell.getStyle();
      if (cellStyle == null)
      {
        mergeStyle = addStyle;
      }
      else
      {
        mergeStyle = cellStyle.merge(addStyle);

        // Try to merge to the row above or to the left. Otherwise try
        // the row below. This helps reduce style duplication.

        GridStyle shareStyle = attemptToShareStyle(row-1, col, mergeStyle);
        // attemptToShareStyle returns its argument when sharing fails, so identity with mergeStyle
        // means no neighbour matched and the next neighbour is tried.
        if (shareStyle == mergeStyle)
        {
          shareStyle = attemptToShareStyle(row, col-1, mergeStyle);
          // The cell below is tried only in row 0 and the cell to the right only in column 0 or 1,
          // where the cell above or to the left cannot be used.
          if (shareStyle == mergeStyle && row == 0)
          {
            shareStyle = attemptToShareStyle(row+1, col, mergeStyle);
            if (shareStyle == mergeStyle && col <= 1)
            {
              shareStyle = attemptToShareStyle(row, col+1, mergeStyle);
            }
          }
        }
        mergeStyle = shareStyle;
      }
      // The cell's style object is replaced rather than changed, so other cells that shared the
      // old style keep it.
      cell.setStyle(mergeStyle);
      model.fireTableCellUpdated(row, col);
    }
  }

  /**
   * Returns the style object of the cell at (row, col) when it equals newStyle, otherwise newStyle
   * itself. Out-of-range positions and cells that are not GridCells count as no match.
   */
  protected GridStyle attemptToShareStyle(int row, int col, GridStyle newStyle)
  {
    PVTableModel model = (PVTableModel) getModel();

    if (row < 0 || row >= model.getRowCount())
    {
      return newStyle;
    }
    if (col < 0 || col >= model.getColumnCount())
    {
      return newStyle;
    }

    Object data = model.getValueAt(row, col);
    GridCell cell;
    GridStyle cellStyle;
    if (data instanceof GridCell)
    {
      cell = (GridCell) data;
      cellStyle = cell.getStyle();
      // Equality comes from GridStyle.equals, but the caller then tests the result by identity.
      if (cellStyle != null && cellStyle.equals(newStyle))
      {
        return cellStyle;
      }
    }
    return newStyle;
  }

  /**
   * Reports one attribute per cell of a range given with 1-based rows, with cells separated by
   * tabs and rows by '\r'. A 2x2 range of unstyled cells asked for STYLE_JUSTIFY gives
   * "L\tL\rL\tL".
   */
  protected String getRangeStyle(int startRow, int startCol, int endRow, int endCol, int styleToReturn)
  {
    PVTableModel model = (PVTableModel) getModel();

    StringBuffer styles = new StringBuffer(1024);

    // Use GUI row numbering

    if (--startRow < 0)
    {
      startRow = 0;
    }
    if ((--endRow) >= model.getRowCount())
    {
      endRow = model.getRowCount() - 1;
    }
    if (startCol < 0)
    {
      startCol = 0;
    }
    if (endCol >= model.getColumnCount())
    {
      endCol = model.getColumnCount() - 1;
    }

    Object data;
    GridCell cell;
    GridStyle cellStyle;

    String styleText;
    Color colour;
    Font font;

    // When clamping leaves endRow below startRow, which happens for an empty model, the loop never
    // runs and "" is returned.
    for (int row = startRow; row <= endRow; row++)
    {
      if (row > startRow)
      {
        styles.append('\r');
      }
      for (int col = startCol; col <= endCol; col++)
      {
        if (col > startCol)
        {
          styles.append('\t');
        }
        data = model.getValueAt(row, col);
        // Cells that are not GridCells, or that hold no style, report the table defaults below.
        cellStyle = null;
        if (data instanceof GridCell)
        {
          cell = (GridCell) data;
          cellStyle = cell.getStyle();
        }
        switch (styleToReturn)
        {
        case STYLE_BACKGROUND:
          colour = cellStyle != null ? cellStyle.getBackground() : null;
          if (colour == null)
          {
            // A missing colour falls back to the table-wide background, so the caller always gets
            // a number.
            colour = getTableBackground();
          }
          // The Java colour is turned back into the caller's number form by
          // DialogDefinition.getWintColour.
          styleText = String.valueOf(DialogDefinition.getWintColour(colour));
          break;
        case STYLE_FOREGROUND:
          colour = cellStyle != null ? cellStyle.getForeground() : null;
          if (colour == null)
          {
            colour = getTableForeground();
          }
          styleText = String.valueOf(DialogDefinition.getWintColour(colour));
          break;
        case STYLE_FONT:
          font = cellStyle != null ? cellStyle.getFont() : null;
          if (font == null)
          {
            font = getTableFont();
          }
          styleText = DialogDefinition.getWintString(font);
          break;
        case STYLE_JUSTIFY:
          if (cellStyle != null)
          {
            styleText = String.valueOf(cellStyle.getJustify());
            // A stored 'X' justification is reported as "L", the same as an unstyled cell.
            if (styleText.equals("X"))
            {
              styleText = "L";
            }
          }
          else
          {
            styleText = "L";
          }
          break;
        case STYLE_READONLY:
          if (cellStyle != null)
          {
            styleText = cellStyle.isReadOnly() ? "1" : "0";
          }
          else
          {
            styleText = "0";
          }
          break;
        case STYLE_ENABLED:
          if (cellStyle != null)
          {
            // The enabled state is the inverse of the stored read-only flag, and unstyled cells
            // count as enabled.
            styleText = cellStyle.isReadOnly() ? "0" : "1";
          }
          else
          {
            styleText = "1";
          }
          break;
        default:
          styleText = "";
          break;
        }
        styles.append(styleText);
      }
    }
    return styles.toString();
  }
}
