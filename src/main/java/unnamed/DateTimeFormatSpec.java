/*
 * Describes a fixed 19-character date-time layout shaped like yyyy-MM-dd HH:mm:ss, and every
 * component flag is true. Each end index is exclusive and points at the following separator: year
 * 0–4, month 5–7, day 8–10, hour 11–13, minute 14–16 and second 17–19. The constructor ignores its
 * argument.
 */
package unnamed;

final class DateTimeFormatSpec implements CellMetrics {
	/**
	 * Holds one entry per character position of the 19-character layout and is returned as-is by
	 * getPatternTable.
	 */
	private final int[] patternTable = { 0, 0, 0, 0, 1, 0, 0, 1, 0, 0, 3, 0, 0, 2, 0, 0, 2, 0, 0 };

	DateTimeFormatSpec(DayOfMonthValidator dayOfMonthValidator) {
	}

	@Override
	public final boolean hasYear() {
		return true;
	}

	@Override
	public final boolean hasMonth() {
		return true;
	}

	@Override
	public final boolean hasDay() {
		return true;
	}

	@Override
	public final boolean hasHour() {
		return true;
	}

	@Override
	public final boolean hasMinute() {
		return true;
	}

	@Override
	public final boolean hasSecond() {
		return true;
	}

	@Override
	public final int getYearStart() {
		return 0;
	}

	@Override
	public final int getYearEnd() {
		return 4;
	}

	@Override
	public final int getMonthStart() {
		return 5;
	}

	@Override
	public final int getMonthEnd() {
		return 7;
	}

	@Override
	public final int getDayStart() {
		return 8;
	}

	@Override
	public final int getDayEnd() {
		return 10;
	}

	@Override
	public final int getHourStart() {
		return 11;
	}

	@Override
	public final int getHourEnd() {
		return 13;
	}

	@Override
	public final int getMinuteStart() {
		return 14;
	}

	@Override
	public final int getMinuteEnd() {
		return 16;
	}

	@Override
	public final int getSecondStart() {
		return 17;
	}

	@Override
	public final int getSecondEnd() {
		return 19;
	}

	@Override
	public final int[] getPatternTable() {
		return patternTable;
	}

	@Override
	public final boolean isSeparator(int index) {
		// Only the five separator positions return true; any other index, including a negative one
		// or one past 18, returns false.
		boolean separator = false;
		switch (index) {
		case 4:
		case 7:
		case 10:
		case 13:
		case 16:
			separator = true;
			break;
		}
		return separator;
	}

	@Override
	public final char getSeparator(int index) {
		// Indexes that are not separators fall through and return a space, the same as index 10.
		int separator = ' ';
		switch (index) {
		case 4:
		case 7:
			separator = '-';
			break;
		case 10:
			separator = ' ';
			break;
		case 13:
		case 16:
			separator = ':';
			break;
		}
		return (char) separator;
	}
}
