/*
 * A dialog sized to the screen width and the screen height less the bottom inset. It shows a page
 * book in a PrintPreviewPanel in the center, the page position in a south field, and print, next,
 * previous and close buttons along the north edge. The page buttons' listeners get the field so
 * they can update it.
 */
package unnamed;

import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.print.Book;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextField;

final class PrintPreviewDialog extends JDialog {
	
	PrintPreviewPanel pageView;
	WorkflowToolBar toolBar;

	/**
	 * The screen size is read once when the class loads, so later resolution changes are not seen.
	 */
	private static final int screenWidth = (int)(Toolkit.getDefaultToolkit().getScreenSize().getWidth());
	private static final int screenHeight = (int)(Toolkit.getDefaultToolkit().getScreenSize().getHeight());
	private Insets screenInsets = Toolkit.getDefaultToolkit().getScreenInsets(getGraphicsConfiguration());
	private int bottomInset = this.screenInsets.bottom;

	public PrintPreviewDialog(WorkflowToolBar parent, Book pageBook) {

		this.toolBar = parent;
		setSize(screenWidth, screenHeight - this.bottomInset);
		
		this.pageView = new PrintPreviewPanel(pageBook);
		add(this.pageView, "Center");
		JPanel pnSouth = new JPanel();
		// 页码信息面板
		JTextField tfPageInfo = new JTextField(this.pageView.pageIndex + 1 + "/" + this.pageView.pageBook.getNumberOfPages());
		pnSouth.add(tfPageInfo);
		add(pnSouth, "South");
		
		JPanel pnPreviewButtons = new JPanel();
		JButton btnPrint = new JButton("打印");// 打印按钮
		pnPreviewButtons.add(btnPrint);
		btnPrint.addActionListener(new DialogCommitListener(this));
		JButton btnNextPage = new JButton("下一页");// 下一页按钮
		pnPreviewButtons.add(btnNextPage);
		btnNextPage.addActionListener(new NextPageListener(this, tfPageInfo));
		JButton btnPreviousPage = new JButton("上一页");// 上一页按钮
		pnPreviewButtons.add(btnPreviousPage);
		btnPreviousPage.addActionListener(new PreviousPageListener(this, tfPageInfo));
		JButton btnClose = new JButton("关闭");// 关闭按钮
		pnPreviewButtons.add(btnClose);
		btnClose.addActionListener(new CloseDialogListener3(this));
		add(pnPreviewButtons, "North");
	}
}
