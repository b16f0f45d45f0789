/*
 * Returns the field's text in escaped form: control characters below newline and characters
 * outside basic Latin become backslash-u escapes, full-width forms fold to their ASCII
 * counterparts, and basic Latin passes through.
 */
package unnamed;

import com.vellelia.myerp.common.StringUtil;

import javax.swing.JTextField;

final class EscapedTextField
  extends JTextField
{
  @Override
  public final String getText()
  {
    String text = super.getText();
    if (StringUtil.isBlankOrNull(text)) {
      return "";
    }
    char[] chars = text.toCharArray();
    StringBuffer stringBuffer = new StringBuffer();
    for (int i = 0; i < text.length(); i++) {
      if (chars[i] < '\n') {
        stringBuffer.append("\\u" + "000" + (int) chars[i]);
        continue;
      }

      Character.UnicodeBlock ub = Character.UnicodeBlock.of(chars[i]);
      if (ub == Character.UnicodeBlock.BASIC_LATIN)
      {
        stringBuffer.append(chars[i]);
      }
      else if (ub == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS) {
        // Example: full-width 'A' (65313) minus 65248 gives 65, plain 'A'.
        stringBuffer.append((char)(chars[i] - 65248));
      } else {
        // Example: 'é' (0xE9) gives 0x100E9, hex "100e9", then "00e9" after the first digit is
        // dropped.
        String hexB = Integer.toHexString(0x10000 | chars[i]).substring(1);
        stringBuffer.append(("\\u" + hexB).toLowerCase());
      }
    }
    return stringBuffer.toString();
  }
}
