/*
 * Stand-in for the third-party pv.jfcx JPVDatePlus, which no registry serves: a JPVDate with a
 * drop-down calendar window under the field, opened and closed by the arrow at the field's right;
 * a click on a day puts that date in the field.
 */
package pv.jfcx;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JWindow;
import javax.swing.SwingConstants;
import javax.swing.plaf.basic.BasicArrowButton;

import pv.util.PVUtility;

public class JPVDatePlus extends JPVDate implements WindowListener
{
	protected Window m_win;
	protected JComponent m_cal;
	protected String m_title;
	protected boolean m_modal;

	private boolean closeOnDoubleClick = true;
	private boolean dialog = true;
	private Calendar shown = Calendar.getInstance();
	private JLabel monthLabel = new JLabel("", SwingConstants.CENTER);
	private JPanel days = new JPanel(new GridLayout(0, 7));
	private BasicArrowButton arrow = new BasicArrowButton(SwingConstants.SOUTH);
	private boolean openAtPress;

	public JPVDatePlus()
	{
		m_cal = new JPanel(new BorderLayout());
		JPanel head = new JPanel(new BorderLayout());
		head.add(monthButton("<", -1), BorderLayout.WEST);
		head.add(monthLabel, BorderLayout.CENTER);
		head.add(monthButton(">", 1), BorderLayout.EAST);
		m_cal.add(head, BorderLayout.NORTH);
		m_cal.add(days, BorderLayout.CENTER);
		// The calendar closes as soon as the field's window is clicked, so whether it was open is
		// taken when the arrow is pressed.
		arrow.setFocusable(false);
		arrow.addMouseListener(new MouseAdapter()
		{
			public void mousePressed(MouseEvent e)
			{
				openAtPress = isOpened();
			}
		});
		arrow.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				if (openAtPress) closeCalendar(true);
				else openCalendar();
			}
		});
		add(arrow);
	}

	/**
	 * The text keeps clear of the arrow.
	 */
	public Insets getInsets()
	{
		Insets in = super.getInsets();
		return new Insets(in.top, in.left, in.bottom, in.right + arrow.getPreferredSize().width);
	}

	public void doLayout()
	{
		super.doLayout();
		Insets in = super.getInsets();
		int width = arrow.getPreferredSize().width;
		arrow.setBounds(getWidth() - in.right - width, in.top, width, getHeight() - in.top - in.bottom);
	}

	private JButton monthButton(String text, final int step)
	{
		JButton b = new JButton(text);
		b.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				shown.add(Calendar.MONTH, step);
				fillDays();
			}
		});
		return b;
	}

	/**
	 * Lays out the month being shown, a button a day.
	 */
	void fillDays()
	{
		days.removeAll();
		monthLabel.setText(new SimpleDateFormat("MMMM yyyy").format(shown.getTime()));
		Calendar day = (Calendar)shown.clone();
		day.set(Calendar.DAY_OF_MONTH, 1);
		int blanks = (day.get(Calendar.DAY_OF_WEEK) - day.getFirstDayOfWeek() + 7) % 7;
		for (int j = 0; j < blanks; j++) days.add(new JLabel());
		int last = day.getActualMaximum(Calendar.DAY_OF_MONTH);
		for (int j = 1; j <= last; j++)
		{
			day.set(Calendar.DAY_OF_MONTH, j);
			final Date date = day.getTime();
			JButton b = new JButton(String.valueOf(j));
			b.setMargin(new java.awt.Insets(1, 1, 1, 1));
			b.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					pick(date, !closeOnDoubleClick);
				}
			});
			b.addMouseListener(new MouseAdapter()
			{
				public void mouseClicked(MouseEvent e)
				{
					if (closeOnDoubleClick && e.getClickCount() == 2) closeCalendar(true);
				}
			});
			days.add(b);
		}
		m_cal.revalidate();
		m_cal.repaint();
	}

	/**
	 * A picked day goes into the field; with close the calendar closes too.
	 */
	void pick(Date date, boolean close)
	{
		setDate(date);
		if (close) closeCalendar(true);
	}

	public boolean openCalendar()
	{
		if (isOpened() || !isShowing()) return false;
		if (m_win == null)
		{
			Window owner = PVUtility.parent(this, getBounds(), false);
			if (dialog)
			{
				JDialog d = new JDialog(owner, m_title, m_modal ? JDialog.DEFAULT_MODALITY_TYPE : JDialog.ModalityType.MODELESS);
				d.setUndecorated(true);
				d.getContentPane().add(m_cal);
				m_win = d;
			}
			else
			{
				JWindow w = new JWindow(owner);
				w.getContentPane().add(m_cal);
				m_win = w;
			}
			m_win.addWindowListener(this);
		}
		Date date = getDate();
		shown.setTime(date != null ? date : new Date());
		fillDays();
		m_win.pack();
		Point p = getLocationOnScreen();
		m_win.setLocation(p.x, p.y + getHeight());
		m_win.setVisible(true);
		return true;
	}

	public boolean isOpened()
	{
		return m_win != null && m_win.isVisible();
	}

	public void closeCalendar(boolean accept)
	{
		if (m_win != null) m_win.setVisible(false);
	}

	public void setCloseOnDoubleClick(boolean close)
	{
		closeOnDoubleClick = close;
	}

	public void setDialog(boolean dialog)
	{
		this.dialog = dialog;
	}

	public void windowOpened(WindowEvent e) {}
	public void windowClosing(WindowEvent e) { closeCalendar(false); }
	public void windowClosed(WindowEvent e) {}
	public void windowIconified(WindowEvent e) {}
	public void windowDeiconified(WindowEvent e) {}
	public void windowActivated(WindowEvent e) {}
	public void windowDeactivated(WindowEvent e) { closeCalendar(false); }
}
