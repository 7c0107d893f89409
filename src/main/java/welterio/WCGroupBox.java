package welterio;

import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

/**
 * Control wrapper for JPanel
 *
 */
public class WCGroupBox extends JPanel implements WCControl {
	/**
	 * Stores reference to DialogDefinition 
	 */
	private DialogDefinition dialogDefinition;
	/**
	 * Stores the original text of the label
	 */
	private String origText;
	private String webStyleName;
    private String definitionText;
	
	public WCGroupBox(DialogDefinition dd, String label) {
		super();
		dialogDefinition = dd;
		// The border is titled with the mnemonic-free text, which is also what dialogHasBeenClosed
		// restores.
		definitionText = DialogDefinition.stripWindowsMnemonic(label);
		setBorder(BorderFactory.createTitledBorder(definitionText));
		// A mnemonic-free label needs no copy, so origText stays null and get text reads the
		// border title instead.
		if (DialogDefinition.findWindowsMnemonic(label) != 0) {
		    origText = label;
		}
		else {
		    origText = null;
		}
		setOpaque(false);
	}

	/**
	 * We need to add this method here since swing's TitledBorder doesn't in itself 
	 * support a setFont() method.
	 */
	public void setFont(Font f) {
		// The cast assumes the border is still the TitledBorder set in the constructor. The null
		// check covers calls made before that border exists, such as from the JPanel constructor.
		TitledBorder tb = (TitledBorder)getBorder();
		if (tb!=null) {
			tb.setTitleFont(f);
		}
	}
	
	/**
	 * Returns true if this is a tab stop. GroupBox cannot be tab stop.
	 */
	public boolean isTabStop() {
		return false;
	}
	
	/**
	 * Returns true if this is a setFocus event; never the case for a GroupBox.
	 */
	public boolean isSetFocusEvent(int evt) {
		return false;
	}

	// WCControl interface

	public int getControlType() {
		return DialogDefinition.DCTRL_GROUPBOX;
	}

	/**
	 * Events are ignored because a group box raises none.
	 */
	public void setEvent(int ev, int flag) {};
	public void sendMessage(int msg, long wparam, int lparam) {}

	public void sendMessage(int msg, long wparam, String str) {
		switch (msg) {
		// Mirrors the constructor: the title shows the stripped text and origText keeps the marked
		// text only when a mnemonic was found.
		case 12: // set text
		    ((TitledBorder)getBorder()).setTitle(DialogDefinition.stripWindowsMnemonic(str));
		    if (DialogDefinition.findWindowsMnemonic(str) != 0) {
			origText = str;
		    }
		    else {
			origText = null;
		    }
			break;
		}	
	}

	public void sendMessagePintResult(int msg, int param1, int param2, int retId) { }
	public void sendMessage(int msg, String [] strings) {};
	public void sendMessageResult(int msg, long wparam, int lparam, int retId) {
		String result;
		
		switch (msg) {
		// When a mnemonic was found, get text returns the text as it was given, marker included,
		// rather than the shown title.
		case 0: // get text
		    if (origText == null) {
			result = ((TitledBorder)getBorder()).getTitle();
		    }
		    else {
			result = origText;
		    }
			break;
		default:
			// Any other request still gets a reply, an empty string, so the caller waiting on
			// retId is answered.
			result = new String();
		}
		dialogDefinition.sendResult(retId, result);
	}
	public void sendMessageResult(int msg, long wparam, String str, int retId) {}
	public void sendMessageResult(int msg, String [] strings, int retId) {};
	public void sendMessageStructResult(int msg, long wparam, byte[] ba, String str, int retId) {}
	public void sendMessageStructUpdate(int msg, long wparam, byte[] ba, String str, int param, int retId) {}
	public void modifyStyle(int remove, int add, int flags) {};
	
	public void setWebStyle(WebStyle controlStyle) {
        controlStyle.applyTo(this);
    }

	/**
	 * Resets the title to the constructor text. origText is not reset here.
	 */
	public void dialogHasBeenClosed() {
		((TitledBorder)getBorder()).setTitle(definitionText);
	}

	/*
	 * Required for WebStyle functionality
	 */
	public String getWebStyleName() {
		return webStyleName;
	}

	public void setWebStyleName(String webStyleName) {
		this.webStyleName = webStyleName;
	}
}
