/*
 * Radio button control driven by numbered messages from a dialog definition. Its caption may carry
 * a mnemonic marker that DialogDefinition strips for display and turns into the keyboard mnemonic.
 * The raw caption is kept so queries return it unchanged and closing the dialog can restore the
 * caption given at construction. Messages set the caption and the selected state, queries report
 * them, and one registered event reports actions through sendControlEvent.
 */
package welterio;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JRadioButton;

/**
 *  Wint Button RadioButton
 */
public class WCRadioButton extends JRadioButton implements WCControl {

    private DialogDefinition dialogDefinition;
    private int id;
    /**
     * Current caption as last given, marker included; returned by query 0.
     */
    private String origText;
    private boolean tabStop;
    private String webStyleName;
    /**
     * Set once the click event is registered, so a repeated registration adds no second listener.
     */
    private boolean eventSet = false;
    /**
     * Caption from construction, restored by dialogHasBeenClosed.
     */
    private String definitionText = null;

    public WCRadioButton(DialogDefinition dd, int controlId, String caption, boolean aTabStop) {
        // Shows the caption without its marker while the marker's key becomes the mnemonic.
        super(DialogDefinition.stripWindowsMnemonic(caption));
        setMnemonic(DialogDefinition.findWindowsMnemonic(caption));
        definitionText = caption;
        origText = caption;
        id = controlId;
        dialogDefinition = dd;
        tabStop = aTabStop;
    }

    public boolean isTabStop() {
        return tabStop;
    }

    public boolean isSetFocusEvent(int eventId) {
        return false;
    }

    public void sendMessage(int msg, String[] args) {
    }

    public void sendMessage(int msg, long wparam, int lparam) {
        switch (msg) {
            case 241:
                // Any non-zero wparam selects the button; zero clears it.
                if (wparam != 0) {
                    setSelected(true);
                } else {
                    setSelected(false);
                }
                break;
        }
    }

    public void sendMessage(int msg, long wparam, String value) {
        switch (msg) {
            case 12:
                setText(DialogDefinition.stripWindowsMnemonic(value));
                setMnemonic(DialogDefinition.findWindowsMnemonic(value));
                // Keeps the raw caption, marker included, for query 0 and for the restore check on
                // close.
                origText = value;
                break;
            case 241:
                try {
                    // Same as the int form, with the flag parsed from text; non-numeric text is
                    // ignored.
                    int selected = Integer.parseInt(value);
                    if (selected != 0) {
                        setSelected(true);
                    } else {
                        setSelected(false);
                    }
                } catch (Exception e) {
                }
                break;
        }
    }

    public void sendMessagePintResult(int msg, int wparam, int lparam, int replyId) {
    }

    public void sendMessageResult(int msg, String[] args, int replyId) {
    }

    public void sendMessageResult(int msg, long wparam, int lparam, int replyId) {
        String result;

        switch (msg) {
            case 0:
                result = origText;
                break;
            case 240:
                result = "0";
                // Replies "1" when selected, otherwise "0".
                if (isSelected()) {
                    result = "1";
                }
                break;
            default:
                result = new String();
                break;
        }
        dialogDefinition.sendResult(replyId, result);
    }

    public void sendMessageResult(int msg, long wparam, String value, int replyId) {
    }

    public void setEvent(int eventId, int argCount) {
        // Only event 0 is supported, and it is registered at most once.
        if (eventId != 0 || eventSet) {
            return;
        }
        eventSet = true;
        switch (eventId) {
            case 0:
                addActionListener(new ActionListener() {

                    public void actionPerformed(ActionEvent e) {
                        // Each action, such as a click, reports event 0 with this button's id.
                        dialogDefinition.sendControlEvent(id, 0);
                    }
                });
                break;
        }
    }

    public void sendMessageStructResult(int msg, long wparam, byte[] dataStruct, String text, int replyId) {
    }

    public void sendMessageStructUpdate(int msg, long wparam, byte[] dataStruct, String text, int textSize, int replyId) {
    }

    public void modifyStyle(int remove, int add, int flags) {
    }

    public void setWebStyle(WebStyle controlStyle) {
        controlStyle.applyTo(this);
    }

    public void dialogHasBeenClosed() {
        // Restores the defined caption and mnemonic only if a message changed them; the selection
        // state is left as is.
        if (!definitionText.equals(origText)) {
            setText(DialogDefinition.stripWindowsMnemonic(definitionText));
            setMnemonic(DialogDefinition.findWindowsMnemonic(definitionText));
            origText = definitionText;
        }
    }

    /*
     * return webstyle name
     */
    public String getWebStyleName() {
        return webStyleName;
    }

    /*
     * set webStyleName<br>
     * String style: New webStyleName
     */
    public void setWebStyleName(String string) {
        webStyleName = string;
    }

    public int getControlType() {
        return DialogDefinition.DCTRL_RADIO;
    }
}
