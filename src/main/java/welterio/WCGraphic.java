package welterio;

import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JScrollPane;

/**
 * Graphic control: a scroll pane whose viewport shows a GraphicPainter, which owns the image and
 * the control id.
 */
public class WCGraphic 	extends JScrollPane
  						implements WCControl {

    DialogDefinition dialogDefinition;
    GraphicPainter painter;
    private boolean tabStop;
    private String webStyleName;
	private boolean eventSet = false;


	/** Creates new WCGraphic control	*/
    public WCGraphic(
				DialogDefinition	dd,
				int		controlId,
				String	imageFileName,
				int		style)
	{
		dialogDefinition = dd;
		tabStop = (style & DialogDefinition.WS_TABSTOP) != 0;

		painter = new GraphicPainter(
						dd,
						controlId,
						imageFileName,
						style);
		setViewportView(painter);
    }

    public boolean isTabStop()
	{ return tabStop; }

    public boolean isSetFocusEvent (int eventId)
    	{ return false; }

    /**
     * Send a message to this control
     * @param   ctlMsgId	message identifier
     * @param   args		arguments for the message (String[])
     */
    public void sendMessage(int ctlMsgId,  String[] args)
    {}

    /**
     * Send a message to this control.
     * @param   ctlMsgId	message identifier
     * @param   info		information about / for the message
     * @param   arg			argument for the message (int)
     */
    public void sendMessage(int ctlMsgId,  long info, int arg)
    {}

    /**
     * Send a message to this control
     * @param   ctlMsgId	message identifier
     * @param   info		information about / for the message
     * @param   str			argument for the message (String)
     */
    public void sendMessage(int ctlMsgId,  long info, String str)
    {
    	switch (ctlMsgId) {
			case 12: // set text: new image
				painter.setImage(str);
				break;

			// A value that is not a number is ignored and leaves the display mode unchanged.
			case 1024: // set display mode
				try {
					int disp = Integer.parseInt(str);
					painter.setDisplay(disp);
				} catch (Exception e) {
				}
				break;
    	}
    }

    /**
     * Send a message to this control
     * @param   ctlMsgId	message identifier
     * @param   msgId		message to be sent
     * @param   retVal		return value
     */
	public void sendMessagePintResult(
							int     ctlMsgId,
							int     info,
							int     arg,
							int     resultId)
	{}

    /**
     * Send a message to this control
     * @param   ctlMsgId	message identifier
     * @param   args		arguments for the message
     * @param   resultId	result ID (event handler is waiting for this)
     */
    public void sendMessageResult(
                    int ctlMsgId,
                    String[] args,
                    int resultId)
    {
		String result;
		switch (ctlMsgId) {
			// Needs two numeric args; a short array or a bad number is caught and answers "0"
			// instead of throwing.
			case 1028 : { // scroll to x, y
				try {
					int toX = Integer.parseInt(args[0]);
					int toY = Integer.parseInt(args[1]);
					getViewport().setViewPosition(new Point(toX, toY));
					result = "1";
				}
				catch (Exception e) {
					result = "0";
				}
				break;
			}
			default:
				// Unknown messages still answer with an empty string, so a caller waiting on
				// resultId is always released.
				result = new String();
				break;
		}
		// sendResult runs on every path; skipping it would leave the waiting event handler without
		// a reply.
		dialogDefinition.sendResult (resultId, result);
	}

    /**
     * Send a message to this control
     * @param   ctlMsgId	message identifier
     * @param   info		information about / for the message
     * @param   arg			argument for the message (int)
     * @param   resultId	result ID (event handler is waiting for this)
     */
    public void sendMessageResult(
                    int ctlMsgId,
                    long info,
                    int arg,
                    int resultId)
    {
		String result;
		switch (ctlMsgId) {
			case 0 : // get text
				result = painter.getText();
				break;

			case 1025: // get display mode
				result = String.valueOf(painter.getDisplay());
				break;

			case 1026: // get image width
				result = String.valueOf(painter.getImageWidth());
				break;

			case 1027: // get image height
				result = String.valueOf(painter.getImageHeight());
				break;

			default:
				// An empty reply keeps the result handshake complete for unsupported queries.
				result = new String();
				break;
		}
		dialogDefinition.sendResult (resultId, result);
	}

    /**
     * Send a message to this control.
     * @param   ctlMsgId	message identifier
     * @param   info		information about / for the message
     * @param   str			argument for the message (String)
     * @param   resultId	result ID (event handler is waiting for this)
     */
    public void sendMessageResult(
                    int ctlMsgId,
                    long info,
                    String str,
                    int resultId)
    {}

    /**
     * Set your own event handler; only the first call has any effect.
     * @param   eventId     id of the event (0 = click)
     * @param	action		argument count of the event
     */
    public void setEvent(int eventId,  int action)
    {
		// Only the first call has any effect, even if it names an unsupported event id, so a later
		// click registration is ignored.
		if (eventSet)
			return;
		eventSet = true;

		switch (eventId) {
			case 0:
				// The listener sits on the painter because it covers the viewport and receives the
				// clicks; the event carries the painter's id.
				painter.addMouseListener (new MouseAdapter() {
					public void mouseClicked (MouseEvent e) {
						dialogDefinition.sendControlEvent (
											painter.getId(),
											0);
					}
				} );
				break;
		}
	}

    /**
     * Send a structure to this control; not supported here.
     * @param   ctlMsgId	message identifier
     * @param   info		information about / for the message
     * @param   buffer		buffer which is sent as C struct
     * @param   buffername	text argument for the message
     * @param   resultId	result ID (event handler is waiting for this)
     */
    public void sendMessageStructResult(
                    int ctlMsgId,
                    long info,
                    byte dataStruct[],
                    String text,
                    int resultId)
    {}

    public void sendMessageStructUpdate(
                    int ctlMsgId,
                    long info,
                    byte dataStruct[],
                    String text,
                    int textSize,
                    int resultId)
    {}

	public void modifyStyle(
							int remove,
							int add,
							int flags)
	{}

	public void setWebStyle (WebStyle controlStyle) {
		controlStyle.applyTo (this);
	}

	public void dialogHasBeenClosed () {
	}

    public String getWebStyleName() { return webStyleName; }

    public void setWebStyleName(String string) { webStyleName = string; }

    public int getControlType() { return DialogDefinition.DCTRL_GRAPHIC; }

}
