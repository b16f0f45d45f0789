/*
 * Describes a fixed eight-character date pattern with year, month and day fields and no time
 * fields. Year spans positions 0 to 4, month 4 to 6 and day 6 to 8, so each field's end equals the
 * next field's start. Every time start and end is -1, and no position is a separator.
 */
package unnamed;

final class FixedCellMetrics implements CellMetrics {

	/**
	 * Holds one zero per character position. getPatternTable returns this same array, so writing
	 * into it changes it for every later caller.
	 */
	private final int[] buffer;

	FixedCellMetrics(DayOfMonthValidator validator) {
		this.buffer = (new int[] { 0, 0, 0, 0, 0, 0, 0, 0 });
	}

	public final boolean hasYear() {
		return true;
	}

	public final boolean hasMonth() {
		return true;
	}

	public final boolean hasDay() {
		return true;
	}

	public final boolean hasHour() {
		return false;
	}

	public final boolean hasMinute() {
		return false;
	}

	public final boolean hasSecond() {
		return false;
	}

	public final int getYearStart() {
		return 0;
	}

	public final int getYearEnd() {
		return 4;
	}

	public final int getMonthStart() {
		return 4;
	}

	public final int getMonthEnd() {
		return 6;
	}

	public final int getDayStart() {
		return 6;
	}

	public final int getDayEnd() {
		return 8;
	}

	public final int getHourStart() {
		return -1;
	}

	public final int getHourEnd() {
		return -1;
	}

	public final int getMinuteStart() {
		return -1;
	}

	public final int getMinuteEnd() {
		return -1;
	}

	public final int getSecondStart() {
		return -1;
	}

	public final int getSecondEnd() {
		return -1;
	}

	public final int[] getPatternTable() {
		return this.buffer;
	}

	public final boolean isSeparator(int i) {
		return false;
	}

	public final char getSeparator(int f) {
		return '\0';
	}
}
