package welterio;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.IllegalComponentStateException;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.IOException;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.text.JTextComponent;

public class DialogDefinition implements ActionListener
{
	/**
	 * This class contains the program defintion of a Win32 dialog.
	 */
	
	/**
	 * The id of this window
	 */
	int id;
	
	// The dialog definition as sent from the server
	private int x;
	private int y;
	private int width;
	private int height;
	private int style;
	private WebStyleManager styleManager = null;
	private String styleName = null;
	
	private String caption = new String("User Dialog");
	
	
	JPanel controlPanel = new JPanel(new BorderLayout());
	
	private JLayeredPane layeredPane = new JLayeredPane();
	
	// The default push button control for this dialog
	private JButton defaultButton = null;
	
	private int dialogUnitX = 4;
	private int dialogUnitY = 8;
	
	// The control instances
	private Vector controls = new Vector(16,16);
	
	// TODO: Maybe we should make a mapping between Windows control ids 
	// and the index in our control table as the id of a native control
	// may be inserted at any position during the lifetime of the dialog
	
	// Reference to the WINTClient connection
	ClientConnection clientConnection; 
	
	// The component showing this dialog, or null if it is not shown
	private Object showObject;

	// The current radiogroup for radio buttons
	private ButtonGroup radioGroup = null;
	
	private ImageManager imageManager;
	
	private int eventReply;
	
	// This is the control font specified by the Win32 dialog we are emulating
	private Font font;
	
	// The last label created by the dialog. If the next control is not for the label then
	// we must associate the label with the following control
	private JLabel lastLabel = null;
	
	// The child window collection
	private Vector childWindows = null;
	// The parent window for this dialog
	private DialogDefinition parentDef = null;
	
	static boolean inSize = false;
	
	private LinkedList serverEvents = new LinkedList();
	private Vector serverEventStack = new Vector();
	
	// Does this dialog require an activate event?
	private boolean activateEvent = false;
	// What is the number of arguments with this event?
	private int activateEventArgCount;
	
	// The number of focus notifications that we have received but not yet replied to
	private int focusNotificationCount = 0;
	
	// Set to true of the control receiving the default action was not the same as the one losing focus
	private boolean skipDefault = false;
	
	private JPopupMenu ddPopup = new JPopupMenu();
	
	private int popupSourceID;
	
	// The server requested that we try to lose the focus from this dialog after the next event has been sent
	private boolean loseFocus;
	
	private InputMap definedKeys = null;
	
	// This is the handle of this window. It is constructed as needed
	private int hwnd;
	// Generates HWNDs for dialogs
	private static IdAllocator hwndAllocator = new IdAllocator();
	
	static WFocusTraversalPolicy focusTraversalPolicy = new WFocusTraversalPolicy();
	
	private GraphicPainter backImagePainter = null;
	
	private boolean scrollBars = false;
	private Dimension maxSize = null;
	private Dimension scrollStep = null;
	
	private boolean eventsEnabled = false;
	
	private Vector disabledControls = null;
	
	private KeyListener returnPressedListener = null;
	
	// Dialog control types
	final static int DCTRL_BUTTON			= 1;
	final static int DCTRL_EDIT				= 2;
	final static int DCTRL_TEXT				= 3;
	final static int DCTRL_LISTBOX			= 4;
	final static int DCTRL_SCROLLBAR		= 5;
	final static int DCTRL_COMBOBOX			= 6;
	final static int DCTRL_RADIO			= 7;
	final static int DCTRL_ICON				= 8;
	final static int DCTRL_GROUPBOX			= 9;
	final static int DCTRL_GRAPHIC			= 0xA;
	final static int DCTRL_DRAW				= 0xB;
	final static int DCTRL_GBUTTON			= 0xC;
	final static int DCTRL_ACTIVEX		    = 0xD;
	final static int DCTRL_PROGRESSBAR      = 0xE;
	final static int DCTRL_UPDOWN		    = 0xF;
	final static int DCTRL_TREEVIEW			= 0x10;
	final static int DCTRL_ANIMATE			= 0x11;
	final static int DCTRL_HEADER			= 0x12;
	final static int DCTRL_LISTVIEW			= 0x13;
	final static int DCTRL_TABCONTROL		= 0x14;
	final static int DCTRL_TRACKBAR			= 0x15;
	final static int DCTRL_DATETIME			= 0x16;
	final static int DCTRL_COLORBUTTON		= 0x17;
	final static int DCTRL_CHECKLISTBOX		= 0x18;
	final static int DCTRL_CHECKBOX			= 0x19;
	final static int DCTRL_RECT				= 0x1A;


	// Dialog style flags

	final static int WS_VISIBLE             = 0x10000000;
	final static int WS_DISABLED            = 0x08000000;
	final static int WS_TABSTOP             = 0x00010000;
	

	public DialogDefinition(ClientConnection cc, int iid, int ix, int iy, int iwidth, int iheight, ImageManager im, WebStyleManager sm )
	{
		clientConnection = cc;
		
		id = iid;
	
		x = ix;
		y = iy;
		width = iwidth;
		height = iheight;
		imageManager = im;
		styleManager = sm;
		
		controlPanel.add(layeredPane);
		// Very large sizes keep controls laid out at absolute bounds from being clipped.
		layeredPane.setSize(999999, 999999);
		controlPanel.setSize(999999, 999999);
		
		WebStyle globalStyle = styleManager.getGlobalStyle();
		if( globalStyle != null )
			setDialogStyle(globalStyle);
			
		// Default the dialog style
		style = 0x80c80080;

		setPopupMenu();
		
		loseFocus = false;
		
		hwnd = 0;
	}
	
	public int getId()
	{
		return id;
	}
	
	
	public void setCaption(String newCaption)
	{
		caption = newCaption;
	}
	
	public String getCaption()
	{
		return caption;
	}
	
	public void setFont(Font dialogFont)
	{
		font =  dialogFont;
		controlPanel.setFont(font);
		
		CalculateDialogUnits();
	}
	
	public void setStyle(int newStyle)
	{
		style = newStyle;
		// Either of the bits in 0x300000 turns on scroll bars; clearing them later does not turn
		// them off again.
		if( (style & 0x300000) != 0 )
			scrollBars = true;
	}
	
	public boolean isUndecorated()
	{
		// Undecorated means both caption bits (0x00c00000) are not all set.
		if( (style & 0x00c00000) != 0x00c00000 )
			return true;
		else
			return false;
	}
	
	public void setBackground(Color background)
	{
		controlPanel.setBackground(background);
		layeredPane.setBackground(background);
	}
	
	public Color getBackground()
	{
		return controlPanel.getBackground();
	}
	
	
	public void setForeground(Color foreground)
	{
		controlPanel.setForeground(foreground);
		layeredPane.setForeground(foreground);
	}
	
	
	public void setDialogStyle(WebStyle dialogStyle)
	{
		if( dialogStyle == null )
			return;
			
		if( dialogStyle.getFont() != null )
			setFont(dialogStyle.getFont());
			
		if( dialogStyle.getBackground() != null )
			setBackground(dialogStyle.getBackground());
			
		if( dialogStyle.getForeground() != null )
			setForeground(dialogStyle.getForeground());
			
		// The background image sits in layer 1 below the controls. It is replaced only when the
		// image object differs (a reference check, not equals), and a null image removes it.
		if( backImagePainter == null )
		{
			if( dialogStyle.getBackImage() != null )
			{
				backImagePainter = new GraphicPainter(this, -1, dialogStyle.getBackImage(), "", 2);
				
				backImagePainter.setSize(99999,99999);
				backImagePainter.setDisplay(GraphicPainter.GD_TILE);
				layeredPane.add(backImagePainter, new Integer(1));
			}	
		}
		else
		{
			// Replace the image if required
			if( dialogStyle.getBackImage() != backImagePainter.getImage() )
			{
				layeredPane.remove(backImagePainter);
				backImagePainter = null;
				if( dialogStyle.getBackImage() != null )
				{
					backImagePainter = new GraphicPainter(this, -1, dialogStyle.getBackImage(), "", 2);
					
					backImagePainter.setSize(99999,99999);
					backImagePainter.setDisplay(GraphicPainter.GD_TILE);
					layeredPane.add(backImagePainter, new Integer(1));
				}
			}
		}
	}
		
	public boolean isChildWindow()
	{
		if( (style & 0x40000000) != 0 )
			return true;
		else
			return false;
	}
	
	public boolean isResizable()
	{
		if( (style & 0x00040000) != 0 )
			return true;
		else
			return false;
	}
	
	public boolean hasCaption()
	{
		if( (style & 0x00c00000) != 0 )
			return true;
		else
			return false;
	}
	
	public boolean hasBorder()
	{
		if( (style & 0x00800000) != 0 )
			return true;
		else
			return false;
	}
	
	public boolean hasScrollBars()
	{
		return scrollBars;
	}
	
	public JPanel getControlPanel()
	{
		return controlPanel;
	}
	
	public ImageManager getImageManager()
	{
		return imageManager;
	}
	
	public ImageList getImageList(int id)
	{
		if( imageManager != null )
			return imageManager.getImageList(id);
		else
			return null;
	}

	void setSize(int newWidth, int newHeight)
	{
		width = newWidth;
		height = newHeight;
	}
	
	void setTopLeft(int newX, int newY)
	{
		x = newX;
		y = newY;
	}
	
	public int getPixelX()
	{
		return ( x*dialogUnitX)/4;
	}
	
	public int getPixelY()
	{
		return (y*dialogUnitY)/8;
	}
	
	public int getPixelWidth()
	{
		return (width*dialogUnitX)/4;
	}
	
	public int getPixelHeight()
	{
		return (height*dialogUnitY)/8;
	}
	
	public int pixelFromDialogUnitX(int du)
	{
		return (du * dialogUnitX)/4;
	}
	
	public int pixelFromDialogUnitY(int du)
	{
		return (du * dialogUnitY)/8;
	}
	
	public int getDialogUnitX()
	{
		return dialogUnitX;
	}
	
	public int getDialogUnitY()
	{
		return dialogUnitY;
	}
	
	public Dimension getPreferredSize()
	{
		int width;
		int height;
		
		if( maxSize == null )
		{
			width = getPixelWidth();
			height = getPixelHeight();
		}
		else
		{
			// A max size of 0 or less on either axis falls back to the dialog's own pixel size.
			width = (maxSize.width > 0)? maxSize.width : getPixelWidth();
			height = (maxSize.height > 0)? maxSize.height : getPixelHeight();
		}
		return new Dimension(width, height);
	}
	
	public ClientConnection getClientConnection()
	{
		return clientConnection;
	}
	
	public DialogHandler getDialogHandler()
	{
		return clientConnection.getCommandProcessor().getDialogHandler();
	}
	
	public void setShow(Object object)
	{
		if( showObject != null && object == null )
		{
			// We are closing the dialog
			// Closing the dialog stops events from occurring
			eventsEnabled = false;
			
			// Close any active cell editor
			for( int j = 0; j < controls.size(); j++ )
			{
				WCControl control = (WCControl)controls.get(j);
				if( control != null )
					control.dialogHasBeenClosed();
			}
			// Remove our hwnds;
			if( hwnd != 0 )
				hwndAllocator.removeIds(hwnd);
			hwnd = 0;
		}
		showObject = object;
		
		if( showObject != null )
			eventsEnabled = true;
	}
	
	// Returns null if no dialog has been created or is visible
	public Object getShow()
	{
		return showObject;
	}
	
	public void setParent(DialogDefinition parent)
	{
		parentDef = parent;
	}
	
	public DialogDefinition getParent()
	{
		return parentDef;
	}
	
	/**
	 * Maps server control ids to slots in the controls vector. -1 is slot 0, ids 1..0x100 map to
	 * themselves, and 0x101 and above are data fields starting at slot 3 (0x101 -> 3, 0x105 -> 7).
	 */
	public int controlIdToIndex(int ctrlId)
	{
		int index;
		
		if( ctrlId < 0 )
		{
			// Control -1 is our own control index 0
			index = 0;
		}
		else
	 	{
	 		if( ctrlId > 0x100 )
	 		{
	 			// Control ids above 0x100 are data field controls
	 			// We assigned them control numbers 3..whatever
	 			index = ctrlId - 0x100 + 2;
	 		}
	 		else
	 			index = ctrlId;
	 	}
	 	return index;
	}
	
	/**
	 * Inverse of controlIdToIndex for slots 0, 1, 2 and for slots above 2. Slot 3 gives 0x101, so
	 * it round-trips with controlIdToIndex.
	 */
	int indexToControlId(int index)
	{
		int ctrlId;
		if( index == 0 )
			// Control 0 is our own control, ctrlId -1
			ctrlId = -1;
		else
		{
			if( index > 2 )
			{
				// Index 3 is data field control number 0 etc
				ctrlId = 0x100 + (index-2);
			}
			else
				ctrlId = index;
				
		}
		return ctrlId;
	}
	
	public WCControl getControlFromId(int id)
	{
		WCControl wcc = null;
		
		int index = controlIdToIndex(id);
		
		// A negative or large index from an odd id returns null instead of throwing; slots never
		// assigned also hold null.
		if( index  < controls.size() )
			wcc = (WCControl)controls.get(index);
		return wcc;
	}
	
	/**
	 * Control hwnds are a block handed out by hwndAllocator: the dialog's own hwnd, then one per
	 * slot (slot j gets hwnd + j + 1). A result of 0 means the dialog is not shown or the control
	 * is not in the block.
	 */
	public int getControlHwnd(WCControl control)
	{
		int controlHwnd = 0;
		
		if( hwnd == 0 )
			allocateHwnds();

		if( hwnd != 0 )
		{
			for( int j = 0; j < controls.size() && controlHwnd == 0; j++ )
			{
				if( control == controls.get(j) )
					controlHwnd = hwnd + j + 1;
			}
		}
		return controlHwnd;
	}
	
	public int getControlHwnd(int controlId)
	{
		int controlHwnd = 0;

		if( hwnd == 0 )
			allocateHwnds();

		if( hwnd != 0 )
			controlHwnd = hwnd + controlIdToIndex(controlId) + 1;
		return controlHwnd;
	}
	
	/**
	 * Hwnds are only handed out while the dialog is shown, and the block is sized to the controls
	 * that exist at that moment. setShow(null) returns the block to the allocator.
	 */
	public int allocateHwnds()
	{
		if( hwnd == 0 && showObject != null )
			hwnd = hwndAllocator.getIds(controls.size() + 1);
		return hwnd;
	}
	
	public int getHwnd()
	{
		return hwnd;
	}
	
	
	public int getControlIdFromHwnd(int controlHwnd)
	{
		int id = 0;
		
		// Hwnds outside this dialog's block give 0.
		if( hwnd != 0 && controlHwnd > hwnd && controlHwnd <= hwnd + controls.size() )
		{
			id = indexToControlId(controlHwnd - hwnd - 1);
		}
		return id;
	}
	
	public WCControl getControlFromHwnd(int controlHwnd)
	{
		WCControl wcc = null;
		
		if( hwnd != 0 && controlHwnd > hwnd && controlHwnd <= hwnd + controls.size() )
		{
			wcc = (WCControl)controls.get(controlHwnd - hwnd - 1);
		}
		return wcc;
	}
	
	public JButton getDefaultButton()
	{
		return defaultButton;
	}

	public void addControl(DialogItemInfo dii)
	{
		JComponent comp = null;
		
		// Dialog units become pixels: x is in quarters of the average character width and y in
		// eighths of the font height. With the default units (4, 8) one dialog unit is one pixel;
		// with dialogUnitX 7, x = 20 gives 35 pixels.
		Rectangle bounds = new Rectangle(dii.x * dialogUnitX / 4,	dii.y * dialogUnitY / 8,
					dii.width * dialogUnitX / 4,	dii.height * dialogUnitY / 8);
					
		WebStyle controlStyle = styleManager.getControlStyle(dii.type, styleName);
					
		Font controlFont = ((controlStyle != null && controlStyle.getFont() != null)? controlStyle.getFont() : font);
					
		switch (dii.type)
		{
			
			case DCTRL_BUTTON:
			case DCTRL_COLORBUTTON:
				// The low five style bits choose the button kind: 2 and 3 become a checkbox, 1
				// marks the default push button, and anything else is a plain button.
				int type = dii.style & 0x1F;
				if( type == 2 || type == 3 )
				{
					// Auto Checkbox or 3 state checkbox
					comp = new WCCheckBox(this, dii.id, dii.text, (dii.style & WS_TABSTOP) != 0);
					// Checkboxes come in as buttons, so they take the checkbox style and font, not
					// the button style.
					controlStyle = styleManager.getControlStyle(DCTRL_CHECKBOX, styleName);
					controlFont = ((controlStyle != null && controlStyle.getFont() != null)? controlStyle.getFont() : font);
				}
				else
				{
					comp = new WCButton(this, dii.id, dii.text, (dii.style & WS_TABSTOP) != 0);
					// Record the default button for this dialog
					if( type == 1 )
					{
						defaultButton = (JButton)comp;
					}
				}
				break;

			case DCTRL_EDIT:
				EditTextDocument doc = null;
				if( (dii.style & 8) != 0 )
					doc = new EditTextDocument(EditTextDocument.UPPERCASE);
				else if( (dii.style & 16) != 0 )
					doc = new EditTextDocument(EditTextDocument.LOWERCASE);
				else
					doc = new EditTextDocument(EditTextDocument.NORMAL);
				if( (dii.style & 4) != 0 )
				{
					comp = new WCTextArea(this, dii.id, dii.style, doc, ddPopup);
				}
				else
				{
				    if( (dii.style & 0x20) != 0 )
				        comp = new WCPasswordField(this, dii.id, (dii.style & WS_TABSTOP) != 0, doc, ddPopup);
				    else
					    comp = new WCTextField(this, dii.id, (dii.style & WS_TABSTOP) != 0, doc, ddPopup);
					if( (dii.style & 0x800) != 0 )
					{
						((JTextComponent)comp).setEditable(false);
					}
				}				
				break;
				
			case DCTRL_TEXT:
				comp = new WCLabel(this, dii.text, dii.style);
				if( ((WCLabel)comp).isRect() )
				{
					controlStyle = styleManager.getControlStyle(DCTRL_RECT, styleName);
					controlFont = ((controlStyle != null && controlStyle.getFont() != null)? controlStyle.getFont() : font);
				}
				else
				{
					// Keep note of this label as it may be the label for the next control which is to be created
					lastLabel = (JLabel)comp;
				}
				break;
				
			case DCTRL_LISTBOX:
				comp = new WCListBox(this, dii.id, dii.style);
				comp.setFont(controlFont);
				bounds.height = ((WCListBox)comp).getRoundedHeight(bounds.height);
				break;
				
			case DCTRL_SCROLLBAR:
				comp = new WCScrollBar(this, dii.id, dii.style);
				break;
				
			case DCTRL_COMBOBOX:
				// The height defines the number of rows visible in the drop down box
				// Attempt to work out the number...
				int rows =  bounds.height/dialogUnitY;
				if( bounds.height % dialogUnitY != 0 )
					rows++;
				comp = new WCComboBox(this, dii.id, dii.style, rows );
				comp.setFont(controlFont);
				bounds.height = comp.getPreferredSize().height;

				// Override the RETURN key event if there is a default button
				if( returnPressedListener != null )
				{
					JComponent editField = (JComponent) (((JComboBox)comp).getEditor().getEditorComponent());
					InputMap fldMap = editField.getInputMap(JComponent.WHEN_FOCUSED);
					KeyStroke ks = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
					// The return listener is only attached when the editor itself binds ENTER.
					if( fldMap.get(ks) != null )
						editField.addKeyListener(returnPressedListener);
				}
				break;
				
			case DCTRL_RADIO:
				boolean setOn = false;
				// The first radio button after a group box, or the first in the dialog, starts a
				// new group and is selected.
				if( radioGroup == null )
				{
					radioGroup = new ButtonGroup();
					setOn = true;
				}
				comp = new WCRadioButton(this, dii.id, dii.text, (dii.style & WS_TABSTOP) != 0);
				if( setOn )
					((WCRadioButton)comp).setSelected(true);
				radioGroup.add((WCRadioButton)comp);				
				break;
				
			case DCTRL_GROUPBOX:
				// The following radio buttons are in a new group
				radioGroup = null;
				comp = new WCGroupBox(this, dii.text);
				break;
			
			case DCTRL_GRAPHIC:
				comp = new WCGraphic(this, dii.id, dii.text, dii.style);
				break;
				
			case DCTRL_DRAW:
				comp = new WCButton(this, dii.id, "", (dii.style & WS_TABSTOP) != 0);
				break;
			
			case DCTRL_GBUTTON:
				comp = new WCGraphicButton(this, dii.id, dii.text, dii.style);
				break;
			
			case DCTRL_ACTIVEX:
				comp = ActiveXAliasFactory.createControl(this, dii.id, dii.className, dii.style);
				break;
	
			case DCTRL_PROGRESSBAR:
				comp = new WCProgressBar(this);
				break;
	
			case DCTRL_UPDOWN:
				comp = new WCUpDown(this, dii.id, dii.style);
				((WCUpDown)comp).adjustBounds(bounds);
				break;

			case DCTRL_TREEVIEW:
				comp = new WCTree(this, dii.id, dii.style);
				break;
			case DCTRL_LISTVIEW:
				comp = new WCListView(this, dii.id, dii.style);
				break;
			case DCTRL_TABCONTROL:
				comp = new WCTabControl(this, dii.id, dii.style);
				break;
	
			case DCTRL_TRACKBAR:
				comp = new WCTrackbar(this, dii.id, dii.style);
				break;
			
			case DCTRL_DATETIME:
				comp = new WCDateTime(this,dii.id,(dii.style & WS_TABSTOP) != 0);
				break;
				
			case DCTRL_CHECKLISTBOX:
				comp = new WCCheckListBox(this, dii.id, dii.style);
				comp.setFont(controlFont);
				bounds.height = ((WCCheckListBox)comp).getRoundedHeight(bounds.height);
				break;
				
			default:
				// Ignore
				break;
		}
		
		if( comp != null )
		{
			if( controlStyle != null )
			{
				WCControl wcc = (WCControl)comp;
				wcc.setWebStyle( controlStyle );
			}
			else
				comp.setFont(controlFont);
				
			// Controls go into layer 2 at position 0, above the background image painter in layer
			// 1.
			layeredPane.add(comp, new Integer(2), 0);
			comp.setBounds(bounds);
			
			// A label that carries a mnemonic is tied to the control created right after it, so
			// its mnemonic moves the focus to that control.
			if( lastLabel != comp && lastLabel != null )
			{
				if( lastLabel.getDisplayedMnemonic() != '\0' )
					lastLabel.setLabelFor(comp);
				lastLabel = null;
			}
			
			if( (dii.style & WS_DISABLED) == WS_DISABLED )
				comp.setEnabled(false);
			if( (dii.style & WS_VISIBLE) != WS_VISIBLE )
				comp.setVisible(false);
			
			// Id -1 stands for the dialog itself and is not stored in the controls vector. The
			// vector grows as needed, and slots that are skipped stay null.
			if( dii.id != -1 ) // -1 is our own control hwnd
			{
				int index = controlIdToIndex(dii.id);

				if( index >= 0 )
				{
					if( index >= controls.size() )
						controls.setSize(index+1);
					controls.setElementAt(comp, index);
				}
			}
		}
	}
	

	public void addChildWindow(DialogDefinition childDef)
	{
		JComponent childPanel = (JComponent)childDef.getShow();
		
		layeredPane.add(childPanel, new Integer(2), 0);

		if( childWindows == null )
			childWindows = new Vector(8);
			
		childWindows.add(childDef);
	}
	
	protected void removeChildWindow(DialogDefinition childDef)
	{
		if( childWindows != null )
		{
			childWindows.remove(childDef);
		}
	}

	/**
	 * Detaches this dialog from its parent and asks the server to close its still-visible
	 * children.
	 */
	public void dialogIsBeingClosed()
	{
		// If this is a child window remove it from the parent window
		if( isChildWindow() && parentDef != null )
			parentDef.removeChildWindow(this);
		// Remove your children
		removeChildren();
		parentDef = null;
	}
	
	// Remove our children. Called when the parent window is being closed independently 
	protected void removeChildren()
	{
		if( childWindows != null )
		{
			for( int j = 0; j < childWindows.size(); j++ )
			{
				DialogDefinition child = (DialogDefinition)childWindows.get(j);
				// Check that the parent is still us!
				if( child.parentDef == this )
				{
					// Forget that he is our child
					child.parentDef = null;
					// Tell him to look after his own children
					child.removeChildren();
					// Tell the client to close the child window if it is visible
					if( child.getShow() != null )
					{
						try
						{
							// A send failure is ignored; the child is still forgotten.
							clientConnection.sendCommand("WA", child.getId() );
						}
						catch( IOException ioe )
						{
						}
					}
				}
			}
			childWindows = null;
		}
	}
		
	// Strip the Windows character mnemonic from the string
	static public String stripWindowsMnemonic(String label)
	{
		String newLabel;
		
		// Only the first '&' is looked at; a trailing '&' is kept as it is.
		int idx = label.indexOf('&');
		if( idx < 0 || idx >= label.length()-1 )
			newLabel = label;
		else
			newLabel = label.substring(0, idx) + label.substring(idx+1);
		return newLabel;
	}
	
	// Find the Windows character mnemonic in the string if present
	static public char findWindowsMnemonic(String label)
	{
		char mnemonic = '\0';
		
		int idx = label.indexOf('&');
		// "&&" is an escaped ampersand, not a mnemonic, so it gives '\0'.
		if( idx >= 0 && idx < label.length()-1 && label.charAt(idx+1) != '&' )
			mnemonic = label.charAt(idx+1);
		
		return mnemonic;
	}
	
	/*
	 * Dialog events
	 */
	void setEvent(int eventId, int argCount)
	{
		switch( eventId )
		{
			// Event 5 is size and event 6 is activate. The static inSize flag allows only one size
			// event in flight across all dialogs; it is cleared by the reply or by a send failure.
			case 5:
				// Size event
				controlPanel.addComponentListener(new ComponentAdapter()
				{
					public void componentResized(ComponentEvent e)
					{
						Component comp = (Component)getShow();
						if( comp != null && !inSize )
						{
							inSize = true;
							sendSizeEvent(controlPanel.getSize());
						}
					}
				});
				break;
			case 6:
				// Turn on the activate event
				activateEvent = true;
				activateEventArgCount = argCount;
				break;
				
		}
	}
	
	public boolean needsActivateEvent()
	{
		return activateEvent;
	}
	
	public int getActivateEventArgCount()
	{
		return activateEventArgCount;
	}
	
	/**
	 * Saves the current event queue and starts an empty one. Every push needs a matching
	 * PullEventQueue, which brings the saved queue back; a pull with nothing saved does nothing.
	 */
	public void PushEventQueue()
	{
		Log.println("Pushing event queue");
		// This locks the old list object. The field is reassigned inside the block, so other
		// threads may lock the new list at the same time.
		synchronized( serverEvents )
		{
			serverEventStack.add(serverEvents);
			serverEvents = new LinkedList();
		}
	}
	
	public void PullEventQueue()
	{
		Log.println("Pulling event queue");
		synchronized( serverEvents )
		{
			int lastIndex = serverEventStack.size()-1;
			if( lastIndex >= 0 )
			{
				serverEvents = (LinkedList)serverEventStack.get(lastIndex);
				serverEventStack.remove(lastIndex);
			}
		}
	}
	
	// Send validate events on change of focus
	public void sendValidateEvent(int controlId, int eventId, FocusEvent e)
	{
		checkFocusForDefault(e);
		if( !skipDefault )
			sendControlEvent( controlId, eventId );
	}
	
	// Check where the focus is going to determine if we are to 
	// receive the default button notification.
	public void checkFocusForDefault(FocusEvent e)
	{
		// Focus going nowhere, or into a different JDialog, suppresses both the validate event and
		// the next default-button event.
		Component oppositeComp = e.getOppositeComponent();
	
		skipDefault = false;
		
		if( oppositeComp == null )
			skipDefault = true;
		else
		{
			Component check = e.getComponent();
			Component oppCheck = oppositeComp;
			
			while( check != null && !(check instanceof JDialog) )
				check = check.getParent();
			while( oppCheck != null && !(oppCheck instanceof JDialog) )
				oppCheck = oppCheck.getParent();
			if( check != oppCheck )
				skipDefault = true;
		}
		Log.println("Checking focus, skip default = "+String.valueOf(skipDefault));
	}
	
	/**
	 * A set skipDefault swallows one default event and is then cleared.
	 */
	public void sendDefaultEvent(int controlId, int eventId )
	{
		if( skipDefault )
		{
			skipDefault = false;
		}
		else
		{
			sendControlEvent(controlId, eventId );
		}
	}
	
	public void sendControlEvent(int controlId, int eventId )
	{
		sendControlEvent(controlId, eventId, null);
	}
	
	public void sendControlEvent(int controlId, int eventId, String args )
	{
		// Events are sent only between setShow(non-null) and setShow(null), and only while the
		// dialog component is visible.
		if( eventsEnabled && showObject != null && ((Component)showObject).isVisible() )
		{
			// Each event gets its own reply handler; the message is
			// "replyId:dialogId:controlId:eventId[:args]", and the reply id is what lets a failed
			// send later drop that handler again.
			ReplyHandler eventReply = new EventReplyHandler(serverEvents);
			int replyId = clientConnection.setReplyHandler(eventReply);
			String msg = String.valueOf(replyId) + ":" + String.valueOf(id) + ":" + String.valueOf(controlId)
																									+ ":" + String.valueOf(eventId);
			if( args != null )
			    msg += ":" + args;
			    
			// Losing focus from a button click requires special treatment
			if( loseFocus && eventId == 0 )
			{
			    WCControl wcc = getControlFromId(controlId);
			    if( wcc instanceof AbstractButton )
			    {
			        // The source is a button. Tell the dialog handler to lose the focus from the dialog.
			        getDialogHandler().loseFocusFromDialog();
			    }
			}
			
			try
			{
				synchronized( serverEvents )
				{
					// Only the head of the queue is ever on the wire. An event added to an empty
					// queue is sent at once, and later ones wait until the reply to the head
					// arrives and SendNextEvent sends the next one, so the server sees one event
					// at a time and in order.
					serverEvents.addLast(msg);
					if( serverEvents.size() == 1 )
					{
						Log.println("Sending event "+msg);
						clientConnection.sendCommand("WE", msg);	
					}
					else
					{
						Log.println("Queueing event "+msg);
					}
				}
			}
			catch( IOException ioe )
			{
				// The message was already added to the queue before the send failed, so it is taken
				// off again with its reply handler, and later events do not wait behind it.
				synchronized( serverEvents )
				{
					serverEvents.remove(msg);
				}
				clientConnection.removeReplyHandler(replyId);
			}
		}
	}
	
	class EventReplyHandler implements ReplyHandler
	{
		private LinkedList eventQueue = null;
		
		public EventReplyHandler(LinkedList queue)
		{
			eventQueue = queue;
		}
		
		/**
		 * Runs when the server replies to the event at the head. If the head is the only entry it
		 * is removed here. Otherwise removing the head and sending the next entry are deferred to
		 * the Swing thread.
		 */
		public void OnReply(RxCommand command)
		{
			synchronized( eventQueue )
			{
				/* 
				 * While this reply is being handled the Event Queue thread cannot be clearing
				 * the event queue so we must be at the head of the queue. It is not possible
				 * that we are now still the only event on the queue which would cause us to
				 * complete without sending the next event.
				 */
				if( eventQueue.size() == 1 )
					eventQueue.removeFirst();
				else
					SwingUtilities.invokeLater( new SendNextEvent(eventQueue) );
			}
			Log.println("Event reply received");
		}
	}
	
	class SendNextEvent implements Runnable
	{
		private LinkedList eventQueue = null;
		
		public SendNextEvent(LinkedList queue)
		{
			eventQueue = queue;
		}
		
		public void run()
		{
			synchronized( eventQueue )
			{
				// The first entry is the event just answered. Focus replies queued behind it are
				// sent before the next event so the server gets them in the order it asked for
				// them.
				eventQueue.removeFirst();
				if( focusNotificationCount != 0 )
					sendFocusNotifications(eventQueue);
				if( eventQueue.size() != 0 )
				{
					// A queued event is only sent while the dialog is still shown and visible;
					// otherwise the whole queue is dropped below.
					if( showObject != null && ((Component)showObject).isVisible() )
					{
						String msg = (String)eventQueue.getFirst();
						try 
						{
							Log.println("Sending queued event "+msg);
							clientConnection.sendCommand("WE", msg);
						}
						catch( IOException ioe )
						{
							// We need to flush the reply hander for this command!
							// We need to find the event id though...
							StringTokenizer t = new StringTokenizer(msg, ":");
							try
							{
								int replyId = Integer.parseInt(t.nextToken());
								clientConnection.removeReplyHandler(replyId);
							}
							catch( Exception e )
							{
							}
						}
						if( focusNotificationCount != 0 )
							sendFocusNotifications(eventQueue);
						Log.println("Sending next event from Event thread");
					}
					else
					{
						if( focusNotificationCount != 0 )
						{
							// Every pending focus request must still get a "0" reply before the
							// queue is cleared, or the server would wait for it. Entries that are
							// not Integers are simply discarded.
							while( focusNotificationCount > 0 )
							{
								Object obj = eventQueue.getFirst();
								eventQueue.removeFirst();
								if( obj instanceof Integer )
								{
									// Ensure the server knows that the whole thing went wrong!
									Log.println("Sending set focus reply when clearing events");
									sendResult((Integer)obj, "0");
									focusNotificationCount--;
								}
							}
						}
						eventQueue.clear();
						Log.println("Removing all queued events as dialog is no longer visible");
					}
				}
			}
		}
	}

	/**
	 * Sends the queued focus replies (Integer reply ids) that sit at the head of the queue,
	 * stopping at the first String event or when the count runs out.
	 */
	private void sendFocusNotifications(LinkedList eventQueue)
	{
		Object obj;
	
		if( eventQueue.size() != 0 )
		{
			while( focusNotificationCount > 0 && (obj = eventQueue.getFirst()) instanceof Integer )
			{
				eventQueue.removeFirst();
				Log.println("Sending set focus reply after event");
				sendResult( ((Integer)obj).intValue(), "0");
				focusNotificationCount--;
			}	
		}
	}
	
	/**
	 * If no event is outstanding, the focus reply goes out at once. Otherwise it is queued behind
	 * the current events so it reaches the server after the event that is in progress. In both
	 * cases the queue saved by PushEventQueue is restored.
	 */
	public void sendFocusReply(int replyId)
	{
		synchronized( serverEvents )
		{
			if( serverEvents.size() == 0 )
			{
				Log.println("Sending setfocus reply");
				sendResult(replyId, "0");
				PullEventQueue();
			}
			else
			{
				
				// Attempt to send the focus notification BEFORE the validate event at the head of the queue
				serverEvents.add(new Integer(replyId) );
				focusNotificationCount++;
				// This restores the outer queue, so the size and last-entry checks below look at
				// the restored queue and not at the one the reply was just added to.
				PullEventQueue();
	
				/*
				 * Check the last event in the server queue to see if it is a control or validate event
				 * from the control which has just lost the focus.
				 * If so remove it from the queue if it is a validate event, otherwise the focus notification
				 * will be sent after the event has completed
				 */
				if( serverEvents.size() > 0 )
				{
					Object obj = serverEvents.getLast();
					if( obj instanceof String )
					{
						String msg = (String)obj;
						StringTokenizer t = new StringTokenizer(msg, ":");
						try
						{
							t.nextToken(); // Reply id
							t.nextToken(); // Dialog Id
							int ctrlId = Integer.parseInt(t.nextToken());
							int eventId = Integer.parseInt(t.nextToken());
							WCControl wcc;
							if( (wcc = getControlFromId(ctrlId)) != null )
							{
								if( wcc.isSetFocusEvent(eventId) )
									serverEvents.removeLast();
							}
						}
						catch(Exception e)
						{
						}
					}
					
				}
			}
		}
	}
	
	public int getEventDepth()
	{
		int depth;
		synchronized( serverEvents )
		{
			depth = serverEvents.size();
		}
		return depth;
	}
	
	protected void sendSizeEvent(Dimension dim)
	{
		// Size arguments are "height:width:0", sent as event 5 on control 0.
		String args = String.valueOf(dim.height)+":"+String.valueOf(dim.width)+":"+"0";

		ReplyHandler eventReply = new ReplyHandler()
		{
			public void OnReply(RxCommand command)
			{
				inSize = false;
				Log.println("Size event reply received");
			}
		};

		int replyId = clientConnection.setReplyHandler(eventReply);
		String msg = String.valueOf(replyId) + ":" + String.valueOf(id)
					+ ":" + "0" + ":" + "5"; 
		msg = msg+":"+args;
		try 
		{
			clientConnection.sendCommand("WE", msg);
		}
		catch( IOException ioe )
		{
			inSize = false;
		}
	}
	
	public void sendResult(int replyId, String result)
	{
		try 
		{
			clientConnection.sendCommand("RP", String.valueOf(replyId)+":"+result);
		}
		catch( IOException ioe )
		{
		}		
	}

	public void sendResultStruct(int replyId, String preArg, byte[] data, String postArg)
	{
		try 
		{
			String preWithId;
			if( preArg == null )
			{
				preWithId = String.valueOf(replyId);
			}
			else
				preWithId = String.valueOf(replyId)+":"+preArg;
			clientConnection.sendCommand("RP", preWithId, data, postArg);
		}
		catch( IOException ioe )
		{
		}		
	}

	public void setEventReply(int reply)
	{
		eventReply = reply;
	}
	
	public int getEventReply()
	{
		return eventReply;
	}
	
	
	// Utility functions for decoding WINT values
	
	public static Font decodeFont(String value) throws IllegalArgumentException
	{
		StringTokenizer tok = new StringTokenizer(value, ",");
		
		String fontName = null;
		int pointSize = 0;
		int style = 0;
		
		// Font name will not be empty and point size must be > 0
		if( tok.hasMoreTokens() )
			fontName = tok.nextToken();
		if( tok.hasMoreTokens() )
			pointSize = Integer.parseInt(tok.nextToken().trim());
		
		if( fontName != null && fontName.length() != 0 && pointSize > 0 )
		{
			// All Windows alignment attributes are the same in Java - Left
			// We will allow bold and italic attributes
			if( tok.hasMoreTokens() )
			{
				int wintStyle = Integer.parseInt(tok.nextToken().trim());
		
				if( (wintStyle & 0x10) != 0 )
					style |= Font.ITALIC;
				if( (wintStyle & 0xf) > 5 )
					style |= Font.BOLD;
			}
			return new Font(fontName, style, pointSize);
		}
		else
			throw new IllegalArgumentException("Invalid font name string");

	}
	
	public static String getWintString(Font font)
	{
		StringBuffer sb = new StringBuffer(32);
		
		int pointSize = font.getSize();
		// Java point size is in pixels. Convert this to points
		pointSize = 72 * pointSize / Toolkit.getDefaultToolkit().getScreenResolution();
		
		sb.append( font.getFontName());
		sb.append(',');
		sb.append(pointSize);
		sb.append(',');
		int style = 0;
		if( font.isBold() )
			style |= 7;
		if( font.isItalic() )
			style |= 0x10;
		sb.append(style);
		return sb.toString();
	}
	
	
	/**
	 * Decode a Windows colour string
	 */
	public static Color decodeColour(String value) throws NumberFormatException
	{
		int rgb = Integer.parseInt(value);
		
		// Windows colours are 0x00BBGGRR; red and blue are swapped, so 0x0000FF becomes Java
		// 0xFF0000 (red).
		rgb = ((rgb & 0xFF) << 16) + (rgb & 0x0FF00) + ((rgb & 0xFF0000) >> 16);
		
		return new Color(rgb);
	}
	
	/**
	 * Return a decoded colour to a Windows rgb value
	 */
	public static int getWintColour(Color color)
	{
		return color.getRed() + (color.getGreen() << 8) + (color.getBlue() << 16);
	}
	
	/**
	 * Calculate the size of the dialog units as they appear in the 
	 * dialog.
	 */
	private void CalculateDialogUnits()
	{
		// dialogUnitY is the font line height. dialogUnitX is the integer average width of A-Z and
		// a-z plus 1, so a 7.4 average gives 8.
		FontMetrics fm = controlPanel.getFontMetrics(font);
		dialogUnitY = fm.getHeight();
		
		// Measure the average character width
		String measure = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
		dialogUnitX = 0;
		for( int j = 0; j < measure.length(); j++ )
			dialogUnitX += fm.charWidth(measure.charAt(j));
		dialogUnitX = (dialogUnitX/measure.length())+1;
	}

	public boolean isLoseFocus()
	{
		return loseFocus;
	}

	public void setLoseFocus(boolean loseFocus)
	{
		this.loseFocus = loseFocus;
	}

	public void setPostValidate(boolean b)
	{
		// Not implemented
	}

	public void setFreezeOnValidate(boolean b)
	{
		// Not implemented
	}

	public void setKey(int keyId, boolean set)
	{
		/*
		 * Create a KeyStroke from the WINT keyId
		 */
		int vk = keyId & 0xff;
		int modifiers = 0;
			
		vk = KeyDefinedTable.wintKeyToJavaKeyCode(vk);
		if( (keyId & 0x200) != 0)
			modifiers |= InputEvent.SHIFT_MASK;	
		if( (keyId & 0x400) != 0)
			modifiers |= InputEvent.CTRL_MASK;
		if( (keyId & 0x800) != 0)
			modifiers |= InputEvent.ALT_MASK;
			
		KeyStroke ks = KeyStroke.getKeyStroke(vk, modifiers);
		
		if( set )
		{
			SendKeyAction ska = new SendKeyAction(this, ks, keyId);
			
			if( definedKeys == null )
			{
				// Create one lazily
				definedKeys = new InputMap();
				// Register a WHEN_ANCESTOR_OF_FOCUSED_COMPONENT Input Map for the defined keys
				controlPanel.setInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, definedKeys);
			}
			// Actions are keyed by the key id as a string, which is also what removal looks up.
			definedKeys.put(ks, ska.getValue(Action.NAME) ); 
			controlPanel.getActionMap().put(ska.getValue(Action.NAME), ska);

			/*
            The ALT key can be carried in the TAB key to do the job of the
			WINT <CTRL>+<ALT>+<TAB>. We must therefore remove all of the TAB keys
			from the focus traversal hierarchy. This way a TAB with a defined ALT key
			will fail to be actioned by the focus traverssal hierarchy and will hit the
			defined key action.
			*/
			if( vk == KeyEvent.VK_TAB )
			{				
				for( int keySetId = KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS; keySetId <= KeyboardFocusManager.DOWN_CYCLE_TRAVERSAL_KEYS; keySetId++ )
				{
					Set keySet = controlPanel.getFocusTraversalKeys(keySetId);
					if( keySet.contains(ks) )
					{
						Set newSet = new HashSet();
						
						newSet.addAll(keySet);
						newSet.remove(ks);
						Log.println("Key removed from set "+ks.toString());
						controlPanel.setFocusTraversalKeys(keySetId, newSet);
					}
				}
			}
			else
			{
				if( vk == KeyEvent.VK_ENTER && modifiers == 0 )
				{
					// Attach a return listener to any of the existing known controls
					// which will allow descendants to override this behaviour
					if( returnPressedListener == null )
					{
						returnPressedListener = new KeyAdapter()
						{
							public void keyPressed(KeyEvent e)
							{
								if( e.getKeyCode() == KeyEvent.VK_ENTER )
								{
									try {
										// The return listener sends key id 269 for a plain ENTER
										// pressed in a combo editor.
										clientConnection.sendCommand("WK", id+":269");
									} catch( IOException ioe ) {}
								}
							}
						};
						for( int j = 0; j < controls.size(); j++ )
						{
							Component control = (Component)controls.get(j);
							if( control instanceof JComboBox )
							{
								JComponent editField = (JComponent) (((JComboBox)control).getEditor().getEditorComponent());
								InputMap fldMap = editField.getInputMap(JComponent.WHEN_FOCUSED);
								if( fldMap.get(ks) != null )
									editField.addKeyListener(returnPressedListener);
							}
						}	
					}
				}
			}
		}
		else
		{
			if( definedKeys != null )
				definedKeys.remove(ks);
			// Removal uses the same key id string that SendKeyAction stored as its Action.NAME.
			controlPanel.getActionMap().remove(String.valueOf(keyId));
			
			// Remove the return listener if we have just removed the RETURN key defintion
			if( vk == KeyEvent.VK_ENTER && returnPressedListener != null )
			{
				for( int j = 0; j < controls.size(); j++ )
				{
					Component control = (Component)controls.get(j);
					if( control instanceof JComboBox )
					{
						JComponent editField = (JComponent) (((JComboBox)control).getEditor().getEditorComponent());
						editField.removeKeyListener(returnPressedListener);
					}
				}	
				returnPressedListener = null;
			}
		}
	}
	
	static class SendKeyAction extends AbstractAction
	{
		KeyStroke keyStroke;
		int keyId;
		final DialogDefinition owner;
		
		public SendKeyAction(DialogDefinition definition, KeyStroke ks, int id)
		{
			owner = definition;
			keyStroke = ks;
			keyId = id;
			putValue(Action.NAME, String.valueOf(id));
		}
		
		public void actionPerformed(ActionEvent event)
		{
			try {
				owner.clientConnection.sendCommand("WK", owner.id+":"+keyId);
			} catch( IOException ioe ) {}
		}
	}
	
	/**
	 * Request to display a popup menu for the menu specified on the given control.
	 * If the control is null then the popup menu positions are relative to the
	 * dialog window, otherwise they are relative to the given control.
	 * 
	 * @param menu	The menu to be popped
	 * @param wcc The control to which it is associated
	 * @param x The x coordinate at which it should be popped
	 * @param y The y coordinate at which it should be popped
	 * @param flags The window alignment flags related to this popup
	 * @param posFlags	Indicates what kind of coordinates are used.
	 * 					0 = dialog units
	 * 					2 = screen pixels 
	 */
	
	public void popupMenu(JMenu menu, WCControl wcc, int x, int y, int flags, int posFlags, int replyId) 
	{
		JComponent invoker;
		
		if( wcc == null )
			invoker = getControlPanel();
		else
			invoker = (JComponent)wcc;
		
		// Convert the position into coordinates relative to the invoker
		switch( posFlags )
		{
			case 0:
				x = pixelFromDialogUnitX(x);
				y = pixelFromDialogUnitY(y);
				break;
			case 2:
				try
				{
					// Screen coordinates become coordinates relative to the invoker. If the
					// invoker is not on screen they are used as they are.
					Point pos = invoker.getLocationOnScreen();
					x -= pos.x;
					y -= pos.y;
				}
				catch( IllegalComponentStateException ex )
				{
					// Nothing we can do about this - just carry on without the conversion
				}
				break;
		}
		
		JPopupMenu popup = menu.getPopupMenu();
		
		// Automatic menu popups stay off until this popup closes; SendMenuState turns them back
		// on.
		WMJMenuBar.enableAutoPopupMenu(false);
		// Arrange for the reply to be sent to the server
		popup.addPopupMenuListener(new SendMenuState(replyId));
		
		// Check for centre (4) or right (8) alignment...
		if( (flags & 4) != 0 )
			x -= popup.getPreferredSize().width/2;
		else if( (flags & 8) != 0 )
			x -= popup.getPreferredSize().width;
		popup.show( invoker, x, y );
	}

	class SendMenuState implements PopupMenuListener, Runnable
	{
		int replyId;
		
		public SendMenuState(int repId)
		{
			replyId = repId;
		}
		
		/**
		 * The listener removes itself, and the "SC" reply is deferred so the menu item action runs
		 * first.
		 */
		public void popupMenuWillBecomeInvisible(PopupMenuEvent popupMenuEvent)
		{
			((JPopupMenu)popupMenuEvent.getSource()).removePopupMenuListener(this);
			WMJMenuBar.enableAutoPopupMenu(true);
			// Send the selection result after the menu select event has been actioned
			SwingUtilities.invokeLater( this);
		}

		public void popupMenuCanceled(PopupMenuEvent event) {}
		public void popupMenuWillBecomeVisible(PopupMenuEvent event) {}

		public void run()
		{
			try 
			{
				clientConnection.sendCommand("SC", replyId);	
			}
			catch( IOException ioe )
			{
			}
		}
	}

	public void setPopupSourceID(int sourceId) {
	    popupSourceID = sourceId;
	}

	public int getPopupSourceID() {
	    return popupSourceID;
	}

	/* Action performed handler for the Popup menu */
	public void actionPerformed(ActionEvent e) {
		boolean isTextField = false, isTextArea = false, isPassField = false;
		WCTextField myTextField = null;
		WCTextArea myTextArea = null;
		WCPasswordField myPassField = null;
		
	    WCControl myControl = getControlFromId(getPopupSourceID());
	    
		// Determine type of the control from which the popup was requested..
	    if( myControl instanceof WCTextField ) {
	        myTextField = (WCTextField)myControl;
	        isTextField = true;
	    } else if( myControl instanceof WCTextArea ) {
	        myTextArea = (WCTextArea)myControl;
	        isTextArea = true;
	    } else if( myControl instanceof WCPasswordField ) {
	    		myPassField = (WCPasswordField)myControl;
	    		isPassField = true;
	    }
	    
		JMenuItem source = (JMenuItem)(e.getSource());
		String name = source.getText();
		
		if (name.compareTo("Undo") == 0) {
		    if (isTextField) {
		        if (myTextField.undo.canUndo())
		            myTextField.undo.undo();
		    }
		    if (isTextArea) {
		        if (myTextArea.undo.canUndo())
		            myTextArea.undo.undo();
		    }
		    if (isPassField) {
		        if (myPassField.undo.canUndo())
		            myPassField.undo.undo();
		    }
		} else if (name.compareTo("Cut") == 0) {
		    if (isTextField) myTextField.cut();
		    if (isTextArea) myTextArea.getTextArea().cut();
		    if (isPassField) myPassField.cut();
		} else if (name.compareTo("Copy") == 0) {
			if (isTextField) myTextField.copy();
			if (isTextArea) myTextArea.getTextArea().copy();
			if (isPassField) myPassField.copy();
		} else if (name.compareTo("Paste") == 0) {
			if (isTextField) myTextField.paste();
			if (isTextArea) myTextArea.getTextArea().paste();
			if (isPassField) myPassField.paste();
		} else if (name.compareTo("Delete") == 0) {
			if (isTextField) myTextField.replaceSelection("");
			if (isTextArea) myTextArea.getTextArea().replaceSelection("");
			if (isPassField) myPassField.replaceSelection("");
		} else if (name.compareTo("Select All") == 0) {
			if (isTextField) myTextField.selectAll();
			if (isTextArea) myTextArea.getTextArea().selectAll();
			if (isPassField) myPassField.selectAll();
		}
	}
	    
	// Set up the popup menu
	public void setPopupMenu() {
	    JMenuItem menuItem = null;
	    
		menuItem = new JMenuItem("Undo");
		menuItem.setMnemonic(KeyEvent.VK_U);
		menuItem.addActionListener(this);
		ddPopup.add(menuItem);
		ddPopup.addSeparator();
    	menuItem = new JMenuItem("Cut");
		menuItem.setMnemonic(KeyEvent.VK_T);
		menuItem.addActionListener(this);
		ddPopup.add(menuItem);
    	menuItem = new JMenuItem("Copy");
		menuItem.setMnemonic(KeyEvent.VK_C);
		menuItem.addActionListener(this);
		ddPopup.add(menuItem);
    	menuItem = new JMenuItem("Paste");
		menuItem.setMnemonic(KeyEvent.VK_P);
		menuItem.addActionListener(this);
		ddPopup.add(menuItem);
    	menuItem = new JMenuItem("Delete");
		menuItem.setMnemonic(KeyEvent.VK_D);
		menuItem.addActionListener(this);
		ddPopup.add(menuItem);
		ddPopup.addSeparator();
    	menuItem = new JMenuItem("Select All");
		menuItem.setMnemonic(KeyEvent.VK_A);
		menuItem.addActionListener(this);
		ddPopup.add(menuItem);		
	}
	
	public static WFocusTraversalPolicy getFocusTraversalPolicy()
	{
		return focusTraversalPolicy;
	}
	public String getWebStyleName() {
		return styleName;
	}

	/**
	 * Changes the style name of this dialog and if required applies any appearance 
	 * changes to the dialog implied due to the change. The style name can be null.
	 * Any change in the style name causes the background of the dialog to be changed.
	 * No attempt is made to manage changes to the control styles.
	 * @param newStyleName
	 */
	public void setWebStyleName(String newStyleName) {
		// The comparison ignores case. Setting null again, or setting a new name with no dialog
		// style, still stores the name but leaves the appearance unchanged.
		if( styleName == null || newStyleName == null || !newStyleName.equalsIgnoreCase(styleName) )
		{
			styleName = newStyleName;
			WebStyle webStyle = styleManager.getDialogStyle(styleName);
			if( webStyle != null )
				setDialogStyle(webStyle);
		}
	}
	
	public void setScrollBars(Dimension maxSize, Dimension scrollStep)
	{
		this.maxSize = maxSize;
		this.scrollStep = scrollStep;
		scrollBars = true;
	}

	public void updateScrollBars()
	{
		// The panel is expected to sit inside a viewport inside a JScrollPane, hence the two
		// parent steps.
		Component parent = getControlPanel().getParent();
		
		if( parent != null )
			parent = parent.getParent();
		
		if( parent instanceof JScrollPane )
		{
			JScrollPane sp = (JScrollPane)parent;
			getControlPanel().setPreferredSize(getPreferredSize());
			
			if( scrollStep != null )
			{
				if( scrollStep.width > 0 )
					sp.getHorizontalScrollBar().setUnitIncrement(scrollStep.width);
				if( scrollStep.height > 0 )
					sp.getVerticalScrollBar().setUnitIncrement(scrollStep.height);
			}
			getControlPanel().revalidate();
		}
	}
	
	/**
	 * Disable all of the enabled controls on this dialog and keep a link of the
	 * disabled controls for re-enabling later.
	 */
	public void disableControls()
	{
		// The method does nothing while a disabled set exists, so nested calls do not record
		// controls that this dialog disabled itself.
		if( disabledControls == null )
		{
			disabledControls = new Vector(16,16);
			
			for( int j = 0; j < controls.size(); j++ )
			{
				Component control = (Component)controls.get(j);
				if( control != null )
				{
					if( !control.isEnabled() )
						disabledControls.addElement(controls.get(j));
					else
						control.setEnabled(false);
				}
			}
		}
	}
	
	/**
	 * Reenable the controls which were disabled with a call to
	 * disableControls.
	 */
	public void reenableControls()
	{
		if( disabledControls != null )
		{
			for( int j = 0; j < controls.size(); j++ )
			{
				Component control = (Component)controls.get(j);
				if( control != null )
				{
					// Controls that were already disabled before disableControls stay disabled.
					if( !disabledControls.contains(control) )
						control.setEnabled(true);
				}
			}
			disabledControls = null;
		}
	}
}
