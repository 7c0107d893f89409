package welterio;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Mouse listener that gives the focus to the component that was pressed.
 */
public class MouseSender extends MouseAdapter {

  /**
	 * Request the focus for the pressed component.
	 */
  public void mousePressed(MouseEvent me) {
    // This gives keyboard focus to whichever component received the press.
    me.getComponent().requestFocus();
  }


}
