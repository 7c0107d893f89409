/*
 * Progress bar control driven by numbered messages from a dialog definition. Messages set the
 * range, the value, a step size and a relative increment. One query advances the bar by the step
 * and replies with the value it had before; other messages and events are ignored. The value is
 * reset to zero when the dialog closes.
 */
package welterio;

import java.util.StringTokenizer;

import javax.swing.JProgressBar;

/**
 *  Wint ProgressBar
 */
public class WCProgressBar extends JProgressBar implements WCControl {
    private DialogDefinition dialogDefinition;
    private String webStyleName;

    /**
     * Amount added by query 1029; starts at 10 and is replaced by message 1028.
     */
    int step = 10;

    public WCProgressBar(DialogDefinition dd) {
        dialogDefinition = dd;
    }

    /* (non-Javadoc)
     * @see welterio.WCControl#isTabStop()
     */
    public boolean isTabStop() {
        // Never a tab stop.
        return false;
    }

    /* (non-Javadoc)
     * @see welterio.WCControl#isSetFocusEvent(int)
     */
    public boolean isSetFocusEvent(int eventId) {
        return false;
    }

    /* (non-Javadoc)
     * @see welterio.
     * WCControl#sendMessage(int, java.lang.String[])
     */
    public void sendMessage(int msg, String[] args) {
        switch (msg) {
            case 1027:
                try {
                    int increment = Integer.parseInt(args[0]);
                    // Adds args[0] to the current value, e.g. 40 plus 15 gives 55; setValue clamps
                    // the result into the range.
                    setValue(getValue() + increment);
                } catch (NumberFormatException e) {
                }
                break;
        }
    }

    /* (non-Javadoc)
     * @see welterio.
     * WCControl#sendMessage(int, long, int)
     */
    public void sendMessage(int msg, long wparam, int lparam) {
    }

    /* (non-Javadoc)
     * @see welterio.
     * WCControl#sendMessage(int, long, java.lang.String)
     */
    public void sendMessage(int msg, long wparam, String value) {
        switch (msg) {
            case 1025:
                try {
                    // The value has the form "min,max", e.g. "10,50"; a missing part keeps its
                    // default, so an empty value gives 0 to 100 and "20" gives 20 to 100.
                    StringTokenizer tok = new StringTokenizer(value, ",");
                    int min = 0;
                    int max = 100;
                    if (tok.hasMoreTokens()) {
                        min = Integer.parseInt(tok.nextToken());
                    }
                    if (tok.hasMoreTokens()) {
                        max = Integer.parseInt(tok.nextToken());
                    }
                    // Both numbers are parsed before either setter runs, so a malformed value
                    // leaves the range unchanged.
                    setMinimum(min);
                    setMaximum(max);
                } catch (NumberFormatException e) {
                }
                break;
            case 1026:
                try {
                    // Sets the value outright; out-of-range numbers are clamped by the model.
                    setValue(Integer.parseInt(value));
                } catch (NumberFormatException e) {
                }
                break;
            case 1028:
                try {
                    // A non-numeric value keeps the previous step; a negative step makes query
                    // 1029 move backwards.
                    step = Integer.parseInt(value);
                } catch (NumberFormatException e) {
                }
                break;
        }
    }

    /* (non-Javadoc)
     * @see welterio.
     * WCControl#sendMessagePintResult(int, int, int, int)
     */
    public void sendMessagePintResult(int msg, int wparam, int lparam, int replyId) {
    }

    /* (non-Javadoc)
     * @see welterio.
     * WCControl#sendMessageResult(int, java.lang.String[], int)
     */
    public void sendMessageResult(int msg, String[] args, int replyId) {
        String result;
        switch (msg) {
            case 1029:
                // Advances by step but replies with the old value, e.g. value 30 with step 10
                // moves the bar to 40 and replies "30".
                int oldValue = getValue();
                setValue(oldValue + step);
                result = String.valueOf(oldValue);
                break;
            default:
                // Other queries reply with an empty string so the caller still receives an answer.
                result = new String();
                break;
        }
        dialogDefinition.sendResult(replyId, result);
    }

    /* (non-Javadoc)
     * @see welterio.
     * WCControl#sendMessageResult(int, long, int, int)
     */
    public void sendMessageResult(int msg, long wparam, int lparam, int replyId) {
    }

    /* (non-Javadoc)
     * @see welterio.
     * WCControl#sendMessageResult(int, long, java.lang.String, int)
     */
    public void sendMessageResult(int msg, long wparam, String value, int replyId) {
    }

    /* (non-Javadoc)
     * @see welterio.
     * WCControl#setEvent(int, int)
     */
    public void setEvent(int eventId, int argCount) {
    }

    /* (non-Javadoc)
     * @see welterio.
     * WCControl#sendMessageStructResult(int, long, byte[], java.lang.String, int)
     */
    public void sendMessageStructResult(int msg, long wparam, byte[] dataStruct, String text, int replyId) {
    }

    /* (non-Javadoc)
     * @see welterio.
     * WCControl#sendMessageStructUpdate(int, long, byte[], java.lang.String, int, int)
     */
    public void sendMessageStructUpdate(int msg, long wparam, byte[] dataStruct, String text, int textSize, int replyId) {
    }

    /* (non-Javadoc)
     * @see welterio.
     * WCControl#modifyStyle(int, int, int)
     */
    public void modifyStyle(int remove, int add, int flags) {
    }

    public void setWebStyle(WebStyle controlStyle) {
        controlStyle.applyTo(this);
    }

    /* (non-Javadoc)
     * @see welterio.WCControl#dialogHasBeenClosed()
     */
    public void dialogHasBeenClosed() {
        // Returns the bar to 0, which the model raises to the minimum when the range starts above
        // zero.
        setValue(0);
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
        return DialogDefinition.DCTRL_PROGRESSBAR;
    }

}
