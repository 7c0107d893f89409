/*
 * Turns AWT key events into commands sent over a ClientConnection. Action keys and Enter are
 * handled in keyPressed, and other typed characters in keyTyped. Each path maps the key to an id
 * and, if KeyDefinedTable reports that id defined for the current shift/control/alt state, sends
 * "KP" with "id:state". Otherwise, unless the keyboard lock is set, it sends "KC" with a character
 * code. IOExceptions from sending are swallowed.
 */
package welterio;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.IOException;

public class KeySender implements KeyListener {

	private ClientConnection clientConnection = null;
	private KeyDefinedTable keyDefinedTable = null;
	/**
	 * Blocks only the "KC" fallback; "KP" commands for defined keys are still sent while locked.
	 */
	private boolean keyboardLock = false;
	
	public KeySender(ClientConnection cc, KeyDefinedTable kdt) {
		clientConnection = cc;
		keyDefinedTable = kdt;
	}

	public void setKeyboardLock(boolean lock) {
		keyboardLock = lock;
	}
	
	public void keyPressed(KeyEvent keyEvent) {
		if (keyEvent.isActionKey()) {
			// F1 - F12, cursor, pageup down, insert , home, delete, end, numlock, capslock etc.
			int keyId = KeyDefinedTable.javaKeyToWintKey(keyEvent.getKeyCode());
			if (keyId != 0) {
				int keyState = KeyDefinedTable.getKeyState(keyEvent.isShiftDown(), keyEvent.isControlDown(), keyEvent.isAltDown());
				if (keyDefinedTable.isDefined(keyId, keyState)) {
					try { 
						clientConnection.sendCommand("KP", new StringBuffer(String.valueOf(keyId)).append(':').append(String.valueOf(keyState)).toString());
					} catch (IOException ioe) {}
				}
			}
		} else if (keyEvent.getKeyChar() == '\n') {
			// ENTER
			int keyId = KeyDefinedTable.javaKeyToWintKey(keyEvent.getKeyCode());
			// Set true only when the "KP" send returns without an IOException, so a failed send
			// falls through to the "KC" path.
			boolean used = false;
			if (keyId != 0) {
				int keyState = KeyDefinedTable.getKeyState(keyEvent.isShiftDown(), keyEvent.isControlDown(), keyEvent.isAltDown());
				if (keyDefinedTable.isDefined(keyId, keyState)) {
					try { 
						clientConnection.sendCommand("KP", new StringBuffer(String.valueOf(keyId)).append(':').append(String.valueOf(keyState)).toString());
						used = true;
					} catch (IOException ioe) {}
				}
			}
			// An id of 0 still reaches here, so an unmapped Enter is sent as "KC" 0.
			if (!used && !keyboardLock) {
				// return key is sent as a newline character
				if (keyId == 74)
					keyId = 10;
				try { 
					clientConnection.sendCommand("KC", keyId);
				} catch (IOException ioe) {}
			}
		}
	}

	public void keyReleased(KeyEvent keyEvent) {
	}

	public void keyTyped(KeyEvent keyEvent) {
		char ch = keyEvent.getKeyChar();
		// Enter is skipped because keyPressed already sends it; handling it here too would send it
		// twice.
		if (ch != KeyEvent.CHAR_UNDEFINED &&
		    ch != '\n') {
			// ASCII, UNICODE etc.
			int keyId = KeyDefinedTable.javaCharToWintKey(ch);
			boolean used = false;
			if (keyId != 0) {
				int keyState = KeyDefinedTable.getKeyState(keyEvent.isShiftDown(), keyEvent.isControlDown(), keyEvent.isAltDown());
				if (keyDefinedTable.isDefined(keyId, keyState)) {
					try { 
						clientConnection.sendCommand("KP", new StringBuffer(String.valueOf(keyId)).append(':').append(String.valueOf(keyState)).toString());
						used = true;
					} catch (IOException ioe) {}
				}
			}
			if (!used && !keyboardLock) {
				// Characters at or above 0xFF are dropped when no "KP" was sent; for example '€'
				// (0x20AC) produces no command.
				if (ch < 0xFF) {
					try { 
						int lch = ch;
						clientConnection.sendCommand("KC", lch);
					} catch (IOException ioe) {}
				}
			}
		}
	}
}
