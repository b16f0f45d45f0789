/*
 * A modal dialog that lists tables from a bill's metadata in a grid, so the user can pick them.
 * The grid has a checkbox column, a key column and a caption column, with a search field above it
 * and OK/Cancel buttons below. The constructor only stores the metadata. Filtering happens once,
 * while buildUi builds the rows, so allowedTableTypes and excludeKey must be set before buildUi is
 * called. Each data row stores its BillMetaTable as extended data on column 0. Every button
 * listener is given the dialog itself.
 */
package unnamed;

import com.vellelia.myerp.billdesign.base.IDesignCallback;
import com.vellelia.myerp.billdesignapp.DesignerImageBroker;
import com.vellelia.myerp.billform.ControlGrid2;
import com.vellelia.myerp.billform.NAControlGrid2;
import com.vellelia.myerp.billform.common.SearchTextField;
import com.vellelia.myerp.billform.grid2.BillFormColInfo;
import com.vellelia.myerp.billform.grid2.BillFormGrid2;
import com.vellelia.myerp.billform.grid2.BillFormTableModel2;
import com.vellelia.myerp.billform.type.UnitFactory;
import com.vellelia.myerp.billmeta.BillMetaData;
import com.vellelia.myerp.billmeta.BillMetaTable;
import com.vellelia.myerp.billmeta.BillMetaTableCollection;
import com.vellelia.myerp.billmeta.EBillTableType;
import com.vellelia.myerp.common.EControlType;
import com.vellelia.myerp.common.HashMapKeyIgnoreCase;
import com.vellelia.myerp.common.ui.JCentererDialog;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Frame;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JButton;
import javax.swing.JPanel;

public final class BillSelectDialog3 extends JCentererDialog
{
	private BillMetaData metaData = null;
	/**
	 * When null, isSelectable uses its built-in table-type rule; otherwise a table is shown only
	 * if its type is in this list.
	 */
	public ArrayList allowedTableTypes = null;
	/**
	 * Used as a set: only the keys matter and every value is null. It is created on the first
	 * excludeKey call, so null means nothing is excluded.
	 */
	private HashMapKeyIgnoreCase excludedKeys = null;

	BillFormGrid2 grid = null;
	SearchTextField searchField = null;
	public BillMetaTableCollection tables = null;

	public BillSelectDialog3(final Frame frame, final BillMetaData meta,
			IDesignCallback callBack)
	{
		// The third argument makes the dialog modal.
		super(frame, "选择单据", true);
		this.metaData = meta;
	}

	public final void buildUi()
	{
		this.setSize(492, 342);
		this.setResizable(false);
		final JPanel jpSearch = new JPanel();
		// The search field takes the remaining width, then an 8px gap and the 58px button; the
		// middle row holds the controls, with 10px and 8px padding above and below.
		jpSearch.setLayout(new FormLayout(
				"fill:pref:grow,fill:8px:none,fill:58px:none",
				"fill:10px:none,fill:20px:none,fill:8px:none"));
		this.searchField = new SearchTextField();
		this.searchField.setToolTipText("根据名称(标识)查询");
		SearchTextField field = this.searchField;
		final String hint = "请输入单据名称(标识)";
		field.placeholder = hint;
		jpSearch.add(this.searchField, new CellConstraints(1, 2, 1,
				1));
		DesignerImageBroker.loadImage("search", true);
		final JButton findButton = new JButton("查找");
		final JButton searchButton = findButton;
		final ActionListener searchActionListener = new FindNextTableListener2(this);
		searchButton.addActionListener(searchActionListener);
		final CellConstraints cellConstraints = new CellConstraints(3, 2, 1, 1);
		jpSearch.add(searchButton, cellConstraints);

		final ControlGrid2 controlGrid = new NAControlGrid2(null, null, null,
				null);
		final BillFormTableModel2 model = controlGrid.getGrid().getModel();
		// The first row becomes the header that setFixedRowCount(1) below keeps fixed.
		model.insertRow(-1, true);
		final BillFormColInfo billFormColInfo = new BillFormColInfo("", "",
				EControlType.etLABEL, null, null);
		final BillFormColInfo colInfo = billFormColInfo;
		// The same column-info object is reused: column 0 is inserted while its type is checkbox,
		// then columns 1 and 2 after the type is switched to label.
		colInfo.columnType = EControlType.etCHECKBOX;
		model.insertColumn(-1, colInfo);
		colInfo.columnType = EControlType.etLABEL;
		model.insertColumn(-1, colInfo);
		model.insertColumn(-1, colInfo);
		model.setFixedRowCount(1);
		model.setFixedColumnCount(0);

		this.grid = controlGrid.getGrid();
		// The column widths total 30+208+208=446px, which fits inside the dialog's 462px content
		// column.
		this.grid.setColumnWidth(0, 30, false);
		this.grid.setColumnWidth(1, 208, false);
		this.grid.setColumnWidth(2, 208, false);
		// The header cell of the checkbox column is turned into a label, so its title shows as
		// text.
		this.grid.setCellType(0, 0, UnitFactory.getInstance().newUnitType2(
				EControlType.etLABEL, true, false));
		this.grid.setCellValue(0, 0, "选择");
		this.grid.setCellValue(0, 1, "标识");
		this.grid.setCellValue(0, 2, "名称");
		this.grid.setSelectMode(1);
		this.grid.setEnableEnterTraversal(false);

		// Data rows start at 1 because row 0 is the header. The counter moves only when a table is
		// added, so rows stay contiguous.
		int row = 1;

		// one row per selectable table that has not been excluded by key
		Iterator iterator = this.metaData.MetaTables.iterator();
		while (iterator.hasNext())
		{
			final BillMetaTable t = (BillMetaTable) iterator.next();
			final BillMetaTable candidate = t;
			final BillSelectDialog3 owner = this;
			// A table is listed only when its type passes isSelectable and its Key is not in
			// excludedKeys. A null excludedKeys excludes nothing.
			final boolean selectable = this.isSelectable(candidate)
					&& ((owner.excludedKeys != null) ? (!owner.excludedKeys
							.containsKey(candidate.Key)) : true);
			if (selectable)
			{
				this.grid.insertRow(-1, true);
				this.grid.setCellValue(row, 1, t.Key);
				this.grid.setCellValue(row, 2, t.Caption);
				this.grid.setExtendedData(t, row, 0);
				++row;
			}
		}

		final JPanel jpButtons = new JPanel();
		jpButtons
				.setLayout(new FormLayout(
						"fill:pref:grow,fill:73px:none,fill:5px:none,fill:73px:none",
						"fill:8px:none,fill:19px:none,fill:11px:none"));
		final JButton okButton = new JButton("确定");
		final ActionListener confirmListener = new ConfirmActionListener2(this);
		okButton.addActionListener(confirmListener);
		final CellConstraints okConstraints = new CellConstraints(2, 2, 1, 1);
		jpButtons.add(okButton, okConstraints);
		final JButton cancelButton = new JButton("取消");
		final ActionListener cancelListener = new CancelActionListener2(
				this);
		cancelButton.addActionListener(cancelListener);
		final CellConstraints cancelConstraints = new CellConstraints(4, 2, 1, 1);
		jpButtons.add(cancelButton, cancelConstraints);
		// The dialog has three columns: a 10px margin, 462px of content and 20px, for 492px,
		// matching setSize. Its rows are search, a grid that grows, and buttons.
		this.setLayout(new FormLayout(
				"fill:10px:none,fill:462px:none,fill:20px:none",
				"fill:pref:none,fill:pref:grow,fill:pref:none"));
		final CellConstraints cellConstraintsP1 = new CellConstraints(2, 1, 1,
				1);
		this.add(jpSearch, cellConstraintsP1);
		final CellConstraints cellConstraintsP2 = new CellConstraints(2, 2, 1,
				1);
		this.add(this.grid.toHostComponent(), cellConstraintsP2);
		final CellConstraints cellConstraintsP3 = new CellConstraints(2, 3, 1,
				1);
		this.add(jpButtons, cellConstraintsP3);
	}

	/**
	 * This only takes effect if it is called before buildUi. Adding the same key twice just
	 * overwrites the entry.
	 */
	public final void excludeKey(final String key)
	{
		if (this.excludedKeys == null)
		{
			this.excludedKeys = new HashMapKeyIgnoreCase();
		}
		this.excludedKeys.put(key, null);
	}

	/**
	 * Without allowedTableTypes, Bill and View tables pass, and MultiBill tables pass unless their
	 * lowercased key starts with "cond_". For example, MultiBill "Cond_Sales" is rejected but
	 * "Sales" is accepted. With a list, only membership counts, and an empty list rejects every
	 * table.
	 */
	private boolean isSelectable(BillMetaTable table)
	{
		if (this.allowedTableTypes == null)
		{
			if (table.TableType != EBillTableType.ebttBill
					&& table.TableType != EBillTableType.ebttView
					&& (table.TableType != EBillTableType.ebttMultiBill || table.Key
							.toLowerCase().startsWith("cond_")))
			{
				return false;
			}
			return true;
		}
		else
		{
			for (int i = 0; i < this.allowedTableTypes.size(); i++)
			{
				final EBillTableType type = (EBillTableType) this.allowedTableTypes
						.get(i);
				if (type == table.TableType)
				{
					return true;
				}
			}
			return false;
		}

	}

	/**
	 * Both strings are lowercased before the substring test, so "SaleBill" contains "BILL" gives
	 * true. A null argument throws NullPointerException.
	 */
	static boolean containsIgnoreCase(String value, String key)
	{
		value = value.toLowerCase();
		key = key.toLowerCase();
		if (value.indexOf(key) >= 0)
		{
			return true;
		}
		return false;
	}
}
