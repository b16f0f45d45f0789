/*
 * A Swing label that turns plain text into HTML, inserting a break at each newline and wherever
 * the next character would make the current line wider than the label's current width.
 */
package unnamed;

import java.awt.FontMetrics;

import javax.swing.JLabel;

final class WrappingLabel extends JLabel
{

	WrappingLabel()
	{
	}

	// 按换行符和标签宽度插入<br/>，生成HTML文本
	public final void setWrappedText(String text)
	{
		StringBuilder sb = new StringBuilder();
		sb.append("<html>");
		char data[] = text.toCharArray();
		FontMetrics fm = getFontMetrics(getFont());
		int lastPos = 0;
		int newLinePos;
		// ends is the index of the character under test, lastPos the start of the current line and
		// newLinePos that line's length so far.
		int ends = (newLinePos = 0) + lastPos;
		do
		{
			if (ends >= data.length)
			{
				break;
			}
			char ch = data[ends];
			if (ch == '\n')
			{
				sb.append(data, lastPos, newLinePos).append("<br/>");
				// Starting after the newline drops it from the output.
				lastPos = ends + 1;
				newLinePos = 0;
			} else if (fm.charsWidth(data, lastPos, newLinePos + 1) > getWidth())
			{
				sb.append(data, lastPos, newLinePos).append("<br/>");
				lastPos = ends;
				newLinePos = 0;
			}
			newLinePos++;
			ends = newLinePos + lastPos;
		} while (true);
		// Appends the final line, which gets no trailing break.
		if (lastPos < data.length)
		{
			sb.append(data, lastPos, data.length - lastPos);
		}
		sb.append("</html>");
		setText(sb.toString());
	}
}
