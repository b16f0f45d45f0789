/*
 * Builds a modal dialog that lists bill metadata tables in a grid with a checkbox column, a key
 * column and a caption column, under a search field and above OK and cancel buttons. Callers
 * narrow the list first with addTableType and addExcludedKey, then call buildUI, which reads those
 * filters once while filling the rows. isSelectable picks the qualifying table types, and buildUI
 * also drops tables whose key BillTableActions.instance already holds. The listeners on the
 * buttons each receive this dialog.
 */
package unnamed;

import com.vellelia.myerp.billdesignapp.DesignerImageBroker;
import com.vellelia.myerp.billform.ControlGrid2;
import com.vellelia.myerp.billform.NAControlGrid2;
import com.vellelia.myerp.billform.common.SearchTextField;
import com.vellelia.myerp.billform.grid2.BillFormColInfo;
import com.vellelia.myerp.billform.grid2.BillFormGrid2;
import com.vellelia.myerp.billform.grid2.BillFormTableModel2;
import com.vellelia.myerp.billform.type.UnitFactory;
import com.vellelia.myerp.billmeta.BillMetaTable;
import com.vellelia.myerp.billmeta.BillMetaTableCollection;
import com.vellelia.myerp.billmeta.EBillTableType;
import com.vellelia.myerp.billui.BillUIHelp;
import com.vellelia.myerp.common.EControlType;
import com.vellelia.myerp.common.HashMapKeyIgnoreCase;
import com.vellelia.myerp.common.ui.JCentererDialog;
import com.vellelia.myerp.uicontroldesign.DesignerConfigUtil;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Frame;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JButton;
import javax.swing.JPanel;

@SuppressWarnings({ "unchecked", "rawtypes" })
public final class BillSelectDialog2 extends JCentererDialog {
	// Table types to offer; null means isSelectable uses its default set. Filled only through
	// addTableType.
	private ArrayList items = null;

	// Table keys to leave out of the list; only the keys matter, since every value is stored as
	// null.
	private HashMapKeyIgnoreCase keys = null;
	BillFormGrid2 grid = null;
	SearchTextField searchField = null;

	public BillMetaTableCollection metaTables = null;

	public BillSelectDialog2(Frame owner) {
		super(owner, "选择单据", true);
	}

	public final void buildUI() {
		setSize(492, 342);

		setResizable(false);

		JPanel searchPanel = new JPanel();
		FormLayout searchLayout = new FormLayout("fill:pref:grow,fill:8px:none,fill:58px:none","fill:10px:none,fill:20px:none,fill:8px:none");
		searchPanel.setLayout(searchLayout);

		this.searchField = new SearchTextField();
		this.searchField.setToolTipText("根据名称(标识)查询");

		this.searchField.placeholder = "请输入单据名称(标识)";
		searchPanel.add(this.searchField, new CellConstraints(1,2,1,1));

		DesignerImageBroker.loadImage("search", true);
		JButton findButton = new JButton("查找"); 
		findButton.addActionListener(new FindNextTableListener(this));

		searchPanel.add(findButton, new CellConstraints(3, 2, 1, 1));
		ControlGrid2 controlGrid = new NAControlGrid2(null,null,null,null);
		BillFormTableModel2 model = controlGrid.getGrid().getModel();
		// Row 0 becomes the fixed header row, so table rows start at index 1.
		model.insertRow(-1, true);

		BillFormColInfo colInfo = new BillFormColInfo("","",EControlType.etLABEL,null, null);
		colInfo.columnType = EControlType.etCHECKBOX;
		model.insertColumn(-1, colInfo);
		colInfo.columnType = EControlType.etLABEL;
		model.insertColumn(-1, colInfo);
		model.insertColumn(-1, colInfo);
		model.setFixedRowCount(1);
		model.setFixedColumnCount(0);

		this.grid = controlGrid.getGrid();
		// The three widths add up to 446 pixels, which fits inside the 462-pixel centre column of
		// the main layout.
		this.grid.setColumnWidth(0, 30, false);
		this.grid.setColumnWidth(1, 208, false);
		this.grid.setColumnWidth(2, 208, false);

		this.grid.setCellType(0, 0, UnitFactory.getInstance().newUnitType2(EControlType.etLABEL, true, false));
		this.grid.setCellValue(0, 0, "选择");
		this.grid.setCellValue(0, 1, "标识");
		this.grid.setCellValue(0, 2, "名称");

		this.grid.setSelectMode(1);
		this.grid.setEnableEnterTraversal(false);

		// Next grid row to fill; it stays equal to the row index because each listed table appends
		// exactly one row.
		int n = 1;

		BillMetaTableCollection allTables = BillUIHelp.getBillMetaData().MetaTables;
		for (Iterator it = allTables.iterator(); it.hasNext();) {
			BillMetaTable table = (BillMetaTable) it.next();
			boolean listed = false;
			if (this.isSelectable(table)) {
				if (this.keys != null) {
					if (!this.keys.containsKey(table.Key)) {
						listed = true;
					}
				} else {
					listed = true;
				}
			}

			String key = table.Key;
			// A table is skipped when it fails the type or exclusion filters, when
			// BillTableActions.instance already contains its key, or when it is a preset bill.
			if (!listed || BillTableActions.instance.containsTableKey(key) || DesignerConfigUtil.isPresetBill(key)) {
				continue;
			}

			this.grid.insertRow(-1, true);
			this.grid.setCellValue(n, 1, table.Key);
			this.grid.setCellValue(n, 2, table.Caption);
			// Attaches the BillMetaTable itself to the row's checkbox cell in column 0.
			this.grid.setExtendedData(table, n, 0);
			n++;
		}

		JPanel buttonPanel = new JPanel();
		FormLayout buttonLayout = new FormLayout("fill:pref:grow,fill:73px:none,fill:5px:none,fill:73px:none","fill:8px:none,fill:19px:none,fill:11px:none");

		buttonPanel.setLayout(buttonLayout);

		JButton okButton = new JButton("确定");
		okButton.addActionListener(new SelectTablesListener(this));
		buttonPanel.add(okButton, new CellConstraints(2, 2, 1,1));

		JButton cancelButton = new JButton("取消");
		cancelButton.addActionListener(new DisposeDialogListener2(this));
		buttonPanel.add(cancelButton, new CellConstraints(4, 2, 1, 1));

		FormLayout mainLayout = new FormLayout("fill:10px:none,fill:462px:none,fill:20px:none","fill:pref:none,fill:pref:grow,fill:pref:none");

		setLayout(mainLayout);
		add(searchPanel, new CellConstraints(2, 1, 1,1));
		add(this.grid.toHostComponent(), new CellConstraints(2, 2, 1, 1));
		add(buttonPanel, new CellConstraints(2, 3, 1, 1));
	}

	// Call before buildUI; once any type is added, only tables of the added types qualify and the
	// default set is no longer used.
	public final void addTableType(EBillTableType tableType) {
		if (this.items == null) {
			this.items = new ArrayList();
		}
		this.items.add(tableType);
	}

	// Call before buildUI, the only place the exclusions are read.
	public final void addExcludedKey(String key) {
		if (this.keys == null) {
			this.keys = new HashMapKeyIgnoreCase();
		}
		this.keys.put(key, null);
	}

	// Preset bills are always rejected. With no added types, bills, views and multi-bills qualify,
	// except multi-bills whose key starts with cond_ in any letter case, so a multi-bill keyed
	// COND_X is rejected. With added types, a table qualifies only if its type equals one of them.
	private boolean isSelectable(BillMetaTable table) {
		boolean selectable = true;
		if (DesignerConfigUtil.isPresetBill(table.Key)) {
			return false;
		}
		if (this.items == null) {
			if ((table.TableType == EBillTableType.ebttBill) 
					|| (table.TableType == EBillTableType.ebttView)
					|| (table.TableType == EBillTableType.ebttMultiBill && !table.Key.toLowerCase().startsWith("cond_"))) {
				return true;
			} else {
				return false;
			}
		} else {
			for (Iterator it = this.items.iterator(); it.hasNext();) {
				EBillTableType type = (EBillTableType) it.next();
				if (type == table.TableType) {
					return true;
				}
			}
			selectable = false;
		}
		return selectable;
	}

	// Lowercases both strings and tests for a substring; an empty part always matches because
	// indexOf returns 0, and a null argument throws NullPointerException.
	static boolean containsIgnoreCase(String text, String part) {
		if (text.toLowerCase().indexOf(part.toLowerCase()) >= 0) {
			return true;
		}
		return false;
	}
}
