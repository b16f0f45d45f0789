/*
 * Read-only, scrolling text area that shows a list of named values as numbered entries in red.
 */
package unnamed;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Color;
import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * <p>Description: 列表文本面板</p>
 */
public final class ListTextPanel extends JPanel {

	/**
	 * 文本框
	 */
	private JTextArea textArea = null;

	/**
	 * 条目列表
	 */
	private LinkedList items = null;

	/**
	 * 构造方法
	 */
	public ListTextPanel() {
		// A single growing cell, so the scroll pane fills the whole panel.
		this.setLayout(new FormLayout("fill:0px:grow", "fill:0px:grow"));

		textArea = new JTextArea();
		textArea.setEditable(false);
		textArea.setAutoscrolls(true);
		textArea.setForeground(Color.red);

		JScrollPane textAreaScrollPane = new JScrollPane(textArea);
		this.add(textAreaScrollPane, new CellConstraints(1, 1, 1, 1));
	}

	/**
	 * 设置数据
	 * @param items 条目列表
	 */
	public final void setItems(LinkedList items) {
		this.items = items;

		StringBuilder sb = new StringBuilder();

		boolean isFirstRow = true;

		// A null list leaves the text empty, and each item must be a NamedValueHolder or the cast
		// fails.
		if (this.items != null) {
			int j = 1;
			for (Iterator i = this.items.iterator(); i.hasNext(); j++) {
				NamedValueHolder nvh = (NamedValueHolder)i.next();

				if (isFirstRow) {
					sb.append(j + " " + nvh.value);
					isFirstRow = false;
				} else {

					// Entries are numbered from 1 and separated by a blank line: values a and b
					// give 1 a, CRLF CRLF, 2 b.
					sb.append("\r\n\r\n" + j + " " + nvh.value);
				}
			}
		}

		textArea.setForeground(Color.red);
		textArea.setText(sb.toString());
	}
}
