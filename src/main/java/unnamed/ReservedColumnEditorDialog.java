/*
 * Edits the reserved workflow columns, each pairing a WorkFlowMgt field with a bill field and a
 * description. The constructor builds the grid's header and layout. setContext fills the draggable
 * bill field list and then calls refreshFieldRows, which lays one grid row per workflow field over
 * the current settings. OK rebuilds reservedColumns from the grid for getValue and sets the flag
 * isModifiy reports.
 */
package unnamed;

import com.vellelia.myerp.billform.NAControlGrid2;
import com.vellelia.myerp.billform.grid2.BillFormColInfo;
import com.vellelia.myerp.billform.grid2.BillFormGrid2;
import com.vellelia.myerp.billform.grid2.BillFormTableModel2;
import com.vellelia.myerp.billform.prop.Property;
import com.vellelia.myerp.billform.prop.PropertyHolder;
import com.vellelia.myerp.billform.type.CommonFitWidth;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.common.EControlType;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.ui.impl.JBillFormGridImpl;
import com.vellelia.myerp.workflow.common.BillEntry;
import com.vellelia.myerp.workflow.property.object.ReservedBillColumnCollection;
import com.vellelia.myerp.workflow.property.object.TReservedBillColumn;
import com.vellelia.myerp.workflow.property.object.WPUtil;
import com.vellelia.myerp.workflow.uiclient.designer.MetaDataHelper;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

public final class ReservedColumnEditorDialog extends PropertyEditorBase
{

	/**
	 * One instance serves both the grid and the bill field list.
	 */
	private FieldTransferHandler	transferHandler			= null;

	/**
	 * 预留字段定义信息
	 */
	private ReservedBillColumnCollection	reservedColumns	= null;
	/**
	 * 指定的单据
	 */
	private String					billKey					= null;
	/**
	 * 指定单据的字段列表
	 */
	private JTable					fieldTable				= null;
	/**
	 * 单据字段
	 */
	BillFormGrid2					grid					= null;

	/**
	 * 单据字段名称列的最大长度
	 */
	private int						maxFieldWidth			= 0;

	/**
	 * 是否修改过
	 */
	private boolean					modified				= false;

	/**
	 * Sorted keys of the bill's single-table fields with a database column; null until setContext
	 * finds the table, and apart from the local list of the same name in refreshFieldRows.
	 */
	ArrayList<String>				fieldKeys				= null;

	public ReservedColumnEditorDialog(Window owner, Dialog.ModalityType modalityType)
	{
		super(owner, modalityType);
		transferHandler = new FieldTransferHandler(this, (byte) 0);
		GridActionListener listener = new GridActionListener(this);
		BillFormColInfo cellType = new BillFormColInfo("", "", EControlType.etLABEL, null, null);
		NAControlGrid2 controlGrid = new NAControlGrid2(null, null, listener, null);
		controlGrid.gridIndex = 1;
		BillFormTableModel2 model = controlGrid.getGrid().getModel();
		grid = controlGrid.getGrid();
		JBillFormGridImpl jBillFormGrid = (JBillFormGridImpl) grid.toFocusComponent();
		jBillFormGrid.setDropTarget(null);
		jBillFormGrid.setTransferHandler(transferHandler);
		// Six columns: sequence, workflow field, type and bill field as labels, then description
		// as a text box and a clear button, with cellType's columnType switched before the last
		// two inserts.
		model.insertColumn(-1, cellType);
		model.insertColumn(-1, cellType);
		model.insertColumn(-1, cellType);
		model.insertColumn(-1, cellType);
		cellType.columnType = EControlType.etTEXTBOX;
		model.insertColumn(-1, cellType);
		cellType.columnType = EControlType.etBUTTON;
		model.insertColumn(-1, cellType);
		// Row 0 is the caption row; its last two cells are forced to labels, and
		// setFixedRowCount(1) fixes it as the header.
		model.insertRow(-1, true);
		model.setValueAt("序号", 0, 0);
		model.setValueAt("迁移字段", 0, 1);
		model.setValueAt("字段类型", 0, 2);
		model.setValueAt("单据字段", 0, 3);
		model.setCellInternalType(0, 4, EControlType.etLABEL);
		model.setCellInternalType(0, 5, EControlType.etLABEL);
		model.setValueAt("说明", 0, 4);
		model.setValueAt("清除设置", 0, 5);
		model.setFixedRowCount(1);
		// 布局
		FormLayout layout = new FormLayout("5px,fill:240px,5px,fill:0px:grow,fill:70px,2px,fill:70px,5px", "5px,fill:0px:grow,5px,20px,5px");
		this.setLayout(layout);
		CellConstraints cc = new CellConstraints(1, 1, 1, 1);
		this.add(grid.toHostComponent(), cc.xywh(4, 2, 4, 1));
		this.add(okButton, cc.xywh(5, 4, 1, 1));
		this.add(cancelButton, cc.xywh(7, 4, 1, 1));
		this.setSize(800, 600);
		putToCenterScreen(this);
		this.setTitle(App.t("设置迁移字段"));

	}

	@Override
	public Object getValue()
	{
		// Null until OK is pressed, since only okButtonActionPerformed assigns it.
		return reservedColumns;
	}

	@Override
	public void setContext(GraphModel model, DiagramElement handler, PropertyHolder parent, Property property)
	{
		super.setContext(model, handler, parent, property);
		billKey = WPUtil.getBillKey(model, handler);
		if (billKey != null && billKey.length() > 0)
		{
			// 解析单据key
			billKey = BillEntry.splitBillEntry(billKey).billKey;
			// Only the billKey part of the split entry is used; an empty key or one without a
			// metadata table falls through to the empty list below.
			BillMetaLinkedTable linkedTable = MetaDataHelper.getMetaTable(billKey);
			if (linkedTable != null)
			{
				fieldKeys = new ArrayList<String>();
				for (BillMetaField metaField : linkedTable.MetaFields.values())
				{
					// Offers only fields with a database column whose location passes
					// IsSingleTable.
					if (!metaField.DBColumnName.isEmpty() && linkedTable.IsSingleTable(metaField.getDBLocation()))
						fieldKeys.add(metaField.Key);
				}
				// 排序
				WorkflowUtil2.sortIgnoreCase(fieldKeys);
				// 构造界面
				FieldTableModel model2 = new FieldTableModel(this, fieldKeys.size(), 2);
				fieldTable = new JTable(model2);
				int maxTypeWidth = 0;
				for (int i = 0; i < fieldKeys.size(); i++)
				{
					BillMetaField metaField = linkedTable.MetaFields.Item(fieldKeys.get(i));
					// Rows read key(caption), e.g. Code(编码), beside the field type; the widest
					// texts set the preferred widths, and maxFieldWidth is kept for the grid's
					// bill field column.
					String fieldKey = metaField.Key + "(" + metaField.Caption + ")";
					model2.setValueAt(fieldKey, i, 0);
					int width = CommonFitWidth.getFitWidth(fieldTable, fieldKey, false);
					maxFieldWidth = Math.max(maxFieldWidth, width);
					String typeString = metaField.FieldType.toString();
					model2.setValueAt(metaField.FieldType, i, 1);
					maxTypeWidth = Math.max(maxTypeWidth, CommonFitWidth.getFitWidth(fieldTable, typeString, false));
				}
				fieldTable.getColumnModel().getColumn(0).setHeaderValue("单据字段");
				fieldTable.getColumnModel().getColumn(1).setHeaderValue("数据类型");
				fieldTable.getColumnModel().getColumn(0).setPreferredWidth(maxFieldWidth);
				fieldTable.getColumnModel().getColumn(1).setPreferredWidth(maxTypeWidth);
				fieldTable.setRowHeight(20);
				fieldTable.getTableHeader().setResizingAllowed(false);
				fieldTable.getTableHeader().setReorderingAllowed(false);
				fieldTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
				fieldTable.setDragEnabled(true);
				fieldTable.setTransferHandler(transferHandler);
				this.add(new JScrollPane(fieldTable), new CellConstraints(2, 2, 1, 1));
			}
		}
		// Fallback with the same headers and no rows, so the grid is still filled below.
		if (fieldTable == null)
		{
			fieldTable = new JTable(0, 2);
			fieldTable.getColumnModel().getColumn(0).setHeaderValue("单据字段");
			fieldTable.getColumnModel().getColumn(1).setHeaderValue("数据类型");
			fieldTable.getTableHeader().setResizingAllowed(false);
			fieldTable.getTableHeader().setReorderingAllowed(false);
			this.add(new JScrollPane(fieldTable), new CellConstraints(2, 2, 1, 1));
		}
		refreshFieldRows();
	}

	/**
	 * 刷新字段行
	 */
	private void refreshFieldRows()
	{
		ArrayList<TReservedBillColumn> reservedFields = new ArrayList<TReservedBillColumn>();
		// Current settings are read from the property value and deep-cloned before display.
		for (TReservedBillColumn column : (ArrayList<TReservedBillColumn>) ((ReservedBillColumnCollection) property.value).getList())
		{
			reservedFields.add(column.getDeepClone());
		}
		BillMetaLinkedTable linkedTable = MetaDataHelper.getMetaTable("WorkFlowMgt");
		if (linkedTable != null)
		{
			ArrayList<String> fieldKeys = new ArrayList<String>();
			for (BillMetaField metaField : linkedTable.MetaFields.values())
			{
				if (!metaField.Key.equalsIgnoreCase("InstanceID"))
					fieldKeys.add(metaField.Key);
			}
			WorkflowUtil2.sortIgnoreCase(fieldKeys);
			// InstanceID is left out of the sort and inserted first, so it lands in the first row
			// after the header.
			fieldKeys.add(0, "InstanceID");
			HashMap<String, TReservedBillColumn> maps = new HashMap<String, TReservedBillColumn>();
			for (TReservedBillColumn column : reservedFields)
			{
				// Keyed by workflow field; of two settings with the same key, only the later is
				// kept and shown.
				maps.put(column.getReservedColumn(), column);
			}
			BillFormTableModel2 model = grid.getModel();
			for (String key : fieldKeys)
			{
				BillMetaField metaField = linkedTable.MetaFields.Item(key);
				int row = model.insertRow(-1, true);
				// The sequence cell is the row index, so the first data row shows 1.
				model.setValueAt(row, row, 0);
				model.setValueAt(metaField.Key, row, 1);
				model.setValueAt(metaField.FieldType, row, 2);
				TReservedBillColumn column = maps.get(metaField.Key);
				if (column != null)
				{
					model.setValueAt(column.getBillColumn(), row, 3);
					model.setValueAt(column.getDescription(), row, 4);
					// Matched settings are removed, leaving in maps only those whose workflow
					// field is gone.
					maps.remove(metaField.Key);
				}
				model.setValueAt("清除", row, 5);
			}
			// Row 1 is the InstanceID row: its bill field shows fixed text and its description
			// becomes a label.
			model.setValueAt("标识字段", 1, 3);
			model.setCellInternalType(1, 4, EControlType.etLABEL);
			model.setValueAt("实例标识", 1, 4);
			// 增加设置已经不存在的字段
			for (TReservedBillColumn column : maps.values())
			{
				int row = model.insertRow(-1, true);
				model.setValueAt(row, row, 0);
				// Leftover settings get a red warning merged across the workflow field and type
				// cells, keeping their bill field and description.
				model.mergeCell(row, 1, 1, 2);
				model.setCellForeColor(row, 1, Color.RED);
				model.setValueAt("引用的迁移字段已经不存在,建议删除!", row, 1);
				model.setValueAt(column.getBillColumn(), row, 3);
				model.setValueAt(column.getDescription(), row, 4);
				// 保存迁移字段
				model.setExtendedData(column.getReservedColumn(), row, 3);
				model.setCellInternalType(row, 4, EControlType.etLABEL);
				model.setValueAt("删除", row, 5);
			}
			grid.autoFitColumnWidth();
			// Bill field width is maxFieldWidth with a floor of 100: 150 stays 150, and 80 becomes
			// 100.
			grid.setColumnWidth(3, Math.max(maxFieldWidth, 100), false);
			grid.setColumnWidth(4, 100, true);
		}
	}

	@Override
	public void okButtonActionPerformed(ActionEvent e)
	{
		super.okButtonActionPerformed(e);
		setVisible(false);
		reservedColumns = new ReservedBillColumnCollection();
		// Starts at row 2, skipping the header and the InstanceID row, so InstanceID is never
		// written back.
		for (int i = 2; i < grid.getRowCount(); i++)
		{
			// Rows with extended data are leftover settings and keep their stored key; other rows
			// read the key from column 1 and are skipped when no bill field is set.
			if (grid.getExtendedData(i, 3) != null)
			{
				String billField = (String) grid.getValueAt(i, 3);
				String reservedColumn = (String) grid.getExtendedData(i, 3);
				String description = (String) grid.getValueAt(i, 4);
				TReservedBillColumn column = new TReservedBillColumn(billField, reservedColumn, description);
				reservedColumns.getList().add(column);
			}
			else
			{
				String billField = (String) grid.getValueAt(i, 3);
				if (billField.length() == 0)
					continue;
				String reservedColumn = (String) grid.getValueAt(i, 1);
				String description = (String) grid.getValueAt(i, 4);
				TReservedBillColumn column = new TReservedBillColumn(billField, reservedColumn, description);
				reservedColumns.getList().add(column);
			}
		}
		// Only OK sets this, and nothing here clears it.
		modified = true;
	}

	@Override
	public void cancelButtonActionPerformed(ActionEvent e)
	{
		super.cancelButtonActionPerformed(e);
		setVisible(false);
	}

	@Override
	public boolean isModifiy()
	{
		return modified;
	}
}
