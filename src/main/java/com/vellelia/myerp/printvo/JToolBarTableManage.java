/*
 * Builds a non-floating, left-aligned toolbar for the print designer's table. It holds five
 * mutually exclusive toggle buttons that choose a selection or drawing mode, then a group of plain
 * buttons for row, cell, font and colour edits, then a group of alignment and spacing buttons.
 * Every button gets a tooltip translated through App.t and an action listener that is handed this
 * toolbar. The toolbar exposes the design pane, its table and that table's command invoker as
 * public fields. After construction the table-drawing toggle stays disabled until
 * setCreateTableEnabled(true) is called, and all three overridden painting paths run only while
 * App.canPaint() is true.
 */
package com.vellelia.myerp.printvo;

import com.vellelia.myerp.core.App;

import java.awt.FlowLayout;
import java.awt.Graphics;

import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;

import unnamed.AddPrintCellAction;
import unnamed.AddPrintDetailAction;
import unnamed.AddPrintRowAction;
import unnamed.AddPrintColumnAction;
import unnamed.AlignBottomActionListener;
import unnamed.AlignLeftAction;
import unnamed.AlignRightAction;
import unnamed.AlignTopActionListener;
import unnamed.ApplySelectedCellsAction;
import unnamed.HorzSameAcrossAction;
import unnamed.ImageUtil;
import unnamed.ManagerStateFourOneListener;
import unnamed.ManagerStateFourZeroListener;
import unnamed.ManagerStateThreeListener;
import unnamed.ManagerStateTwoListener;
import unnamed.NewPrintCellAction;
import unnamed.OptStateOneListener;
import unnamed.OptStateZeroListener;
import unnamed.PrintCellAddListener;
import unnamed.PrintCellInsertListener;
import unnamed.PrintTableAddListener;
import unnamed.ProcessSelectedCellsAction;
import unnamed.SameHeightActionListener;
import unnamed.SameWidthActionListener;
import unnamed.ShowSelectedPrintAction;
import unnamed.VertSameAcrossAction;

/**
 * @Description: 打印设计的表格工具栏
 */
@SuppressWarnings("serial")
public class JToolBarTableManage extends JToolBar {

	/**
	 * Taken from the designer in the constructor and not reassigned in this class. The table and
	 * invoker below are read through it in that order, so a designer returning a null pane, or a
	 * pane with no table, ends construction with a NullPointerException.
	 */
	public PrintDesignPane designPane = null;

	public PrintTable table = null;

	/**
	 * The table's own command invoker, kept here so any code holding this toolbar, including the
	 * listeners given this instance, can reach it without going through the pane.
	 */
	public PrintCmdInvoker cmdInvoker = null;

	/**
	 * Kept as a field, unlike most buttons, because setCreateTableEnabled reads and changes it
	 * after construction.
	 */
	private JToggleButton createTableButton = null;

	/**
	 * Also a field, because setCreateTableEnabled selects it when it moves the mode off table
	 * drawing.
	 */
	private JToggleButton selectCellButton = null;

	/**
	 * The three public fields are assigned before any listener is created. A listener that reads
	 * them from this toolbar, even inside its own constructor, therefore already sees them set.
	 */
	public JToolBarTableManage(IPrintDesigner designer) {
		this.designPane = designer.getDesignPane();
		this.table = designPane.getTable();
		this.cmdInvoker = table.getCmdInvoker();
		Icon imageIcon0 = ImageUtil.getGifIcon("selectcell");
		selectCellButton = new JToggleButton(imageIcon0);
		selectCellButton.setToolTipText(App.t("选择单元格"));
		selectCellButton.setOpaque(false);
		selectCellButton.addActionListener(new OptStateZeroListener(this));
		Icon imageIcon = ImageUtil.getGifIcon("creattable");
		createTableButton = new JToggleButton(imageIcon);
		createTableButton.setToolTipText(App.t("拖动表格绘制单元格"));
		createTableButton.setOpaque(false);
		createTableButton.addActionListener(new OptStateOneListener(this));

		Icon imageIcon2 = ImageUtil.getGifIcon("drawcell");
		JToggleButton drawCellButton = new JToggleButton(imageIcon2);
		drawCellButton.setToolTipText(App.t("绘制行列"));
		drawCellButton.setOpaque(false);
		drawCellButton.addActionListener(new ManagerStateTwoListener(this));

		Icon imageIcon3 = ImageUtil.getGifIcon("drawtext");
		JToggleButton drawTextButton = new JToggleButton(imageIcon3);
		drawTextButton.setToolTipText(App.t("绘制文本"));
		drawTextButton.setOpaque(false);
		drawTextButton.addActionListener(new ManagerStateThreeListener(this));

		Icon imageIcon4 = ImageUtil.getGifIcon("drawpic");
		JToggleButton drawPicButton = new JToggleButton(imageIcon4);
		drawPicButton.setToolTipText(App.t("绘制图片"));
		drawPicButton.setOpaque(false);
		drawPicButton.addActionListener(new ManagerStateFourZeroListener(this));

		// This is the only icon loaded as a png through the two-argument call. All the others go
		// through getGifIcon.
		Icon imageIcon5 = ImageUtil.getIcon("chart", "png");
		JToggleButton chartButton = new JToggleButton(imageIcon5);
		chartButton.setToolTipText(App.t("绘制图表"));
		chartButton.setOpaque(false);
		chartButton.addActionListener(new ManagerStateFourOneListener(this));

		Icon imageIcon6 = ImageUtil.getGifIcon("insert_row");
		JButton insertRowButton = new JButton(imageIcon6);
		insertRowButton.setToolTipText(App.t("插入行"));
		insertRowButton.setOpaque(false);
		insertRowButton.addActionListener(new PrintCellAddListener(this));

		Icon imageIcon7 = ImageUtil.getGifIcon("append_row");
		JButton appendRowButton = new JButton(imageIcon7);
		appendRowButton.setToolTipText(App.t("添加行"));
		appendRowButton.setOpaque(false);
		appendRowButton.addActionListener(new PrintCellInsertListener(this));

		Icon imageIcon8 = ImageUtil.getGifIcon("delete_row");
		JButton deleteRowButton = new JButton(imageIcon8);
		deleteRowButton.setToolTipText(App.t("删除行"));
		deleteRowButton.setOpaque(false);
		deleteRowButton.addActionListener(new PrintTableAddListener(this));

		Icon imageIcon9 = ImageUtil.getGifIcon("insert_column");
		JButton insertColumnBtton = new JButton(imageIcon9);
		insertColumnBtton.setToolTipText(App.t("插入单元格"));
		insertColumnBtton.setOpaque(false);
		insertColumnBtton.addActionListener(new AddPrintColumnAction(this));

		Icon imageIcon10 = ImageUtil.getGifIcon("append_column");
		JButton appendColumnBtton = new JButton(imageIcon10);
		appendColumnBtton.setToolTipText(App.t("添加单元格"));
		appendColumnBtton.setOpaque(false);
		appendColumnBtton.addActionListener(new AddPrintRowAction(this));

		Icon imageIcon11 = ImageUtil.getGifIcon("delete_column");
		JButton deleteColumnBtton = new JButton(imageIcon11);
		deleteColumnBtton.setToolTipText(App.t("删除单元格"));
		deleteColumnBtton.setOpaque(false);
		deleteColumnBtton.addActionListener(new AddPrintCellAction(this));

		Icon imageIcon12 = ImageUtil.getGifIcon("merge_cell");
		JButton mergeCellBtton = new JButton(imageIcon12);
		mergeCellBtton.setToolTipText(App.t("合并单元格"));
		mergeCellBtton.setOpaque(false);
		mergeCellBtton.addActionListener(new AddPrintDetailAction(this));

		Icon imageIcon13 = ImageUtil.getGifIcon("splitrow");
		JButton splitRowButton = new JButton(imageIcon13);
		splitRowButton.setToolTipText(App.t("拆分为多行"));
		splitRowButton.setOpaque(false);
		splitRowButton.addActionListener(new NewPrintCellAction(this));

		Icon imageIcon14 = ImageUtil.getGifIcon("splitcell");
		JButton splitColumnButton = new JButton(imageIcon14);
		splitColumnButton.setToolTipText(App.t("拆分为多列"));
		splitColumnButton.setOpaque(false);
		splitColumnButton.addActionListener(new ShowSelectedPrintAction(this));

		Icon imageIcon16 = ImageUtil.getGifIcon("fontStyle");
		JButton fontStyleButton = new JButton(imageIcon16);
		fontStyleButton.setToolTipText(App.t("单元格字体"));
		fontStyleButton.setOpaque(false);
		fontStyleButton.addActionListener(new ApplySelectedCellsAction(this));

		Icon imageIcon15 = ImageUtil.getGifIcon("back_color");
		JButton backColorButton = new JButton(imageIcon15);
		backColorButton.setToolTipText(App.t("单元格颜色"));
		backColorButton.setOpaque(false);
		backColorButton.addActionListener(new ProcessSelectedCellsAction(this));

		// A left-aligned FlowLayout replaces JToolBar's default box layout, so the buttons and
		// separators sit left to right in the order they are added below.
		this.setLayout(new FlowLayout(FlowLayout.LEFT));
		this.setFloatable(false);
		this.add(selectCellButton);
		this.add(createTableButton);
		this.add(drawTextButton);
		this.add(drawPicButton);
		this.add(chartButton);

		// The group lets at most one of the five mode toggles be selected at a time. Selecting one
		// deselects whichever was selected before. The plain JButtons have no selected state, so
		// they stay outside it.
		ButtonGroup group = new ButtonGroup();
		group.add(selectCellButton);
		group.add(createTableButton);
		group.add(drawTextButton);
		group.add(drawPicButton);
		group.add(chartButton);

		// Separates the mode toggles from the row and cell editing buttons.
		this.addSeparator();

		this.add(insertRowButton);
		this.add(appendRowButton);
		this.add(deleteRowButton);
		this.add(insertColumnBtton);
		this.add(appendColumnBtton);
		this.add(deleteColumnBtton);
		this.add(mergeCellBtton);
		this.add(splitRowButton);
		this.add(splitColumnButton);
		this.add(fontStyleButton);
		this.add(backColorButton);

		// Separates the editing buttons from the alignment and spacing buttons that follow. Those
		// are added one by one as each is built.
		this.addSeparator();

		Icon imageIcon17 = ImageUtil.getGifIcon("align_to_left");
		JButton alignToLeftButton = new JButton(imageIcon17);
		alignToLeftButton.setToolTipText(App.t("向左对齐"));
		alignToLeftButton.setOpaque(false);
		this.add(alignToLeftButton);
		alignToLeftButton.addActionListener(new AlignLeftAction(this));

		Icon imageIcon18 = ImageUtil.getGifIcon("align_to_right");
		JButton alignToRightButton = new JButton(imageIcon18);
		alignToRightButton.setToolTipText(App.t("向右对齐"));
		alignToRightButton.setOpaque(false);
		this.add(alignToRightButton);
		alignToRightButton.addActionListener(new AlignRightAction(this));

		Icon imageIcon19 = ImageUtil.getGifIcon("align_to_top");
		JButton alignToTopButton = new JButton(imageIcon19);
		alignToTopButton.setToolTipText(App.t("向顶对齐"));
		alignToTopButton.setOpaque(false);
		this.add(alignToTopButton);
		alignToTopButton.addActionListener(new AlignTopActionListener(this));

		Icon imageIcon20 = ImageUtil.getGifIcon("align_to_bottom");
		JButton alignToBottomButton = new JButton(imageIcon20);
		alignToBottomButton.setToolTipText(App.t("向底对齐"));
		alignToBottomButton.setOpaque(false);
		this.add(alignToBottomButton);
		alignToBottomButton.addActionListener(new AlignBottomActionListener(this));

		Icon imageIcon21 = ImageUtil.getGifIcon("adjust_to_same_width");
		JButton sameWidthButton = new JButton(imageIcon21);
		sameWidthButton.setToolTipText(App.t("同宽"));
		sameWidthButton.setOpaque(false);
		this.add(sameWidthButton);
		sameWidthButton.addActionListener(new SameWidthActionListener(this));

		Icon imageIcon22 = ImageUtil.getGifIcon("adjust_to_same_height");
		JButton sameHeightButton = new JButton(imageIcon22);
		sameHeightButton.setToolTipText(App.t("同高"));
		sameHeightButton.setOpaque(false);
		this.add(sameHeightButton);
		sameHeightButton.addActionListener(new SameHeightActionListener(this));

		Icon imageIcon25 = ImageUtil.getGifIcon("adjust_horz_to_same_across");
		JButton horzSameAcrossButton = new JButton(imageIcon25);
		horzSameAcrossButton.setToolTipText(App.t("水平同距"));
		horzSameAcrossButton.setOpaque(false);
		this.add(horzSameAcrossButton);
		horzSameAcrossButton.addActionListener(new HorzSameAcrossAction(this));

		Icon imageIcon26 = ImageUtil.getGifIcon("adjust_vert_to_same_across");
		JButton vertSameAcrossButton = new JButton(imageIcon26);
		vertSameAcrossButton.setToolTipText(App.t("垂直同距"));
		vertSameAcrossButton.setOpaque(false);
		this.add(vertSameAcrossButton);
		vertSameAcrossButton.addActionListener(new VertSameAcrossAction(this));

		// This call comes last, after createTableButton exists and is in the group. No toggle has
		// been selected yet, so only the disable takes effect, and the bar opens with every mode
		// toggle unselected.
		this.setCreateTableEnabled(false);
	}

	// 若“拖动表格”按钮处于选中状态，则切回“选择单元格”
	public final void setCreateTableEnabled(boolean enabled) {

		// Disabling a toggle does not clear its selection, so the check below is still needed. It
		// runs for both values of enabled: calling with true while table drawing is selected also
		// switches to cell selection. Selecting selectCellButton makes the ButtonGroup deselect
		// createTableButton. setSelected changes only the button model and fires no ActionEvent,
		// so OptStateZeroListener is not invoked by this switch.
		createTableButton.setEnabled(enabled);
		if (createTableButton.isSelected()) {

			selectCellButton.setSelected(true);
		}
	}

	@Override
	public void updateUI() {
		// JToolBar's constructor itself calls updateUI. If App.canPaint() is false at that moment,
		// that call installs no look-and-feel delegate. Later look-and-feel refreshes are likewise
		// skipped while painting is blocked.
		if (App.canPaint()) {
			super.updateUI();
		}
	}

	@Override
	public void paint(Graphics g) {
		// When painting is blocked the toolbar draws nothing for this pass, and whatever was on
		// screen in its bounds stays as it was.
		if (App.canPaint()) {
			super.paint(g);
		}
	}

	@Override
	public void repaint(long tm, int x, int y, int width, int height) {
		// In Swing the no-argument and rectangle repaint forms route through this overload, so
		// they are gated too. A request made while painting is blocked is dropped rather than
		// queued, so the area refreshes only when a later repaint arrives.
		if (App.canPaint()) {
			super.repaint(tm, x, y, width, height);
		}
	}
}
