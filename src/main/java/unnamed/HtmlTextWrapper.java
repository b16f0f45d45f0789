/*
 * Converts plain text into Swing HTML, inserting <br/> wherever the next character would make the
 * current line reach the given pixel width and escaping <, >, & and ". The height of the result,
 * one font height per line plus 8 pixels, is written back through refHeight.
 */
package unnamed;

import com.vellelia.myerp.common.RefParameter;

import java.awt.Font;
import java.awt.FontMetrics;

import javax.swing.JComponent;

/**
 * html文本自动换行工具类
 */
public final class HtmlTextWrapper
{
	/**
	 * 对普通文本添加html标记，同时按照字符宽度自动换行
	 */
	public static String wrapText(String orgText, JComponent component, Font font, int width, RefParameter refHeight){
		StringBuilder html = new StringBuilder("<html>");
		char[] chars = orgText.toCharArray();
		FontMetrics fm = component.getFontMetrics(font);
		int textWidth = 0;
		int charSize = chars.length;
		int columnStart = 0;
		int columnSize = 0;
		StringBuilder column = new StringBuilder("");
		for(int i = 0; i < charSize; i++){
			// Measures the current line plus character i from the raw characters, so escaped
			// entities do not widen the measurement.
			if(fm.charsWidth(chars, columnStart, columnSize + 1) < width){
				switch(chars[i]){
					case '<' : column.append("&lt;");   break;
					case '>' : column.append("&gt;");   break;
					case '&' : column.append("&amp;");  break;
					case '"' : column.append("&quot;"); break;
					default  : column.append(chars[i]);
				}
				columnSize++;
			} else {
				html.append(column);
				html.append("<br/>");
				// The overflowing character begins the next line, so that line starts at index i
				// with one character already counted.
				html.append(chars[i]);
				columnStart = i;
				columnSize = 1;
				
				// textWidth sums one font height per emitted line; it is the value reported as
				// height.
				textWidth += fm.getHeight();
				column = new StringBuilder("");
			}
		}		
		
		// Empty input skips this, returning <html></html> with a reported height of 8.
		if(columnSize > 0){
			html.append(column);
			html.append("<br/>");
			textWidth += fm.getHeight();
		}
		
		html.append("</html>");
		String text = html.toString();
		// 8 pixels of padding; for example two lines at font height 16 report 16 + 16 + 8 = 40.
		textWidth += 8;
		refHeight.refValue = textWidth;
		
		return text;
	}
}
