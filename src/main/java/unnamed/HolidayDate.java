/*
 * Holds a year, month and day parsed from a dotted string, tests them against a Calendar day, and
 * orders instances by year, then month, then day; the fields stay -1 until parseDate sets them.
 */
package unnamed;

import com.vellelia.myerp.workflow.config.workday.WFWorkDayCounter;

import java.util.Calendar;

/*
 * 节日类
 */
public final class HolidayDate implements Comparable {

	private int year = -1;
	private int month = -1;
	private int day = -1;
	
	public HolidayDate(WFWorkDayCounter counter) {}
	
	/*
	 * 解析日期
	 */
	public final void parseDate(String fullDate, int inYear, int inMonth) {
		String[] tmp;
		// A dot at index 0 does not split, so ".5" stays one part and parseInt throws
		// NumberFormatException.
		if (fullDate.indexOf(".") > 0) {
			tmp = fullDate.split("\\.");
		}
		else {
			tmp = new String[] { fullDate };
		}

		// One part is a day in inYear and inMonth, e.g. "7"; two parts are month.day, e.g. "3.8";
		// four or more parts leave the fields unchanged.
		if (tmp.length == 1) {
			this.year = inYear;
			this.month = inMonth;
			this.day = Integer.parseInt(tmp[0]);
		}
		if (tmp.length == 2) {
			this.year = inYear;
			this.month = Integer.parseInt(tmp[0]);
			this.day = Integer.parseInt(tmp[1]);
		}
		if (tmp.length == 3) {
			this.year = Integer.parseInt(tmp[0]);
			this.month = Integer.parseInt(tmp[1]);
			this.day = Integer.parseInt(tmp[2]);
		}
	}

	/*
	 * 年月日相同范围
	 */
	public final boolean matches(Calendar calendar) {
		int inYear = calendar.get(Calendar.YEAR);
		// Calendar.MONTH counts from zero, so one is added to match the 1-based month stored by
		// parseDate.
		int inMonth = calendar.get(Calendar.MONTH) + 1;
		int inDay = calendar.get(Calendar.DATE);
		if ((this.year == inYear) && (this.month == inMonth) && (this.day == inDay)) {
			return true;
		}
		return false;
	}

	/*
	 * 年月日大小比较
	 */
	@Override
	public final int compareTo(Object another) {
		// Throws ClassCastException for any argument that is not a HolidayDate.
		HolidayDate another2 = (HolidayDate) another;
		if (this.year < another2.year) {
			return -1;
		}
		if (this.year > another2.year) {
			return 1;
		}
		if (this.month < another2.month) {
			return -1;
		}
		if (this.month > another2.month) {
			return 1;
		}
		if (this.day < another2.day) {
			return -1;
		}
		if (this.day > another2.day) {
			return 1;
		}
		return 0;
	}
}
