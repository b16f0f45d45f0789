/*
 * Builds a Swing property editor for a bill form panel, covering an identifier, a background image
 * path, a visibility text, row and column counts, and two grids listing row heights and column
 * widths. The constructor lays out nested FormLayout panels, then loads current values from a
 * BillFormPanelPropertyAccessor by integer keys. getModifyProperties returns the edited values
 * under the same keys 0, 2, 3, 4, 5, 6 and 21. fillGrid and readGridValues convert between a
 * double array and a grid whose row 0 is a fixed header. checkProperties validates the count
 * fields whose text getModifyProperties parses.
 */
package unnamed;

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
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.uicontroldesign.bill.prop.BasePanelPropPane;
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

public final class BillFormPropPanel extends JPanel implements BasePanelPropPane {
	private IBillFormPanel billFormPanel = null;
	private JTextField idField = new JTextField();
	JTextField backgroundImageField = new JTextField();
	JTextField rowCountField = null;
	JTextField columnCountField = null;
	BillFormGrid2 rowGrid = null;
	BillFormGrid2 columnGrid = null;
	JCheckBox useGridCountCheckBox = new JCheckBox("使用水平和垂直控件数定义");
	JTextField horizontalControlCountField = new JTextField();
	JTextField verticalControlCountField = new JTextField();
	JPanel gridCountPanel = null;
	HostTextPanel visibilityEditor = null;

	public BillFormPropPanel(IBillFormPanel panel) {
		// The field is typed as the interface, but this cast means any IBillFormPanel that is not
		// a BillFormPanel fails here with ClassCastException.
		this.billFormPanel = ((BillFormPanel) panel);
		JPanel headerPanel = new JPanel();
		// The six columns are label, id field, spacer, label, image field and image button; the
		// rows are two 25px lines around a 4px gap, which is why content goes in rows 1 and 3.
		headerPanel.setLayout(new FormLayout("fill:55px:none,fill:250px:none,fill:40px:none,fill:55px:none,fill:160px:none,fill:40px:none",
				"fill:25px:none,fill:4px:none,fill:25px:none"));
		headerPanel.add(new JLabel("标识"), new CellConstraints(1, 1, 1, 1));
		headerPanel.add(this.idField, new CellConstraints(2, 1, 1, 1));
		headerPanel.add(new JLabel("背景图"), new CellConstraints(4, 1, 1, 1));

		headerPanel.add(this.backgroundImageField, new CellConstraints(5, 1, 1, 1));
		JButton imageButton;
		headerPanel.add(imageButton = new JButton("..."), new CellConstraints(6, 1, 1, 1));
		imageButton.addActionListener(new ImageUploadListener(this));
		headerPanel.add(new JLabel("可见性"), new CellConstraints(1, 3, 1, 1));
		this.visibilityEditor = HostTextPanel
				.create(this, null, false);
		
		headerPanel.add(this.visibilityEditor, new CellConstraints(2, 3, 1, 1));
		this.visibilityEditor.addButtonListener(new FormulaEditListener2(this));
		JPanel sizePanel = new JPanel();
		sizePanel.setLayout(new FormLayout("fill:pref:none,fill:40px:none,fill:pref:none,", "fill:pref:none"));
		JPanel sizeGridPanel;
		(sizeGridPanel = new JPanel()).setLayout(new FormLayout("fill:40px:none,fill:110px:none,fill:5px:none,fill:40px:none,fill:110px:none",
				"fill:pref:none,fill:8px:none,fill:240px:none"));
		sizeGridPanel.add(new JLabel("行数"), new CellConstraints(1, 1, 1, 1));

		// The second argument is 3 here and 4 for columns, the same keys under which the row and
		// column counts are read and saved.
		this.rowCountField = new SmartTextField(this,
				new GridRowCountUpdater(this, 3));
		sizeGridPanel.add(this.rowCountField, new CellConstraints(2, 1, 1, 1));
		this.rowGrid = createSizeGrid(true);
		sizeGridPanel.add(this.rowGrid.toHostComponent(), new CellConstraints(1, 3, 2, 1));
		sizeGridPanel.add(new JLabel("列数"), new CellConstraints(4, 1, 1, 1));
		this.columnCountField = new SmartTextField(this,
				new GridRowCountUpdater(this, 4));

		sizeGridPanel.add(this.columnCountField, new CellConstraints(5, 1, 1, 1));
		this.columnGrid = createSizeGrid(false);
		sizeGridPanel.add(this.columnGrid.toHostComponent(), new CellConstraints(4, 3, 2, 1));
		sizePanel.add(sizeGridPanel, new CellConstraints(1, 1, 1, 1));
		JPanel countOptionPanel = new JPanel();
		countOptionPanel.setLayout(new FormLayout("fill:255px:none", "fill:pref:none,fill:8px:none,fill:pref:none"));
		this.useGridCountCheckBox.addActionListener(new VisibilityToggleListener(this));
		countOptionPanel.add(this.useGridCountCheckBox, new CellConstraints(1, 1, 1, 1));
		JPanel countPanel;
		(countPanel = new JPanel())
				.setLayout(new FormLayout("fill:255px:none",
						"fill:pref:none,fill:4px:none,fill:pref:none,fill:12px:none,fill:pref:none,fill:4px:none,fill:pref:none,fill:12px:none,fill:24px:none"));
		countPanel.add(new JLabel("水平控件数"), new CellConstraints(1, 1, 1, 1));
		// These replace the fields created at declaration, with defaults of 5 horizontal and 3
		// vertical.
		this.horizontalControlCountField = new JTextField("5");
		countPanel.add(this.horizontalControlCountField, new CellConstraints(1, 3, 1, 1));
		countPanel.add(new JLabel("垂直控件数"), new CellConstraints(1, 5, 1, 1));
		this.verticalControlCountField = new JTextField("3");
		countPanel.add(this.verticalControlCountField, new CellConstraints(1, 7, 1, 1));
		JButton generateButton;
		(generateButton = new JButton("生成布局")).addActionListener(new GridGenerateListener(this));
		countPanel.add(generateButton, new CellConstraints(1, 9, 1, 1));
		this.gridCountPanel = countPanel;
		// The count panel starts hidden, so at first only the check box shows in its column.
		this.gridCountPanel.setVisible(false);
		countOptionPanel.add(this.gridCountPanel, new CellConstraints(1, 3, 1, 1));
		sizePanel.add(countOptionPanel, new CellConstraints(3, 1, 1, 1));
		// Rows 2 and 3 are 8px gaps; the separator goes in row 3 and the size area in row 4.
		setLayout(new FormLayout("fill:pref:none", "fill:pref:none,fill:8px:none,fill:8px:none,fill:pref:none"));
		add(headerPanel, new CellConstraints(1, 1, 1, 1));
		add(new JSeparator(), new CellConstraints(1, 3, 1, 1));
		add(sizePanel, new CellConstraints(1, 4, 1, 1));
		BillFormPanelPropertyAccessor accessor = new BillFormPanelPropertyAccessor(this.billFormPanel);
		// Loading runs after every field and grid exists. The casts expect String for keys 0, 2
		// and 21, Integer for 3 and 4, and double[] for 5 and 6; a null Integer makes toString
		// throw NullPointerException.
		this.idField.setText((String) accessor.getValue(0));
		this.backgroundImageField.setText((String) accessor.getValue(2));
		this.visibilityEditor.setText((String) accessor.getValue(21));
		this.rowCountField
				.setText(((Integer) accessor.getValue(3)).toString());
		this.columnCountField
				.setText(((Integer) accessor.getValue(4)).toString());

		double[] rowHeights = (double[]) accessor.getValue(5);
		fillGrid(this.rowGrid, rowHeights);
		double[] columnWidths = (double[]) accessor.getValue(6);
		fillGrid(this.columnGrid, columnWidths);

		// A panel without a parent panel has its identifier locked, though the loaded text still
		// shows.
		if (this.billFormPanel.getParentPanel() == null) {
			this.idField.setEnabled(false);
		}
	}

	private static BillFormGrid2 createSizeGrid(boolean forRows) {
		BillFormTableModel2 model;
		ControlGrid2 controlGrid = new NAControlGrid2(null, null, null, null);
		(model = controlGrid.getGrid().getModel()).insertRow(-1, true);
		BillFormColInfo columnInfo;
		// Column 0 is inserted as a label column. The same BillFormColInfo object is then switched
		// to a numeric text box type and inserted again as column 1, and that column's type gets
		// scale 2.
		model.insertColumn(-1,
				(columnInfo = new BillFormColInfo("", "", EControlType.etLABEL, null, null)));
		columnInfo.columnType = EControlType.etNUMTEXTBOX;
		model.insertColumn(-1, columnInfo);
		((UnitNumText) model.getColumnType(1)).setScale(2);

		// One fixed row keeps the header in place; no column is fixed.
		model.setFixedRowCount(1);
		model.setFixedColumnCount(0);
		BillFormGrid2 grid = controlGrid.getGrid();
		grid.setColumnWidth(0, 40, false);
		grid.setColumnWidth(1, 90, false);
		// Both header cells get their own label type, so cell (0, 1) shows a caption instead of
		// column 1's numeric type.
		grid.setCellType(0, 0, UnitFactory.getInstance().newUnitType2(EControlType.etLABEL, true, false));
		grid.setCellType(0, 1, UnitFactory.getInstance().newUnitType2(EControlType.etLABEL, true, false));
		if (forRows) {
			grid.setCellValue(0, 0, "行号");
			grid.setCellValue(0, 1, "行高");
		} else {
			grid.setCellValue(0, 0, "列号");
			grid.setCellValue(0, 1, "列宽");
		}
		grid.setSelectMode(1);
		grid.setEnableEnterTraversal(false);
		return grid;
	}

	@Override
	public final HashMap getModifyProperties() {
		// Nothing is validated here. parseInt throws NumberFormatException on empty or non-numeric
		// count text, which is the same input checkProperties reports.
		HashMap properties = new HashMap();
		new BillFormPanelPropertyAccessor(this.billFormPanel);
		properties.put(Integer.valueOf(0), this.idField.getText());
		properties.put(Integer.valueOf(2), this.backgroundImageField.getText());
		properties.put(Integer.valueOf(3), Integer.valueOf(Integer.parseInt(this.rowCountField.getText())));
		properties.put(Integer.valueOf(4), Integer.valueOf(Integer.parseInt(this.columnCountField.getText())));
		// The visibility text is read through the panel's editor field, while the constructor set
		// it with HostTextPanel.setText.
		properties.put(Integer.valueOf(21), this.visibilityEditor.editor.getText());
		properties.put(Integer.valueOf(5), readGridValues(this.rowGrid));
		properties.put(Integer.valueOf(6), readGridValues(this.columnGrid));
		return properties;
	}

	private static void fillGrid(BillFormGrid2 grid, double[] sizes) {
		// Cutting to one row drops the old data rows but keeps the header. For example, sizes
		// {20.0, 35.5} then add rows (1, 20.0) and (2, 35.5), with 1-based row numbers; a null
		// array throws NullPointerException.
		grid.setRowCount(1);
		for (int i = 0; i < sizes.length; i++) {
			int row = grid.insertRow(-1, true);
			grid.setCellValue(row, 0, Integer.valueOf(i + 1));
			grid.setCellValue(row, 1, Double.valueOf(sizes[i]));
		}
	}

	private static double[] readGridValues(BillFormGrid2 grid) {
		double[] sizes = new double[grid.getRowCount() - 1];
		for (int i = 1; i < grid.getRowCount(); i++) {
			sizes[(i - 1)] = VarUtil.toDouble(grid.getValueAt(i, 1));
		}
		return sizes;
	}

	@Override
	public final Component toComponent() {
		return this;
	}

	@Override
	public final boolean checkProperties() {
		// Zero and negative counts are rejected here, as is empty or non-numeric text.
		try {
			// The row count is parsed first; because of the short-circuit, a non-positive row
			// count means the column field is never parsed.
			if ((Integer.parseInt(this.rowCountField.getText()) <= 0) || (Integer.parseInt(this.columnCountField.getText()) <= 0)) {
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
