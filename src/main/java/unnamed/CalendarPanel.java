/*
 * A 6-row by 7-column month grid for picking a day. showMonth fills the cell texts and their dates
 * for the month of the given date, and paint renders each cell through a CellRendererPane instead
 * of adding child components. Moving the mouse updates selectedRow and selectedColumn, which paint
 * uses for highlighting and getSelectedDate uses for its lookup. setSelectedDate notifies
 * ChangeListeners, and addCalendarField followed by refresh moves the shown month.
 */
package unnamed;

import com.vellelia.myerp.common.DateUtil;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.core.ImageLoader;
import com.vellelia.myerp.ui.override.JYIGOPanel;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.swing.CellRendererPane;
import javax.swing.Icon;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

final class CalendarPanel extends JYIGOPanel implements MouseMotionListener {

	private Color background;
	private Color foreground;
	private Color selectionBackground;
	private Color selectionForeground;

	/**
	 * Six rows of seven days are enough for any month, since a month spans at most six
	 * Sunday-started weeks.
	 */
	private static int rowCount = 6;
	private static int columnCount = 7;

	private CellRendererPane rendererPane = new CellRendererPane();
	/**
	 * Filled by showMonth; paint reads every cell, so showMonth must run before the first paint.
	 */
	private StyledText cells[][] = new StyledText[rowCount][columnCount];
	/**
	 * Set by showMonth for every cell, then nulled by paint for cells outside the shown month.
	 */
	private Date cellDates[][] = new Date[rowCount][columnCount];

	/**
	 * Built once, from the panel size at the first paint. Its row field serves as the cell width
	 * and its column field as the cell height.
	 */
	private GridCellIndex cellSize = null;

	/**
	 * Indices of the cell under the mouse, or -1 until the mouse first moves over the grid.
	 */
	private int selectedRow = -1;
	private int selectedColumn = -1;
	private Calendar calendar = null;
	Date selectedDate = null;

	private static Icon icon = ImageLoader.getTodayIcon();
	private Border selectionBorder = null;

	/**
	 * Captured once, when the class loads, and used to place the today icon.
	 */
	private static Date today = new Date();
	private static SimpleDateFormat dayFormat = DateUtil.getDateFormat("d");
	private static SimpleDateFormat dateFormat = DateUtil.getDateFormat("yyyy-MM-dd");

	public CalendarPanel() {
		super();

		this.selectedDate = new Date();
		this.calendar = Calendar.getInstance();

		background = UIManager.getColor("ComboBox.background");
		foreground = UIManager.getColor("ComboBox.foreground");
		selectionBackground = UIManager.getColor("ComboBox.selectionBackground");
		selectionForeground = UIManager.getColor("ComboBox.selectionForeground");
		this.selectionBorder = new LineBorder(selectionBackground, 1);

		this.addMouseMotionListener(this);
		this.addMouseListener(new ChartMouseReleaseListener(this));
	}

	public final void paint(Graphics g) {

		if (!App.canPaint())
			return;

		super.paint(g);

		// Cached, so later resizing of the panel does not change the cell size.
		if (cellSize == null) {
			cellSize = new GridCellIndex(this.getWidth() + 5, this.getHeight(), columnCount, rowCount);
		}

		int row, column, x, y, width, height, i;
		boolean inMonth = false;

		for (i = 0; i < columnCount * rowCount; i++) {
			row = i / columnCount;
			column = i % columnCount;

			StyledText styledText = this.cells[row][column];
			IconLabel label = styledText.asComponent();
			label.setIcon(null);
			label.setBorder(null);
			this.rendererPane.add(label);

			x = cellSize.row * column;
			y = cellSize.column * row;
			width = cellSize.row;
			height = cellSize.column;

			// Each cell reading "1" toggles inMonth, so the first "1" starts the month and the
			// next month's "1" ends it. This rebuilds the same flags that showMonth used.
			if ("1".equals(this.cells[row][column].text))
				inMonth = inMonth ? false : true;

			if (inMonth) {
				if (styledText.visible)
					label.setIcon(CalendarPanel.icon);
				if (styledText.bold)
					label.setBorder(selectionBorder);

				if (selectedRow == row && selectedColumn == column) {
					label.setBackground(this.selectionBackground);
					label.setForeground(this.selectionForeground);
				} else {
					label.setBackground(this.background);
					label.setForeground(this.foreground);
				}

				// The label is added to the renderer pane only while it is painted, then removed
				// again.
				this.rendererPane.paintComponent(g, label, this, x, y, width, height, true);
				this.rendererPane.remove(label);
			} else {
				this.rendererPane.paintComponent(g, null, this, x, y, width, height, true);
				// Cells before or after the month are painted blank, and their dates are cleared
				// so getSelectedDate returns null for them.
				this.cellDates[row][column] = null;
			}
		}

	}

	private int getCellHeight() {
		// Returns 0 until the first paint builds cellSize, which makes the bounds checks in
		// mouseMoved return early.
		if (this.cellSize == null)
			return 0;
		return this.cellSize.column;
	}

	private int getCellWidth() {
		if (this.cellSize == null)
			return 0;
		return this.cellSize.row;
	}

	public final void showMonth(Date date) {

		// Clears child components; the cells themselves are only painted, never added.
		this.removeAll();

		// The local "today" actually holds selectedDate when one is set, and the current time
		// otherwise; bold cells are matched against it.
		Calendar today = Calendar.getInstance();

		if (this.selectedDate != null)
			today.setTime(this.selectedDate);

		if (date != null)
			this.calendar.setTime(date);

		// The walk runs on a clone so that this.calendar stays on the given date.
		Calendar cal = (Calendar) this.calendar.clone();
		if (date != null)
			cal.setTime(date);

		int row, column;
		boolean inMonth = false;
		boolean bold;
		boolean visible;

		cal.set(Calendar.DATE, 1);
		// This steps back DAY_OF_WEEK days, and each loop pass adds one day first. If the 1st is a
		// Wednesday (4), the first cell is the 1st minus 3, the preceding Sunday; if it is a
		// Sunday (1), the first cell is the 1st itself.
		cal.add(Calendar.DAY_OF_MONTH, -1 * cal.get(Calendar.DAY_OF_WEEK));

		StyledText cell;
		for (int i = 0; i < CalendarPanel.columnCount * CalendarPanel.rowCount; i++) {

			row = i / CalendarPanel.columnCount;
			column = i % CalendarPanel.columnCount;

			bold = false;
			visible = false;
			cal.add(Calendar.DATE, 1);
			if ("1".equals(CalendarPanel.dayFormat.format(cal.getTime())))
				inMonth = inMonth ? false : true;
			this.cellDates[row][column] = cal.getTime();
			if (inMonth) {
				if (cal.get(Calendar.YEAR) == today.get(Calendar.YEAR) && cal.get(Calendar.MONTH) == today.get(Calendar.MONTH) && cal.get(Calendar.DATE) == today.get(Calendar.DATE)) {
					bold = true;
				}
				// visible marks the day equal to the class-load "today", which paint shows with
				// the icon.
				if (CalendarPanel.dateFormat.format(cal.getTime()).equals(CalendarPanel.dateFormat.format(CalendarPanel.today))) {
					visible = true;
				}
			}

			cell = new StyledText(CalendarPanel.dayFormat.format(cal.getTime()), visible, bold);
			this.cells[row][column] = cell;
		}

		this.repaint();
	}

	/**
	 * 设置选中日期，并触发change事件
	 */
	public final void setSelectedDate(Date date) {
		// This is an identity comparison, so an equal but distinct Date still fires the event.
		if (this.selectedDate == date)
			return;

		// Listeners hear the new date as the event source before the field is updated. A null date
		// is stored without any event.
		if (date != null)
			this.fireStateChanged(new ChangeEvent(date));

		this.selectedDate = date;

		// Bold marks come from showMonth, so they follow the new date only after the next
		// showMonth or refresh.
		this.repaint();
	}

	public final Date getSelectedDate() {
		// This reads the date of the hovered cell, not the selectedDate field.
		return this.cellDates[this.selectedRow][this.selectedColumn];
	}

	/**
	 * This only moves the calendar; refresh must be called to rebuild the grid.
	 */
	public final void addCalendarField(int field, int amount) {
		this.calendar.add(field, amount);
	}

	public final void mouseDragged(MouseEvent e) {

	}

	public final void mouseMoved(MouseEvent e) {

		int x = e.getX();
		int y = e.getY();

		// Points right of or below the grid are ignored.
		if (x >= CalendarPanel.columnCount * this.getCellWidth())
			return;

		if (y >= CalendarPanel.rowCount * this.getCellHeight())
			return;

		// With a cell width of 40, x = 95 gives column 2.
		int row = y / this.getCellHeight();
		int column = x / this.getCellWidth();

		if (row != this.selectedRow || column != this.selectedColumn) {
			this.selectedRow = row;
			this.selectedColumn = column;
			repaint();
		}
	}

	private EventListenerList listenerList = new EventListenerList();

	public final void addChangeListener(ChangeListener l) {
		listenerList.add(ChangeListener.class, l);
	}

	protected final void fireStateChanged(ChangeEvent event) {

		Object[] listeners = listenerList.getListenerList();
		ChangeListener listener = null;

		// The listener array holds class/listener pairs, and walking it from the end notifies the
		// most recently added listener first.
		for (int i = listeners.length - 2; i >= 0; i -= 2) {

			if (listeners[i] == ChangeListener.class) {
				listener = (ChangeListener) listeners[i + 1];
				listener.stateChanged(event);
			}

		}

	}

	public final void refresh() {
		this.showMonth(this.calendar.getTime());
	}

	public final Calendar getCalendar() {
		return this.calendar;
	}

}
