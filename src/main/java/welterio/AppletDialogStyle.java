/*
 * Holds a fixed dialog colour pair, white background and black foreground, read-only.
 */
package welterio;

import java.awt.Color;

public class AppletDialogStyle {
    private Color background = Color.white;
    private Color foreground = Color.black;

    public Color getBackground() {
	return background;
    }

    public Color getForeground() {
	return foreground;
    }
}
