/*
 * Builds the right-click popup menu for a print design pane's table. It holds row and cell editing
 * commands, cell font, color, border, margin and size settings, page setup, cell data binding, and
 * keeping rows on one page. Every label goes through App.t. Each wired item gets a listener built
 * with this menu, which reaches the pane, table and command invoker through the menu's
 * package-visible fields.
 */
package unnamed;

import com.vellelia.myerp.core.App;
import com.vellelia.myerp.printvo.PrintCmdInvoker;
import com.vellelia.myerp.printvo.PrintDesignPane;
import com.vellelia.myerp.printvo.PrintTable;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * 表格右键菜单
 * 
 */

public final class PrintTableContextMenu extends JPopupMenu {
	/**
	 * These fields are left package-private so the listener classes, which receive this menu, can
	 * use them.
	 */
	PrintDesignPane designPane = null;
	PrintCmdInvoker cmdInvoker = null;
	PrintTable table = null;

	public PrintTableContextMenu(PrintDesignPane designPane) {
		this.designPane = designPane;
		// The table must be fetched first, because the command invoker is obtained from it.
		table = this.designPane.getTable();
		cmdInvoker = table.getCmdInvoker();
		// Local variable names do not follow the labels; the label and the listener passed with it
		// decide what each item does.
		JMenuItem addTypeTwoCellItem = new JMenuItem(App.t("插入行"));
		addTypeTwoCellItem.addActionListener(new AddTypeTwoCellListener(this));
		JMenuItem addTypeOneCellItem = new JMenuItem(App.t("添加行"));
		addTypeOneCellItem.addActionListener(new AddTypeOneCellListener(this));
		JMenuItem addSheetItem = new JMenuItem(App.t("删除行"));
		addSheetItem.addActionListener(new AddSheetListener(this));
		JMenuItem addInsertTypeTwoItem = new JMenuItem(App.t("插入单元格"));
		addInsertTypeTwoItem.addActionListener(new AddInsertTypeTwoListener(this));
		JMenuItem addInsertTypeOneItem = new JMenuItem(App.t("添加单元格"));
		addInsertTypeOneItem.addActionListener(new AddInsertTypeOneListener(this));
		JMenuItem addClearCellItem = new JMenuItem(App.t("删除单元格"));
		addClearCellItem.addActionListener(new AddClearCellListener(this));
		JMenuItem editWhenValidItem = new JMenuItem(App.t("合并单元格"));
		editWhenValidItem.addActionListener(new EditWhenValidListener(this));
		JMenuItem addDeleteCellItem = new JMenuItem(App.t("拆分为多行"));
		addDeleteCellItem.addActionListener(new AddDeleteCellListener(this));
		JMenuItem applyPrintCellItem = new JMenuItem(App.t("拆分为多列"));
		applyPrintCellItem.addActionListener(new ApplyPrintCellListener(this));
		JMenuItem printToolActionItem = new JMenuItem(App.t("单元格字体"));
		printToolActionItem.addActionListener(new PrintToolAction(this));
		JMenuItem printHelperActionItem = new JMenuItem(App.t("单元格颜色"));
		printHelperActionItem.addActionListener(new PrintHelperAction(this));
		JMenuItem openPrintSettingsActionItem = new JMenuItem(App.t("单元格边框"));
		openPrintSettingsActionItem.addActionListener(new OpenPrintSettingsAction(this));
		JMenuItem openPrintDesignerActionItem2 = new JMenuItem(App.t("单元格边距"));
		openPrintDesignerActionItem2.addActionListener(new OpenPrintDesignerAction2(this));
		new JMenuItem(App.t("单元格对齐"));
		new JMenuItem(App.t("单元格斜线"));
		JMenuItem openPrintDesignerActionItem1 = new JMenuItem(App.t("行列单元格尺寸"));
		openPrintDesignerActionItem1.addActionListener(new OpenPrintDesignerAction(this));
		JMenuItem printDesignerActionItem = new JMenuItem(App.t("设置页面"));
		printDesignerActionItem.addActionListener(new PrintDesignerAction(this));
		JMenuItem bindingEditActionItem = new JMenuItem(App.t("设置单元格数据"));
		bindingEditActionItem.addActionListener(new BindingEditAction(this));
		// The set and cancel items for keeping rows on one page use separate listener classes.
		JMenuItem enableActionItem = new JMenuItem(App.t("设置行在同一页打印"));
		enableActionItem.addActionListener(new EnableAction(this));
		JMenuItem disableActionItem = new JMenuItem(App.t("取消行在同一页打印"));
		disableActionItem.addActionListener(new DisableAction(this));
		// The order of these add calls, not the order of creation, sets the order in which items
		// appear; 18 items are added.
		add(addTypeTwoCellItem);
		add(addTypeOneCellItem);
		add(addSheetItem);
		add(addInsertTypeTwoItem);
		add(addInsertTypeOneItem);
		add(addClearCellItem);
		add(editWhenValidItem);
		add(addDeleteCellItem);
		add(applyPrintCellItem);
		add(printToolActionItem);
		add(printHelperActionItem);
		add(openPrintSettingsActionItem);
		add(openPrintDesignerActionItem2);
		add(openPrintDesignerActionItem1);
		add(printDesignerActionItem);
		add(bindingEditActionItem);
		add(enableActionItem);
		add(disableActionItem);
	}
}
