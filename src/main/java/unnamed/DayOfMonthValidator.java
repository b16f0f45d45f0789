/*
 * Clamps the two-digit day in a date character buffer to the valid range for the given month and
 * year, and reports whether the day was already valid. The position of the day digits comes from
 * dateBuffer, which must be set before validateDay is called.
 */
package unnamed;

public final class DayOfMonthValidator {
  CellMetrics dateBuffer = null;

  /**
   * A day of 0 or less becomes "01". In February a day of 30 becomes "29" for 2024 and 2000 but
   * "28" for 1900. Months other than 2, 4, 6, 9 and 11 cap at 31. Only the digits in out change,
   * and false means they were rewritten.
   */
  boolean validateDay(int year, int month, int day, char[] out) {
    boolean valid = true;
    int offset = this.dateBuffer.getDayStart();
    if (day <= 0) {
      out[offset] = '0';
      out[offset + 1] = '1';
      day = 1;
      valid = false;
    } 
    switch (month) {
      case 4:
      case 6:
      case 9:
      case 11:
        if (day > 30) {
          out[offset] = '3';
          out[offset + 1] = '0';
          valid = false;
        } 
        return valid;
      case 2:
        if (year % 4 == 0 && year % 100 != 0) {
          if (day > 29) {
            out[offset] = '2';
            out[offset + 1] = '9';
            valid = false;
          } 
        } else if (year % 400 == 0) {
          if (day > 29) {
            out[offset] = '2';
            out[offset + 1] = '9';
            valid = false;
          } 
        } else if (day > 28) {
          out[offset] = '2';
          out[offset + 1] = '8';
          valid = false;
        } 
        return valid;
    } 
    if (day > 31) {
      out[offset] = '3';
      out[offset + 1] = '1';
      valid = false;
    } 
    return valid;
  }
}
