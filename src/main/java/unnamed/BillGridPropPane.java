/*
 * Swing property pane for a bill form panel's grid layout: identifier, background image,
 * visibility expression, row and column counts, and the per-row heights and per-column widths. The
 * constructor builds the form with JGoodies FormLayout and loads values through
 * BillFormPanelAccessor by numeric index. getModifyProperties returns the values under the same
 * keys: 0 id, 2 background, 21 visibility, 3 and 4 counts, 5 and 6 size arrays. checkProperties
 * rejects counts that are not positive integers. The package-private fields are read and written
 * by the listener classes attached here, such as ImageChooseListener, ExpressionEditListener2 and
 * LayoutGenerateListener.
 */
package unnamed;

import com.vellelia.myerp.billdesign.base.BillDesignSetting;
import com.vellelia.myerp.billdesign.bill.prop.BasePanelPropPane;
import com.vellelia.myerp.billform.ControlGrid2;
import com.vellelia.myerp.billform.NAControlGrid2;
import com.vellelia.myerp.billform.grid2.BillFormColInfo;
import com.vellelia.myerp.billform.grid2.BillFormGrid2;
import com.vellelia.myerp.billform.grid2.BillFormTableModel2;
import com.vellelia.myerp.billform.intf.IBillFormPanel;
import com.vellelia.myerp.billform.panel.BillFormPanel;
import com.vellelia.myerp.billform.type.UnitFactory;
import com.vellelia.myerp.billform.type.UnitNumText;
import com.vellelia.myerp.common.EControlType;
import com.vellelia.myerp.common.IMetaResourceResolver;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Component;
import java.util.HashMap;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;

public final class BillGridPropPane extends JPanel implements BasePanelPropPane {
	/**
	 * The panel being edited; the constructor casts it to BillFormPanel, so any other
	 * IBillFormPanel implementation fails with ClassCastException.
	 */
	private IBillFormPanel billFormPanel = null;
	/**
	 * ImageChooseListener uses this resolver to store the bytes of the chosen background image.
	 */
	IMetaResourceResolver resolver = null;

	private JTextField idField = new JTextField();
	/**
	 * Package-private so ImageChooseListener can put the chosen file name here.
	 */
	JTextField bgImageField = new JTextField();

	/**
	 * Created in the constructor as ListenedTextField; the text is parsed with Integer.parseInt
	 * when properties are checked or collected.
	 */
	JTextField rowCountField = null;
	JTextField colCountField = null;

	/**
	 * In both grids row 0 is a fixed header, and rows 1..n hold a 1-based number in column 0 and a
	 * size in column 1.
	 */
	BillFormGrid2 rowGrid = null;
	BillFormGrid2 colGrid = null;

	// 使用网格
	// 是否使用水平、垂直控件数定义
	JCheckBox useGridCountCheck = new JCheckBox("使用水平和垂直控件数定义");
	// 水平控件数
	JTextField horizontalCountField = new JTextField();
	// 垂直控件数
	JTextField verticalCountField = new JTextField();
	// 水平、垂直控件数定义面板
	JPanel gridCountPanel = null;

	/**
	 * Its editor text is what getModifyProperties stores under key 21.
	 */
	HostTextPanel visibleExprField = null;

	public BillGridPropPane(IMetaResourceResolver resolver, IBillFormPanel panel) {
		this.resolver = resolver;
		billFormPanel = (BillFormPanel) panel;


		JPanel panel_topbar = new JPanel();
		// Six columns: label, id field, gap, label, background field, chooser button; the two rows
		// of controls are separated by a 4px row.
		panel_topbar.setLayout(new FormLayout(
				"fill:55px:none,fill:250px:none,fill:40px:none,fill:55px:none,fill:160px:none,fill:40px:none",
				"fill:25px:none,fill:4px:none,fill:25px:none"));

		// id
		panel_topbar.add(new JLabel("标识"), new CellConstraints(1, 1, 1, 1));
		panel_topbar.add(this.idField, new CellConstraints(2, 1, 1, 1));

		// background
		panel_topbar.add(new JLabel("背景图"), new CellConstraints(4, 1, 1, 1));
		panel_topbar.add(this.bgImageField, new CellConstraints(5, 1, 1, 1));
		JButton button = new JButton("...");
		panel_topbar.add(button, new CellConstraints(6, 1, 1, 1));
		button.addActionListener(new ImageChooseListener(this));

		// visible
		panel_topbar.add(new JLabel("可见性"), new CellConstraints(1, 3, 1, 1));
		this.visibleExprField = HostTextPanel.create(this, null, false);
		panel_topbar.add(this.visibleExprField, new CellConstraints(2, 3, 1, 1));
		this.visibleExprField.addButtonListener(new ExpressionEditListener2(this));
		// ---end top bar---

		// ---render row/col grid---
		JPanel panel_grid = new JPanel();
		panel_grid.setLayout(new FormLayout("fill:pref:none,fill:40px:none,fill:pref:none,", "fill:pref:none"));

		JPanel panel_grid_sub = new JPanel();
		panel_grid_sub.setLayout(new FormLayout(
				"fill:40px:none,fill:110px:none,fill:5px:none,fill:40px:none,fill:110px:none",
				"fill:pref:none,fill:8px:none,fill:240px:none"));

		// row
		panel_grid_sub.add(new JLabel("行数"), new CellConstraints(1, 1, 1, 1));
		// The numbers 3 and 4 passed to RowCountUpdater are the same numbers used as property keys
		// for the row and column counts.
		this.rowCountField = new ListenedTextField(this, new RowCountUpdater(this, 3));
		panel_grid_sub.add(this.rowCountField, new CellConstraints(2, 1, 1, 1));

		// true gives the "行号/行高" header for rows; false gives the "列号/列宽" header for columns.
		this.rowGrid = createControlGrid(true);
		panel_grid_sub.add(this.rowGrid.toHostComponent(), new CellConstraints(1, 3, 2, 1));

		// column
		panel_grid_sub.add(new JLabel("列数"), new CellConstraints(4, 1, 1, 1));
		this.colCountField = new ListenedTextField(this, new RowCountUpdater(this, 4));
		panel_grid_sub.add(this.colCountField, new CellConstraints(5, 1, 1, 1));

		this.colGrid = createControlGrid(false);
		panel_grid_sub.add(this.colGrid.toHostComponent(), new CellConstraints(4, 3, 2, 1));

		panel_grid.add(panel_grid_sub, new CellConstraints(1, 1, 1, 1));

		JPanel panel_useGrid = new JPanel();
		panel_useGrid.setLayout(new FormLayout("fill:255px:none", "fill:pref:none,fill:8px:none,fill:pref:none"));
		// Check box area
		this.useGridCountCheck.addActionListener(new StatusBarToggleListener(this));

		panel_useGrid.add(this.useGridCountCheck, new CellConstraints(1, 1, 1, 1));
		// Control count area
		JPanel panel_gridCount = new JPanel();
		panel_gridCount.setLayout(new FormLayout("fill:255px:none",
				"fill:pref:none,fill:4px:none,fill:pref:none,fill:12px:none,fill:pref:none,fill:4px:none,fill:pref:none,fill:12px:none,fill:24px:none"));
		panel_gridCount.add(new JLabel("水平控件数"), new CellConstraints(1, 1, 1, 1));
		// With these defaults LayoutGenerateListener produces 5*2+1 = 11 rows and 3*3+1 = 10
		// columns.
		this.horizontalCountField = new JTextField("5");
		panel_gridCount.add(this.horizontalCountField, new CellConstraints(1, 3, 1, 1));

		panel_gridCount.add(new JLabel("垂直控件数"), new CellConstraints(1, 5, 1, 1));
		this.verticalCountField = new JTextField("3");
		panel_gridCount.add(this.verticalCountField, new CellConstraints(1, 7, 1, 1));

		JButton goButton = new JButton("生成布局");
		goButton.addActionListener(new LayoutGenerateListener(this));
		panel_gridCount.add(goButton, new CellConstraints(1, 9, 1, 1));

		this.gridCountPanel = panel_gridCount;
		this.gridCountPanel.setVisible(false);
		panel_useGrid.add(this.gridCountPanel, new CellConstraints(1, 3, 1, 1));

		panel_grid.add(panel_useGrid, new CellConstraints(3, 1, 1, 1));

		// Outer rows: top bar, 8px gap, 8px separator row, then the grid area.
		this.setLayout(new FormLayout("fill:pref:none", "fill:pref:none,fill:8px:none,fill:8px:none,fill:pref:none"));
		this.add(panel_topbar, new CellConstraints(1, 1, 1, 1));

		this.add(new JSeparator(), new CellConstraints(1, 3, 1, 1));
		this.add(panel_grid, new CellConstraints(1, 4, 1, 1));

		// The casts below assume indexes 0, 2 and 21 hold strings, 3 and 4 hold Integer values,
		// and 5 and 6 hold double arrays; a null count throws NullPointerException on toString.
		BillFormPanelAccessor sf = new BillFormPanelAccessor(BillDesignSetting.getResourceResolver(), this.billFormPanel);

		this.idField.setText((String) sf.getByIndex(0));
		this.bgImageField.setText((String) sf.getByIndex(2));
		this.visibleExprField.setText((String) sf.getByIndex(21));

		this.rowCountField.setText(((Integer) sf.getByIndex(3)).toString());
		this.colCountField.setText(((Integer) sf.getByIndex(4)).toString());

		// rows and cols
		double rows[] = (double[]) sf.getByIndex(5);
		// fillGrid cuts the grid back to its header row before appending one row per value.
		fillGrid(this.rowGrid, rows);

		double cols[] = (double[]) sf.getByIndex(6);
		fillGrid(this.colGrid, cols);

		// 如果是主控件
		if (this.billFormPanel.getParentPanel() == null) {
			this.idField.setEnabled(false);
		}
	}

	// privates
	private static BillFormGrid2 createControlGrid(boolean b) {
		// init model
		ControlGrid2 grid = new NAControlGrid2(null, null, null, null);
		BillFormTableModel2 model = grid.getGrid().getModel();
		model.insertRow(-1, true);

		BillFormColInfo colInfo = new BillFormColInfo("", "", EControlType.etLABEL, null, null);

		model.insertColumn(-1, colInfo);

		// The same column info object is reused for the second column, with only its type switched
		// to a numeric text box.
		colInfo.columnType = EControlType.etNUMTEXTBOX;
		model.insertColumn(-1, colInfo);

		UnitNumText columnType = (UnitNumText) model.getColumnType(1);
		// Sizes are shown with two decimal places.
		columnType.setScale(2);

		// Keeps the header row fixed; no column is fixed.
		model.setFixedRowCount(1);
		model.setFixedColumnCount(0);

		// render grid
		BillFormGrid2 grid2 = grid.getGrid();
		grid2.setColumnWidth(0, 40, false);
		grid2.setColumnWidth(1, 90, false);
		
		// Header cells get label types so the captions set below are shown as labels rather than
		// edited as numbers.
		grid2.setCellType(0, 0, UnitFactory.getInstance().newUnitType2(EControlType.etLABEL, true,false));
		grid2.setCellType(0, 1, UnitFactory.getInstance().newUnitType2(EControlType.etLABEL, true,false));

		if (b) {
			grid2.setCellValue(0, 0, "行号");
			grid2.setCellValue(0, 1, "行高");
		} else {
			grid2.setCellValue(0, 0, "列号");
			grid2.setCellValue(0, 1, "列宽");
		}
		grid2.setSelectMode(1);

		// 是否拦截回车事件
		grid2.setEnableEnterTraversal(false);
		return grid2;
	}

	@Override
	@SuppressWarnings("unchecked")
	public final HashMap getModifyProperties() {
		// Keys match the indexes the constructor reads, so a value round-trips through the same
		// slot.
		HashMap properties = new HashMap();
		new BillFormPanelAccessor(BillDesignSetting.getResourceResolver(), billFormPanel);
		properties.put(0, this.idField.getText());
		properties.put(2, this.bgImageField.getText());
		properties.put(21, this.visibleExprField.editor.getText());

		// Throws NumberFormatException on non-numeric text; checkProperties rejects such text.
		int intRowCount = Integer.parseInt(this.rowCountField.getText());
		int intColCount = Integer.parseInt(this.colCountField.getText());

		properties.put(3, new Integer(intRowCount));
		properties.put(4, new Integer(intColCount));

		// The arrays take their length from the grids' data rows, independent of the count fields.
		double rows[] = readGridValues(this.rowGrid);
		properties.put(5, rows);
		double cols[] = readGridValues(this.colGrid);
		properties.put(6, cols);
		return properties;
	}

	// 网格辅助
	private static void fillGrid(BillFormGrid2 grid, double[] rows) {
		// Leaves only the header row, then appends one row per value with a 1-based number; for
		// example {20.0, 4.0} gives rows (1, 20.0) and (2, 4.0). An empty array leaves only the
		// header.
		grid.setRowCount(1);
		int n = rows.length;
		for (int i = 0; i < n; i++) {
			int row = grid.insertRow(-1, true);
			grid.setCellValue(row, 0, new Integer(i + 1));
			grid.setCellValue(row, 1, new Double(rows[i]));
		}
	}

	private static double[] readGridValues(BillFormGrid2 grid) { // get rows
		double[] result = new double[grid.getRowCount() - 1];
		for (int i = 1; i < grid.getRowCount(); i++) {
			result[i - 1] = VarUtil.toDouble(grid.getValueAt(i, 1));
		}
		return result;
	}

	@Override
	public final Component toComponent() {
		return this;
	}

	/**
	 * 检查行数和列数。
	 */
	@Override
	public final boolean checkProperties() {
		try {
			// Both counts must parse and be greater than zero; zero, negative and non-numeric text
			// all get the same message and return false.
			if ((Integer.parseInt(this.rowCountField.getText()) <= 0) || (Integer.parseInt(this.colCountField.getText()) <= 0)) {
				JOptionPane.showMessageDialog(null, "行数或列数不能为零");
				return false;
			}
		} catch (NumberFormatException e) {
			JOptionPane.showMessageDialog(null, "行数或列数不能为零");
			return false;
		}
		return true;
	}
}
