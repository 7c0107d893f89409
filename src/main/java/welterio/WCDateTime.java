/*
 * A composite date and time entry control: a panel that holds at most one pv.jfcx date editor, at
 * most one time editor and literal text labels, configured and queried through numeric messages
 * from a DialogDefinition. Changes of format (setFormatType, setCustomFormat, setHelpers) follow a
 * fixed order. They first fold the editors' contents into the shared date field with updateDate,
 * then replace the children, then put the value back with setDate. Last, they reattach focus and
 * change listeners through setEvents and validation through applyValidMode, because the new
 * editors start with neither. Queries are answered by sendMessageResult through
 * dialogDefinition.sendResult, and focus and text changes are passed on as control events 256, 512
 * and 768.
 */
package welterio;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import javax.swing.BoxLayout;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JWindow;

import pv.jfcx.JPVDate;
import pv.jfcx.JPVDatePlus;
import pv.jfcx.JPVTime;
import pv.util.PVUtility;

public class WCDateTime extends JPanel implements WCControl {
	DialogDefinition dialogDefinition;
	int id;

	// Bunch of flags to define whether events should be implemented
	boolean setFocusEvent = false;
	boolean loseFocusEvent = false;
	boolean changeEvent = false;

	private boolean dropDownCalendar = false;
	/**
	 * Format kind, compared against TIME, SHORT_DATE, LONG_DATE and CUSTOM; it decides which
	 * editors are children and which DateFormat getValue uses.
	 */
	private int type;
	/**
	 * Last custom format text parsed; it stays null until setCustomFormat has run, so a query for
	 * selector 7 can answer null.
	 */
	private String customFormat = null;

	/**
	 * Last combined date and time. updateDate refreshes it from the editors, and every rebuild of
	 * the children carries the value across through this field.
	 */
	Date date;

	private boolean tabStop;
	private String webStyleName;

	static final int TIME = 0;
	static final int SHORT_DATE = 1;
	static final int LONG_DATE = 2;
	static final int CUSTOM = 3;

	boolean allowNull = false;

	/**
	 * Bit 1 turns on the time-of-day clamp and bit 2 the date editor's limits, both applied by
	 * applyValidMode.
	 */
	int validMode = 0;
	/**
	 * Bounds set through selectors 4 and 5; null means no bound on that side.
	 */
	Date dateMin = null;
	Date dateMax = null;

	/**
	 * The single validating focus listener on the time editor, kept so applyValidMode can remove
	 * it before adding a replacement.
	 */
	FocusListener timeValidator = null;

	/**
	 * Starts as a SHORT_DATE control with a plain date editor, because dropDownCalendar is still
	 * false, showing the current moment.
	 */
	public WCDateTime(DialogDefinition dialogDef, int ctrlId, boolean tabStopFlag) {
		setLayout(new BoxLayout(this, BoxLayout.X_AXIS));

		dialogDefinition = dialogDef;
		id = ctrlId;
		tabStop = tabStopFlag;
		type = SHORT_DATE;

		add(createDateComponent());
		setDateFormat(type);
		setDate(Calendar.getInstance().getTime());
	}

	public boolean isTabStop() {
		return tabStop;
	}

	/**
	 * Reports only focus-gain events (id 256) as set-focus events, whether or not a listener has
	 * been registered.
	 */
	public boolean isSetFocusEvent(int eventId) {
		if (eventId == 256) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Bit 1 of helpers selects the drop-down calendar editor; the children are rebuilt only when
	 * that choice changes.
	 */
	void setHelpers(int helpers) {
		boolean wantDropDownCalendar = ((helpers & 1) != 0);
		if (wantDropDownCalendar != dropDownCalendar) {
			dropDownCalendar = wantDropDownCalendar;
			// A TIME control has no date editor, so only the date types and CUSTOM are rebuilt
			// here; the new choice still applies to later rebuilds through createDateComponent.
			if (type == SHORT_DATE || type == LONG_DATE) {
				removeAll();
				add(createDateComponent());
				setDateFormat(type);
				setEvents();
			} else if (type == CUSTOM) {
				String format = customFormat;
				customFormat = null;
				setCustomFormat(format);
			}
			if (validMode != 0) {
				applyValidMode();
			}
		}
		// Runs on every call, so setting helpers always resets the shown value to the current
		// moment, even when nothing was rebuilt.
		setDate(Calendar.getInstance().getTime());
	}

	public void dialogHasBeenClosed() {}

	public void modifyStyle(int remove, int add, int flags) {}

	public void sendMessage(int msg, String[] args) {}

	public void sendMessage(int msg, long wparam, int lparam) {}

	/**
	 * Handles message 0x32, where wparam picks the property to set from value; the selectors match
	 * those answered by sendMessageResult for message 51.
	 */
	public void sendMessage(int msg, long wparam, String value) {
		if (msg == 0x32) {
			switch ((int) wparam) {
			case 1: // dw_msg_text
				setValue(value);
				break;
			case 2: // DW_CLOCK_FORMAT
				try {
					int newType = Integer.parseInt(value);
					// CUSTOM is not accepted as a plain type because a custom layout needs its
					// format text, which arrives through selector 7.
					if (newType != CUSTOM) {
						setFormatType(newType);
					}
				} catch (NumberFormatException e) {
					// Ignore
				}
				break;
			case 3: // DW_CLOCK_VALIDMODE
				try {
					validMode = Integer.parseInt(value);
					applyValidMode();
				} catch (NumberFormatException e) {
					// ignore
				}
				break;
			case 4: // DW_CLOCK_MINDATE
				dateMin = parseBoundsDate(value);
				// Applied even when validMode is 0; in that case applyValidMode clears the date
				// limits instead of setting them.
				applyValidMode();
				break;
			case 5: // DW_CLOCK_MAXDATE
				dateMax = parseBoundsDate(value);
				applyValidMode();
				break;
			case 7: // DW_CLOCK_CUSTOMFORMAT
				setCustomFormat(value);
				break;
			case 8: // DW_CLOCK_ALLOWNULL
				// Any text except empty or "0" counts as true; the editors present get the flag
				// now, and later editors get it when they are created.
				boolean newOptional = (!value.equals("") && !value.equals("0"));
				if (newOptional != allowNull) {
					allowNull = newOptional;
					JPVTime timeComp = getTimeComponent();
					if (timeComp != null) {
						timeComp.setAllowNull(allowNull);
					}
					JPVDate dateComp = getDateComponent();
					if (dateComp != null) {
						dateComp.setAllowNull(allowNull);
					}
				}
				break;
			case 10: // DW_CLOCK_POPUPDOWN
				boolean drop = (!value.equals("") && !value.equals("0"));
				// When dropDownCalendar is set the date editor is a WintDatePlus; a plain JPVDate is
				// not cast.
				JPVDatePlus dateComp = dropDownCalendar ? (JPVDatePlus) getDateComponent() : null;
				// The calendar is opened or closed only when the requested state differs from its
				// current one, and a plain date editor is left alone.
				if (dropDownCalendar && dateComp != null) {
					if (dateComp.isOpened()) { 
						if (!drop) {
							dateComp.closeCalendar(false);
						}
					} else {
						if (drop) {
							dateComp.openCalendar();
						}
					}
				}
				break;
			}
		}
	}

	public void sendMessageResult(int msg, String[] args, int replyId) {}

	public void sendMessageResult(int msg, long wparam, String value, int replyId) {}

	public void sendMessagePintResult(int msg, int wparam, int lparam, int replyId) {}

	public void sendMessageStructResult(int msg, long wparam, byte[] dataStruct, String text, int replyId) {}

	public void sendMessageStructUpdate(int msg, long wparam, byte[] dataStruct, String text, int textSize, int replyId) {}

	/**
	 * Answers message 51 by formatting the property picked by wparam as text.
	 */
	public void sendMessageResult(int msg, long wparam, int lparam, int replyId) {
		String result;

		if (msg == 51) {
			switch ((int) wparam) {
			case 1: // dw_msg_text
				result = getValue();
				break;
			case 2: // DW_CLOCK_FORMAT
				result = String.valueOf(type);
				break;
			case 3: // DW_CLOCK_VALIDMODE
				result = String.valueOf(validMode);
				break;
			case 4: // DW_CLOCK_MINDATE
				if (dateMin == null) {
					result = "";
				} else {
					// Bounds are reported as short date plus medium time in the default locale,
					// the same two parts parseBoundsDate splits at the first space.
					DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM);
					result = dateFormat.format(dateMin);
				}
				break;
			case 5: // DW_CLOCK_MAXDATE
				if (dateMax == null) {
					result = "";
				} else {
					DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM);
					result = dateFormat.format(dateMax);
				}
				break;
			case 6:
				result = "";
				break;
			case 7: // DW_CLOCK_CUSTOMFORMAT
				result = customFormat;
				break;
			case 8: // DW_CLOCK_ALLOWNULL
				if (allowNull)
					result = "1";
				else
					result = "0";
				break;
			case 9:
				result = "1";
				break;
			case 10: // DW_CLOCK_POPUPDOWN
				if (dropDownCalendar) {
					JPVDatePlus dateComp = (JPVDatePlus) getDateComponent();
					result = (dateComp != null && dateComp.isOpened() ? "1" : "0");
				} else {
					result = "0";
				}
				break;
			default:
				result = "";
				break;
			}
		} else {
			result = "";
		}
		// A reply is sent for every request, with empty text for an unknown message or selector,
		// so each replyId gets an answer.
		dialogDefinition.sendResult(replyId, result);
	}

	/**
	 * In CUSTOM mode a trimmed value such as "A B" is split at its first space into date text A
	 * and time text B. Without a space, or in any other mode, each editor receives the whole
	 * string.
	 */
	void setValue(String value) {
		Component[] comps = getComponents();
		String timeText = value;
		String dateText = value;
		if (type == CUSTOM) {
			String check = value.trim();
			int i = check.indexOf(' ');
			if (i > 0) {
				dateText = check.substring(0, i);
				timeText = check.substring(i + 1);
			}
		}
		for (int j = 0; j < comps.length; j++) {
			if (comps[j] instanceof JPVDate) {
				((JPVDate) comps[j]).setText(dateText);
			} else if (comps[j] instanceof JPVTime) {
				((JPVTime) comps[j]).setText(timeText);
			}
		}
	}

	/**
	 * Folds the editors into date first, so the text reflects what the user typed rather than the
	 * last setDate.
	 */
	String getValue() {
		DateFormat dateFormat;
		boolean isNull = false;

		updateDate();

		//-----------------
		// get date format
		//-----------------
		switch (type) {
		case TIME: {
			isNull = getTimeComponent().isNull();
			dateFormat = DateFormat.getTimeInstance(DateFormat.MEDIUM);
			break;
		}
		case CUSTOM: {
			dateFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM);
			// A missing editor counts as empty
			isNull = true;
			JPVTime timeComp = getTimeComponent();
			if (timeComp != null) {
				isNull = timeComp.isNull();
			}
			JPVDate dateComp = getDateComponent();
			if (dateComp != null) {
				// The value counts as empty only when every present editor is empty; an empty date
				// editor beside a filled time editor gives false.
				isNull = dateComp.isNull() && isNull;
			}
			break;
		}
		default: {
			dateFormat = DateFormat.getDateInstance(DateFormat.SHORT);
			isNull = getDateComponent().isNull();
			break;
		}
		}
		// Empty editors still yield the stored date's text unless allowNull is on.
		if (isNull && allowNull) {
			return "";
		} else {
			return dateFormat.format(date);
		}
	}

	/**
	 * Does nothing when the kind is unchanged; CUSTOM is reached only through setCustomFormat.
	 */
	void setFormatType(int newType) {
		if (newType != type) {
			// The current value is read from the editors before they are rebuilt
			updateDate();
			boolean controlChanged = true;
			if (newType == TIME) {
				removeAll();
				JPVTime timeComp = new JPVTime();
				timeComp.setTwelveHours(false);
				timeComp.setLeadingZero(true);
				timeComp.setAllowNull(allowNull);
				add(timeComp);
			} else if (type == TIME || type == CUSTOM) {
				JPVDate newDateComp = createDateComponent();
				removeAll();
				add(newDateComp);
				setDateFormat(newType);
			} else {
				setDateFormat(newType);
				// Moving between SHORT_DATE and LONG_DATE keeps the same editor and its listeners,
				// so setEvents must not run again or every event would be sent twice.
				controlChanged = false;
			}
			type = newType;
			// Puts the value back, because rebuilding the children would otherwise lose it.
			setDate(date);
			if (controlChanged) {
				setEvents();
				if (validMode != 0) {
					applyValidMode();
				}
			}
			validate();
		}
	}

	/**
	 * The editor kind follows dropDownCalendar and copies allowNull; event listeners and limits
	 * are added afterwards by the callers.
	 */
	JPVDate createDateComponent() {
		JPVDate newDateComp;
		if (dropDownCalendar) {
			WintDatePlus datePlus = new WintDatePlus(this);
			datePlus.setCloseOnDoubleClick(false);
			datePlus.setDialog(true);
			newDateComp = datePlus;
		} else {
			newDateComp = new JPVDate();
		}
		newDateComp.setAllowNull(allowNull);
		return newDateComp;
	}

	/**
	 * Date editor whose pop-up calendar sits in an undecorated JDialog, owned by the enclosing
	 * dialog where there is one.
	 */
	static class WintDatePlus extends JPVDatePlus {
		final WCDateTime owner;

		WintDatePlus(WCDateTime owner) {
			this.owner = owner;
		}

		/**
		 * Returns false without opening when the calendar is already open, has no calendar or
		 * parent, or its window is visible; otherwise it prepares m_win and hands over to the base
		 * openCalendar.
		 */
		public boolean openCalendar() {
			if (!isOpened() && (m_cal != null) && (getParent() != null)) {
				if (m_win == null || !m_win.isVisible()) {
					//------------------------------------------------------
					// set parent window for dialogs or show full-on window
					//------------------------------------------------------
					Container pane = null;
					if (m_win != null) {
						// dispose the shared window if it shows another calendar
						if (m_win instanceof Dialog) {
							pane = ((JDialog) m_win).getContentPane();
						} else {
							pane = ((JWindow) m_win).getContentPane();
						}
						if (pane.getComponent(0) != m_cal) {

							pane.removeAll();
							try {
								m_win.dispose();
							} catch (Exception e) {}
							m_win = null;
						}
					}
					if (m_win == null) { // create pop-up window as a dialog
						// If the parent window found for this editor is a Dialog the pop-up is
						// owned by it; otherwise, or if that fails, it is owned by the enclosing
						// frame.
						Rectangle r = getBounds();
						Window dad = PVUtility.parent(this, r, false);
						if (dad instanceof Dialog) {
							try {
								m_win = new JDialog((Dialog) dad, m_title, m_modal);
							} catch (Exception e) {
							}
						}
						if (m_win == null) { // create dialog box frame
							m_win = new JDialog(PVUtility.frame(this, null), m_title, m_modal);
						}
						m_win.addWindowListener(this);
						pane = ((JDialog) m_win).getContentPane();
						pane.setLayout(new BorderLayout());
						// The calendar fills the new dialog, which is made undecorated while it is
						// not yet displayable, as AWT requires, before the base method takes over.
						pane.add(m_cal);
						((JDialog) m_win).setUndecorated(true);
					}
					return super.openCalendar();
				} else {
					return false;
				}
			} else {
				return false;
			}
		}
	}

	/**
	 * Precondition: child 0 must be a JPVDate, which holds because every caller has just added the
	 * date editor as the first child. Kinds other than the two date types only switch the editor
	 * to the default locale.
	 */
	protected void setDateFormat(int dateFormat) {
		JPVDate dateComp = (JPVDate) getComponent(0);
		if (dateFormat == SHORT_DATE) {
			dateComp.setLocaleFormat(DateFormat.SHORT);
		} else if (dateFormat == LONG_DATE) {
			dateComp.setLocaleFormat(DateFormat.LONG);
		}
		dateComp.setUseLocale(true);
		dateComp.updateLocale(Locale.getDefault());
	}

	void setCustomFormat(String custom) {
		// Re-parses only when the format text differs or another format type is in use.
		// setHelpers clears customFormat first so the same text is parsed again with the new date
		// editor kind.
		if (customFormat == null || type != CUSTOM || !custom.equals(customFormat)) {
			JPVDate dateComp = null;
			JPVTime timeComp = null;
			int len = custom.length();
			int lastCharPos = len - 1;
			boolean checkTimeSep = false;
			boolean timeSepChecked = false;
			boolean checkDateSep = false;
			boolean dateSepChecked = false;
			int dayPos = -1;
			int monthPos = -1;
			int yearPos = -1;
			boolean showSeconds = false;

			// The value is read before removeAll so that setDate can put it back into the new
			// editors.
			updateDate();
			removeAll();

			// Trace for "dd/MM/yyyy HH:mm:ss": "dd" gives a leading-zero day with dayPos 1, and
			// the following "/" becomes the date separator. "MM" sets monthPos 4, "yyyy" sets
			// century display and yearPos 9, "HH" gives 24 hours with a leading zero and ":" as
			// time separator, and "ss" shows seconds. Other characters are skipped, and editors
			// are added in the order their first letter appears.
			for (int j = 0; j < len; j++) {
				char ch = custom.charAt(j);
				switch (ch) {
				case 't': {
					if (timeComp == null) {
						add(timeComp = new JPVTime());
					}
					if (j < lastCharPos) {
						if (custom.charAt(j + 1) == 't') {
							j++;
						}
					}
					break;
				}
				case 'm': {
					if (timeComp == null) {
						add(timeComp = new JPVTime());
					}
					if (j < lastCharPos) {
						if (custom.charAt(j + 1) == 'm') {
							j++;
						}
					}
					checkTimeSep = true;
					break;
				}
				case 'h': {
					if (timeComp == null) {
						add(timeComp = new JPVTime());
					}
					timeComp.setTwelveHours(true);
					if (j < lastCharPos) {
						if (custom.charAt(j + 1) == 'h') {
							timeComp.setLeadingZero(true);
							j++;
						}
					}
					checkTimeSep = true;
					break;
				}
				case 's': {
					if (timeComp == null) {
						add(timeComp = new JPVTime());
					}
					if (j < lastCharPos) {
						if (custom.charAt(j + 1) == 's') {
							j++;
						}
					}
					showSeconds = true;
					break;
				}
				case 'H': {
					if (timeComp == null) {
						add(timeComp = new JPVTime());
					}
					timeComp.setTwelveHours(false);
					if (j < lastCharPos) {
						if (custom.charAt(j + 1) == 'H') {
							j++;
							timeComp.setLeadingZero(true);
						}
					}
					checkTimeSep = true;
					break;
				}
				// Text between matching quotes becomes a label at that position; empty quotes add
				// nothing, and an unclosed quote takes the rest of the string.
				case '"':
				case '\'': {
					int k;
					for (k = j + 1; k < len; k++) {
						if (custom.charAt(k) == ch) {
							break;
						}
					}
					if (k > j + 1) {
						add(new JLabel(custom.substring(j + 1, k)));
					}
					j = k;
					break;
				}
				case 'd': {
					int dayOfWeekType = 0;
					if (dateComp == null) {
						add(dateComp = createDateComponent());
					}
					if (j < lastCharPos) {
						if (custom.charAt(j + 1) == 'd') { // dd
							j++;
							if (j < lastCharPos && custom.charAt(j + 1) == 'd') { // ddd
								j++;
								dayOfWeekType = 1;
								if (j < lastCharPos && custom.charAt(j + 1) == 'd') { // dddd
									dayOfWeekType = 3;
									j++;
								}
							} else {
								dateComp.setLeadingZero(true);
							}
						}
					}
					// "ddd" gives 1 and "dddd" gives 3, each raised by 1 when a day, month or year
					// field was already seen; a day name does not set dayPos.
					if (dayOfWeekType != 0) {
						if (dayPos >= 0 || monthPos >= 0 || yearPos >= 0) {
							dayOfWeekType += 1;
						}
						dateComp.setShowDOW(dayOfWeekType);
					} else {
						dayPos = j;
						checkDateSep = true;
					}
					break;
				}
				case 'M': {
					if (dateComp == null) {
						add(dateComp = createDateComponent());
					}
					if (j < lastCharPos) {
						if (custom.charAt(j + 1) == 'M') { // MM
							j++;
							if (j < lastCharPos && custom.charAt(j + 1) == 'M') { // MMM
								j++;
								if (j < lastCharPos && custom.charAt(j + 1) == 'M') { // MMMM
									j++;
									dateComp.setMonthFormat(2);
								} else {
									dateComp.setMonthFormat(1);
								}
							} else {
								dateComp.setLeadingZero(true);
							}
						}
					}
					monthPos = j;
					checkDateSep = true;
					break;
				}
				case 'y': {
					if (dateComp == null) {
						add(dateComp = createDateComponent());
					}
					if (j < lastCharPos) {
						if (custom.charAt(j + 1) == 'y') { // yy
							j++;
							if (j < lastCharPos && custom.charAt(j + 1) == 'y') { // yyy
								j++;
								if (j < lastCharPos && custom.charAt(j + 1) == 'y') { // yyyy
									j++;
									dateComp.setShowCentury(true);
								}
							}
						}
					}
					yearPos = j;
					checkDateSep = true;
					break;
				}
				}
				// Only the first time separator and the first date separator are taken, each from
				// the character right after a field; when the field ends the string, the check
				// waits for the next character handled.
				if (checkTimeSep) {
					if (j < lastCharPos) {
						checkTimeSep = false;
						if (!timeSepChecked) {
							timeSepChecked = true;
							j++;
							timeComp.setSeparator(custom.substring(j, j + 1));
						}
					}
				}
				if (checkDateSep) {
					if (j < lastCharPos) {
						checkDateSep = false;
						if (!dateSepChecked) {
							dateSepChecked = true;
							j++;
							dateComp.setSeparator(custom.substring(j, j + 1));
						}
					}
				}
			}
			if (timeComp != null) {
				timeComp.setShowSeconds(showSeconds);
				timeComp.setAllowNull(allowNull);
			}
			if (dateComp != null) {
				// Positions map to an order code: day-month-year gives 1, month-day-year 0,
				// year-month-day 2 and year-day-month 3. Without a year, day before month gives 5
				// and otherwise 4; without a day, month before year gives 6 and otherwise 7.
				int dateOrder = 0;
				if (yearPos == -1) {
					if (dayPos < monthPos) {
						dateOrder = 5;
					} else {
						dateOrder = 4;
					}
				} else if (dayPos == -1) {
					if (monthPos < yearPos) {
						dateOrder = 6;
					} else {
						dateOrder = 7;
					}
				} else if (monthPos < yearPos) {
					if (monthPos < dayPos) {
						dateOrder = 0;
					} else {
						dateOrder = 1;
					}
				} else {
					if (monthPos < dayPos) {
						dateOrder = 2;
					} else {
						dateOrder = 3;
					}
				}
				dateComp.setFormat(dateOrder);
			}
			setDate(date);
			setEvents();
			if (validMode != 0) {
				applyValidMode();
			}
			validate();

			customFormat = custom;
			type = CUSTOM;
		}
	}

	// Used to set the date into the component
	public void setDate(Date newDate) {
		// Each date or time editor child receives the same Date; labels are skipped.
		Component[] comps = getComponents();
		for (int j = 0; j < comps.length; j++) {
			if (comps[j] instanceof JPVDate) {
				((JPVDate) comps[j]).setDate(newDate);
			} else if (comps[j] instanceof JPVTime) {
				((JPVTime) comps[j]).setTime(newDate);
			}
		}
		date = newDate;
	}

	/**
	 * Refreshes from the editors first, so the result includes unsaved typing.
	 */
	public Date getDate() {
		updateDate();
		return date;
	}

	/**
	 * Takes the day from the date editor and the hour, minute and second from the time editor. A
	 * date editor showing day D with a time editor at 14:05:30 gives D at 14:05:30, with the
	 * milliseconds of D kept.
	 */
	public void updateDate() {
		Date timePart = null;
		Date datePart = null;
		JPVDate dateComp = getDateComponent();
		if (dateComp != null) {
			datePart = dateComp.getDate();
		}
		JPVTime timeComp = getTimeComponent();
		if (timeComp != null) {
			timePart = timeComp.getTime();
		}

		// A missing or empty editor falls back to the stored date for its part.
		if (datePart == null) {
			datePart = date;
		}
		if (timePart == null) {
			timePart = date;
		}

		Calendar cal = Calendar.getInstance();
		Calendar timeCal = Calendar.getInstance();
		cal.setTime(datePart);
		timeCal.setTime(timePart);
		cal.set(Calendar.HOUR_OF_DAY, timeCal.get(Calendar.HOUR_OF_DAY));
		cal.set(Calendar.MINUTE, timeCal.get(Calendar.MINUTE));
		cal.set(Calendar.SECOND, timeCal.get(Calendar.SECOND));
		date = cal.getTime();
	}

	/**
	 * A text with a space is split into a short-format date and a medium-format time, which are
	 * merged. Without a space, a TIME control parses the text as time only, and every other kind
	 * parses it as a date only.
	 */
	Date parseBoundsDate(String boundsDate) {
		String parseText = boundsDate.trim();
		int idx = parseText.indexOf(' ');
		String datePart = null;
		String timePart = null;
		Date newDate = null;

		if (idx == -1) {
			if (type == TIME) {
				timePart = parseText;
			} else {
				datePart = parseText;
			}
		} else {
			datePart = parseText.substring(0, idx);
			timePart = parseText.substring(idx + 1);
		}

		try {
			if (datePart != null) {
				DateFormat formatter = DateFormat.getDateInstance(DateFormat.SHORT);
				newDate = formatter.parse(datePart);
				if (timePart != null) {
					formatter = DateFormat.getTimeInstance(DateFormat.MEDIUM);
					Date newTime = formatter.parse(timePart);
					Calendar cal = Calendar.getInstance();
					Calendar timeCal = Calendar.getInstance();
					cal.setTime(newDate);
					timeCal.setTime(newTime);
					cal.set(Calendar.HOUR_OF_DAY, timeCal.get(Calendar.HOUR_OF_DAY));
					cal.set(Calendar.MINUTE, timeCal.get(Calendar.MINUTE));
					cal.set(Calendar.SECOND, timeCal.get(Calendar.SECOND));
					newDate = cal.getTime();
				}
			} else if (datePart != null) {
				DateFormat formatter = DateFormat.getDateInstance(DateFormat.SHORT);
				newDate = formatter.parse(datePart);
			} else {
				DateFormat formatter = DateFormat.getTimeInstance(DateFormat.MEDIUM);
				newDate = formatter.parse(timePart);
			}
		} catch (Exception e) {
			// Any parse failure is logged and returns null, which clears that bound.
			Log.println("Unable to parse min or max date " + boundsDate);
		}

		return newDate;
	}

	/**
	 * Idempotent per editor: the date limits are overwritten and the old time validator removed,
	 * so calling it after each rebuild or bound change leaves exactly one in force.
	 */
	void applyValidMode() {
		JPVDate dateComp = getDateComponent();
		if (dateComp != null) {
			if ((validMode & 2) == 0) {
				dateComp.setLowerLimit(null);
				dateComp.setUpperLimit(null);
			} else {
				dateComp.setLowerLimit(dateMin);
				dateComp.setUpperLimit(dateMax);
			}
		}
		JPVTime time = getTimeComponent();
		if (time != null) {
			if (timeValidator != null) {
				time.removeFocusListener(timeValidator);
			}
			if ((validMode & 1) == 0) {
				timeValidator = null;
			} else {
				// Compares only hour, minute and second of the bounds, ignoring their dates. With
				// a minimum of 08:00:00, an entry of 07:59:10 is set to 08:00:00 when focus
				// leaves, and the date part of the entry is kept.
				timeValidator = new FocusAdapter() {
					public void focusLost(FocusEvent e) {
						JPVTime timeComp = (JPVTime) e.getComponent();
						// An empty time, allowed when nulls are, has no bound to break
						if (timeComp.getTime() == null)
							return;
						Calendar curCal = Calendar.getInstance();
						Calendar checkCal = Calendar.getInstance();
						curCal.setTime(timeComp.getTime());
						int hour = curCal.get(Calendar.HOUR_OF_DAY);
						int minute = curCal.get(Calendar.MINUTE);
						int second = curCal.get(Calendar.SECOND);
						boolean invalid = false;
						if (dateMin != null) {
							checkCal.setTime(dateMin);
							if (hour < checkCal.get(Calendar.HOUR_OF_DAY)) {
								invalid = true;
							} else if (hour == checkCal.get(Calendar.HOUR_OF_DAY)) {
								if (minute < checkCal.get(Calendar.MINUTE)) {
									invalid = true;
								} else if (minute == checkCal.get(Calendar.MINUTE)) {
									if (second < checkCal.get(Calendar.SECOND)) {
										invalid = true;
									}
								}
							}
						}
						if (dateMax != null && !invalid) {
							checkCal.setTime(dateMax);
							if (hour > checkCal.get(Calendar.HOUR_OF_DAY)) {
								invalid = true;
							} else if (hour == checkCal.get(Calendar.HOUR_OF_DAY)) {
								if (minute > checkCal.get(Calendar.MINUTE)) {
									invalid = true;
								} else if (minute == checkCal.get(Calendar.MINUTE)) {
									if (second > checkCal.get(Calendar.SECOND)) {
										invalid = true;
									}
								}
							}
						}
						// checkCal still holds the bound that failed, because the maximum is
						// loaded only when the minimum check passed.
						if (invalid) {
							curCal.set(Calendar.HOUR_OF_DAY, checkCal.get(Calendar.HOUR_OF_DAY));
							curCal.set(Calendar.MINUTE, checkCal.get(Calendar.MINUTE));
							curCal.set(Calendar.SECOND, checkCal.get(Calendar.SECOND));
							timeComp.setTime(curCal.getTime());
						}
					}
				};
				time.addFocusListener(timeValidator);
			}
		}
	}

	/**
	 * Styles only the editors present; literal labels from a custom format are not styled.
	 */
	public void setWebStyle(WebStyle controlStyle) {
		JPVTime timeComp = getTimeComponent();
		if (timeComp != null) {
			controlStyle.applyTo(timeComp);
		}
		JPVDate dateComp = getDateComponent();
		if (dateComp != null) {
			controlStyle.applyTo(dateComp);
		}
	}

	/**
	 * The flags keep each listener from being added twice to the same editors; setEvents later
	 * reattaches those flagged once the editors have been rebuilt.
	 */
	public void setEvent(int eventId, int argCount) {
		switch (eventId) {
		case 256: // dw_event_setfocus
			if (!setFocusEvent) {
				setFocusEvent = true;
				addSetFocusEvent();
			}
			break;
		case 512: // dw_event_losefocus
			if (!loseFocusEvent) {
				loseFocusEvent = true;
				addLoseFocusEvent();
			}
			break;
		case 768: // dw_event_date_changed
			if (!changeEvent) {
				changeEvent = true;
				addChangeEvent();
			}
			break;
		}
	}

	/**
	 * Must run after every rebuild of the children, because listeners belong to the discarded
	 * editors and the new ones start without any.
	 */
	protected void setEvents() {
		if (setFocusEvent) {
			addSetFocusEvent();
		}
		if (loseFocusEvent) {
			addLoseFocusEvent();
		}
		if (changeEvent) {
			addChangeEvent();
		}
	}

	/**
	 * Focus moving between this control's own date and time editors is not reported; only focus
	 * arriving from outside sends event 256.
	 */
	protected void addSetFocusEvent() {
		JPVTime timeComp = getTimeComponent();
		JPVDate dateComp = getDateComponent();

		if (timeComp != null) {
			timeComp.addFocusListener(new FocusAdapter() {
				public void focusGained(FocusEvent e) {
					if (!isOurDateComponent(e.getOppositeComponent())) {
						dialogDefinition.sendControlEvent(id, 256);
					}
				}
			});
		}
		if (dateComp != null) {
			dateComp.addFocusListener(new FocusAdapter() {
				public void focusGained(FocusEvent e) {
					if (!isOurTimeComponent(e.getOppositeComponent())) {
						dialogDefinition.sendControlEvent(id, 256);
					}
				}
			});
		}
	}

	/**
	 * Same rule as for focus gain: leaving for the sibling editor is not reported as losing focus.
	 */
	protected void addLoseFocusEvent() {
		JPVTime timeComp = getTimeComponent();
		JPVDate dateComp = getDateComponent();

		if (timeComp != null) {
			timeComp.addFocusListener(new FocusAdapter() {
				public void focusLost(FocusEvent e) {
					if (!isOurDateComponent(e.getOppositeComponent())) {
						dialogDefinition.sendControlEvent(id, 512);
					}
				}
			});
		}
		if (dateComp != null) {
			dateComp.addFocusListener(new FocusAdapter() {
				public void focusLost(FocusEvent e) {
					if (!isOurTimeComponent(e.getOppositeComponent())) {
						dialogDefinition.sendControlEvent(id, 512);
					}
				}
			});
		}
	}

	/**
	 * Every text change in either editor sends event 768, including changes made by setDate or
	 * setValue.
	 */
	protected void addChangeEvent() {
		JPVTime timeComp = getTimeComponent();
		JPVDate dateComp = getDateComponent();

		if (timeComp != null) {
			timeComp.addTextListener(new TextListener() {
				public void textValueChanged(TextEvent e) {
					dialogDefinition.sendControlEvent(id, 768);
				}
			});
		}
		if (dateComp != null) {
			dateComp.addTextListener(new TextListener() {
				public void textValueChanged(TextEvent e) {
					dialogDefinition.sendControlEvent(id, 768);
				}
			});
		}
	}

	/**
	 * True only for this control's first date editor, the one getDateComponent returns.
	 */
	protected boolean isOurDateComponent(Component comp) {
		if (comp != null && comp instanceof JPVDate) {
			if (getDateComponent() == comp) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	protected boolean isOurTimeComponent(Component comp) {
		if (comp != null && comp instanceof JPVTime) {
			if (getTimeComponent() == comp) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	/**
	 * Returns the first JPVDate child, including the drop-down kind, or null for a TIME control or
	 * a custom format without date letters.
	 */
	protected JPVDate getDateComponent() {
		Component[] comps = getComponents();
		JPVDate dateComp = null;

		for (int j = 0; j < comps.length && dateComp == null; j++) {
			if (comps[j] instanceof JPVDate) {
				dateComp = (JPVDate) comps[j];
			}
		}
		return dateComp;
	}

	protected JPVTime getTimeComponent() {
		Component[] comps = getComponents();
		JPVTime timeComp = null;

		for (int j = 0; j < comps.length && timeComp == null; j++) {
			if (comps[j] instanceof JPVTime) {
				timeComp = (JPVTime) comps[j];
			}
		}
		return timeComp;
	}

	/* getters for bean services */

	public String getWebStyleName() {
		return webStyleName;
	}

	/* mutators for bean services */
	public void setWebStyleName(String string) {
		webStyleName = string;
	}

	public int getControlType() {
		return DialogDefinition.DCTRL_DATETIME;
	}
}
