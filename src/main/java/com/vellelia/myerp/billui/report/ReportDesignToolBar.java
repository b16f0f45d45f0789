/*
 * Builds the report designer's toolbar and turns its clicks into edits on the report that the main
 * frame currently holds. Most buttons are command buttons that carry a numeric id; one shared
 * listener passes that id to doCmd. doCmd looks up the current report and then its selected table,
 * and runs each command only once what it needs exists. The add, insert and delete table buttons
 * and the bold, italic and alignment toggles have their own listeners. Components listed in
 * _arrStateOptComp can be enabled or disabled together, and a shared border width and the font
 * guard flag shape later edits.
 */
package com.vellelia.myerp.billui.report;

import com.vellelia.myerp.report.JDesignCmdButton;
import com.vellelia.myerp.report.NoPaintBorder;
import com.vellelia.myerp.reportapp.ReportImageBroker;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

import org.dom4j.Document;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.XMLWriter;

public class ReportDesignToolBar extends JToolBar {

	private static final long serialVersionUID = 1L;

	private JButton _btnAddTable = null;

	private JButton _btnInsTable = null;

	private JButton _btnDelTable = null;

	private JDesignCmdButton _btnBordercolor = null;

	/**
	 * The bold, italic and six alignment toggles are created here, when fields are set up, so the
	 * constructor can pass them straight to the four-argument addButton.
	 */
	private JToggleButton _btnFontBold = new JToggleButton();

	private JToggleButton _btnFontItalic = new JToggleButton();

	private JToggleButton _btnLeft_Align = new JToggleButton();

	private JToggleButton _btnCenter_Align = new JToggleButton();

	private JToggleButton _btnRight_Align = new JToggleButton();

	private JToggleButton _btnTop_Align = new JToggleButton();

	private JToggleButton _btnVCenter_Align = new JToggleButton();

	private JToggleButton _btnBottom_Align = new JToggleButton();

	/**
	 * Sets the toggles to show a cell's style; each alignment toggle is selected only when its
	 * constant matches, e.g. VAlign TOP with HAlign CENTER selects only the top and
	 * horizontal-centre toggles.
	 */
	public void setButtonSelected(boolean bold, boolean italic, int VAlign, int HAlign) {
		_btnFontBold.setSelected(bold);
		_btnFontItalic.setSelected(italic);
		_btnLeft_Align.setSelected(HAlign == javax.swing.SwingConstants.LEFT);
		_btnCenter_Align.setSelected(HAlign == javax.swing.SwingConstants.CENTER);
		_btnRight_Align.setSelected(HAlign == javax.swing.SwingConstants.RIGHT);
		_btnTop_Align.setSelected(VAlign == javax.swing.SwingConstants.TOP);
		// SwingConstants.CENTER is checked here against VAlign, so the same constant serves both
		// the horizontal and the vertical centre toggle.
		_btnVCenter_Align.setSelected(VAlign == javax.swing.SwingConstants.CENTER);
		_btnBottom_Align.setSelected(VAlign == javax.swing.SwingConstants.BOTTOM);
	}

	private JComboBox comboBorderWidth = null;

	// 工具条上的所有需要按照report重载状态的组件
	private ArrayList<Component> _arrStateOptComp = new ArrayList<Component>();

	private ReportDesignReport _report = null;

	private ReportDesignTable _table = null;

	/**
	 * Width passed to every border command in doCmd; it starts at 1 to match the combo box's first
	 * item and changes only when the combo box fires.
	 */
	public int borderWidth = 1;

	// 从ReportDesignMainFrame取当前报表
	public void setReport() {
		// Reloads _report from the main frame each time, so commands always act on the report open
		// at that moment, which may be null.
		_report = ReportDesignMainFrame.getInstance().getReport();
	}

	public void setTable() {
		// Needs _report to be non-null; doCmd calls this only after checking that.
		_table = _report.getSelectedTable();
	}

	public ReportDesignToolBar() {
		this.setFloatable(false);// 让工具条不可以移动
		// Must run before any two-argument getIcon call, because those icons come from
		// ReportImageBroker.
		ReportImageBroker.init();
		JDesignCmdButton btn = null;

		JToolBar _toolBarGrid = this;

		// The New and Open buttons are not added to _arrStateOptComp, so setEditOptEnabled never
		// disables them and a report can still be created or opened when editing is off.
		btn = new JDesignCmdButton(getIcon("new_report", true), getIcon("new_report", false),
				1, "新建报表");
		addButton(_toolBarGrid, btn);

		btn = new JDesignCmdButton(getIcon("open_report"), getIcon("open_report"),
				2, "打开报表");
		addButton(_toolBarGrid, btn);

		btn = new JDesignCmdButton(getIcon("save_report", true), getIcon("save_report", false),
				3, "保存报表");
		addButton(_toolBarGrid, btn);
		_arrStateOptComp.add(btn);
		_toolBarGrid.addSeparator();

		btn = new JDesignCmdButton(getIcon("print_setup", true), getIcon("print_setup", false),
				44, "打印页面设置");
		addButton(_toolBarGrid, btn);
		_arrStateOptComp.add(btn);
		_toolBarGrid.addSeparator();

		// The three table buttons are plain JButtons with their own listeners rather than command
		// buttons, and they are not in _arrStateOptComp either.
		_btnAddTable = new JButton(getIcon("append_row"));
		_btnAddTable.setToolTipText("添加表");
		_btnAddTable.setOpaque(false);
		_btnAddTable.setBorder(new NoPaintBorder());
		_btnAddTable.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				ReportDesignReport report = ReportDesignMainFrame.getInstance().getReport();
				if (report != null) {
					report.addTable();
					report.repaintTable();
				}
			}
		});
		this.add(_btnAddTable);

		_btnInsTable = new JButton(getIcon("insert_row"));
		_btnInsTable.setToolTipText("插入表");
		_btnInsTable.setOpaque(false);
		_btnInsTable.setBorder(new NoPaintBorder());
		_btnInsTable.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				ReportDesignReport report = ReportDesignMainFrame.getInstance().getReport();
				if (report != null) {
					report.insertTable();
					report.repaintTable();
				}
			}
		});
		this.add(_btnInsTable);

		_btnDelTable = new JButton(getIcon("delete_row"));
		_btnDelTable.setToolTipText("删除表");
		_btnDelTable.setOpaque(false);
		_btnDelTable.setBorder(new NoPaintBorder());
		_btnDelTable.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				ReportDesignReport report = ReportDesignMainFrame.getInstance().getReport();
				// Deletes only when the selected table's index is above 0, so the table at index 0
				// can never be removed this way.
				if (report != null && report.getSelectedTableIndex() > 0) {
					report.deleteTable(report.getSelectedTable());
					report.repaintTable();
					// Unlike add and insert, delete also refreshes the property table, since the
					// removed table's properties may be the ones shown there.
					report.refreshPropertyTable();
				}
			}

		});

		this.add(_btnDelTable);
		_toolBarGrid.addSeparator();

		btn = new JDesignCmdButton(getIcon("append_row", true), getIcon("append_row", false),
				34, "添加行");
		addButton(_toolBarGrid, btn);
		_arrStateOptComp.add(btn);

		btn = new JDesignCmdButton(getIcon("insert_row", true), getIcon("insert_row", false),
				33, "插入行");
		addButton(_toolBarGrid, btn);
		_arrStateOptComp.add(btn);

		btn = new JDesignCmdButton(getIcon("delete_row", true), getIcon("delete_row", false),
				4, "删除行");
		addButton(_toolBarGrid, btn);
		_arrStateOptComp.add(btn);

		btn = new JDesignCmdButton(getIcon("append_column", true), getIcon("append_column", false),
				36, "添加列");
		addButton(_toolBarGrid, btn);
		_arrStateOptComp.add(btn);

		btn = new JDesignCmdButton(getIcon("insert_column", true), getIcon("insert_column", false),
				35, "插入列");
		addButton(_toolBarGrid, btn);
		_arrStateOptComp.add(btn);

		btn = new JDesignCmdButton(getIcon("delete_column", true), getIcon("delete_column", false),
				5, "删除列");
		addButton(_toolBarGrid, btn);
		_arrStateOptComp.add(btn);

		_toolBarGrid.addSeparator();

		btn = new JDesignCmdButton(getIcon("merge_cell", true), getIcon("merge_cell", false),
				6, "合并单元格");
		addButton(_toolBarGrid, btn);
		_arrStateOptComp.add(btn);

		btn = new JDesignCmdButton(getIcon("split_cell", true), getIcon("split_cell", false),
				7, "拆分单元格");
		addButton(_toolBarGrid, btn);
		_arrStateOptComp.add(btn);

		_toolBarGrid.addSeparator();

		comboBorderWidth = new JComboBox();
		comboBorderWidth.setToolTipText("框线宽度");
		comboBorderWidth.setOpaque(false);
		// Items are the strings "1" to "10", so the parse in the listener below always yields a
		// width from 1 to 10.
		comboBorderWidth.addItem("1");
		comboBorderWidth.addItem("2");
		comboBorderWidth.addItem("3");
		comboBorderWidth.addItem("4");
		comboBorderWidth.addItem("5");
		comboBorderWidth.addItem("6");
		comboBorderWidth.addItem("7");
		comboBorderWidth.addItem("8");
		comboBorderWidth.addItem("9");
		comboBorderWidth.addItem("10");

		Dimension size = comboBorderWidth.getPreferredSize();
		// Caps the combo box at its preferred width and a height of 20 so the toolbar layout
		// cannot stretch it.
		size.height = 20;
		comboBorderWidth.setMaximumSize(size);

		_toolBarGrid.add(comboBorderWidth);
		_arrStateOptComp.add(comboBorderWidth);
		comboBorderWidth.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				borderWidth = Integer.parseInt((String) comboBorderWidth.getSelectedItem());
			}
		});

		_toolBarGrid.addSeparator();

		btn = new JDesignCmdButton(getIcon("border_color", true), getIcon("border_color", false),
				37, "框线颜色");
		addButton(_toolBarGrid, btn);
		_arrStateOptComp.add(btn);

		// Kept so getSelectedColor can redraw this button's icon with the chosen colour.
		_btnBordercolor = btn;

		btn = new JDesignCmdButton(getIcon("cell_full_border", true), getIcon("cell_full_border", false),
				12, "所有框线");
		addButton(_toolBarGrid, btn);
		_arrStateOptComp.add(btn);

		btn = new JDesignCmdButton(getIcon("cell_no_border", true), getIcon("cell_no_border", false),
				11, "无框线");
		addButton(_toolBarGrid, btn);
		_arrStateOptComp.add(btn);

		btn = new JDesignCmdButton(getIcon("cell_full_out_border", true), getIcon("cell_full_out_border", false),
				13, "所有外框线");
		addButton(_toolBarGrid, btn);
		_arrStateOptComp.add(btn);

		btn = new JDesignCmdButton(getIcon("cell_out_left_border", true), getIcon("cell_out_left_border", false),
				14, "左外框线");
		addButton(_toolBarGrid, btn);
		_arrStateOptComp.add(btn);

		btn = new JDesignCmdButton(getIcon("cell_out_right_border", true), getIcon("cell_out_right_border", false),
				15, "右外框线");
		addButton(_toolBarGrid, btn);
		_arrStateOptComp.add(btn);

		btn = new JDesignCmdButton(getIcon("cell_out_top_border", true), getIcon("cell_out_top_border", false),
				16, "上外框线");
		addButton(_toolBarGrid, btn);
		_arrStateOptComp.add(btn);

		btn = new JDesignCmdButton(getIcon("cell_out_bottom_border", true), getIcon("cell_out_bottom_border", false),
				17, "下外框线");
		addButton(_toolBarGrid, btn);
		_arrStateOptComp.add(btn);

		btn = new JDesignCmdButton(getIcon("cell_left_border", true), getIcon("cell_left_border", false),
				18, "左框线");
		addButton(_toolBarGrid, btn);
		_arrStateOptComp.add(btn);

		btn = new JDesignCmdButton(getIcon("cell_right_border", true), getIcon("cell_right_border", false),
				19, "右框线");
		addButton(_toolBarGrid, btn);
		_arrStateOptComp.add(btn);

		btn = new JDesignCmdButton(getIcon("cell_top_border", true), getIcon("cell_top_border", false),
				20, "上框线");
		addButton(_toolBarGrid, btn);
		_arrStateOptComp.add(btn);

		btn = new JDesignCmdButton(getIcon("cell_bottom_border", true), getIcon("cell_bottom_border", false),
				21, "下框线");
		addButton(_toolBarGrid, btn);
		_arrStateOptComp.add(btn);

		btn = new JDesignCmdButton(getIcon("cell_multi_column", true), getIcon("cell_multi_column", false),
				61, "单元格斜线");
		addButton(_toolBarGrid, btn);
		_arrStateOptComp.add(btn);

		// From here on, buttons use the four-argument addButton, which also adds them to
		// _arrStateOptComp; selection state is read when the action fires.
		addButton(this, this._btnFontBold, "bold", "加粗");
		_btnFontBold.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Bold and italic are pushed to the report only while _fontEditable is true;
				// setFontInfo clears it while it syncs the toggles.
				if (_fontEditable)
					ReportDesignToolBar.this.setBold(_btnFontBold.isSelected());
			}
		});

		addButton(this, this._btnFontItalic, "italic", "倾斜");
		_btnFontItalic.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (_fontEditable)
					ReportDesignToolBar.this.setItalic(_btnFontItalic.isSelected());
			}
		});

		addButton(this, this._btnLeft_Align, "left_align", "左对齐");
		_btnLeft_Align.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The first argument of setAlign is true for the horizontal toggles and false for
				// the vertical ones; the second is the SwingConstants value.
				ReportDesignToolBar.this.setAlign(true, javax.swing.SwingConstants.LEFT);
			}
		});
		addButton(this, this._btnCenter_Align, "center_align", "水平居中");
		_btnCenter_Align.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				ReportDesignToolBar.this.setAlign(true, javax.swing.SwingConstants.CENTER);
			}
		});
		addButton(this, this._btnRight_Align, "right_align", "右对齐");
		_btnRight_Align.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				ReportDesignToolBar.this.setAlign(true, javax.swing.SwingConstants.RIGHT);
			}
		});
		addButton(this, this._btnTop_Align, "top_align", "上对齐");
		_btnTop_Align.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				ReportDesignToolBar.this.setAlign(false, javax.swing.SwingConstants.TOP);
			}
		});
		addButton(this, this._btnVCenter_Align, "vcenter_align", "垂直居中");
		_btnVCenter_Align.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				ReportDesignToolBar.this.setAlign(false, javax.swing.SwingConstants.CENTER);
			}
		});
		addButton(this, this._btnBottom_Align, "bottom_align", "下对齐");
		_btnBottom_Align.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				ReportDesignToolBar.this.setAlign(false, javax.swing.SwingConstants.BOTTOM);
			}
		});
	}

	/**
	 * 从resources/images加载gif图标
	 */
	public Icon getIcon(String iconName) {
		// Loads resources/images/<name>.gif through the class loader, so the image must be on the
		// classpath; e.g. "open_report" gives resources/images/open_report.gif.
		Icon icon = null;
		icon = new ImageIcon(ReportDesignToolBar.class.getClassLoader()
				.getResource("resources/images/" + iconName + ".gif"));
		return icon;
	}

	/**
	 * 按名称从ReportImageBroker取图标，不可用状态取带_disable后缀的图标
	 */
	public Icon getIcon(String iconName, boolean enabled) {
		Icon icon = null;
		String newKey;
		if (enabled) {
			newKey = iconName;
		} else {
			// The disabled icon is looked up under the name with "_disable" added, e.g.
			// "merge_cell" becomes "merge_cell_disable".
			newKey = iconName + "_disable";
		}
		icon = ReportImageBroker.getImage(newKey);
		return icon;
	}

	/**
	 * 给指定的工具条增加一个按钮
	 */
	private void addButton(JToolBar toolBar, AbstractButton button, String icon, String toolTip) {
		button.setIcon(getIcon(icon, true));
		button.setToolTipText(toolTip);
		button.setOpaque(false);
		button.setBorder(new NoPaintBorder());

		// The disabled icon is set so the button still shows a greyed image after
		// setEditOptEnabled(false).
		button.setDisabledIcon(getIcon(icon, false));

		toolBar.add(button);
		_arrStateOptComp.add(button);
	}

	/**
	 * 给指定的工具条增加一个按钮，点击时按命令id执行
	 */
	private void addButton(JToolBar toolBar, JDesignCmdButton btn) {
		toolBar.add(btn);
		btn.setOpaque(false);
		btn.setBorder(new NoPaintBorder());
		// Every command button shares this listener; it reads the id from the button that fired,
		// and any Throwable from the command is printed rather than passed on to the Swing event
		// thread.
		btn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					JDesignCmdButton button = (JDesignCmdButton) e.getSource();
					doCmd(button, button.getCmdID());
				} catch (Throwable ex) {
					ex.printStackTrace();
				}
			}
		});
	}

	/**
	 * 设置工具条上所有状态相关组件是否可用
	 */
	public void setEditOptEnabled(boolean b) {
		// Applies one enabled state to all components registered in _arrStateOptComp, in the order
		// they were added.
		Iterator<Component> it = _arrStateOptComp.iterator();
		Component comp = null;
		while (it.hasNext()) {
			comp = it.next();
			comp.setEnabled(b);
		}
	}

	public void doCmd(JDesignCmdButton btn, int cmdID) {
		// 不需要已打开报表的命令：新建、打开
		switch (cmdID) {
		case 1:
			newReport();
			break;
		case 2:
			openReport();
			break;
		}
		// Runs after New or Open so _report picks up any report that those commands just opened.
		this.setReport();

		if (_report == null)
			return;

		// 需要报表的命令：保存、页面设置
		switch (cmdID) {
		case 3:
			saveReport();
			break;
		case 44:
			pageSetup();
			break;
		}

		// Save and page setup fall through to here too; they match no case below, so when there is
		// a table this does nothing further for them.
		this.setTable();
		if (_table == null)
			return;

		// 需要选中表格的命令
		switch (cmdID) {
		case 5:
			removeColumn();
			break;
		case 4:
			removeRow();
			break;
		case 6:
			mergeCells();
			break;
		case 7:
			splitCells();
			break;
		case 12:
			// Border commands build a fresh CellBorderTool on the selected table each time and
			// pass the current borderWidth.
			CellBorderTool tool = new CellBorderTool(_table);
			tool.setFullBorder(borderWidth);
			break;
		case 11:
			tool = new CellBorderTool(_table);
			tool.setNoBorder(borderWidth);
			break;
		case 13:
			tool = new CellBorderTool(_table);
			tool.setOutBorder(true, true, true, true, borderWidth);
			break;
		// In setOutBorder, the button labelled left sets the first flag, top the second, right the
		// third and bottom the fourth; setBorder in ids 18 to 21 uses the same positions.
		case 14:
			tool = new CellBorderTool(_table);
			tool.setOutBorder(true, false, false, false, borderWidth);
			break;
		case 15:
			tool = new CellBorderTool(_table);
			tool.setOutBorder(false, false, true, false, borderWidth);
			break;
		case 16:
			tool = new CellBorderTool(_table);
			tool.setOutBorder(false, true, false, false, borderWidth);
			break;
		case 17:
			tool = new CellBorderTool(_table);
			tool.setOutBorder(false, false, false, true, borderWidth);
			break;
		case 18:
			tool = new CellBorderTool(_table);
			tool.setBorder(true, false, false, false, borderWidth);
			break;
		case 19:
			tool = new CellBorderTool(_table);
			tool.setBorder(false, false, true, false, borderWidth);
			break;
		case 20:
			tool = new CellBorderTool(_table);
			tool.setBorder(false, true, false, false, borderWidth);
			break;
		case 21:
			tool = new CellBorderTool(_table);
			tool.setBorder(false, false, false, true, borderWidth);
			break;
		case 36:
			appendColumn();
			break;
		case 35:
			insertColumn();
			break;
		case 34:
			appendRow();
			break;
		case 33:
			insertRow();
			break;
		case 37:
			setBorderColor();
			break;
		// Ids 52 and 53 read the toggles' current selection, like the toggles' own listeners.
		case 52:
			setBold(this._btnFontBold.isSelected());
			break;
		case 53:
			setItalic(this._btnFontItalic.isSelected());
			break;
		}
	}

	private void setBorderColor() {
		// Opens the chooser with the colour CellBorderTool currently holds as a static field, then
		// applies the result to the selected table's cells.
		Color bordercolor = getSelectedColor(CellBorderTool._borderColor);
		CellBorderTool tool = new CellBorderTool(_table);
		tool.setColor(bordercolor);
	}

	public Color getSelectedColor(Color defaultColor) {
		Color color = null;
		// JColorChooser.showDialog returns null if the user cancels; that null is still used to
		// paint the strip and is returned.
		color = JColorChooser.showDialog(this, "颜色选择", defaultColor);
		ImageIcon icon = (ImageIcon) _btnBordercolor.getIcon();
		// Draws onto a copy of the current icon instead of changing it in place; the button then
		// gets a new ImageIcon built from the copy.
		BufferedImage bim = new BufferedImage(icon.getIconHeight(), icon.getIconWidth(),
				BufferedImage.TYPE_INT_ARGB);

		// 在按钮图标底部画出所选颜色
		Graphics2D g = bim.createGraphics();
		g.drawImage(icon.getImage(), 0, 0, null);
		Color c = g.getColor();
		g.setColor(color);
		// Fills a 16 by 4 strip at y = 12, i.e. rows 12 to 15, across the bottom of the icon copy.
		g.fillRect(0, 12, 16, 4);
		g.setColor(c);
		g.dispose();
		icon = new ImageIcon(bim);
		_btnBordercolor.setIcon(icon);
		return color;
	}

	private boolean _fontEditable = true;

	public void setFontInfo(Font font) {
		// Clears the guard while the toggles are set, so showing a font is kept apart from
		// applying one; the guard is restored at the end.
		_fontEditable = false;
		_btnFontBold.setSelected(font.isBold());
		_btnFontItalic.setSelected(font.isItalic());
		_fontEditable = true;
	}

	private void newReport() {
		ReportDesignReport report = ReportDesignMainFrame.getInstance().getReport();
		if (report != null) {
			// Only prints the current report's size and preferred size to standard output; it
			// changes nothing.
			System.out.println(report.getSize());
			System.out.println(report.getPreferredSize());
		}
	}

	private void openReport() {
		// Hands off to the open menu's handler with a null event, so the toolbar and the menu open
		// reports the same way.
		OpenMenuHandler.getInstance().actionPerformed(null);
	}

	private void saveReport() {
		try {
			ReportDesignReport report = ReportDesignMainFrame.getInstance().getReport();
			if (report == null)
				return;// 没有打开的报表
			Document document = report.generateXML();
			// Pretty-print format indents the saved XML.
			OutputFormat format = OutputFormat.createPrettyPrint();
			// The report is written to the path returned by getFileDir, pretty-printed. Any
			// failure prints the exception message and shows it in a dialog.
			XMLWriter writer = new XMLWriter(new FileOutputStream(report.getFileDir()), format);
			writer.write(document);
			writer.close();
		} catch (Exception exception) {
			System.out.println(exception.getMessage());
			JOptionPane.showMessageDialog(this, "保存报表失败：" + exception.getMessage(), "保存报表",
					JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * These wrappers all forward to the report, which applies the edit to its own selection; they
	 * rely on doCmd or the toggle listeners having set _report.
	 */
	private void appendRow() {
		_report.appendRow();
	}

	private void insertRow() {
		_report.insertRow();
	}

	private void removeRow() {
		_report.removeRow();
	}

	private void removeColumn() {
		_report.removeColumn();
	}

	private void appendColumn() {
		_report.appendColumn();
	}

	private void insertColumn() {
		_report.insertColumn();
	}

	private void mergeCells() {
		_report.mergeCells();
	}

	private void splitCells() {
		_report.splitCells();
	}

	private void setBold(boolean isSelected) {
		_report.setBold(isSelected);
	}

	private void setItalic(boolean isSelected) {
		_report.setItalic(isSelected);
	}

	/**
	 * Passes true for horizontal or false for vertical alignment, plus the SwingConstants value,
	 * on to the report.
	 */
	private void setAlign(boolean HorVerAlign, int align) {
		_report.setAlign(HorVerAlign, align);
	}

	/**
	 * Holds the page settings last loaded from, or given to, the left panel's paper.
	 */
	private ReportPageInfo _selectedPageInfo = null;

	private void pageSetup() {
		// 获得窗口
		Frame frame = null;
		// Finds the enclosing Frame to own the dialog; this is null if the toolbar is not inside a
		// Frame.
		frame = (Frame) (SwingUtilities.getAncestorOfClass(Frame.class, this));
		ReportPropertyDialog dlg = new ReportPropertyDialog(frame);
		// 获得前一次的设置
		_selectedPageInfo = ReportDesignMainFrame.getInstance().left.getPaper().getPageInfo();
		// Seeds the dialog with the paper's current settings so the user edits them rather than
		// starting blank.
		dlg.setPageInfo(_selectedPageInfo);
		// 显示
		dlg.setVisible(true);
		ReportPageInfo pageInfo = dlg.getReportPageInfo();
		// A null result from the dialog leaves the paper's settings unchanged; any other result
		// replaces them.
		if (pageInfo != null) {
			_selectedPageInfo = pageInfo;// 设置为最后一次的新设置
			ReportDesignMainFrame.getInstance().left.getPaper().setPageInfo(pageInfo);
		}
	}
}
