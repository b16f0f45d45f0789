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

/**
 * Property pane for a bill form panel. It covers identifier, background image, visibility formula,
 * row and column counts, and per-row heights and per-column widths. Values are read through
 * BillFormPanelPropertyAccessor under keys 0, 2, 3, 4, 5, 6 and 21, and getModifyProperties writes
 * back under the same keys. Those keys must stay matched in both places.
 */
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

	public BillFormPropPanel(IBillFormPanel paramIBillFormPanel) {
		// The cast means only a BillFormPanel is accepted. Any other IBillFormPanel throws
		// ClassCastException here.
		this.billFormPanel = ((BillFormPanel) paramIBillFormPanel);
		Object localObject1 = this;
		Object localObject2 = new JPanel();
		((JPanel) localObject2).setLayout(new FormLayout("fill:55px:none,fill:250px:none,fill:40px:none,fill:55px:none,fill:160px:none,fill:40px:none",
				"fill:25px:none,fill:4px:none,fill:25px:none"));
		((JPanel) localObject2).add(new JLabel("标识"), new CellConstraints(1, 1, 1, 1));
		((JPanel) localObject2).add(((BillFormPropPanel) localObject1).idField, new CellConstraints(2, 1, 1, 1));
		((JPanel) localObject2).add(new JLabel("背景图"), new CellConstraints(4, 1, 1, 1));

		((JPanel) localObject2).add(((BillFormPropPanel) localObject1).backgroundImageField, new CellConstraints(5, 1, 1, 1));
		JButton localJButton;
		((JPanel) localObject2).add(localJButton = new JButton("..."), new CellConstraints(6, 1, 1, 1));
		localJButton.addActionListener(new ImageUploadListener((BillFormPropPanel) localObject1));
		((JPanel) localObject2).add(new JLabel("可见性"), new CellConstraints(1, 3, 1, 1));
		((BillFormPropPanel) localObject1).visibilityEditor = HostTextPanel
				.create((BillFormPropPanel) localObject1, null, false);
		
		((JPanel) localObject2).add(((BillFormPropPanel) localObject1).visibilityEditor, new CellConstraints(2, 3, 1, 1));
		((BillFormPropPanel) localObject1).visibilityEditor.addButtonListener(new FormulaEditListener2((BillFormPropPanel) localObject1));
		Object localObject3 = new JPanel();
		((JPanel) localObject3).setLayout(new FormLayout("fill:pref:none,fill:40px:none,fill:pref:none,", "fill:pref:none"));
		JPanel localJPanel1;
		(localJPanel1 = new JPanel()).setLayout(new FormLayout("fill:40px:none,fill:110px:none,fill:5px:none,fill:40px:none,fill:110px:none",
				"fill:pref:none,fill:8px:none,fill:240px:none"));
		localJPanel1.add(new JLabel("行数"), new CellConstraints(1, 1, 1, 1));

		((BillFormPropPanel) localObject1).rowCountField = new SmartTextField((BillFormPropPanel) localObject1,
				new GridRowCountUpdater((BillFormPropPanel) localObject1, 3));
		// The row-count updater gets 3 and the column-count updater gets 4, the same numbers used
		// as the count keys in getModifyProperties.
		localJPanel1.add(((BillFormPropPanel) localObject1).rowCountField, new CellConstraints(2, 1, 1, 1));
		((BillFormPropPanel) localObject1).rowGrid = createSizeGrid(true);
		localJPanel1.add(((BillFormPropPanel) localObject1).rowGrid.toHostComponent(), new CellConstraints(1, 3, 2, 1));
		localJPanel1.add(new JLabel("列数"), new CellConstraints(4, 1, 1, 1));
		((BillFormPropPanel) localObject1).columnCountField = new SmartTextField((BillFormPropPanel) localObject1,
				new GridRowCountUpdater((BillFormPropPanel) localObject1, 4));

		localJPanel1.add(((BillFormPropPanel) localObject1).columnCountField, new CellConstraints(5, 1, 1, 1));
		((BillFormPropPanel) localObject1).columnGrid = createSizeGrid(false);
		localJPanel1.add(((BillFormPropPanel) localObject1).columnGrid.toHostComponent(), new CellConstraints(4, 3, 2, 1));
		((JPanel) localObject3).add(localJPanel1, new CellConstraints(1, 1, 1, 1));
		Object localObject4 = new JPanel();
		((JPanel) localObject4).setLayout(new FormLayout("fill:255px:none", "fill:pref:none,fill:8px:none,fill:pref:none"));
		((BillFormPropPanel) localObject1).useGridCountCheckBox.addActionListener(new VisibilityToggleListener((BillFormPropPanel) localObject1));
		((JPanel) localObject4).add(((BillFormPropPanel) localObject1).useGridCountCheckBox, new CellConstraints(1, 1, 1, 1));
		JPanel localJPanel2;
		(localJPanel2 = new JPanel())
				.setLayout(new FormLayout("fill:255px:none",
						"fill:pref:none,fill:4px:none,fill:pref:none,fill:12px:none,fill:pref:none,fill:4px:none,fill:pref:none,fill:12px:none,fill:24px:none"));
		// The default texts "5" and "3" live on new fields that replace the ones created by the
		// field initializers.
		localJPanel2.add(new JLabel("水平控件数"), new CellConstraints(1, 1, 1, 1));
		((BillFormPropPanel) localObject1).horizontalControlCountField = new JTextField("5");
		localJPanel2.add(((BillFormPropPanel) localObject1).horizontalControlCountField, new CellConstraints(1, 3, 1, 1));
		localJPanel2.add(new JLabel("垂直控件数"), new CellConstraints(1, 5, 1, 1));
		((BillFormPropPanel) localObject1).verticalControlCountField = new JTextField("3");
		localJPanel2.add(((BillFormPropPanel) localObject1).verticalControlCountField, new CellConstraints(1, 7, 1, 1));
		JButton localJButton1;
		(localJButton1 = new JButton("生成布局")).addActionListener(new GridGenerateListener((BillFormPropPanel) localObject1));
		// The count panel starts hidden.
		localJPanel2.add(localJButton1, new CellConstraints(1, 9, 1, 1));
		((BillFormPropPanel) localObject1).gridCountPanel = localJPanel2;
		((BillFormPropPanel) localObject1).gridCountPanel.setVisible(false);
		((JPanel) localObject4).add(((BillFormPropPanel) localObject1).gridCountPanel, new CellConstraints(1, 3, 1, 1));
		((JPanel) localObject3).add((Component) localObject4, new CellConstraints(3, 1, 1, 1));
		// Outer rows: 1 holds the header fields, 2 is an 8px gap, 3 holds the separator and 4
		// holds the grids.
		setLayout(new FormLayout("fill:pref:none", "fill:pref:none,fill:8px:none,fill:8px:none,fill:pref:none"));
		add((Component) localObject2, new CellConstraints(1, 1, 1, 1));
		add(new JSeparator(), new CellConstraints(1, 3, 1, 1));
		add((Component) localObject3, new CellConstraints(1, 4, 1, 1));
		// The local variables are reused from here on. localObject2 becomes the accessor, and
		// localObject3 and localObject4 become the size arrays.
		localObject1 = this;
		// The accessor must return String for keys 0, 2 and 21 and Integer for keys 3 and 4. Any
		// other type throws ClassCastException, and a null count throws NullPointerException.
		localObject2 = new BillFormPanelPropertyAccessor(((BillFormPropPanel) localObject1).billFormPanel);
		((BillFormPropPanel) localObject1).idField.setText((String) ((BillFormPanelPropertyAccessor) localObject2).getValue(0));
		((BillFormPropPanel) localObject1).backgroundImageField.setText((String) ((BillFormPanelPropertyAccessor) localObject2).getValue(2));
		((BillFormPropPanel) localObject1).visibilityEditor.setText((String) ((BillFormPanelPropertyAccessor) localObject2).getValue(21));
		((BillFormPropPanel) localObject1).rowCountField
				.setText(((Integer) ((BillFormPanelPropertyAccessor) localObject2).getValue(3)).toString());
		((BillFormPropPanel) localObject1).columnCountField
				.setText(((Integer) ((BillFormPanelPropertyAccessor) localObject2).getValue(4)).toString());

		localObject3 = (double[]) ((BillFormPanelPropertyAccessor) localObject2).getValue(5);
		fillGrid(((BillFormPropPanel) localObject1).rowGrid, (double[]) localObject3);
		localObject4 = (double[]) ((BillFormPanelPropertyAccessor) localObject2).getValue(6);
		fillGrid(((BillFormPropPanel) localObject1).columnGrid, (double[]) localObject4);

		// Without a parent panel the identifier cannot be edited.
		if (((BillFormPropPanel) localObject1).billFormPanel.getParentPanel() == null) {
			((BillFormPropPanel) localObject1).idField.setEnabled(false);
		}
	}

	/**
	 * Builds a two-column grid with a fixed header row. Column 0 holds the 1-based number and
	 * column 1 holds the size. The flag selects row captions when true and column captions when
	 * false.
	 */
	private static BillFormGrid2 createSizeGrid(boolean paramBoolean) {
		Object localObject1;
		ControlGrid2 localControlGrid2 = new NAControlGrid2(null, null, null, null);
		((BillFormTableModel2) (localObject1 = localControlGrid2.getGrid().getModel())).insertRow(-1, true);
		// Column 0 is inserted as a label column. The same info object's type is then switched to
		// a number box before column 1 is inserted.
		Object localObject2;
		((BillFormTableModel2) localObject1).insertColumn(-1,
				(BillFormColInfo) (localObject2 = new BillFormColInfo("", "", EControlType.etLABEL, null, null)));
		((BillFormColInfo) localObject2).columnType = EControlType.etNUMTEXTBOX;
		((BillFormTableModel2) localObject1).insertColumn(-1, (BillFormColInfo) localObject2);
		((UnitNumText) ((BillFormTableModel2) localObject1).getColumnType(1)).setScale(2);

		((BillFormTableModel2) localObject1).setFixedRowCount(1);
		((BillFormTableModel2) localObject1).setFixedColumnCount(0);
		// The UnitNumText cast above depends on column 1 being the number box; scale 2 shows
		// values such as 12.50. Column widths are 40 and 90 px.
		BillFormGrid2 localBillFormGrid2 = localControlGrid2.getGrid();
		localBillFormGrid2.setColumnWidth(0, 40, false);
		localBillFormGrid2.setColumnWidth(1, 90, false);
		// Both header cells get label types, so the caption in column 1 is not held by the number
		// box.
		localBillFormGrid2.setCellType(0, 0, UnitFactory.getInstance().newUnitType2(EControlType.etLABEL, true, false));
		localBillFormGrid2.setCellType(0, 1, UnitFactory.getInstance().newUnitType2(EControlType.etLABEL, true, false));
		if (paramBoolean) {
			localBillFormGrid2.setCellValue(0, 0, "行号");
			localBillFormGrid2.setCellValue(0, 1, "行高");
		} else {
			localBillFormGrid2.setCellValue(0, 0, "列号");
			localBillFormGrid2.setCellValue(0, 1, "列宽");
		}
		localBillFormGrid2.setSelectMode(1);
		localBillFormGrid2.setEnableEnterTraversal(false);
		return localBillFormGrid2;
	}

	@Override
	public final HashMap getModifyProperties() {
		HashMap localHashMap = new HashMap();
		new BillFormPanelPropertyAccessor(this.billFormPanel);
		localHashMap.put(Integer.valueOf(0), this.idField.getText());
		localHashMap.put(Integer.valueOf(2), this.backgroundImageField.getText());
		// parseInt throws NumberFormatException on empty or non-numeric text.
		localHashMap.put(Integer.valueOf(3), Integer.valueOf(Integer.parseInt(this.rowCountField.getText())));
		localHashMap.put(Integer.valueOf(4), Integer.valueOf(Integer.parseInt(this.columnCountField.getText())));
		localHashMap.put(Integer.valueOf(21), this.visibilityEditor.editor.getText());
		localHashMap.put(Integer.valueOf(5), readGridValues(this.rowGrid));
		localHashMap.put(Integer.valueOf(6), readGridValues(this.columnGrid));
		return localHashMap;
	}

	private static void fillGrid(BillFormGrid2 paramBillFormGrid2, double[] paramArrayOfDouble) {
		// Keeps only the header row, then appends one row per value. For example, {20.0, 30.5}
		// gives rows (1, 20.0) and (2, 30.5), and an empty array leaves just the header.
		paramBillFormGrid2.setRowCount(1);
		for (int i = 0; i < paramArrayOfDouble.length; i++) {
			int j = paramBillFormGrid2.insertRow(-1, true);
			paramBillFormGrid2.setCellValue(j, 0, Integer.valueOf(i + 1));
			paramBillFormGrid2.setCellValue(j, 1, Double.valueOf(paramArrayOfDouble[i]));
		}
	}

	private static double[] readGridValues(BillFormGrid2 paramBillFormGrid2) {
		// Row 0 is the header, so the array is one shorter than the row count; three grid rows
		// give two values.
		double[] arrayOfDouble = new double[paramBillFormGrid2.getRowCount() - 1];
		for (int i = 1; i < paramBillFormGrid2.getRowCount(); i++) {
			arrayOfDouble[(i - 1)] = VarUtil.toDouble(paramBillFormGrid2.getValueAt(i, 1));
		}
		return arrayOfDouble;
	}

	@Override
	public final Component toComponent() {
		return this;
	}

	@Override
	public final boolean checkProperties() {
		// Only zero is rejected here; other integers pass. Non-numeric text makes parseInt throw.
		if ((Integer.parseInt(this.rowCountField.getText()) == 0) || (Integer.parseInt(this.columnCountField.getText()) == 0)) {
			JOptionPane.showMessageDialog(null, "行数或列数不能为零");
			return false;
		}
		return true;
	}
}
