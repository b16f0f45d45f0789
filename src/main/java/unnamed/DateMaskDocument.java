/*
 * A Swing document that keeps a text field in the fixed date/time shape of a SimpleDateFormat
 * pattern. loadRules picks a rule table by pattern length and stores it in maskState.dateBuffer.
 * validateDate checks each character against that table's position codes, range-checks the month,
 * day, hour, minute and second, and builds a copy of the text with out-of-range values clamped.
 * insertString accepts either one digit at a time or whole strings of length 8, 10 or 19. remove
 * puts '0' in place of deleted digits unless the deletion reaches the end of the text. Setting
 * validating to false lets every edit through unchecked.
 */
package unnamed;

import com.vellelia.myerp.common.RefParameter;

import java.awt.Toolkit;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;
import javax.swing.text.PlainDocument;

public final class DateMaskDocument extends PlainDocument {

	/**
	 * The current text is read back from this component, not from the document's own content.
	 */
	private JTextComponent textComponent;

	/**
	 * Holds the typed offset, plus one when a separator is prepended; the caret is placed one past
	 * it.
	 */
	private int caretPosition;

	private SimpleDateFormat dateFormat;

	/**
	 * When false, insertString and remove go straight to PlainDocument.
	 */
	public boolean validating = true;

	/**
	 * Receives the corrected text that validateDate builds.
	 */
	private RefParameter valueHolder = new RefParameter();

	/**
	 * Holds the last whole string that was accepted; inserting the same string again skips
	 * validation.
	 */
	private String lastValidText = null;

	private DayOfMonthValidator maskState = new DayOfMonthValidator();

	/**
	 * Starts from the current time formatted by the pattern; the text is kept only if
	 * insertString's whole-string branch accepts it.
	 */
	public DateMaskDocument(JTextComponent text, SimpleDateFormat format) {
		this(text, format, format.format(new Date()));
	}

	private DateMaskDocument(JTextComponent text, SimpleDateFormat format, String initval) {
		this.setDateFormat(format);
		this.textComponent = text;
		try {
			this.insertString(0, initval, null);
		} catch (BadLocationException bae) {
			// The checked BadLocationException is rethrown as an unchecked exception.
			throw new UnsupportedOperationException(bae.getMessage());
		}
	}

	/**
	 * Clearing lastValidText forces any string accepted under the old pattern to be validated
	 * again.
	 */
	public final void setDateFormat(SimpleDateFormat _format) {
		this.dateFormat = _format;
		this.lastValidText = null;
		this.loadRules();
	}

	@Override
	public final void insertString(int offset, String str, AttributeSet attrset) throws BadLocationException {

		if (this.validating) {

			// A blank insert clears the document; its trimmed length is 0, so no later branch runs
			// and nothing is inserted.
			if (str.trim().length() == 0) {
				super.remove(0, this.getLength());
			}

			if (str.trim().length() == 1) {
				try {
					Integer.parseInt(str);
				} catch (Throwable e) {
					Toolkit.getDefaultToolkit().beep();
					return;
				}

				this.caretPosition = offset;

				// When the rule table reports a separator at this offset, that separator is put
				// before the digit, so both slots are written together.
				if (this.maskState.dateBuffer.isSeparator(offset)) {

					str = (new StringBuilder()).append(this.maskState.dateBuffer.getSeparator(offset)).append(str).toString();

					this.caretPosition += 1;
				}

				// A key typed at the slot just past the end of the pattern is ignored, e.g. offset
				// 10 for a 10-character pattern.
				if (offset == this.dateFormat.toPattern().length()) {
					return;
				}

				String text = this.textComponent.getText();
				int mlen = text.length();

				String pre = text.substring(0, offset);

				String post = "";

				if (offset < text.length()) {
					// post skips the character at caretPosition, so the new input overwrites it
					// instead of shifting it. For example, text "0000-00-00" with "2" typed at
					// offset 0 gives the candidate "2000-00-00".
					post = text.substring(this.caretPosition + 1);
				}

				if (!this.validateDate(pre + str + post, true, this.valueHolder)) {
					String val = (String) this.valueHolder.getValue();

					// val is null only when the candidate is longer than the rule table or there
					// is no table; that input is beeped and dropped. Otherwise the whole document
					// becomes validateDate's copy, e.g. month "13" shows as "12".
					if (val != null) {

						super.remove(0, mlen);
						super.insertString(0, val, attrset);

						this.textComponent.setCaretPosition(this.caretPosition + 1);

						return;
					}

					Toolkit.getDefaultToolkit().beep();

					return;
				}

				if (offset <= mlen - 1) {

					int len = str.length();

					// The length is trimmed when it would pass the end: for mlen 10, offset 9 and
					// two characters, len becomes 10-9-1 = 0.
					if (offset + len > mlen) {
						len = mlen - offset - 1;
					}

					// super.remove skips this class's zero-filling remove.
					super.remove(offset, len);
				}

				super.insertString(offset, str, attrset);

				this.textComponent.setCaretPosition(this.caretPosition + 1);

			} else if (str.trim().length() == 8 || str.trim().length() == 10 || str.trim().length() == 19) {
				if (str.equals(this.lastValidText) || this.validateDate(str, false, null)) {
					this.lastValidText = str;
					super.remove(0, this.getLength());
					super.insertString(0, str, attrset);
					return;
				}

				Toolkit.getDefaultToolkit().beep();

				return;
			}

		} else {
			super.insertString(offset, str, attrset);
		}
	}

	@Override
	public final void remove(int offset, int length) throws BadLocationException {

		if (this.validating) {

			// A deletion that does not reach the end keeps the length and the mask: deleting "12"
			// leaves "00", and deleting "1-" leaves "0-".
			if (offset + length != this.getLength()) {

				String text = this.textComponent.getText();

				String newVal = "";

				for (int i = 0; i < length; ++i) {

					char c = text.charAt(offset + i);

					if (Character.isDigit(c)) {
						newVal = newVal + '0';
					} else {
						newVal = newVal + c;
					}

				}

				super.remove(offset, length);
				super.insertString(offset, newVal, null);

				this.textComponent.setCaretPosition(offset);

				return;
			}

			super.remove(offset, length);

		} else {
			super.remove(offset, length);
		}

	}

	@Override
	public final void replace(int i, int j, String s, AttributeSet attrset) throws BadLocationException {
		// AbstractDocument.replace calls remove and then insertString, so replacements still pass
		// through this class's checks.
		super.replace(i, j, s, attrset);
	}

	/**
	 * Builds the rule table for the current pattern. The rule set is chosen by pattern length: 8
	 * with ':', 8, 10, or anything else.
	 */
	private void loadRules() {
		String mask = this.dateFormat.toPattern();
		int mlen = mask.length();
		// Because indexOf must be greater than 0, a ':' at position 0 does not count, and such a
		// pattern gets the plain length-8 rules.
		if (mlen == 8 && mask.indexOf(":") > 0) {
			this.maskState.dateBuffer = new TimeFormatRules(this.maskState);
		} else {
			if (mlen == 8) {
				this.maskState.dateBuffer = new FixedCellMetrics(this.maskState);
			} else if (mlen == 10) {
				this.maskState.dateBuffer = new DashLineStyle(this.maskState);
			} else {
				this.maskState.dateBuffer = new DateTimeFormatSpec(this.maskState);
			}
		}
	}

	/**
	 * Returns true only if every character matches its position code and every field present is in
	 * range. allowPartial lets a prefix shorter than the table be checked. A field is only checked
	 * once the text reaches its end index.
	 */
	private boolean validateDate(String text, boolean allowPartial, RefParameter valueHolder) {

		int mlen = this.dateFormat.toPattern().length();

		// The rule table is rebuilt only when it is missing or its length differs from the pattern
		// length.
		if (this.maskState.dateBuffer == null || mlen != this.maskState.dateBuffer.getPatternTable().length) {
			this.loadRules();
		}

		char[] chars = text.toCharArray();
		int len = text.length();

		// one code per mask position: 0 digit, 1 '-', 2 ':', 3 ' '
		int[] patternTable = this.maskState.dateBuffer.getPatternTable();

		if (patternTable == null || len > patternTable.length) {
			if (valueHolder != null) {
				valueHolder.setValue(null);
			}
			return false;
		}

		if (!allowPartial && len != patternTable.length) {
			if (valueHolder != null) {
				valueHolder.setValue(null);
			}
			return false;
		}

		boolean isValid = true;

		for (int i = 0; i < len; i++) {
			char c = text.charAt(i);
			boolean matches = false;
			switch (patternTable[i]) {
			case 0:
				matches = Character.isDigit(c);
				break;
			case 1:
				matches = c == '-';
				break;
			case 2:
				matches = c == ':';
				break;
			case 3:
				matches = c == ' ';
				break;
			// A code outside 0–3 never matches, so text is rejected at that position.
			default:
				break;
			}
			if (!matches) {
				isValid = false;
				break;
			}
		}

		if (!isValid && valueHolder != null) {
			valueHolder.setValue(null);
		}

		if (isValid) {
			// year and month stay 0 when the rules lack that field or the text does not yet cover
			// it; validateDay then receives 0.
			int year = 0;
			int month = 0;

			if (this.maskState.dateBuffer.hasYear()) {
				int start = this.maskState.dateBuffer.getYearStart();
				int end = this.maskState.dateBuffer.getYearEnd();
				// A field is skipped until the text reaches its end: for a year at positions 0–4,
				// three typed characters leave it unparsed.
				if (len >= end) {
					year = Integer.parseInt(text.substring(start, end));
				}
			}

			// out-of-range parts are clamped in the corrected text
			if (this.maskState.dateBuffer.hasMonth()) {
				int start = this.maskState.dateBuffer.getMonthStart();
				int end = this.maskState.dateBuffer.getMonthEnd();
				if (len >= end) {
					month = Integer.parseInt(text.substring(start, end));
					// The parsed value is flagged and clamped only in chars. For example "00"
					// becomes "01" and "13" becomes "12", while month keeps the value 13 for
					// validateDay.
					if (month <= 0 || month > 12) {
						isValid = false;
					}
					if (month <= 0) {
						chars[start] = '0';
						chars[start + 1] = '1';
					}
					if (month > 12) {
						chars[start] = '1';
						chars[start + 1] = '2';
					}
				}
			}

			if (this.maskState.dateBuffer.hasDay()) {
				int start = this.maskState.dateBuffer.getDayStart();
				int end = this.maskState.dateBuffer.getDayEnd();
				if (len >= end) {
					int day = Integer.parseInt(text.substring(start, end));
					// Once the text is already invalid, validateDay is still called with chars,
					// but its result is discarded so isValid stays false.
					if (isValid) {
						isValid = this.maskState.validateDay(year, month, day, chars);
					} else {
						this.maskState.validateDay(year, month, day, chars);
					}
				}
			}

			if (this.maskState.dateBuffer.hasHour()) {
				int start = this.maskState.dateBuffer.getHourStart();
				int end = this.maskState.dateBuffer.getHourEnd();
				// The time fields are still checked after a failure when a corrected text is
				// wanted, so every field can be clamped (e.g. hour "27" becomes "23" and minute
				// "75" becomes "59").
				if ((isValid || valueHolder != null) && len >= end) {
					int hour = Integer.parseInt(text.substring(start, end));
					if (hour > 23 || hour < 0) {
						isValid = false;
					}
					if (hour < 0) {
						chars[start] = '0';
						chars[start + 1] = '0';
					}
					if (hour > 23) {
						chars[start] = '2';
						chars[start + 1] = '3';
					}
				}
			}

			if (this.maskState.dateBuffer.hasMinute()) {
				int start = this.maskState.dateBuffer.getMinuteStart();
				int end = this.maskState.dateBuffer.getMinuteEnd();
				if ((isValid || valueHolder != null) && len >= end) {
					int minute = Integer.parseInt(text.substring(start, end));
					if (minute > 59 || minute < 0) {
						isValid = false;
					}
					if (minute < 0) {
						chars[start] = '0';
						chars[start + 1] = '0';
					}
					if (minute > 59) {
						chars[start] = '5';
						chars[start + 1] = '9';
					}
				}
			}

			if (this.maskState.dateBuffer.hasSecond()) {
				int start = this.maskState.dateBuffer.getSecondStart();
				int end = this.maskState.dateBuffer.getSecondEnd();
				if ((isValid || valueHolder != null) && len >= end) {
					int second = Integer.parseInt(text.substring(start, end));
					if (second > 59 || second < 0) {
						isValid = false;
					}
					if (second < 0) {
						chars[start] = '0';
						chars[start + 1] = '0';
					}
					if (second > 59) {
						chars[start] = '5';
						chars[start + 1] = '9';
					}
				}
			}
		}

		// The caller receives chars, including any clamped digits.
		if (valueHolder != null) {
			valueHolder.setValue(new String(chars));
		}

		return isValid;
	}
}
