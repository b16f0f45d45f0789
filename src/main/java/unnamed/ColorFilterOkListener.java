package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

//窗体点击事件-"确定"
final class ColorFilterOkListener implements ActionListener {
	private SplitColumnsDialog dialog;

	ColorFilterOkListener(final SplitColumnsDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void actionPerformed(final ActionEvent event) {
		// 获取列数并检查是否为整数
		try {
			// A signed value such as "-3" parses and is then rejected by the range check.
			// Non-numeric input hits the catch and keeps the dialog open.
			this.dialog.columnCount = Integer.parseInt(this.dialog.columnCountField
					.getText());

		} catch (final NumberFormatException e) {
			JOptionPane.showMessageDialog(null, "请输入1-10的整数");
			return;
		}
		// 检查输入的列数范围是否符合要求
		if (this.dialog.columnCount.intValue() > 10 || this.dialog.columnCount.intValue() <= 0) {
			// 显示错误消息，并返回
			JOptionPane.showMessageDialog(null, "请输入1-10的整数");
			// Rejected values leave the dialog open so the count can be corrected.
			return;
		}

		// 创建一个SplitCellCmd类的实例cmd，传入该对话框中的表格和列数变量作为参数
		final SplitCellCmd cmd = new SplitCellCmd(this.dialog.table,
				this.dialog.columnCount);

		// 通过对话框的cmdInvoker执行cmd命令
		this.dialog.cmdInvoker.execute(cmd);
		// 重绘设计面板
		this.dialog.designPane.repaint();

		// 关闭SplitColumnsDialog对话框
		this.dialog.dispose();

	}
}
