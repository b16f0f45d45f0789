package unnamed;

import com.vellelia.myerp.billform.ControlGrid2;
import com.vellelia.myerp.billform.NAControlGrid2;
import com.vellelia.myerp.billform.common.SearchTextField;
import com.vellelia.myerp.billform.grid2.BillFormColInfo;
import com.vellelia.myerp.billform.grid2.BillFormGrid2;
import com.vellelia.myerp.billform.grid2.BillFormTableModel2;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.common.EControlType;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.ui.JCentererDialog;
import com.vellelia.myerp.common.ui.SkinManagerFacade;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.util.Iterator;

import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * Picks fields of a linked table: one checkable row per field with its caption and key. The keys
 * given are checked at the start; after OK, selectedKeys (and sKeyList) hold the checked keys
 * joined by ";". Cancel leaves them as given.
 */
public final class FieldSelectDialog4 extends JCentererDialog {
	private BillMetaLinkedTable table;
	String selectedKeys = "";
	String sKeyList = "";
	BillFormGrid2 grid = null;
	SearchTextField searchField = null;

	public FieldSelectDialog4(BillMetaLinkedTable table, String keys) {
		SkinManagerFacade.init();
		this.setTitle("选择字段");
		this.setModal(true);
		this.setResizable(false);
		this.table = table;
		this.selectedKeys = keys == null ? "" : keys;
		this.sKeyList = this.selectedKeys;
		this.setSize(432, 342);

		JPanel searchPanel = new JPanel();
		searchPanel.setLayout(new FormLayout("fill:340px:none,fill:2px:none,fill:60px:none",
				"fill:10px:none,fill:20px:none,fill:8px:none"));
		this.searchField = new SearchTextField();
		this.searchField.setToolTipText("根据名称查询");
		this.searchField.placeholder = "字段名称或Key";
		searchPanel.add(this.searchField, new CellConstraints(1, 2, 1, 1));
		JButton searchButton = new JButton("查找");
		searchButton.addActionListener(new TableSearchListener(this));
		searchPanel.add(searchButton, new CellConstraints(3, 2, 1, 1));

		ControlGrid2 controlGrid = new NAControlGrid2(null, null, null, null);
		BillFormTableModel2 model = controlGrid.getGrid().getModel();
		model.insertRow(-1, true);
		model.insertColumn(-1, new BillFormColInfo("", "", EControlType.etCHECKBOX, null, null));
		BillFormColInfo labelInfo = new BillFormColInfo("", "", EControlType.etLABEL, null, null);
		model.insertColumn(-1, labelInfo);
		model.insertColumn(-1, labelInfo);
		model.insertColumn(-1, labelInfo);
		model.setFixedRowCount(1);
		model.setFixedColumnCount(0);
		this.grid = controlGrid.getGrid();
		for (int i = 0; i < 4; i++) {
			if (this.grid.getCellInternalType(0, i) == null) {
				this.grid.setCellType(0, i, model.getEmptyLabelType());
			}
			this.grid.setCellEnabled(0, i, false);
		}
		this.grid.setFixedRowHeadEnabled(false);
		this.grid.setColumnWidth(0, 30, false);
		this.grid.setColumnWidth(1, 350, false);
		this.grid.setColumnWidth(2, 1, false);
		this.grid.setColumnWidth(3, 1, false);
		this.grid.setCellValue(0, 0, "选择");
		this.grid.setCellValue(0, 1, "名称(Key)");
		this.grid.setCellValue(0, 2, "名称");
		this.grid.setCellValue(0, 3, "标志");
		this.grid.setSelectMode(1);
		this.grid.setColumnVisible(2, false, false);
		this.grid.setColumnVisible(3, false, false);
		this.grid.setEnableEnterTraversal(false);

		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new FormLayout("fill:250px:none,fill:73px:none,fill:5px:none,fill:73px:none",
				"fill:5px:none,fill:22px:none,fill:11px:none"));
		JButton okButton = new JButton("确定");
		okButton.addActionListener(new DialogApplyCloseListener(this));
		buttonPanel.add(okButton, new CellConstraints(2, 2, 1, 1));
		JButton cancelButton = new JButton("取消");
		cancelButton.addActionListener(new DialogCloseListener8(this));
		buttonPanel.add(cancelButton, new CellConstraints(4, 2, 1, 1));

		this.setLayout(new FormLayout("fill:10px:none,fill:402px:none,fill:20px:none",
				"fill:pref:none,fill:pref:grow,fill:pref:none"));
		this.add(searchPanel, new CellConstraints(2, 1, 1, 1));
		this.add(this.grid.toHostComponent(), new CellConstraints(2, 2, 1, 1));
		this.add(buttonPanel, new CellConstraints(2, 3, 1, 1));

		if (this.table != null) {
			for (Iterator it = this.table.MetaFields.iterator(); it.hasNext();) {
				BillMetaField field = (BillMetaField) it.next();
				if (field.Caption != null && !StringUtil.instr(field.Key, "FixCell_", "")) {
					int row = this.grid.insertRow(-1, true);
					if (StringUtil.instr(";" + this.selectedKeys + ";", field.Key, ";")) {
						this.grid.setCellValue(row, 0, true);
					}
					this.grid.setCellValue(row, 1, field.Caption + "(" + field.Key + ")");
					this.grid.setCellValue(row, 2, field.Caption);
					this.grid.setCellValue(row, 3, field.Key);
				}
			}
		}
	}

	/** The keys of the checked rows joined by ";" (checked rows hold -1 in column 0). */
	final String getSelectedKeys() {
		String keys = "";
		for (int row = 1; row < this.grid.getRowCount(); row++) {
			if (-1 == VariantConvertor.toInt(this.grid.getModel().getValueAt(row, 0))) {
				keys = keys + ";" + VariantConvertor.toString(this.grid.getModel().getValueAt(row, 3));
			}
		}
		return keys.length() <= 0 ? keys : StringUtil.mid(keys, 1);
	}

	@Override
	public void dispose() {
		this.sKeyList = this.selectedKeys;
		super.dispose();
	}
}
