/*
 * Replaces every match in the editor, reports the count and disables the single-replace button. If
 * anything was replaced, it moves the caret to the last visible offset and searches backward for
 * the replacement text.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

import org.fife.ui.rtextarea.SearchContext;
import org.fife.ui.rtextarea.SearchEngine;

final class ReplaceAllAction implements ActionListener {
	private FindReplaceDialog dialog;

	ReplaceAllAction(FindReplaceDialog dialog) {
		this.dialog = dialog;
	}

	public final void actionPerformed(ActionEvent e) {
		// 获取搜索的上下文
		SearchContext context = this.dialog.createSearchContext(this.dialog.forwardRadio.isSelected());
		// 开始替换搜索
		int count = SearchEngine.replaceAll(this.dialog.editor, context);
		// 显示替换成功的个数
		JOptionPane.showMessageDialog(this.dialog, "共替换" + count + "个地方");
		// 将替换按钮设置为灰色，不可用
		this.dialog.replaceButton.setEnabled(false);
		// 如果一个地方也没有替换，什么都不用做
		if (count <= 0) {
			return;
		}
		// 将光标移到最后可见的位置
		this.dialog.editor.setCaretPosition(this.dialog.editor.getLastVisibleOffset());
		// 反向查找替换后的内容
		context.setSearchFor(this.dialog.replaceField.getText());
		context.setSearchForward(false);
		// A backward find from the last visible offset selects the replacement nearest the visible
		// end of the editor.
		SearchEngine.find(this.dialog.editor, context);
	}
}
