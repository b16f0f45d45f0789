/*
 * Calendar panel for picking a date. It has a dark blue navigation bar with double and single step
 * labels around a year-month title, a row of short weekday names, a CalendarPanel day grid and a
 * today label at the bottom. Clicks on the step labels go to CellMouseHandler, and changes in the
 * day grid reach the panel through DateChangeListener. Registered ChangeListeners are kept in an
 * EventListenerList and notified by fireChangeEvent. updateMonthView is the shared step that
 * retitles the bar from the grid's calendar and redraws the grid.
 */
package unnamed;

import com.vellelia.myerp.common.DateUtil;
import com.vellelia.myerp.ui.override.JYIGOLabel;
import com.vellelia.myerp.ui.override.JYIGOPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

final class DatePickerPanel extends JYIGOPanel
{
	static Border     lineBorder  = new LineBorder(Color.black);
	/**
	 * Uses the same insets as the one-pixel lineBorder, so the step labels get that border's
	 * spacing without a line being drawn.
	 */
	static Border     emptyBorder = new EmptyBorder(lineBorder.getBorderInsets(
			new JLabel()));
	JYIGOLabel           titleLabel  = null;
	CalendarPanel   dayGrid     = null;
	public boolean  selectEnabled = true;
	/**
	 * Shared by the constructor and updateMonthView so that the title always uses one pattern.
	 */
	final SimpleDateFormat  monthFormat    = DateUtil.getDateFormat("yyyy-MM");
	private EventListenerList  listenerList = new EventListenerList();
	
	static
	{
		DateUtil.getDateFormat("d");
	}
	
	/**
	 * These colours come from the look and feel's combo box keys. Instance initializers run right
	 * after super(), so the colours are already set when the constructor body reads them.
	 */
	protected Color	selectionBackground = UIManager
			.getColor("ComboBox.selectionBackground");
	protected Color	selectionForeground = UIManager
			.getColor("ComboBox.selectionForeground");
	protected Color	background = UIManager.getColor("ComboBox.background");
	protected Color	foregroundColor = UIManager.getColor("ComboBox.foreground");

	/**
	 * Creates a <code>DatePickerPanel</code> instance initialized with
	 * the current date.
	 */
	public DatePickerPanel()
	{
		
		this(new Date());
	}

	/**
	 * Creates a <code>DatePickerPanel</code> instance.
	 * @param date              the initial date to select/display
	 */
	public DatePickerPanel(Date date)
	{
		super();

		// month nav panel
		JYIGOPanel l_monthNavPanel = new JYIGOPanel();
		l_monthNavPanel.setLayout(new BoxLayout(l_monthNavPanel, BoxLayout.X_AXIS));
		l_monthNavPanel.setBackground(new Color(0,0,128));
		l_monthNavPanel.setForeground(Color.white);
		// The width of 1 does not matter, because BorderLayout stretches a North component across
		// the panel; only the 25px height counts.
		l_monthNavPanel.setPreferredSize(new Dimension(1,25));
		
		// Both arguments pass unchanged to CellMouseHandler. The outer << and >> labels use 1 and
		// the inner < and > labels use 2, with the sign matching the arrow.
		JYIGOLabel l_lButton = this.createNavButton(1, -1);
		l_lButton.setText("<<");
		l_monthNavPanel.add(Box.createHorizontalStrut(12));
		l_monthNavPanel.add(l_lButton);
		l_monthNavPanel.add(Box.createHorizontalStrut(12));
		
		JYIGOLabel l_mPButton = this.createNavButton(2, -1);
		l_mPButton.setText("< ");
		l_monthNavPanel.add(l_mPButton);

		titleLabel = new JYIGOLabel("", SwingConstants.CENTER);
		titleLabel.setBackground(new Color(0,0,128));
		titleLabel.setForeground(Color.white);
		// Starts on the present month; updateMonthView later retitles it from the grid's calendar.
		titleLabel.setText(this.monthFormat.format(new Date()));
		// Glue on both sides keeps the title centred between the left and right step labels.
		l_monthNavPanel.add(Box.createHorizontalGlue());
		l_monthNavPanel.add(titleLabel);
		l_monthNavPanel.add(Box.createHorizontalGlue());

		JYIGOLabel l_mNButton = this.createNavButton(2, +1);
		l_mNButton.setText(" >");
		l_monthNavPanel.add(l_mNButton);
		JYIGOLabel l_rButton = this.createNavButton(1, +1);
		l_rButton.setText(">>");
		l_monthNavPanel.add(Box.createHorizontalStrut(12));
		l_monthNavPanel.add(l_rButton);
		l_monthNavPanel.add(Box.createHorizontalStrut(12));
		
		// day grid labels
		JYIGOPanel l_dayGridLabelHolder = new JYIGOPanel(new GridLayout(0, 7));
		l_dayGridLabelHolder.setBackground(this.background);
		l_dayGridLabelHolder.setOpaque(true);
		DateFormatSymbols  symbols = new DateFormatSymbols(Locale.getDefault());
		String[] dayLabels = symbols.getShortWeekdays();
		// getShortWeekdays is indexed by the Calendar day constants 1 to 7 and leaves index 0
		// unused, hence these bounds; with a 7-column grid the names fill a single row.
		for (int i = 1; i <= 7; i++)
		{
			JYIGOLabel l_dlable = new JYIGOLabel();
			l_dlable.setHorizontalAlignment(SwingConstants.CENTER);
			l_dlable.setForeground(this.foregroundColor);
			l_dlable.setText(dayLabels[i]);
			l_dayGridLabelHolder.add(l_dlable);
		}

		// day grid
		this.dayGrid= new CalendarPanel();
		this.dayGrid.setBackground(this.background);
		this.dayGrid.setOpaque(true);
		
		// day grid holder
		JYIGOPanel l_dayGridHolder = new JYIGOPanel(new BorderLayout());
		l_dayGridHolder.setBackground(this.background);
		l_dayGridHolder.setOpaque(true);
		l_dayGridHolder.add(l_dayGridLabelHolder, BorderLayout.NORTH);
		l_dayGridHolder.add(this.dayGrid, BorderLayout.CENTER);
		// The listener is given the whole panel rather than just the grid.
		this.dayGrid.addChangeListener(new DateChangeListener(this));

		// today label
		JYIGOLabel l_todayLable = new TodayLabel(new Date(), false);
		l_todayLable.setForeground(this.foregroundColor);
		JYIGOPanel l_selectPanel = new JYIGOPanel(new BorderLayout());
		l_selectPanel.setBackground(this.background);
		l_selectPanel.setForeground(this.foregroundColor);
		l_selectPanel.add(l_todayLable, BorderLayout.CENTER);
		l_todayLable.addMouseListener(new HoverStyleListener(this));

		// set the panel features
		this.setPreferredSize(new Dimension(280,180));
		this.setForeground(this.foregroundColor);
		this.setBackground(this.background);
		this.setBorder(
		BorderFactory.createLineBorder(Color.black));
		this.setLayout(new BorderLayout());
		this.add("North", l_monthNavPanel);
		this.add("Center", l_dayGridHolder);
		this.add("South", l_selectPanel);

		// set the selected date
		this.setDate(date);
	}

	// month/year navigational button label
	private JYIGOLabel createNavButton(int p_i, int p_d)
	{
		JYIGOLabel l_navButton = new JYIGOLabel();
		l_navButton.setBorder(emptyBorder);
		l_navButton.setBackground(new Color(0,0,128));
		l_navButton.setForeground(Color.white);
		// Clicking a step label does not request focus, so keyboard focus stays where it was.
		l_navButton.setRequestFocusEnabled(false);
		l_navButton.addMouseListener(new CellMouseHandler(this, p_i, p_d));
		return l_navButton;
	}

	/**
	 * Adds a change listener.
	 */
	public final void addDateChangeListener(ChangeListener p_l)
	{
		this.listenerList.add(ChangeListener.class, p_l);
	}
	
	protected final void fireChangeEvent(ChangeEvent p_e)
	{
		Object[] listeners = this.listenerList.getListenerList();
		// The listener array holds class and listener pairs, so i steps back by 2 from the last
		// pair and the newest listener is told first. For example, three listeners make 6 entries
		// and i visits 4, 2, 0; an empty list starts i at -2 and notifies nobody.
		for (int i = (listeners.length - 2); i >= 0; i -= 2)
		{
			if (listeners[i] == ChangeListener.class)
			{
				((ChangeListener)listeners[(i + 1)]).stateChanged(p_e);
			}
		}
	}

	/**
	 * Sets the date for the <code>DatePickerPanel</code> to select/display.
	 */
	public final void setDate(Date date)
	{
		// Needs dayGrid to exist, which is why the constructor calls it only after building the
		// grid.
		this.dayGrid.setSelectedDate(date);
		this.dayGrid.showMonth(date);
	}
	
	// shows the displayed month in the title and refreshes the day grid
	static void updateMonthView(DatePickerPanel p_panel)
	{
		// The title follows whatever month the grid's calendar holds, and refresh then redraws the
		// days; call this after any change to that calendar.
		p_panel.titleLabel.setText(p_panel.monthFormat.format(p_panel.dayGrid.getCalendar().getTime()));
		p_panel.dayGrid.refresh();
	}
	
}
