/*
 * Stand-in for the third-party pv.jfcx JPVCalculator, which no registry serves: a panel with a
 * display and the usual calculator buttons that calculates; every button and key goes through
 * action(int): 0-9 digits, 10 point, 11 sign, 12 add, 13 subtract, 14 multiply, 15 divide,
 * 18 clear, 27 equals.
 */
package pv.jfcx;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class JPVCalculator extends JPanel implements KeyListener
{
	/**
	 * The display, with the maximum number of decimals it shows.
	 */
	public static class Display extends JTextField
	{
		private int maxDecimals = 8;

		public int getMaxDecimals()
		{
			return maxDecimals;
		}

		public void setMaxDecimals(int maxDecimals)
		{
			this.maxDecimals = maxDecimals;
		}
	}

	protected Display m_field = new Display();

	private static final String LABELS = "789/456*123-0.\u00b1+C=";
	private static final int[] ACTIONS = {7, 8, 9, 15, 4, 5, 6, 14, 1, 2, 3, 13, 0, 10, 11, 12, 18, 27};

	private BigDecimal accumulator = BigDecimal.ZERO;
	private int pendingOp = -1;
	private boolean entering;

	public JPVCalculator()
	{
		super(new BorderLayout());
		m_field.setEditable(false);
		m_field.setHorizontalAlignment(JTextField.RIGHT);
		m_field.addKeyListener(this);
		addKeyListener(this);
		add(m_field, BorderLayout.NORTH);
		JPanel keys = new JPanel(new GridLayout(0, 4));
		for (int j = 0; j < ACTIONS.length; j++)
		{
			final int id = ACTIONS[j];
			JButton b = new JButton(LABELS.substring(j, j + 1));
			b.setFocusable(false);
			b.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					action(id);
					m_field.requestFocusInWindow();
				}
			});
			keys.add(b);
		}
		add(keys, BorderLayout.CENTER);
		showValue(BigDecimal.ZERO);
	}

	public void setAppearance(int appearance)
	{
	}

	public void action(int actionId)
	{
		if (actionId >= 0 && actionId <= 9)
		{
			String text = (entering && !m_field.getText().equals("0") ? m_field.getText() : "");
			m_field.setText(text + actionId);
			entering = true;
		}
		else if (actionId == 10)
		{
			String text = (entering ? m_field.getText() : "0");
			m_field.setText(text.indexOf('.') < 0 ? text + "." : text);
			entering = true;
		}
		else if (actionId == 11)
		{
			showValue(value().negate());
			entering = false;
		}
		else if (actionId >= 12 && actionId <= 15 || actionId == 27)
		{
			BigDecimal v = value();
			accumulator = (pendingOp < 0 || !entering && actionId != 27 ? v : apply(pendingOp, accumulator, v));
			pendingOp = (actionId == 27 ? -1 : actionId);
			entering = false;
			showValue(accumulator);
		}
		else if (actionId == 18)
		{
			accumulator = BigDecimal.ZERO;
			pendingOp = -1;
			entering = false;
			showValue(BigDecimal.ZERO);
		}
	}

	private static BigDecimal apply(int op, BigDecimal a, BigDecimal b)
	{
		switch (op)
		{
			case 12: return a.add(b);
			case 13: return a.subtract(b);
			case 14: return a.multiply(b);
			default: return (b.signum() == 0 ? BigDecimal.ZERO : a.divide(b, MathContext.DECIMAL64));
		}
	}

	private BigDecimal value()
	{
		try
		{
			return new BigDecimal(m_field.getText());
		}
		catch (NumberFormatException e)
		{
			return BigDecimal.ZERO;
		}
	}

	private void showValue(BigDecimal v)
	{
		v = v.setScale(m_field.getMaxDecimals(), RoundingMode.HALF_UP).stripTrailingZeros();
		m_field.setText(v.signum() == 0 ? "0" : v.toPlainString());
	}

	public String getText()
	{
		return m_field.getText();
	}

	public void setText(String text)
	{
		try
		{
			showValue(new BigDecimal(text.trim()));
		}
		catch (NumberFormatException e)
		{
			showValue(BigDecimal.ZERO);
		}
		entering = false;
	}

	public void keyPressed(KeyEvent e)
	{
		if (e.getKeyCode() == KeyEvent.VK_ESCAPE) action(18);
	}

	public void keyTyped(KeyEvent e)
	{
		char c = e.getKeyChar();
		if (c >= '0' && c <= '9') action(c - '0');
		else if (c == '\n' || c == '=') action(27);
		else
		{
			int at = LABELS.indexOf(c == ',' ? '.' : c);
			if (at >= 0) action(ACTIONS[at]);
		}
	}

	public void keyReleased(KeyEvent e)
	{
	}
}
