/*
 * Stand-in for the third-party pv.jfcx JPVButton, which no registry serves: a plain JButton with
 * the constructor the tree calls.
 */
package pv.jfcx;

import javax.swing.JButton;

public class JPVButton extends JButton
{
	public JPVButton(String text, boolean hasSquareBorder)
	{
		super(text);
	}
}
