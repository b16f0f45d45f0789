/*
 * Describes an 8-character time pattern "HH:mm:ss" with no date part. Year, month and day starts
 * and ends are -1 and their has-flags are false. Hour, minute and second occupy [0,2), [3,5) and
 * [6,8), with separators at positions 2 and 5.
 */
package unnamed;

final class TimeFormatRules implements CellMetrics {
  TimeFormatRules(DayOfMonthValidator validator) {
  }

  @Override
  public final int getYearStart() {
    return -1;
  }

  @Override
  public final int getYearEnd() {
    return -1;
  }

  @Override
  public final int getMonthStart() {
    return -1;
  }

  @Override
  public final int getMonthEnd() {
    return -1;
  }

  @Override
  public final int getDayStart() {
    return -1;
  }

  @Override
  public final int getDayEnd() {
    return -1;
  }

  // 位置2和5是分隔符
  @Override
  public final boolean isSeparator(int position) {
    boolean separator = false;
    switch (position) {
      case 2:
      case 5:
        separator = true;
    }

    return separator;
  }

  @Override
  public final char getSeparator(int position) {
    // Positions that are not separators return a space.
    char ch = ' ';
    switch (position) {
      case 2:
      case 5:
        ch = ':';
    }

    return ch;
  }

  @Override
  public final int getHourStart() {
    return 0;
  }

  @Override
  public final int getHourEnd() {
    return 2;
  }

  @Override
  public final int getMinuteStart() {
    return 3;
  }

  @Override
  public final int getMinuteEnd() {
    return 5;
  }

  @Override
  public final int getSecondStart() {
    return 6;
  }

  @Override
  public final int getSecondEnd() {
    return 8;
  }

  /**
   * Type 2 marks the two separator positions that isSeparator reports, and 0 marks the digit
   * positions. getPatternTable returns this array itself, so caller changes affect this instance.
   */
  private final int[] charTypes = {0, 0, 2, 0, 0, 2, 0, 0};

  @Override
  public final int[] getPatternTable() {
    return this.charTypes;
  }

  @Override
  public final boolean hasYear() {
    return false;
  }

  @Override
  public final boolean hasMonth() {
    return false;
  }

  @Override
  public final boolean hasDay() {
    return false;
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
}
