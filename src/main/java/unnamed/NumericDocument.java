/*
 * Swing document for a DecimalTextField that keeps the text a formatted number while the user
 * types. insertString rejects input beyond the format's integer or fraction digit limits, lets the
 * base class insert the text, then calls reformatText. remove works the same way after deleting,
 * and replace is a base-class delete followed by the checked insert. reformatText parses the new
 * text, formats it again, adds back typed trailing fraction zeros and a trailing dot, and moves
 * the caret by the change in comma count. Text that fails to parse is put back as it was.
 */
package unnamed;

import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.exception.BKException;

import java.text.ParsePosition;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

final class NumericDocument extends PlainDocument {
    /**
     * textField supplies the caret and numberEditor supplies the format.
     */
    private DecimalTextField textField;
    private DecimalTextField	numberEditor	= null;

    public NumericDocument(DecimalTextField numberEditor,DecimalTextField textField) {
        super();
        this.numberEditor = numberEditor;
        this.textField = textField;
    }

    @Override
    public final void insertString(int index, String inString, AttributeSet as) throws BadLocationException {
        // Caret before the edit; reformatText restores it when the new text is rejected.
        int previousPosition = this.textField.getCaretPosition();
        String currentText = this.getText(0, getLength());
        // Digit limits are counted on the text with commas removed, so "1,234" has 4 integer
        // digits, and a leading '-' is not counted.
        String theText = StringUtil.replaceAll(currentText, ",", "");
        int indexOfDecimalPoint = theText.indexOf('.');
        String theTextInt = theText;
        if (indexOfDecimalPoint >= 0) {
            theTextInt = theText.substring(0, indexOfDecimalPoint);
        }

        int maxIntegerDigits = this.numberEditor.format.getMaximumIntegerDigits();
        int lastDecimalPointPos = currentText.indexOf('.');
        
        int integerLength = 0;
        if(theTextInt.startsWith("-")) {
        	integerLength = theTextInt.length() - 1;
        }else {
        	integerLength = theTextInt.length();
        }
        
        // Once the integer digits reach the maximum, only "." or typing after an existing dot gets
        // through. Example with max 3 and text "123": "4" at index 3 is dropped, while "." is
        // inserted.
        if (integerLength >= maxIntegerDigits && !".".equals(inString) && (index <= lastDecimalPointPos || lastDecimalPointPos == -1)) {
            return;
        } else {
            // An index past the end is clamped so the text is appended.
            if (index > currentText.length()) {
                index = currentText.length();
            }

            if (indexOfDecimalPoint >= 0 && index > lastDecimalPointPos) {
                // The fraction as it would be after the insert. Zeros pushed past the last place are
                // dropped by the reformat, so a digit typed into "1.50" is still taken.
                String fractionStr = currentText.substring(lastDecimalPointPos + 1, index) + inString + currentText.substring(index);
                int maxFractionDigits = this.numberEditor.format.getMaximumFractionDigits();
                // Example with max 2 and text "1.50": "7" at index 3 gives "570", which counts as
                // 2 digits and is kept, while "7" at the end gives "507" and is dropped.
                if (fractionStr.replaceFirst("0+$", "").length() > maxFractionDigits) {
                    return;
                }
            }

            super.insertString(index, inString, as);
            this.reformatText(previousPosition, this.textField.getCaretPosition(), 0, currentText, this.textField.getText(), inString);
            return;
        }
    }

    /**
     * Counts ',' characters (code 44).
     */
    private static int countCommas(String number) {
        int len = number.length();
        int count = 0;

        for (int i = 0; i < len; ++i) {
            if (number.charAt(i) == 44) {
                ++count;
            }
        }

        return count;
    }

    /**
     * Returns the run of '0' characters that ends the fraction, so reformatText can add back zeros
     * the formatter drops, and puts the fraction digit count in decimals. Text without a dot
     * returns "", so zeros in "100" never count. When the fraction is longer than the format
     * allows, the scan starts that many digits in and the run is shortened: "1.500" with max 2
     * gives startPos 3, a run "00" and a chop of 1, so "0" is returned.
     */
    private String trimTrailingZeros(String number, RefParameter decimals) {
        String trailing = "";
        int decimalCount = 0;
        int lastDotPos = number.lastIndexOf('.');
        decimals.setValue(decimalCount);
        int firstZeroAfterDotPos = -1;
        int length = number.length();
        int userMax = this.numberEditor.format.getMaximumFractionDigits();
        int startPos = length - 1;
        if (lastDotPos >= 0) {
            decimalCount = number.length() - lastDotPos - 1;
            if (decimalCount > userMax) {
                startPos -= decimalCount - userMax;
            }
        }

        for (int i = startPos; i >= 0 && number.charAt(i) == 48; --i) {
            firstZeroAfterDotPos = i;
        }

        if (lastDotPos >= 0) {
            decimals.setValue(decimalCount);
            if (firstZeroAfterDotPos >= 0 && firstZeroAfterDotPos > lastDotPos) {
                trailing = number.substring(firstZeroAfterDotPos);
            }
        }

        if (!trailing.isEmpty()) {
            decimalCount = ((Integer)decimals.getValue()).intValue();
            int chopCount = decimalCount - userMax;
            if (chopCount > 0) {
                if (chopCount >= trailing.length()) {
                    trailing = "";
                } else {
                    trailing = trailing.substring(0, trailing.length() - chopCount);
                }
            }
        }

        return trailing;
    }

    /**
     * Returns the text as written back, or null when the text is empty, a lone '-', or does not
     * parse; the first two are left as they are so typing can continue.
     */
    private String reformatText(int previousPosition, int position, int deletedCommas, String originalText, String currentText, String inString) {
        String newString = null;
        try {
            if (currentText.isEmpty()) {
                return null;
            } else if (currentText.length() == 1 && currentText.charAt(0) == 45) {
                return null;
            } else {
                int originalCommas = countCommas(originalText);
                ParsePosition pos = new ParsePosition(0);
                RefParameter refLen = new RefParameter();
                String trailingZeros = this.trimTrailingZeros(currentText, refLen);
                boolean goodNumber = true;
                Number parsed;
                int len = currentText.length();
                char lastChar = currentText.charAt(len - 1);
                int exception = 0;
                // A trailing ',' or '.' is left out of the parse, so "12." parses as 12 and the
                // dot is added back below.
                if (lastChar == 44 || lastChar == 46) {
                    ++exception;
                }

                String num = currentText.substring(0, len - exception);
                parsed = this.numberEditor.format.parse(num, pos);
                // A partial parse by the format falls back to Double.valueOf. If that fails as
                // well, the original text and caret come back. Typing "." with the caret on the
                // dot of "1.5" gives "1..5", which fails, so the text stays "1.5" and the caret
                // moves from 1 to 2.
                if (pos.getIndex() == 0 || pos.getIndex() < num.length()) {
                    try {
                        parsed = Double.valueOf(num);
                    } catch (NumberFormatException nfe) {
                        super.remove(0, len);
                        super.insertString(0, originalText, (AttributeSet)null);
                        goodNumber = false;
                        if (inString.equals(".") && !originalText.isEmpty() && previousPosition < originalText.length() && originalText.charAt(previousPosition) == 46) {
                            ++previousPosition;
                        }

                        this.textField.setCaretPosition(previousPosition);
                    }
                }

                if (goodNumber) {
                    // The number is formatted with cut-zero on to get a minimal string, and then
                    // the format's own setting is restored. Typed trailing zeros are added back
                    // only when the format keeps zeros.
                    boolean cut = this.numberEditor.format.isCutZero();
                    this.numberEditor.format.setCutZero(true);
                    this.numberEditor.format.applyPattern();
                    newString = this.numberEditor.format.format(parsed);
                    this.numberEditor.format.setCutZero(cut);
                    this.numberEditor.format.applyPattern();
                    if (!trailingZeros.isEmpty() && !this.numberEditor.format.isCutZero()) {
                        if (newString.indexOf('.') >= 0) {
                            newString = newString + trailingZeros;
                        } else {
                            newString = newString + '.' + trailingZeros;
                        }
                    }

                    // Keeps a just-typed decimal point that the formatter dropped.
                    if (lastChar == 46 && newString.indexOf(".") == -1) {
                        newString = newString + lastChar;
                    }

                    // The text is replaced only when it changed. The caret moves by the net commas
                    // added plus any commas deleted, clamped to the text. With thousands grouping,
                    // "123" plus "4" at the end puts the caret at 4, gives "1,234" with one comma
                    // added, and leaves the caret at 5.
                    if (!newString.equals(currentText)) {
                        int newCommas = countCommas(newString);
                        int commasAdded = newCommas - originalCommas;
                        super.remove(0, len);
                        super.insertString(0, newString, (AttributeSet)null);
                        int newPos = position + commasAdded + deletedCommas;
                        if (newPos < 0) {
                            newPos = 0;
                        }

                        if (newPos > newString.length()) {
                            newPos = newString.length();
                        }

                        this.textField.setCaretPosition(newPos);
                    }
                }
            }
        } catch (BadLocationException e) {
            throw BKException.dealEx(e);
        }

        return newString;
    }

    /**
     * Counts the commas in the removed span for the caret shift: deleting the last "4" of "1,234"
     * leaves "1,23", which becomes "123", so 1 comma is lost and the caret moves from 4 to 3.
     */
    @Override
    public final void remove(int offs, int len) throws BadLocationException {
        int previousPosition = this.textField.getCaretPosition();
        String currentText = this.getText(0, this.getLength());
        String lostText = currentText.substring(offs, offs + len);
        int deletedCommas = countCommas(lostText);
        super.remove(offs, len);
        this.reformatText(previousPosition, this.textField.getCaretPosition(), deletedCommas, currentText, this.textField.getText(), "");
    }

    @Override
    public final void replace(int offset, int length, String text, AttributeSet attrs) throws BadLocationException {
        // Calls the base remove directly, so no reformat runs between the delete and the insert;
        // reformatting happens once, inside insertString.
        super.remove(offset, length);
        this.insertString(offset, text, attrs);
    }
}
