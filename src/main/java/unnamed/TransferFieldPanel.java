/*
 * Lets a user map the fields of a target linked table to fields of each source bill that feeds it,
 * by editing one grid. The grid's row 0 is a caption row, the next itemSpecs.length rows hold
 * per-bill settings, and every row below is a target field; the first columnSpecs.length columns
 * hold the target key, sequence number and flags, and each source bill adds one field column, plus
 * a negative-transfer check column for period sums. The constructor builds the grid, and
 * reloadBillColumns adds the bill columns; listener callbacks then keep cells consistent while the
 * user edits. collectFields, saveBillMgts and applyFieldMappings write the grid back into a target
 * linked table. The ready flag is cleared around the panel's own bulk edits so that
 * fireCellDataChanged ignores them.
 */
package unnamed;

import com.vellelia.myerp.billform.ControlGrid2;
import com.vellelia.myerp.billform.NAControlGrid2;
import com.vellelia.myerp.billform.grid2.BillFormCell2;
import com.vellelia.myerp.billform.grid2.BillFormColInfo;
import com.vellelia.myerp.billform.grid2.BillFormColumn2;
import com.vellelia.myerp.billform.grid2.BillFormGrid2;
import com.vellelia.myerp.billform.grid2.BillFormTableModel2;
import com.vellelia.myerp.billform.grid2.IGridDataListener;
import com.vellelia.myerp.billform.intf.BillFormUnitListener;
import com.vellelia.myerp.billform.intf.IBillFormControl;
import com.vellelia.myerp.billform.intf.IBlurQuery;
import com.vellelia.myerp.billform.prop.CommonImplements;
import com.vellelia.myerp.billform.prop.IFormulaEdit;
import com.vellelia.myerp.billform.type.UnitComboBox;
import com.vellelia.myerp.billform.type.UnitNumText;
import com.vellelia.myerp.billmeta.BillMetaBillMgt;
import com.vellelia.myerp.billmeta.BillMetaBillMgtCollection;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaFieldCollection;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaMgtField;
import com.vellelia.myerp.billmeta.BillMetaMgtFieldCollection;
import com.vellelia.myerp.billmeta.BillMetaTable;
import com.vellelia.myerp.billmeta.BillMetaTableCollection;
import com.vellelia.myerp.billmeta.BillMetaTablePropItem;
import com.vellelia.myerp.billmeta.BillMetaTablePropItemCollection;
import com.vellelia.myerp.billmeta.BillMetaUIGridCell;
import com.vellelia.myerp.billmeta.EBillTableType;
import com.vellelia.myerp.billmeta.EBillTransDirection;
import com.vellelia.myerp.billmeta.WrapperMetaData;
import com.vellelia.myerp.billui.itemui.ExpressionInput.IExpressionParameter;
import com.vellelia.myerp.common.EBillFieldType;
import com.vellelia.myerp.common.EControlType;
import com.vellelia.myerp.common.EGridColType;
import com.vellelia.myerp.common.HashMapKeyIgnoreCase;
import com.vellelia.myerp.common.IExpEvaluate;
import com.vellelia.myerp.common.IFileResolver;
import com.vellelia.myerp.common.IMetaResourceResolver;
import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.ui.IBillViewer;
import com.vellelia.myerp.itemservice.IDictionary;
import com.vellelia.myerp.uicontroldesign.base.BillDesignSetting;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GraphicsConfiguration;
import java.awt.Insets;
import java.awt.Toolkit;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingConstants;
import javax.swing.JPanel;
import javax.swing.JSeparator;

/**
 * Acts as the grid's data and bill-form listener and as the expression parameter source for the
 * formula editor; most listener callbacks below are empty or return null.
 */
final public class TransferFieldPanel extends JPanel implements IGridDataListener,
		BillFormUnitListener, IExpressionParameter {
	/**
	 * Target table whose TableType chooses the visible columns and rows, the column step and the
	 * validation rules.
	 */
	BillMetaLinkedTable linkedTable = null;

	/**
	 * Bill management entry to show first; its column becomes selectedColumn and its combo item is
	 * preselected. May be null.
	 */
	BillMetaBillMgt billMgt = null;

	private WrapperMetaData wrapperMetaData = null;

	/**
	 * True when billMgt is null or matches no combo item, so nothing was preselected.
	 */
	boolean autoSelect = false;

	JDialog dialog = null;

	/**
	 * dialogX through dialogHeight hold the dialog bounds recorded by resizeColumns while
	 * boundsCaptured is false.
	 */
	int dialogX = 0;

	int dialogY = 0;

	int dialogWidth = 0;

	int dialogHeight = 0;

	JComboBox billCombo = null;

	/**
	 * Nothing in this class sets it, so resizeColumns keeps re-reading the bounds until another
	 * class sets it.
	 */
	boolean boundsCaptured = false;

	JButton maximizeButton = null;

	/**
	 * Grid index of billMgt's field column, or -1; resizeColumns only widens this column.
	 */
	int selectedColumn = -1;

	/**
	 * Cleared while the panel fills or inserts rows itself, so fireCellDataChanged does not react
	 * to those writes, such as auto-appending rows during a reload.
	 */
	boolean ready = true;

	/**
	 * Holds the indexes of the field columns only, never the check columns; fireCellDataChanged
	 * uses it to spot source-field edits.
	 */
	private HashSet insertedColumns = null;

	/**
	 * Number of grid columns per source bill: 1, or 2 for period sums, where a check column
	 * follows each field column.
	 */
	int columnStep = 1;

	BillFormGrid2 grid = null;

	TransferGridBuilder layout = null;

	/**
	 * groupWarned and groupFieldNames gather the first varchar group field found by
	 * applyFieldMappings, which shows the warning once and then resets both.
	 */
	private boolean groupWarned = false;

	private String groupFieldNames = "";

	boolean insertFlag = false;

	/**
	 * True after OK has applied the edits, false after cancel.
	 */
	boolean confirmed = false;

	/**
	 * currentBillKey and currentFieldCollection are set by editButtonClick and returned to the
	 * formula editor through the IExpressionParameter getters.
	 */
	private String currentBillKey = "";

	private BillMetaFieldCollection currentFieldCollection = null;

	/**
	 * Builds the whole panel and then loads the bill columns; the data and bill-form listeners are
	 * attached last, so the setup writes raise no callbacks here.
	 */
	public TransferFieldPanel(
		JDialog dialog,
		WrapperMetaData wrapperMetaData,
		BillMetaLinkedTable linkedTable,
		BillMetaBillMgt billMgt) {
		this.dialog = dialog;
		this.wrapperMetaData = wrapperMetaData;
		this.linkedTable = linkedTable;
		this.billMgt = billMgt;
		// Period sums need the extra check column per bill; every column loop in this class steps
		// by columnStep.
		if (this.linkedTable.TableType == EBillTableType.ebttPeriodSum) {
			this.columnStep = 2;
		}
		// Three layout rows carry content: the header panel, the grid (which takes the spare
		// height) and the button bar.
		this.setLayout(new FormLayout(
				"fill:10px:none,fill:0px:grow,fill:10px:none",
				"fill:10px:none,fill:pref:none,fill:0px:grow,fill:pref:none"));

		JPanel headPanel = createHeaderPanel();
		layout = new TransferGridBuilder(this);
		ControlGrid2 controlGrid = new NAControlGrid2(null, null, null, null);
		BillFormTableModel2 model = controlGrid.getGrid().getModel();
		BillFormGrid2 billGrid = controlGrid.getGrid();
		// Row 0 is the caption row for each bill column and is made a 120-pixel-high fixed row.
		model.insertRow(-1, true);
		billGrid.setRowHeight(0, 120);
		model.setFixedRowCount(1);
		TransferGridBuilder.buildColumns(billGrid, model, layout.columnSpecs);
		layout.insertItemRows(billGrid, model, layout.itemSpecs, layout.columnSpecs.length);
		// Freezes row 0 plus every item row, so only target-field rows scroll; the first field row
		// is itemSpecs.length + 1.
		model.setFreezeTopRowCount(layout.itemSpecs.length + 1);
		model.setFixedColumnCount(layout.columnSpecs.length);
		billGrid.setSelectMode(1);
		billGrid.setAlterColor(false);
		billGrid.setFixedRowHeadEnabled(false);
		billGrid.setRowResizingAllowed(false);
		billGrid.setSpreadInfo(true, true);
		billGrid.setEnableEnterTraversal(false);
		layout.fillFieldRows(model);
		// Columns 0 (sequence) and 11 (target key) are shown for every table type; the switch then
		// shows the flag columns and hides the item rows that the type does not use.
		model.setColumnVisible(0, true);
		model.setColumnVisible(11, true);
		// visible rows and columns depend on the table type code
		switch (this.linkedTable.TableType.get()) {
		// Detail tables show the direction and bill-type flag columns (4, 5), and among item rows
		// 2 to 10 keep only row 4.
		case EBillTableType.ebttConstDetail:
			model.setColumnVisible(5, true);
			model.setColumnVisible(4, true);
			model.setRowVisible(2, false);
			model.setRowVisible(3, false);
			model.setRowVisible(4, true);
			model.setRowVisible(5, false);
			model.setRowVisible(6, false);
			model.setRowVisible(7, false);
			model.setRowVisible(8, false);
			model.setRowVisible(10, false);
			model.setRowVisible(9, false);
			break;
		// Summary tables show group and data flags (1, 6) and hide the filter and condition rows 7
		// to 10.
		case EBillTableType.ebttConstSum:
			model.setColumnVisible(6, true);
			model.setColumnVisible(1, true);
			model.setRowVisible(7, false);
			model.setRowVisible(8, false);
			model.setRowVisible(10, false);
			model.setRowVisible(9, false);
			break;
		// Balance tables add the balance flag, the direction-affect and direction-apart flags (7,
		// 8, 9) and the period flags (2, 3).
		case EBillTableType.ebttConstBalance:
			model.setColumnVisible(8, true);
			model.setColumnVisible(9, true);
			model.setColumnVisible(6, true);
			model.setColumnVisible(1, true);
			model.setColumnVisible(2, true);
			model.setColumnVisible(3, true);
			model.setRowVisible(7, false);
			model.setRowVisible(8, false);
			model.setRowVisible(10, false);
			model.setRowVisible(9, false);
			break;
		// Period sums keep item rows 8 to 10 (condition field, operator, value) and hide rows 2 to
		// 7.
		case EBillTableType.ebttConstPeriodSum:
			model.setColumnVisible(6, true);
			model.setColumnVisible(7, true);
			model.setColumnVisible(1, true);
			model.setColumnVisible(2, true);
			model.setColumnVisible(3, true);
			model.setRowVisible(7, false);
			model.setRowVisible(2, false);
			model.setRowVisible(3, false);
			model.setRowVisible(4, false);
			model.setRowVisible(5, false);
			model.setRowVisible(6, false);
			break;
		// Virtual detail tables keep row 7 (the filter) visible with the bill-type flag column.
		case EBillTableType.ebttConstDetailVirtual:
			model.setColumnVisible(5, true);
			model.setRowVisible(2, false);
			model.setRowVisible(3, false);
			model.setRowVisible(4, false);
			model.setRowVisible(5, false);
			model.setRowVisible(6, false);
			model.setRowVisible(8, false);
			model.setRowVisible(10, false);
			model.setRowVisible(9, false);
			break;
		default:
			break;

		}
		// The grid field must be set before reloadBillColumns and the other helpers run, since
		// they all read it.
		grid = billGrid;

		JPanel buttonPanel = new JPanel();
		buttonPanel
				.setLayout(new FormLayout(
						"fill:5px:none,fill:pref:none,fill:5px:none,fill:pref:none,fill:5px:none,fill:pref:none,fill:50px:grow,fill:pref:none,fill:5px:none,fill:pref:none,fill:5px:none",
						"fill:5px:none,fill:25px:none,fill:5px:none,fill:5px:none,fill:25px:none,fill:5px:none"));
		// The insert and append buttons take different listeners, SetFlagListener and
		// ClearFlagListener.
		JButton insertFieldButton = new JButton("插入迁移字段");
		insertFieldButton.addActionListener(new SetFlagListener(this));
		buttonPanel.add(insertFieldButton, new CellConstraints(2, 2, 1, 1));

		JButton appendFieldButton = new JButton("新增迁移字段");
		appendFieldButton.addActionListener(new ClearFlagListener(this));
		buttonPanel.add(appendFieldButton, new CellConstraints(4, 2, 1, 1));

		JButton removeJButton = new JButton("删除迁移字段");
		removeJButton.addActionListener(new DeleteRowAction2(this));
		buttonPanel.add(removeJButton, new CellConstraints(6, 2, 1, 1));

		JSeparator separator = new JSeparator();
		buttonPanel.add(separator, new CellConstraints(1, 4, 8, 1));

		JButton okButton = new JButton("确定");
		okButton.addActionListener(new ConfirmMigrateFieldsAction(this));
		buttonPanel.add(okButton, new CellConstraints(6, 5, 1, 1));

		JButton cancelButton = new JButton("取消");
		cancelButton.addActionListener(new CloseDialogAction(this));
		buttonPanel.add(cancelButton, new CellConstraints(8, 5, 1, 1));

		this.add(headPanel, new CellConstraints(2, 2, 1, 1));
		this.add(grid.toHostComponent(), new CellConstraints(2, 3, 1, 1));
		// Re-runs layout on each panel resize through ResizeRelayoutListener2.
		this.addComponentListener(new ResizeRelayoutListener2(this));
		this.add(buttonPanel, new CellConstraints(2, 4, 1, 1));
		// Adds the bill columns and the first empty field row before the listeners exist, so those
		// writes trigger nothing.
		reloadBillColumns();
		grid.getModel().addDataListener(this);
		grid.getModel().setBillFormListener(this);
	}

	/**
	 * Sums the widths of the fixed columns 0 to columnSpecs.length - 1; the wide bill column gets
	 * what is left over.
	 */
	private int fixedColumnsWidth() {
		int sum = 0;
		int count = this.layout.columnSpecs.length;
		for (int i = 0; i < count; i++) {
			sum += this.grid.getColumnWidth(i);
		}
		return sum;
	}

	/**
	 * Stretches the selected bill column to fill the grid's spare width. For example, with a
	 * 1000-pixel grid and fixed columns of 700, newWidth is 1000 - 700 - 25 = 275, so the column
	 * gets 455, or 430 plus a 25-pixel check column when columnStep is 2.
	 */
	void resizeColumns() {
		if (!this.boundsCaptured) {
			this.dialogX = this.dialog.getX();
			this.dialogY = this.dialog.getY();
			this.dialogWidth = this.dialog.getWidth();
			this.dialogHeight = this.dialog.getHeight();
		}
		// With no preselected bill (selectedColumn -1), no column is resized.
		if (this.selectedColumn != -1) {
			Dimension gridSize = this.grid.getSize();
			int newWidth = gridSize.width - this.fixedColumnsWidth() - 25;
			if (newWidth < 0) {
				newWidth = 0;
			}
			this.grid.setColumnWidth(this.selectedColumn, newWidth + 180, false);
			if (this.columnStep == 2) {
				this.grid.setColumnWidth(this.selectedColumn,
						newWidth + 180 - 25, false);
				this.grid.setColumnWidth(this.selectedColumn + 1, 25, false);
			}
		}
	}

	/**
	 * Builds the row with the bill combo and the maximize button; the combo's first item is the
	 * "All" entry, followed by one item per source bill whose meta table exists.
	 */
	private JPanel createHeaderPanel() {
		JPanel panel = new JPanel();
		panel
				.setLayout(new FormLayout(
						"fill:5px:none,fill:72px:none,fill:5px:none,fill:255px:none,fill:5px:grow,fill:pref:none",
						"fill:5px:none,fill:25px:none,fill:5px:none"));
		JLabel label = new JLabel("单据");
		panel.add(label, new CellConstraints(2, 2, 1, 1));
		this.billCombo = new JComboBox();
		ValueLabel allItem = new ValueLabel("All", "所有单据", null);
		ValueLabel item = null;
		Iterator i = this.linkedTable.MetaBillMgts.iterator();
		this.billCombo.addItem(allItem);
		while (i.hasNext()) {
			BillMetaBillMgt bmb = (BillMetaBillMgt) i.next();
			BillMetaTable btable = this.wrapperMetaData.getMetaTable(bmb
					.getSourceBillKey());
			if (btable != null) {
				ValueLabel vl = new ValueLabel(bmb.Key, btable.Caption + "("
						+ bmb.Key + ")", bmb);
				// Bill keys are matched case-insensitively here and everywhere else in this class.
				if (this.billMgt != null
						&& bmb.Key.equalsIgnoreCase(this.billMgt.Key)) {
					item = vl;
				}
				this.billCombo.addItem(vl);
			}
		}
		// The item is selected before BillMetaSelectListener is attached, so the preselection does
		// not fire that listener.
		if (item != null) {
			this.autoSelect = false;
			this.billCombo.setSelectedItem(item);
		} else {
			this.autoSelect = true;
		}
		this.billCombo.addActionListener(new BillMetaSelectListener(this));
		panel.add(this.billCombo, new CellConstraints(4, 2, 1, 1));
		this.maximizeButton = new JButton("最大化");
		panel.add(this.maximizeButton, new CellConstraints(6, 2, 1, 1));
		maximizeButton.addActionListener(new MaximizeToggleListener3(this));
		return panel;
	}

	/**
	 * Returns the screen insets (such as taskbar space) of the default graphics configuration, or
	 * all-zero insets if getting them throws.
	 */
	public static Insets getScreenInsets3() {
		Insets insets = new Insets(0, 0, 0, 0);
		try {
			GraphicsConfiguration graphicsConfig = (new Frame())
					.getGraphicsConfiguration();
			insets = Toolkit.getDefaultToolkit().getScreenInsets(
					graphicsConfig);
		} catch (Exception e) {
			insets = new Insets(0, 0, 0, 0);
		}
		return insets;
	}

	/**
	 * Removes every column from index 12 up, walking backward so each removal leaves the lower
	 * indexes valid.
	 */
	private void removeDataColumns() {
		BillFormTableModel2 model = this.grid.getModel();
		int columnCount = model.getColumnCount();
		for (int col = columnCount - 1; col >= 12; col--) {
			model.removeColumn(col);
		}
	}

	/**
	 * Rebuilds the bill columns: billMgt's column goes first, then every other bill in collection
	 * order. A final empty field row is appended, and the grid is resized and redrawn. ready stays
	 * false throughout, so the writes trigger no cell-change handling.
	 */
	private void reloadBillColumns() {
		// Starts a fresh set because removeDataColumns deletes the old columns whose indexes it
		// held.
		this.ready = false;
		this.insertedColumns = new HashSet();
		this.removeDataColumns();
		BillMetaBillMgtCollection allMgt = this.linkedTable.MetaBillMgts;
		Iterator i = allMgt.iterator();
		while (i.hasNext()) {
			BillMetaBillMgt current = (BillMetaBillMgt) i.next();
			if (this.billMgt != null
					&& this.billMgt.Key.equalsIgnoreCase(current.Key)) {
				this.addBillColumns(current);
			}
		}
		i = allMgt.iterator();
		while (i.hasNext()) {
			BillMetaBillMgt current = (BillMetaBillMgt) i.next();
			if (this.billMgt == null
					|| !this.billMgt.Key.equalsIgnoreCase(current.Key)) {
				this.addBillColumns(current);
			}
		}
		this.insertDataRow(-1, true, false);
		this.grid.fireResize();
		this.grid.redraw();
		this.ready = true;
	}

	/**
	 * Adds and fills the column or columns for one source bill. A bill whose source meta table
	 * cannot be found is skipped, so it gets no column at all.
	 */
	private void addBillColumns(BillMetaBillMgt current) {
		BillMetaTable billMetaTable = this.wrapperMetaData.getMetaTable(current
				.getSourceBillKey());
		if (billMetaTable == null) {
			return;
		}
		int insertCol = TransferFieldPanel.insertSourceColumn(this,
				billMetaTable);
		insertedColumns.add(new Integer(insertCol));
		TransferFieldPanel.setBillColumnData(insertCol, current, this);
		// Narrows the field list to the prime table set in row 1 by setBillColumnData.
		refreshUnitItems(insertCol);
		grid
				.setColumnVisible(insertCol, true,
						false);
		grid
				.setColumnWidth(insertCol, 180, false);
		Dimension gridSize = this.grid.getSize();
		// Same width rule as resizeColumns, applied to every new column. For period sums the width
		// is then overwritten to 155, with a 25-pixel check column after it.
		int newWidth = gridSize.width - this.fixedColumnsWidth() - 25;
		if (newWidth < 0) {
			newWidth = 0;
		}
		this.grid.setColumnWidth(insertCol, newWidth + 180, false);
		if (this.columnStep == 2) {
			this.grid.setColumnWidth(insertCol, 180 - 25, false);
			this.grid.setColumnVisible(insertCol + 1, true,
					false);
			this.grid.setColumnWidth(insertCol + 1, 25, false);
		}
		// Remembers billMgt's column for later resizing; because reloadBillColumns adds it first,
		// it is the first bill column.
		if (this.billMgt != null
				&& this.billMgt.Key.equalsIgnoreCase(current.Key)) {
			this.selectedColumn = insertCol;
		}
	}

	// adds the field column of a source bill and, for period sums, its negative-transfer check column
	private static int insertSourceColumn(TransferFieldPanel panel,
			BillMetaTable table) {
		BillFormTableModel2 model = panel.grid.getModel();
		BillFormColInfo colInfo = new BillFormColInfo("", "",
				EControlType.etSEARCHCOMBO, null, null);
		// Inserting at -1 appends the column, which is why a check column inserted next sits at
		// insertCol + 1.
		int insertCol = model.insertColumn(-1, colInfo);
		model.setCellInternalType(0, insertCol, EControlType.etLABEL);
		panel.grid.setColumnWidth(insertCol, 180, false);
		BillFormColumn2 column = model.getColumnByIndex(insertCol);
		// The column's extra holds the source meta table; fireCellDataChanged and editButtonClick
		// read it back from there.
		column.extra = table;
		if (panel.columnStep == 2) {
			// The same column info is reused, so the check column differs only in its checkbox
			// control type.
			colInfo.columnType = EControlType.etCHECKBOX;
			int checkCol = model.insertColumn(-1, colInfo);
			panel.grid.setColumnWidth(checkCol, 25, false);
			int headRows = panel.layout.itemSpecs.length + 1;
			// Every header and item row of the check column becomes a label, so only field rows
			// have checkboxes.
			for (int row = 0; row < headRows; row++) {
				model.setCellInternalType(row, checkCol, EControlType.etLABEL);
			}
			LabelUnitType headUnit = (LabelUnitType) model.getCellInternalUnitType(0,
					checkCol);
			headUnit.setVerticalText(true);
			headUnit.setHorizontalAlignment(SwingConstants.CENTER);
			model.setValueAt("是否负迁移", 0, checkCol);
			BillFormColumn2 checkColumn = model.getColumnByIndex(insertCol + 1);
			checkColumn.extra = table;
		}
		return insertCol;
	}

	// fills the header cells and the field mapping of a source bill column
	private static void setBillColumnData(int col, BillMetaBillMgt mgt,
			TransferFieldPanel panel) {
		BillFormTableModel2 model = panel.grid.getModel();
		BillMetaTable sourceTable = panel.wrapperMetaData.getMetaTable(mgt
				.getSourceBillKey());
		// Field and table lists come from the deepClone result after reLinkedTableEx is applied
		// with the bill's resolver.
		BillMetaLinkedTable srcTbl = ((BillMetaTable) sourceTable.deepClone())
				.reLinkedTableEx(BillDesignSetting
						.getResolverByBillKey(sourceTable.Key));
		panel.grid.setCellValue(0, col, srcTbl.Caption + "(" + mgt.Key + ")");
		// The bill management object is stored on the caption cell; saveBillMgts and
		// refreshUnitItems read it from row 0.
		panel.grid.setExtendedData(mgt, 0, col);
		AutoSearchComboBoxType fieldUnit = (AutoSearchComboBoxType) model
				.getColumnType(col);
		ArrayList properFields = panel.getSortedFields(srcTbl);
		Iterator fit = properFields.iterator();
		// The column's dropdown starts with an empty key that stands for no field, then one entry
		// per stored field.
		fieldUnit.items.clear();
		fieldUnit.setEditable(true);
		fieldUnit.addItem("", "*无字段*", "");
		while (fit.hasNext()) {
			BillMetaField current = (BillMetaField) fit.next();
			fieldUnit.addItem(current.Key, "第" + current.getDBLocation()
					+ "张表:" + current.Key + "(" + current.Caption + ")",
					current.Key + "," + current.Caption);
		}
		// Maps each target key to its source key by position in the two parallel lists; the key
		// lookup ignores case.
		HashMapKeyIgnoreCase keyMap = new HashMapKeyIgnoreCase();
		if (mgt.TgtFieldKeys != null && mgt.FieldKeys != null) {
			int size = mgt.TgtFieldKeys.size();
			for (int i = 0; i < size; i++) {
				keyMap.put(mgt.TgtFieldKeys.get(i), mgt.FieldKeys.get(i));
			}
		}
		int rowCount = model.getRowCount();
		Boolean[] negativeDatas = mgt.NegativeDatas;
		// Starts at row 1, so item rows are blanked too; the loops below then refill them. Field
		// rows get the mapped source key.
		for (int row = 1; row < rowCount; row++) {
			Object tgtKeyObj = model.getValueAt(row, 11);
			model.setValueAt("", row, col);
			String tgtKey = tgtKeyObj == null ? "" : tgtKeyObj.toString();
			String srcKey = tgtKey.isEmpty() ? null : (String) keyMap
					.get(tgtKey);
			if (srcKey != null) {
				model.setValueAt(srcKey, row, col);
				// pos indexes NegativeDatas in step with TgtFieldKeys. The check cell is editable
				// only when the row's data (col 6) or balance (col 7) flag is set.
				int pos = indexOfIgnoreCase(mgt.TgtFieldKeys, tgtKey);
				if (panel.columnStep == 2 && negativeDatas != null
						&& negativeDatas.length > 0 && pos >= 0) {
					model.setValueAt(negativeDatas[pos], row, col + 1);
					boolean isBalance = (Boolean) model.getValueAt(row, 7);
					boolean isData = (Boolean) model.getValueAt(row, 6);
					model.setCellEditable(row, col + 1, isBalance || isData);
				}
			}
		}
		ControlEntry[] rowSpecs = panel.layout.itemSpecs;
		for (int i = 0; i < rowSpecs.length; i++) {
			// Gives each item row of this column the control type from its spec, so rows 1, 2, 3
			// and so on become the prime table combo, the direction combo, the direction field
			// search and so on.
			model.setCellInternalType(i + 1, col, rowSpecs[i].controlType);
		}
		int tableNo = 1;
		UnitComboBox tableUnit = (UnitComboBox) model.getCellInternalUnitType(
				1, col);
		BillMetaTablePropItemCollection propItems = srcTbl.PropItems;
		Iterator pit = propItems.iterator();
		while (pit.hasNext()) {
			BillMetaTablePropItem item = (BillMetaTablePropItem) pit.next();
			// Prime table choices are numbered from 1 in PropItems order, matching the 1-based
			// index saveColumnBillMgts stores.
			tableUnit.addItem(item.Key, "第" + tableNo + "张表:" + item.TableName);
			tableNo++;
		}
		UnitComboBox directionUnit = (UnitComboBox) model
				.getCellInternalUnitType(2, col);
		// Direction codes: 1 and 2 are fixed directions, 3 is the default, and 4 means the custom
		// field chosen in row 3.
		directionUnit.addItem("1", "入库");
		directionUnit.addItem("2", "出库");
		directionUnit.addItem("3", "缺省");
		directionUnit.addItem("4", "自定义字段");
		fit = properFields.iterator();
		AutoSearchComboBoxType directionFieldUnit = (AutoSearchComboBoxType) model
				.getCellInternalUnitType(3, col);
		directionFieldUnit.addItem("", "*无字段*", "");
		while (fit.hasNext()) {
			BillMetaField current = (BillMetaField) fit.next();
			directionFieldUnit.addItem(current.Key, "第"
					+ current.getDBLocation() + "张表:" + current.Key + "("
					+ current.Caption + ")", current.Key + ","
					+ current.Caption);
		}
		// Only period sums fill the condition rows 8 to 10, and the condition value takes whole
		// numbers only (scale 0).
		if (panel.linkedTable.TableType == EBillTableType.ebttPeriodSum) {
			fit = properFields.iterator();
			AutoSearchComboBoxType conditionFieldUnit = (AutoSearchComboBoxType) model
					.getCellInternalUnitType(8, col);
			conditionFieldUnit.addItem("", "*无字段*", "");
			while (fit.hasNext()) {
				BillMetaField current = (BillMetaField) fit.next();
				conditionFieldUnit.addItem(current.Key, "第"
						+ current.getDBLocation() + "张表:" + current.Key + "("
						+ current.Caption + ")", current.Key + ","
						+ current.Caption);
			}
			UnitComboBox operatorUnit = (UnitComboBox) model
					.getCellInternalUnitType(9, col);
			operatorUnit.addItem(">=", "大于等于");
			operatorUnit.addItem("=", "等于");
			UnitNumText valueUnit = (UnitNumText) model
					.getCellInternalUnitType(10, col);
			valueUnit.setScale(0);
		}
		if (mgt != null) {
			// PrimeTableIndex 0 or out of range leaves row 1 empty.
			if (mgt.PrimeTableIndex > 0
					&& mgt.PrimeTableIndex <= propItems.Count()) {
				model.setValueAt(propItems.Item(mgt.PrimeTableIndex).Key, 1,
						col);
			}
			// Maps the stored direction back to the combo. "1" or "2" is shown as is; empty or "3"
			// shows 3; any other text is a field key, so for DirectionFieldKey "Qty" row 2 shows 4
			// and row 3 shows "Qty".
			String directionKey = "";
			if (mgt.DirectionFieldKey != null) {
				directionKey = mgt.DirectionFieldKey;
			}
			if (directionKey.equals("1") || directionKey.equals("2")) {
				model.setValueAt(directionKey, 2, col);
			} else if (!directionKey.isEmpty() && !directionKey.equals("3")) {
				model.setValueAt("4", 2, col);
				model.setValueAt(directionKey, 3, col);
			} else {
				model.setValueAt("3", 2, col);
			}
			model.setValueAt(mgt.IsMgtDirectionField, 4, col);
			model.setValueAt(mgt.IsReverseDrctData, 5, col);
			model.setValueAt(mgt.IsReverseBalanceDrct, 6, col);
			// Row 7 is loaded only for virtual details, and rows 8 to 10 only for period sums,
			// matching the rows the constructor leaves visible.
			if (panel.linkedTable.TableType == EBillTableType.ebttDetailVirtual) {
				model.setValueAt(mgt.MgtFilter, 7, col);
			} else if (panel.linkedTable.TableType == EBillTableType.ebttPeriodSum) {
				model.setValueAt(mgt.conditionFieldKey, 8, col);
				model.setValueAt(mgt.conditionFieldValue, 10, col);
				model.setValueAt(mgt.conditionOperator, 9, col);
			}
		}
		panel.grid.repaint();
	}

	/**
	 * Returns the fields stored in a database table (DBLocation not 0), sorted by
	 * FieldDbLocationComparator.
	 */
	private ArrayList getSortedFields(BillMetaLinkedTable tgtTbl) {
		ArrayList fieldList = new ArrayList();
		BillMetaFieldCollection mfc = tgtTbl.MetaFields;
		Iterator i = mfc.iterator();
		while (i.hasNext()) {
			BillMetaField current = (BillMetaField) i.next();
			if (current.getDBLocation() != 0) {
				fieldList.add(current);
			}
		}
		Collections.sort(fieldList, new FieldDbLocationComparator(this));
		return fieldList;
	}

	/**
	 * Inserts an empty field row and renumbers. Positions before the field rows mean append: with
	 * 10 item specs, a selected row of 5 appends, while 14 inserts at 14, or at 13 when genDefault
	 * is set.
	 */
	final void insertDataRow(int selectedRow, boolean needSelect,
			boolean genDefault) {
		this.ready = false;
		int headRows = this.layout.itemSpecs.length;
		int destRow = selectedRow;
		if (genDefault) {
			destRow--;
		}
		if (destRow < headRows) {
			destRow = -1;
		}
		int newRow = this.grid.insertRow(destRow, true);
		// New rows default their direction cell (column 10) to 3, the value collectRowField also
		// uses for a blank direction.
		this.grid.setCellValue(newRow, 10, "3");
		if (needSelect) {
			this.grid.setSelectedRow(newRow);
			this.grid.ensureVisible(newRow, 0);
		}
		this.renumberRows();
		this.grid.redraw();
		this.ready = true;
	}

	/**
	 * Replaces the target's MetaFields and MgtFields with one entry per non-blank field row. It
	 * stops and returns false at the first invalid row, leaving both collections holding only the
	 * rows before it.
	 */
	boolean collectFields(BillMetaLinkedTable tgtTbl) {
		BillFormTableModel2 model = this.grid.getModel();
		BillMetaFieldCollection mfc = tgtTbl.MetaFields;
		BillMetaMgtFieldCollection mmfc = tgtTbl.MgtFields;
		mfc.Clear();
		mmfc.Clear();
		int dataRowStart = this.layout.itemSpecs.length + 1;
		int rowCount = this.grid.getRowCount();
		for (int row = dataRowStart; row < rowCount; row++) {
			if (!TransferFieldPanel.collectRowField(model, row, mfc, mmfc,
					this)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Turns one grid row into a field and its management flags and adds both, or returns true
	 * without adding anything when the target key is blank.
	 */
	private static boolean collectRowField(BillFormTableModel2 model, int row,
			BillMetaFieldCollection mfc, BillMetaMgtFieldCollection mmfc,
			TransferFieldPanel panel) {
		String tgtKey = (String) model.getValueAt(row, 11);
		if (tgtKey == null || tgtKey.isEmpty()) {
			return true;
		}
		// Column 11's extended data keeps an existing BillMetaField, and column 0's keeps its
		// BillMetaMgtField, so loaded objects are updated in place; otherwise new ones are
		// created.
		Object fieldObj = model.getExtendedData(row, 11);
		BillMetaField field;
		if (fieldObj == null) {
			field = new BillMetaField(mfc);
		} else {
			field = (BillMetaField) fieldObj;
		}
		field.Key = tgtKey;
		// Every collected field gets DBLocation 2.
		field.setDBLocation(2);
		Object mgtFieldObj = model.getExtendedData(row, 0);
		BillMetaMgtField mgtField;
		if (mgtFieldObj == null) {
			mgtField = new BillMetaMgtField(mmfc);
		} else {
			mgtField = (BillMetaMgtField) mgtFieldObj;
		}
		mgtField.Key = tgtKey;
		// Columns 1 to 9 are the row's flags in order; a null cell counts as false.
		Boolean flag = (Boolean) model.getValueAt(row, 1);
		mgtField.IsGroupField = flag != null ? flag.booleanValue() : false;
		flag = (Boolean) model.getValueAt(row, 2);
		mgtField.IsPeriodField = flag != null ? flag.booleanValue() : false;
		flag = (Boolean) model.getValueAt(row, 3);
		mgtField.IsPeriodGroupField = flag != null ? flag.booleanValue() : false;
		flag = (Boolean) model.getValueAt(row, 4);
		mgtField.IsDirectionField = flag != null ? flag.booleanValue() : false;
		flag = (Boolean) model.getValueAt(row, 5);
		mgtField.IsBillTypeField = flag != null ? flag.booleanValue() : false;
		flag = (Boolean) model.getValueAt(row, 6);
		mgtField.IsDataField = flag != null ? flag.booleanValue() : false;
		flag = (Boolean) model.getValueAt(row, 7);
		mgtField.IsBalanceField = flag != null ? flag.booleanValue() : false;
		flag = (Boolean) model.getValueAt(row, 8);
		mgtField.IsDirectionAffect = flag != null ? flag.booleanValue() : false;
		flag = (Boolean) model.getValueAt(row, 9);
		mgtField.IsDirectionApart = flag != null ? flag.booleanValue() : false;
		String direction = (String) model.getValueAt(row, 10);
		if (direction == null || direction.isEmpty()) {
			direction = "3";
		}
		// "1" means inbound and "2" outbound; anything else, including the blank-to-3 default,
		// means all directions.
		if (direction.equals("1")) {
			mgtField.NegativeDirectionValue = EBillTransDirection.ebtdIn;
		} else if (direction.equals("2")) {
			mgtField.NegativeDirectionValue = EBillTransDirection.ebtdOut;
		} else {
			mgtField.NegativeDirectionValue = EBillTransDirection.ebtdAll;
		}
		EBillTableType type = panel.linkedTable.TableType;
		// Period sums and balances need at least one of the seven role flags; the direction-affect
		// and direction-apart flags alone are not enough, so such a row shows an error and the
		// collect stops.
		if (type == EBillTableType.ebttPeriodSum
				|| type == EBillTableType.ebttBalance) {
			if (!mgtField.IsGroupField && !mgtField.IsPeriodField
					&& !mgtField.IsPeriodGroupField
					&& !mgtField.IsDirectionField && !mgtField.IsBillTypeField
					&& !mgtField.IsDataField && !mgtField.IsBalanceField) {
				JOptionPane.showMessageDialog(panel, "字段[" + mgtField.Key
						+ "]属性错误!"
						+ "\n迁移字段必须是[分组字段][期间字段][期间分组字段][数据字段][余额字段]中的一个!");
				return false;
			}
		}
		mfc.Add(field);
		mmfc.Add(mgtField);
		return true;
	}

	/**
	 * Linear search returning the first position whose string equals key ignoring case, or -1.
	 */
	private static int indexOfIgnoreCase(ArrayList list, String key) {
		int result = -1;
		for (int i = 0; i < list.size(); i++) {
			String current = (String) list.get(i);
			if (current.equalsIgnoreCase(key)) {
				result = i;
				break;
			}
		}
		return result;
	}

	/**
	 * Gives each field with a blank DBColumnName its key as column name and an int type; null
	 * items are skipped and it always returns true.
	 */
	private static boolean fillDefaultColumns(BillMetaFieldCollection mfc) {
		for (int i = 0; i < mfc.Count(); i++) {
			BillMetaField field = mfc.Item(i);
			if (field == null) {
				continue;
			}
			if (StringUtil.isBlankOrNull(field.DBColumnName)) {
				field.DBColumnName = field.Key;
				field.FieldType = EBillFieldType.ebftInt;
			}
		}
		return true;
	}

	/**
	 * Writes each bill column back into its bill management object, stepping over check columns.
	 * It stops with false at the first column that fails.
	 */
	boolean saveBillMgts(BillMetaLinkedTable tgtTbl) {
		BillFormTableModel2 model = this.grid.getModel();
		int columnCount = model.getColumnCount();
		int dataStart = this.layout.columnSpecs.length;
		for (int i = dataStart; i < columnCount; i += this.columnStep) {
			BillMetaBillMgt mgt = (BillMetaBillMgt) model.getExtendedData(0, i);
			String billKey = mgt.getSourceBillKey();
			BillMetaTable billTable = this.wrapperMetaData
					.getMetaTable(billKey);
			BillMetaLinkedTable srcTbl = billTable.getLinkedTableEx(BillDesignSetting
					.getResolverByBillKey(billKey));
			boolean successfull = false;
			if (TransferFieldPanel.saveColumnBillMgts(i, tgtTbl, srcTbl,
					this)) {
				successfull = true;
			}
			if (!successfull) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Copies one bill column into its management object: item rows into settings, then the field
	 * rows into the parallel FieldKeys and TgtFieldKeys lists, which are rebuilt from scratch.
	 */
	private static boolean saveColumnBillMgts(int col,
			BillMetaLinkedTable tgtTbl, BillMetaLinkedTable srcTbl,
			TransferFieldPanel panel) {
		BillFormTableModel2 model = panel.grid.getModel();
		BillMetaBillMgt mgt = (BillMetaBillMgt) model.getExtendedData(0, col);
		if (mgt == null) {
			mgt = new BillMetaBillMgt(tgtTbl.MetaBillMgts);
			model.setExtendedData(mgt, 0, col);
		}
		Object tableObj = model.getValueAt(1, col);
		if (tableObj != null) {
			String tableKey = (String) tableObj;
			BillMetaTablePropItemCollection propItems = srcTbl.PropItems;
			int index = 1;
			// Reset to 0 before the search, so a key matching no table item saves 0; if several
			// match, the last 1-based position wins.
			mgt.PrimeTableIndex = 0;
			Iterator pit = propItems.iterator();
			while (pit.hasNext()) {
				BillMetaTablePropItem item = (BillMetaTablePropItem) pit.next();
				if (item.Key.equalsIgnoreCase(tableKey)) {
					mgt.PrimeTableIndex = index;
				}
				index++;
			}
		}
		Object directionObj = model.getValueAt(2, col);
		if (directionObj != null) {
			String direction = (String) directionObj;
			// Code 4 saves the chosen field key itself; code 3 saves an empty key. A custom
			// direction with no field shows an error and fails the save.
			if (direction.equals("4")) {
				Object directionFieldObj = model.getValueAt(3, col);
				direction = (String) directionFieldObj;
				if (direction == null || direction.isEmpty()) {
					JOptionPane.showMessageDialog(panel, srcTbl.Key + ","
							+ srcTbl.Caption
							+ "  选择了自定义方向字段但没有选择具体字段!");
					return false;
				}
			}
			if (direction.equals("3")) {
				direction = "";
			}
			mgt.DirectionFieldKey = direction;
		}
		Object flagObj = model.getValueAt(4, col);
		mgt.IsMgtDirectionField = flagObj != null ? ((Boolean) flagObj).booleanValue() : false;
		flagObj = model.getValueAt(5, col);
		mgt.IsReverseDrctData = flagObj != null ? ((Boolean) flagObj).booleanValue() : false;
		flagObj = model.getValueAt(6, col);
		mgt.IsReverseBalanceDrct = flagObj != null ? ((Boolean) flagObj).booleanValue() : false;
		// Filter and condition rows are copied whatever the table type, so hidden rows still
		// overwrite the stored values.
		mgt.MgtFilter = (String) model.getValueAt(7, col);
		mgt.conditionFieldKey = (String) model.getValueAt(8, col);
		mgt.conditionFieldValue = VariantConvertor.toInt(model.getValueAt(10, col));
		mgt.conditionOperator = (String) model.getValueAt(9, col);
		mgt.FieldKeys.clear();
		mgt.TgtFieldKeys.clear();
		int rowCount = panel.grid.getRowCount();
		int dataRowStart = panel.layout.itemSpecs.length + 1;
		ArrayList negativeList = new ArrayList();
		for (int row = dataRowStart; row < rowCount; row++) {
			Object tgtKeyObj = model.getValueAt(row, 11);
			if (tgtKeyObj == null) {
				continue;
			}
			String tgtKey = tgtKeyObj.toString();
			if (tgtKey.isEmpty()) {
				continue;
			}
			Object srcKeyObj = model.getValueAt(row, col);
			if (srcKeyObj == null) {
				continue;
			}
			String srcKey = srcKeyObj.toString();
			// Bill-type rows are never mapped to a source field, even if the cell holds a key,
			// because their source key is forced empty and skipped.
			Boolean isBillType = (Boolean) model.getValueAt(row, 5);
			if (isBillType != null && isBillType) {
				srcKey = "";
			}
			if (!srcKey.isEmpty()) {
				mgt.FieldKeys.add(srcKey);
				mgt.TgtFieldKeys.add(tgtKey);
				// The check value is collected only for mapped rows, keeping NegativeDatas aligned
				// with TgtFieldKeys position by position.
				if (panel.columnStep == 2) {
					negativeList.add((Boolean) model.getValueAt(row, col + 1));
				}
			}
		}
		if (panel.columnStep == 2) {
			// toArray with a one-element array returns that array when the list has at most one
			// entry. An empty list therefore gives a single null element, one entry gives that
			// Boolean, and more entries give a new array.
			mgt.NegativeDatas = (Boolean[]) negativeList
					.toArray(new Boolean[] { Boolean.valueOf(true) });
		}
		return true;
	}

	/**
	 * Writes 1, 2, 3 and so on into column 0 of every field row, after any insert changes row
	 * positions.
	 */
	void renumberRows() {
		int rowCount = this.grid.getRowCount();
		int seq = 1;
		int dataStart = this.layout.itemSpecs.length + 1;
		for (int row = dataStart; row < rowCount; row++, seq++) {
			this.grid.setCellValue(row, 0, seq);
		}
	}

	/**
	 * For each bill management entry whose source meta table exists, completes each target field
	 * from the source field it maps to. Bill-type and direction fields get fixed column names and
	 * int type; other mapped fields copy type, precision and scale. Dictionary sources also pass
	 * on their item key.
	 */
	boolean applyFieldMappings(BillMetaLinkedTable tgtTbl) {
		BillMetaFieldCollection fields = tgtTbl.MetaFields;
		BillMetaBillMgtCollection mgts = tgtTbl.MetaBillMgts;
		BillMetaMgtFieldCollection mmfc = tgtTbl.MgtFields;
		Iterator i = mgts.iterator();
		while (i.hasNext()) {
			BillMetaBillMgt current = (BillMetaBillMgt) i.next();
			String billKey = current.getSourceBillKey();
			BillMetaTable mt = this.wrapperMetaData.getMetaTable(billKey);
			if (mt == null) {
				continue;
			}
			BillMetaLinkedTable mlt = mt.getLinkedTableEx(BillDesignSetting
					.getResolverByBillKey(billKey));
			for (int index = 0; index < fields.Count(); index++) {
				BillMetaField field = fields.Item(index);
				String tgtFieldKey = field.Key;
				// pos links the target key to its source key through the parallel lists; -1 means
				// this bill does not feed the field.
				int pos = indexOfIgnoreCase(current.TgtFieldKeys, tgtFieldKey);
				BillMetaField sourceField = null;
				if (pos >= 0) {
					String srcFieldKey = current.FieldKeys.get(pos);
					sourceField = mlt.MetaFields.Item(srcFieldKey);
				}
				if (field != null) {
					BillMetaMgtField mf = mmfc.Item(tgtFieldKey);
					if (mf != null && mf.IsBillTypeField) {
						field.DBColumnName = "BillType";
						field.FieldType = EBillFieldType.ebftInt;
					} else if (mf != null && mf.IsDirectionField) {
						field.DBColumnName = "Direction";
						field.FieldType = EBillFieldType.ebftInt;
					} else if (sourceField != null) {
						// An existing column name is kept, and only a blank one is defaulted to
						// the key.
						if (StringUtil.isBlankOrNull(field.DBColumnName)) {
							field.DBColumnName = field.Key;
						}
						field.FieldType = sourceField.FieldType;
						field.DecPrecision = sourceField.DecPrecision;
						field.DecScale = sourceField.DecScale;
					}
					// Only the first varchar group field is recorded, because groupWarned blocks
					// later ones until the warning below resets it.
					if (mf != null
							&& mf.IsGroupField
							&& field.FieldType == EBillFieldType.ebftVarchar
							&& !this.groupWarned) {
						this.groupWarned = true;
						this.groupFieldNames += mf.Key;
					}
				}
				// A dictionary source, whether a direct dictionary control or a grid cell of
				// dictionary type, makes the target reference the same item with prop key ID.
				if (sourceField != null) {
					if (sourceField.ControlType == EControlType.etDICTIONARY) {
						field.setItemKey(sourceField.getItemKey());
						field.setItemPropKey("ID");
					} else if (sourceField.ControlType == EControlType.etGRID) {
						BillMetaUIGridCell cell = (BillMetaUIGridCell) sourceField.ControlObj;
						if (cell != null
								&& cell.CellType == EGridColType.eGCT_DICTIONARY) {
							field.setItemKey(sourceField.getItemKey());
							field.setItemPropKey("ID");
						}
					}
				}
			}
		}
		if (this.groupWarned) {
			JOptionPane.showMessageDialog(dialog, "分组字段:"
					+ this.groupFieldNames + "等 为字符串类型!"
					+ "\n分组字段为字符串类型时不能为空！ ");
			this.groupWarned = false;
			this.groupFieldNames = "";
		}
		// Fields still without a column name, such as unmapped ones, are defaulted last.
		TransferFieldPanel.fillDefaultColumns(fields);
		return true;
	}

	/**
	 * Locks or unlocks every bill cell in one row, check columns included; for bill-type rows it
	 * also clears them.
	 */
	private void setRowEditable(int rowIndex, boolean editable, boolean isbilltype) {
         int colIndex = this.layout.columnSpecs.length;
         BillFormTableModel2 model = this.grid.getModel();
         int colCount = model.getColumnCount();
         for(int i=colIndex;i<colCount;i++) {
        	 model.setCellEditable(rowIndex, i, editable);
             if(isbilltype) model.setValueAt(null,rowIndex,i);
          }
         this.grid.redraw();
     }

	@Override
	public final void fireCellDataChanged(int row, int col) { 

		// Ignores changes made while ready is false, which covers the panel's own row inserts and
		// reloads.
		if(this.ready) {
			int dataRowStart = this.layout.itemSpecs.length + 1;
			if(row >= dataRowStart) {
				// Choosing a source field copies its key into the row's target key, which is
				// column 11. Source fields of bill ID or bill detail ID type map to the fixed keys
				// BillID and BillDtlID, and an uneditable target key cell is left as it is.
				if (this.insertedColumns.contains(new Integer(col))) { 
					BillFormTableModel2 model = this.grid.getModel();
					Object valObj = model.getValueAt(row, col);
					if (valObj != null) {
						String fmKey = (String) valObj;
						BillMetaTable bt =(BillMetaTable)this.grid.getModel().getColumnByIndex(col).extra;
						IMetaResourceResolver resolver = BillDesignSetting.getResolverByBillKey(bt.Key);
						BillMetaLinkedTable mlt = bt.getLinkedTableEx(resolver);
						if (mlt.MetaFields.exists(fmKey)) {
							BillMetaField curField = mlt.MetaFields.Item(fmKey);
							if (curField.FieldType == EBillFieldType.ebftBillID) { 
								fmKey = "BillID";
							} else if (curField.FieldType == EBillFieldType.ebftBillDtlID) { 
								fmKey = "BillDtlID";
							}
							if (model.isCellEditable(row, 11)) { 
								model.setValueAt(fmKey, row, 11);
								this.grid.redraw();
							}
						}
					}
				}
			}
			// A target key of BillType locks and clears the row's bill cells and ticks the
			// bill-type flag; any other key unlocks them.
			if (col == 11) { 
				BillFormTableModel2 model = this.grid.getModel();
				Object valObj = model.getValueAt(row, col);
				if (valObj != null) {
					String valStr = (String) valObj;
					if (valStr.equalsIgnoreCase("BillType")) 
					{
						this.setRowEditable(row, false, true);
						model.setValueAt(true,row,5);
					}
					else 
					{
						this.setRowEditable(row, true, false);
					}
				}
			}
			// Editing any cell of the last field row except the sequence column appends a new
			// empty row, so one blank row always stays at the bottom.
			if (row >= dataRowStart && col > 0 && row == this.grid.getRowCount() - 1) { // 末尾插入
				this.ready = false;
				this.insertDataRow(-1, false, false);
				this.ready = true;
			}
		}
	}

	/**
	 * Empty callbacks like this one leave the panel unchanged; checkBoxClicked, editButtonClick
	 * and unitChanged are the callbacks below that act.
	 */
	@Override
	public final void activeRowChange(int gridIndex, int oldRow, int newRow) {
	}

	@Override
	public final Integer[] blurQuery(int gridIndex, int row, int col, IBlurQuery blurQuery,
			String caption) {
		// Returning null here and in similar callbacks below gives no result for the grid to use.
		return null;
	}

	@Override
	public final Integer[] blurQuery(String fieldKey, IBlurQuery query, String caption) {
		return null;
	}

	@Override
	public final void buttonClicked(int gridIndex, int row,
			int col) {
	}

	@Override
	public final void buttonClicked(String itemKey) {
	}

	@Override
	public final void cellDblClick(int gridIndex, int row, int col) {
	}

	/**
	 * For period sums, toggling a row's data or balance flag (columns 6, 7) updates that row in
	 * every check column. With 12 fixed columns and step 2 those are 13, 15 and so on, each
	 * editable only while either flag is set and cleared when both are off.
	 */
	@Override
	public final void checkBoxClicked(int gridIndex, int row, int col,
			boolean oldValue, boolean newValue) {
		// period sums: the negative-transfer check is only editable for data or balance fields
		if (this.linkedTable.TableType == EBillTableType.ebttPeriodSum
				&& (col == 6 || col == 7)) {
			int dataStart = this.layout.columnSpecs.length;
			BillFormTableModel2 model = this.grid.getModel();
			for (int checkCol = dataStart + this.columnStep - 1; checkCol < model
					.getColumnCount(); checkCol += this.columnStep) {
				boolean isData = VariantConvertor.toBool(model.getValueAt(row, 6));
				boolean isBalance = VariantConvertor.toBool(model.getValueAt(row, 7));
				model.setCellEditable(row, checkCol, isBalance || isData);
				if (!isData && !isBalance) {
					model.setValueAt(false, row, checkCol);
				}
			}
			this.grid.redraw();
		}
	}

	@Override
	public final void cltDblClick(String comName) {
	}

	@Override
	public final void cltRClick(String comName) {
	}

	@Override
	public final void dicBrowseButtonClick(int gridIndex, int row, int col, RefParameter ref) {
	}

	@Override
	public final void dicBrowseButtonClick(String itemKey, RefParameter ref) {
	}

	/**
	 * Opens the formula editor on the clicked cell's text. It records the column's bill key and
	 * fields for the IExpressionParameter getters, then writes back the edited formula, or the old
	 * text if not confirmed.
	 */
	@Override
	public final void editButtonClick(int gridIndex, int row, int col) {
		BillFormTableModel2 model = this.grid.getModel();
		Object valObj = model.getValueAt(row, col);
		String formula = "";
		if (valObj != null) {
			formula = (String) valObj;
		}
		BillFormColumn2 column = model.getColumnByIndex(col);
		BillMetaTable bt = (BillMetaTable)column.extra;
		this.currentBillKey = bt.Key;
		IMetaResourceResolver resolver = BillDesignSetting.getResolverByBillKey(bt.Key);
		this.currentFieldCollection =  bt.getLinkedTableEx(resolver).MetaFields;		
		try {
			// Ends the active edit first so the cell value written below is not overwritten by an
			// open editor.
			this.grid.endEditing();
			IFormulaEdit ffc = CommonImplements.getFormulaEditor();
			// The editor is given the target table's fields; the source bill fields reach it only
			// through getCurrentBillFieldCollection.
			ffc.show(new JFrame(), linkedTable.Key, null, null,
					linkedTable.MetaFields, formula);
			if (ffc.isAffirm()) {
				formula = ffc.getFormula();
			}
			model.setValueAt(formula, row, col);
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
	}

	@Override
	public final void editButtonClick(String itemKey) {
	}

	@Override
	public final void editPicButtonClick(int gridIndex, int row, int col) {
	}

	@Override
	public final void editPicButtonClick(String itemKey) {
	}

	@Override
	public final void fireGridColumnResized(int gridIndex, int col, int width) {
	}

	@Override
	public final void fireGridResize(int gridIndex, int row, int col) {
	}

	@Override
	public final void fireGridRightClick(int gridIndex, int row, int col, int x, int y) {
	}

	@Override
	public final void fireGridRowResized(int gridIndex, int row, int height) {
	}

	@Override
	public final void fireNeedOwnerData(String itemKey, Object value, RefParameter ref) {
	}

	@Override
	public final void fireNeedOwnerData(int gridIndex, int row, int col, Object value,
			RefParameter ref) {
	}

	@Override
	public final void fireRowCheckChanged(int gridIndex, int row, boolean checked) {
	}

	@Override
	public final void fireTabItemChanged(String itemKey, String from) {
	}

	@Override
	public final void fireTrigger(String itemKey) {
	}

	/**
	 * No expression evaluator or parent component is supplied to the bill form.
	 */
	@Override
	public final IExpEvaluate getExpEvaluate() {
		return null;
	}

	@Override
	public final JComponent getParentWnd() {
		return null;
	}

	@Override
	public final void gotoPage(int gridIndex, int row, int col) {
	}

	@Override
	public final void gridRowExpand(int gridIndex, int row, int col, boolean expand) {
	}

	@Override
	public final void isTransFocusCellAllowed(int gridIndex, int row, int col, RefParameter ref) {
	}

	@Override
	public final void keyChar(int gridIndex, int row, int col, char keyChar) {
	}

	@Override
	public final void keyEnter(String itemKey) {
	}

	@Override
	public final void needDicFilter(String fieldName, RefParameter ref) {
	}

	@Override
	public final void needDicFilter(int gridIndex, int row,
			int col, RefParameter ref) {
	}

	@Override
	public final void needDynamicData(int gridIndex) {
	}

	@Override
	public final Object popupDicBrowse(int gridIndex, int row, int col,
			Integer[] itemIds, String text, String caption) {
		return null;
	}

	@Override
	public final Object popupDicBrowse(String fieldKey, Integer[] itemIds, String text,
			String caption) {
		return null;
	}

	@Override
	public final void transferFocus(String itemKey) {
	}

	@Override
	public final void unitChanged(String itemKey) {
	}

	/**
	 * Only a change to row 1, the prime table choice, affects a bill column's field list.
	 */
	@Override
	public final void unitChanged(int gridIndex, int row, int col) {
		if (row == 1) {
			refreshUnitItems(col);
		}
	}

	/**
	 * Rebuilds a field column's dropdown so it lists the fields of the chosen prime table plus
	 * those IsSingleTable accepts. Fixed columns and check columns are skipped: with step 2, only
	 * even offsets from the first bill column pass.
	 */
	private void refreshUnitItems(int column) {
		int dataStartColumn = this.layout.columnSpecs.length;
		if (column < dataStartColumn) {
			return;
		}
		if ((column - dataStartColumn) % this.columnStep != 0) {
			return;
		}
		BillFormTableModel2 model = this.grid.getModel();
		AutoSearchComboBoxType fieldUnit = (AutoSearchComboBoxType) model.getColumnType(column);
		BillMetaBillMgt mgt = (BillMetaBillMgt) model.getExtendedData(0, column);
		// Row 1 holds the chosen table item key, which is compared as text with each field's
		// DBLocation number.
		String tabIndex = (String) model.getValueAt(1, column);
		String billKey = mgt.getSourceBillKey();
		BillMetaTable billTable = this.wrapperMetaData.getMetaTable(billKey);
		BillMetaLinkedTable srcTbl = billTable.getLinkedTableEx(BillDesignSetting
				.getResolverByBillKey(billKey));
		// The list is cleared first so repeated table changes do not pile up entries; the empty
		// no-field entry is always first.
		fieldUnit.items.clear();
		fieldUnit.addItem("", "*无字段*", "");
		ArrayList properFields = getSortedFields(srcTbl);
		Iterator fit = properFields.iterator();
		while (fit.hasNext()) {
			BillMetaField current = (BillMetaField) fit.next();
			String location = "" + current.getDBLocation();
			boolean isGroup = location.equalsIgnoreCase(tabIndex);
			if (isGroup || srcTbl.IsSingleTable(current.getDBLocation())) {
				fieldUnit.addItem(current.Key, "第" + current.getDBLocation()
						+ "张表:" + current.Key + "(" + current.Caption + ")",
						current.Key + "," + current.Caption);
			}
		}
	}

	@Override
	public final void unitChanging(String itemKey) {
	}

	@Override
	public final void unitChanging(int gridIndex, int row, int col) {
	}

	/**
	 * Gives the formula editor the field list of any bill by key; a null or empty key returns
	 * null.
	 */
	@Override
	public final BillMetaFieldCollection getBillFieldCollection(String billKey) {
       if(billKey == null || billKey.isEmpty()) {
    	   return null;
       }
       BillMetaTable bt = this.wrapperMetaData.getMetaTable(billKey);
       IMetaResourceResolver resolver = BillDesignSetting.getResolverByBillKey(billKey);
	   BillMetaLinkedTable mlt = bt.getLinkedTableEx(resolver);       
	   return mlt.MetaFields;
	}
	
	/**
	 * Both getters return what the last editButtonClick recorded; before any edit they give null
	 * and an empty key.
	 */
	@Override
	public final BillMetaFieldCollection getCurrentBillFieldCollection() {
		return this.currentFieldCollection;
	}

	@Override
	public final String getCurrentBillKey() {
		return this.currentBillKey;
	}

	@Override
	public final String getExpFormulaContent(String metaName) {
		return null;
	}

	/**
	 * Builds a new table collection from the wrapper metadata on every call.
	 */
	@Override
	public final BillMetaTableCollection getTableCollection() {
		return this.wrapperMetaData.createMetaTableCollection();
	}

	@Override
	public final void fireInternalError(String key, int errorType, String error) {
	}

	@Override
	public final void fireInternalError(int gridIndex, int row, int col, int errorType, String error) {
	}

	@Override
	public final void removeInternalError(String key, int errorType) {
	}

	@Override
	public final void removeInternalError(int gridIndex, int row, int col, int errorType) {
	}

	@Override
	public final void fireGridColumnHide(int gridIndex, int col, boolean hide) {
	}

	@Override
	public final void fireGridColumnSwap(int gridIndex, int colFrom, int colTo) {
	}

	@Override
	public final void needAllDynamicData(int gridIndex) {
	}

	@Override
	public final IDictionary needMultiDictionary(String key, RefParameter refValue) {
		return null;
	}

	@Override
	public final IDictionary needMultiDictionary(int gridIndex, int row, int col, RefParameter refValue) {
		return null;
	}

	/**
	 * No custom tooltips are given; returning null here leaves the tooltip to the grid.
	 */
	@Override
	public final String fireNeedCustomToolTip(int gridIndex, int row, int col, BillFormCell2 cell, RefParameter refValue) {
		return null;
	}

	@Override
	public final String fireNeedCustomToolTip(IBillFormControl ctrl, RefParameter refValue) {
		return null;
	}

	@Override
	public final String getBlurQueryPropKeys(String key) {
		return null;
	}

	@Override
	public final String getBlurQueryPropKeys(int gridIndex, int row, int col) {
		return null;
	}

	@Override
	public final void fireRestoreGridStatus(int gridIndex, int row) {
	}

	@Override
	public final IFileResolver getFileResolver() {
		return null;
	}

	/**
	 * Cell changes are handled in fireCellDataChanged; this callback does nothing.
	 */
	@Override
	public final void dataChanged(int gridIndex, int row, int col, Object value) {
	}

	@Override
	public final void fireNodeSelChanged(String key) {
	}

	@Override
	public final void fireTransitionSelChanged(String key) {
	}

	@Override
	public final void fireDiagramSelected(String key) {
	}

	@Override
	public final void fireDoPropertyAction(String key) {
	}

	@Override
	public final void fireCalcDropItems(String key, List itemList,
			List propKeyList, RefParameter refValue) {
	}

	@Override
	public final Object fireNeedDynamicContent(String key, Object inputStream) {
		return null;
	}

	@Override
	public final IBillViewer getIBillViewer() {
		return null;
	}

	@Override
	public final void needDicWhereClause(String itemKey, RefParameter refValue) {
	}
	
	@Override
	public final void needDicWhereClause(int gridIndex, int row, int col,RefParameter ref) {
	}

	@Override
	public final void activeGridInPanel(int gridIndex) {
	}

	/**
	 * No dictionaries are supplied for any cell or item.
	 */
	@Override
	public final IDictionary needDictionary(int gridIndex, int row, int col, RefParameter refValue, boolean isMultiCheck) {
		return null;
	}

	@Override
	public final IDictionary needDictionary(String itemKey, RefParameter refValue, boolean isMultiCheck) {
		return null;
	}

	// inserts a data row at the selected row, ending any cell edit first
	static void insertRowAtSelection(TransferFieldPanel panel, boolean genDefault) {
		int selectedRow = panel.grid.getSelectedRow();
		panel.grid.endEditing();
		panel.insertDataRow(selectedRow, true, genDefault);
	}
}
