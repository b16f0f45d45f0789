/*
 * Shows text as HTML, breaking lines at newlines and wherever the next character would exceed the
 * label's current width.
 */
package unnamed;

import java.awt.FontMetrics;

import javax.swing.JLabel;

public final class WrappedLabel extends JLabel {
  WrappedLabel() {
  }

  public final void setWrappedText(String text) {
    StringBuilder buf = new StringBuilder("<html>");
    char[] chars = text.toCharArray();
    FontMetrics fm = this.getFontMetrics(this.getFont());
    int line = 0;
    int i = 0;

    while(true) {
      if(line + i < chars.length) {
        // A newline is consumed; a width break keeps the overflowing char to start the next line.
        // With a width of 0, the first char is pushed to a new line, so the HTML starts with a
        // break.
        if(chars[line + i] == 10) {
          buf.append(chars, line, i).append("<br/>");
          line += i + 1;
          i = 0;
        } else if(fm.charsWidth(chars, line, i + 1) > this.getWidth()) {
          buf.append(chars, line, i).append("<br/>");
          line += i;
          i = 0;
        }

        ++i;
        continue;
      }

      buf.append(chars, line, chars.length - line);
      buf.append("</html>");
      this.setText(buf.toString());
      return;
    }
  }
}
