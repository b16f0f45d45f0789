package unnamed;

/**
 * Layout of a date/time mask: which parts it has, where each part starts and ends in the text,
 * and which positions hold separators. The pattern table has one code per mask position: 0 digit,
 * 1 '-', 2 ':', 3 ' '.
 */
interface CellMetrics {
	boolean hasYear();

	boolean hasMonth();

	boolean hasDay();

	boolean hasHour();

	boolean hasMinute();

	boolean hasSecond();

	int getYearStart();

	int getYearEnd();

	int getMonthStart();

	int getMonthEnd();

	int getDayStart();

	int getDayEnd();

	int getHourStart();

	int getHourEnd();

	int getMinuteStart();

	int getMinuteEnd();

	int getSecondStart();

	int getSecondEnd();

	int[] getPatternTable();

	boolean isSeparator(int index);

	char getSeparator(int index);
}
