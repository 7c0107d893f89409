/*
 * Drives a Swing tabbed pane from numeric messages: it adds, inserts, retitles, removes and
 * selects tabs, and it reports the count, selection, row count and labels. Each result method
 * sends exactly one reply through the dialog definition, with "1"/"0" for success or failure where
 * an operation can fail. Each tab page is an empty JPanel painted with the control's background.
 * The allowSelChangeEvent flag is shared with the selection listeners so that bulk removals raise
 * no events. A Metal-based UI subclass holds the selection color that setBackground feeds, and it
 * paints the empty pane.
 */
package welterio;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.StringTokenizer;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JViewport;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.metal.MetalTabbedPaneUI;

public class WCTabControl extends JTabbedPane implements WCControl
{
	DialogDefinition dialogDefinition;                                                                 

	int id;
	private Color background = null;
	private boolean allowSelChangeEvent = true;
	private boolean canSizeTabs = false;
	private int tabSizeX;
	private int tabSizeY;
	private int tabPadX;
	private int tabPadY;
	private boolean tabStop;
    private String webStyleName;
	
	private boolean [] eventsSet = new boolean [3];

	public WCTabControl(DialogDefinition dd, int controlId, int style)
	{
		dialogDefinition = dd;
		id = controlId;
		tabStop = ((style & DialogDefinition.WS_TABSTOP) != 0);
		// Without the 0x200 style bit the tabs stay in one scrolling row; with it the default
		// wrapping layout stays.
		if((style & 0x200) == 0) //TCS_MULTILINE
			setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);
		if((style & 0x400) != 0) //TCS_FIXEDWIDTH
			canSizeTabs = true;
		// The UI must be installed before setBackground, because the override only forwards the
		// color to a BackTabbedPaneUI. The component's own background is cleared so that
		// getBackground falls back to the parent's color, and the UI's default select color
		// becomes the stored panel color.
		BackTabbedPaneUI ui = new BackTabbedPaneUI(this);
		setUI(ui);
		super.setBackground(null);
		setBackground(ui.getSelectColor());
		if(getComponentCount() > 0)
		{
			Component firstComp = getComponent(0);
			if(firstComp instanceof JViewport)
			{
				Component view = ((JViewport)firstComp).getView();
				if(view != null)
					view.setBackground(dd.getBackground());
			}
		}
	}

	//WCControl implementation
	
	public boolean isTabStop()
	{
		return tabStop;
	}

	public boolean isSetFocusEvent(int eventId)
	{
		return false;
	}
	
	public void modifyStyle(int remove, int add, int flags)
	{
	}
	
	//Set the back color of the panels
	public void setBackground(Color background)
	{
		// The component's own background is never changed here; the color is only stored and
		// handed to the UI as the selection color.
		this.background = background;
		if(getUI() instanceof BackTabbedPaneUI)
			((BackTabbedPaneUI)getUI()).setSelectColor(background);
	}
	
	public Color getBackgroundAt(int index)
	{
		// Every tab index gets the same stored color, or the component's background while none is
		// stored.
		return background == null ? getBackground() : background;
	}
	
	public void sendMessage(int msg, String [] args)
	{
		switch(msg)
		{
			case 4905: //TCM_SETITEMSIZE
				// args[1] goes to the X size and args[0] to the Y size. A non-numeric argument
				// throws out of this method.
				tabSizeX = Integer.parseInt(args[1]);
				tabSizeY = Integer.parseInt(args[0]);
				break;
			case 4907: //TCM_SETPADDING
				tabPadX = Integer.parseInt(args[1]);
				tabPadY = Integer.parseInt(args[0]);
				break;
		}
	}

	public void sendMessage(int msg, long wparam, int lparam)
	{
	}
	
	public void sendMessage(int msg, long wparam, String value)
	{
		switch(msg)
		{
			case 4876: //TCM_SETCURSEL
			case 4912: //TCM_SETCURFOCUS
				try
				{
					// A non-numeric or out-of-range index is ignored, and the selection stays as
					// it was.
					int focusTo = Integer.parseInt(value);
					setSelectedIndex(focusTo);
				}
				catch(Exception e){}
				break;
			case 38: //add tabs from a comma separated list of labels
				// Consecutive commas yield no empty token, so "A,,B" adds just two tabs.
				StringTokenizer tok = new StringTokenizer(value, ",");
				while(tok.hasMoreTokens())
				{
					String label = tok.nextToken();
					JPanel panel = new JPanel();
					if(getBackground() != null)
						panel.setBackground(getBackground());
					addTab(label, panel);
				}
				break;
		}
	}
	
	public void sendMessagePintResult(int msg, int wparam, int lparam, int replyId)
	{
	}

	public void sendMessageResult(int msg, String [] args, int replyId)
	{
		String result;
		switch(msg)
		{
			case 4868: //TCM_GETITEMCOUNT
				result = String.valueOf(getTabCount());
				break;
			case 4873: //TCM_DELETEALLITEMS
				// Removing tabs moves the selection and fires change events, which are silenced
				// here.
				allowSelChangeEvent = false;
				removeAll();
				allowSelChangeEvent = true;
				result = "1";
				break;
			case 4872: //TCM_DELETEITEM
				try
				{
					int tabIdx = Integer.parseInt(args[0]);
					allowSelChangeEvent = false;
					remove(tabIdx);
					allowSelChangeEvent = true;
					result = "1";
				}
				catch(Exception e)
				{
					// The flag is restored here because remove can throw after it was cleared.
					allowSelChangeEvent = true;
					result = "0";
				}
				break;
			case 4908: //TCM_GETROWCOUNT
				result = String.valueOf(getTabRunCount());
				break;
			default:
				result = "";
		}
		dialogDefinition.sendResult(replyId, result);
	}

	public void sendMessageResult(int msg, long wparam, String value, int replyId)
	{
	}

	public void sendMessageResult(int msg, long wparam, int lparam, int replyId)
	{
		String result;
		switch(msg)
		{
			case 4875: //TCM_GETCURSEL
			case 4911: //TCM_GETCURFOCUS
				// The reply is -1 when there are no tabs.
				result = String.valueOf(getSelectedIndex());
				break;
			case 39: //all tab labels as a comma separated list
				StringBuffer sb = new StringBuffer(128);
				int numTabs = getTabCount();
				// Tabs titled "A" and "B" produce "A,B".
				for(int j = 0; j < numTabs; j++)
				{
					if(j > 0)
						sb.append(',');
					sb.append(getTitleAt(j));
				}
				result = sb.toString();
				break;
			default:
				result = "";
		}
		dialogDefinition.sendResult(replyId, result);
	}
	
	public void sendMessageStructResult(int msg, long wparam, byte[] dataStruct, String text, int replyId)
	{
		String result;
		switch(msg)
		{
			case 4925: //TCM_SETITEMW
				try
				{
					// wparam is the tab index, and an index out of range replies "0".
					setTitleAt((int) wparam, text);
					result = "1";
				}
				catch(Exception e)
				{
					result = "0";
				}
				break;
			case 4926: //TCM_INSERTITEMW
				try
				{
					int index = (int)wparam;
					// An index past the end appends the tab, while a negative index throws and
					// replies "0".
					if(index > getTabCount())
						index = getTabCount();
					JPanel panel = new JPanel();
					if(getBackground() != null)
						panel.setBackground(getBackground());
					insertTab(text, null, panel, null, index);
					result = "1";
				}
				catch(Exception e)
				{
					result = "0";
				}
				break;
			default:
				result = "";
		}
		dialogDefinition.sendResult(replyId, result);
	}
	
	public void sendMessageStructUpdate(int msg, long wparam, byte[] dataStruct, String text, int textSize, int replyId)
	{
		String preArg = null;
		String postArg = null;
		byte [] data = (byte[])null;
		switch(msg)
		{
			case 4904: //TCM_ADJUSTRECT
				// The leading reply is "0" even when the rectangle is adjusted, and a failure
				// leaves the data null.
				preArg = "0";
				try
				{
					boolean larger = wparam != 0;
					LittleEndianInputStream lis = new LittleEndianInputStream(new ByteArrayInputStream(dataStruct));
					int left = lis.readInt();
					int top = lis.readInt();
					int right = lis.readInt();
					int bottom = lis.readInt();
					// The struct holds four little-endian ints: left, top, right, bottom. Left 10,
					// top 20, right 110 and bottom 70 give a 100 by 50 rectangle at (10,20), which
					// is written back in the same layout.
					Rectangle rect = new Rectangle(left, top, right - left, bottom - top);
					adjustRect(larger, rect);
					ByteArrayOutputStream os = new ByteArrayOutputStream(16);
					LittleEndianOutputStream los = new LittleEndianOutputStream(os);
					los.writeInt(rect.x);
					los.writeInt(rect.y);
					los.writeInt(rect.x + rect.width);
					los.writeInt(rect.y + rect.height);
					data = os.toByteArray();
				}
				catch(Exception e){}
				break;
			case 4924: //TCM_GETITEMW
				try
				{
					// The title is cut to textSize characters, and the caller's struct is echoed
					// back unchanged.
					postArg = getTitleAt((int) wparam);
					if(postArg.length() > textSize)
						postArg = postArg.substring(0, textSize);
					data = dataStruct;
					preArg = "1";
				}
				catch(Exception e)
				{
					preArg = "0";
				}
				break;
		}
		dialogDefinition.sendResultStruct(replyId, preArg, data, postArg);
	}
	
	/**
	 * A true toWindow grows a display rectangle to the whole control, and false shrinks it. With
	 * tabs present, validate makes the layout current, and the insets are the gaps around the
	 * first tab's panel. In a 200x150 pane with the panel at (2,25) sized 196x123, the insets are
	 * top 25, left 2, bottom 2 and right 2, so (0,0,196,123) grows to (-2,-25,200,150).
	 */
	void adjustRect(boolean toWindow, Rectangle rect)
	{
		Insets insets;
		if(getTabCount() > 0)
		{
			validate();
			Component comp = getComponentAt(0);
			Rectangle panelBounds = comp.getBounds();
			insets = new Insets(panelBounds.y,
					panelBounds.x,
					getHeight() - panelBounds.height - panelBounds.y,
					getWidth() - panelBounds.width - panelBounds.x);
		}
		else
			insets = getInsets();
		if(toWindow)
		{
			rect.x -= insets.left;
			rect.y -= insets.top;
			rect.width += insets.left + insets.right;
			rect.height += insets.top + insets.bottom;
		}
		else
		{
			rect.x += insets.left;
			rect.y += insets.top;
			rect.width -= insets.left + insets.right;
			rect.height -= insets.top + insets.bottom;
		}
	}
	
	public void setEvent(int eventId, int argCount)
	{
		// Event ids -552..-550 map to slots 0..2, so each event is registered at most once and
		// other ids are ignored.
		if (eventId > -550 || eventId < -552 || eventsSet[eventId+552]) return;

		eventsSet[eventId+552] = true;
		
		switch (eventId) {
		case -552:
			addChangeListener(new ChangeListener()
			{
				public void stateChanged(ChangeEvent ce)
				{
					// Both selection listeners run after the change has happened, and only while
					// more than one tab exists.
					if ((getTabCount() > 1) && allowSelChangeEvent)
						dialogDefinition.sendControlEvent(id, -552); //TCN_SELCHANGING
				}
			});
			break;
		case -551:
			addChangeListener(new ChangeListener()
			{
				public void stateChanged(ChangeEvent ce)
				{
					if (getTabCount() > 1 && allowSelChangeEvent)
						dialogDefinition.sendControlEvent(id,-551); //TCN_SELCHANGE
				}
			});
			break;
		case -550: //key presses are reported with the key code
			this.addKeyListener(new KeyAdapter()
			{
				public void keyPressed(KeyEvent ke)
				{
					// The key code is sent as a decimal string argument.
					dialogDefinition.sendControlEvent(id, -550, String.valueOf(ke.getKeyCode()));
				}
			});
			break;
		}
	}

	public void setWebStyle(WebStyle controlStyle)
	{
		controlStyle.applyTo(this);
	}
	
	public void dialogHasBeenClosed()
	{
    	// Closing clears all tabs without raising selection events.
    	allowSelChangeEvent = false;
    	removeAll();
    	allowSelChangeEvent = true;
	}
	
	static class BackTabbedPaneUI extends MetalTabbedPaneUI
	{
		final WCTabControl control;
		
		public BackTabbedPaneUI(WCTabControl control)
		{
			this.control = control;
		}
		
		public void setSelectColor(Color selColor)
		{
			selectColor = selColor;
		}
		
		public Color getSelectColor()
		{
			return selectColor;
		}

		public void paint(Graphics g, JComponent c)
		{
			super.paint(g, c);
			// With no tabs, the area inside a 2-pixel border is filled with the component
			// background.
			if(tabPane.getTabCount() == 0)
			{
				g.setColor(c.getBackground());
				g.fillRect(2, 2, c.getWidth() - 4, c.getHeight() - 4);
			}
		}
	}

    public boolean needTabSize()
    {
        // A tab size counts as set when either dimension is positive.
        if(tabSizeX <= 0 && tabSizeY <= 0)
            return false;
        return true;
    }
	
    public boolean needTabPadding()
    {
		if(tabPadX <= 0 && tabPadY <= 0)
			return false;
		return true;
    }

    public void sizeTab(Component curTab)
	{
    	if(needTabSize())
    	{
    		
    	}
    	needTabPadding();
	}

    public String getWebStyleName()
    {
        return webStyleName;
    }

    public void setWebStyleName(String name)
    {
        webStyleName = name;
    }

	public int getControlType() {
		return DialogDefinition.DCTRL_TABCONTROL;
	}
}
