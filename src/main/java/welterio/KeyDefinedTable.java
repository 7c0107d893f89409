package welterio;

import java.awt.event.KeyEvent;

/**
 * Class handling the WintKey table.
 * Each WintKey id combined with a keyboard state takes one bit of the table.
 */
public class KeyDefinedTable
{
    /**
     * 256 bytes give 2048 flag bits: 8 state groups of 32 bytes, each holding 256 key bits.
     */
    protected byte[] m_table;
    /** Creates a new empty table. */
    public KeyDefinedTable()
    {
        // 256 bytes hold one flag bit per key id for each keyboard state group
        m_table = new byte[256];
        clearAll();
    }
    /**
     * Returns true if a key is defined.
     * @param keyId id of the key as defined by Wint keys
     * @param keyState state of the keyboard: shift, ctrl, alt
     * @return true if the key is defined.
     */
    public boolean isDefined(int keyId, int keyState)
    {
        // Computes wKeyId
        int wKeyId = keyId + (keyState << 8);
        
        // First, test if m_table contains at least one flag
        int byteIdx = byteIndex(wKeyId);
        // keyId must be 0..255; larger values spill into the state bits of wKeyId.
        if ((m_table[byteIdx] == 0) || ((m_table[byteIdx] & byteMask(wKeyId)) == 0))
        {
            return false;
        }
        else
        {
            return true;
        }
    }
    /**
     * Sets the flag associated with a given key to true or false.
     * @param wKeyId id of the key combined with the keyboard state
     * @param set true to set the flag to true, false to clear the flag.
     */
    public void setKey(int wKeyId, boolean set)
    {
        // wKeyId must be built as keyId + (keyState << 8), as in isDefined.
        int byteIdx = byteIndex(wKeyId);
        int byteMsk = byteMask(wKeyId);
        if (set)
        {
            m_table[byteIdx] |= byteMsk;
        }
        else
        {
            m_table[byteIdx] &= ~byteMsk;
        }
    }
    /**
     * Clears the whole table and sets all the flags to false.
     */
    public void clearAll()
    {
        int j;
        for (j = 0; j < 256; j++)
        {
            m_table[j] = 0;
        }
    }
    /**
     * Converts a wKeyId to the matching index into m_table.
     * @param wKeyId id of the key
     * @return the corresponding index into m_table
     */
    protected int byteIndex(int wKeyId)
    {
        // The shift by 9 drops the lowest state bit, so state 1 (normal) lands in group 0; 'A'
        // (0x41) with shift (2) gives 0x241, index 32+8=40, mask 2.
        return (wKeyId >> 9) * 32 + ((wKeyId & 0xFF) >> 3);
    }
    /**
     * Converts a wKeyId to the matching bitmask.
     * @param wKeyId id of the key
     * @return the corresponding bitmask
     */
    protected int byteMask(int wKeyId)
    {
        return 1 << (wKeyId & 0x07);
    }
    /**
     * Converts a java key id to a wint key id.
     * @param keyCode id of the key in the java format
     * @return the corresponding wint key id
     */
    public static int javaKeyToWintKey(int keyCode)
    {
        // Keys not listed below return 0; VK_F13 becomes 0x7C and VK_F24 becomes 0x87.
        int vk = 0;

        // If regular key, each value is the same as WintKey.
        if ((keyCode >= '0' && keyCode <= '9')
                || (keyCode >= 'A' && keyCode <= 'Z')
                || (keyCode >= KeyEvent.VK_NUMPAD0 && keyCode <= KeyEvent.VK_F12)
                || (keyCode >= KeyEvent.VK_ESCAPE && keyCode <= KeyEvent.VK_DOWN))
        {
            // Digits, letters, numpad through F12, and escape through the arrow keys share their
            // codes with Wint keys.
            vk = keyCode;
        }
        else if (keyCode >= KeyEvent.VK_F13 && keyCode <= KeyEvent.VK_F24)
            vk = keyCode - KeyEvent.VK_F13 + 0x7C;
        else
        {
            switch (keyCode)
            {
				case KeyEvent.VK_BACK_SPACE:
				    vk = 0x08;  // VK_BACK
				    break;
				case KeyEvent.VK_ENTER:
				    vk = 0x0D;  // VK_RETURN
				    break;
				case KeyEvent.VK_CANCEL:
				    vk = 0x03;  // VK_CANCEL
				    break;
				case KeyEvent.VK_PAUSE:
				    vk = 0x13;  // VK_PAUSE
				    break;
				case KeyEvent.VK_CAPS_LOCK:
				    vk = 0x14;  // VK_CAPSLOCK
				    break;
				case KeyEvent.VK_NUM_LOCK:
				    vk = 0x90;  // VK_NUMLOCK
				    break;
				case KeyEvent.VK_SCROLL_LOCK:
				    vk = 0x91;  // VK_SCROLL
				    break;
				case KeyEvent.VK_CLEAR:
				    vk = 0x0C;  // VK_CLEAR
				    break;
				case KeyEvent.VK_INSERT:
				    vk = 0x2D;  // VK_INSERT
				    break;
				case KeyEvent.VK_DELETE:
				    vk = 0x2E;  // VK_DELETE
                    break;
            }
        }
        return vk;
    }
	/**
     * Converts a wint key id to a java key id.
     * @param vk id of the key in the Wint format
     * @return the corresponding java key id
     */
    public static int wintKeyToJavaKeyCode(int vk)
    {
        // if regular key, each value is the same as a java key
        switch (vk)
        {
		case 0xD:  // VK_RETURN
		case 0xE: // VK_ENTER
			vk = 0xA;
			break;
		case 0x2D:  // VK_INSERT
			vk = 0x9B;  
			break;
		case 0x2E:  // VK_DELETE
			vk = 0x7F;
			break;
		case 0xBA: //VK_OEM_1
			vk = ';';
			break;
		case 0xBB: //VK_OEM_PLUS
			vk = KeyEvent.VK_PLUS;
			break;
		case 0xDB: //VK_OEM_4
			vk = KeyEvent.VK_OPEN_BRACKET;
			break;
		case 0xDC: //VK_OEM_5
			vk = '\\';
			break;
		case 0xDD: //VK_OEM_6
			vk = KeyEvent.VK_CLOSE_BRACKET;
			break;
		case 0xDE: //VK_OEM_7
			vk = KeyEvent.VK_QUOTE;
			break;
		case 0xC0: //VK_OEM_3
			vk = KeyEvent.VK_BACK_QUOTE;
			break;
		case 0xBC:  // VK_OEM_COMMA
			vk = ',';
			break;
		case 0xBD:  // VK_OEM_MINUS
			vk = KeyEvent.VK_MINUS;
			break;
		case 0xBE:  // VK_OEM_PERIOD
			vk = '.';
			break;
		case 0xBF:  // VK_OEM_2
			vk = KeyEvent.VK_SLASH;
			break;
        default:
            // Codes from 0x7C upward map in order onto VK_F13 onward; other values are returned
            // unchanged.
            if(vk >= 0x7C && vk <= 136)
                vk = KeyEvent.VK_F13 + vk-0x7C;
            break;
        }
        return vk;
    }
    /**
     * Converts a java char (character) to a wint key id.
     * @param ch the character
     * @return the corresponding wint key id
     */
    public static int javaCharToWintKey(char ch)
    {
		int keyId = ch;
				
        if (keyId==' '
                || (keyId >= 'A' && keyId <= 'Z')
                || (keyId >= '0' && keyId <= '9'))
        {
            // do nothing
        }
        else if (ch >= 'a' && ch <= 'z')
        {
            // Lowercase maps to uppercase: 'a' (97) becomes 65.
            keyId -= 32;
        }
		//Allow for Control codes to be supported
		else if(keyId < 32)
            {
            // Control codes map to their letter, e.g. 0x01 becomes 'A' (0x41).
            keyId += 64;
            }

        else
        {
            // Every other character gives 0.
            keyId = 0;//bad
        }
        return keyId;
    }
    public static int getKeyState(boolean shift, boolean ctrl, boolean alt)
    {
        // The modifier bits are 2, 4 and 8, so any combination is even, and 1 appears only when no
        // modifier is held.
        int state = 0;
        if (shift)
        {
            state |= 2;  // shift
        }
        if (ctrl)
        {
            state |= 4;  // ctrl
        }
        if (alt)
        {
            state |= 8;  // alt
        }
        if (state == 0)
        {
            state = 1;  // normal
        }
        return state;
    }
}
