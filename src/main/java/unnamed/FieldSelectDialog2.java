/*
 * Modal dialog that lists a bill's metadata fields in a grid with a checkbox column, so the user
 * can tick several fields and see the ticked keys as a semicolon-joined string in a label. The
 * constructor builds the search bar, a grid with one fixed header row and four columns (check,
 * caption with key, caption, key), and the OK/Cancel bar, then adds one row per field. The grid's
 * model reports edits back through fireCellDataChanged, which rebuilds the key string from every
 * checked row. The search and button actions go to listener objects that receive this dialog.
 */
package unnamed;

import com.vellelia.myerp.billform.ControlGrid2;
import com.vellelia.myerp.billform.NAControlGrid2;
import com.vellelia.myerp.billform.common.SearchTextField;
import com.vellelia.myerp.billform.grid2.BillFormColInfo;
import com.vellelia.myerp.billform.grid2.BillFormGrid2;
import com.vellelia.myerp.billform.grid2.BillFormTableModel2;
import com.vellelia.myerp.billform.grid2.IGridDataListener;
import com.vellelia.myerp.billform.intf.IUnitType;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaFieldCollection;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billui.BillUIHelp;
import com.vellelia.myerp.common.EControlType;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.ui.JCentererDialog;
import com.vellelia.myerp.common.ui.SkinManagerFacade;
import com.vellelia.myerp.uicontroldesign.base.BillDesignSetting;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.util.Iterator;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

public final class FieldSelectDialog2 extends JCentererDialog implements IGridDataListener {
	private String metaKey;
	/**
	 * Semicolon-separated field keys passed in; they decide which rows start checked and form the
	 * label's first text.
	 */
	String selectedKeys = "";
	BillFormGrid2 fieldGrid = null;
	SearchTextField searchField = null;
	private JLabel captionLabel = null;

	public FieldSelectDialog2(String billKey, String keys) {
		SkinManagerFacade.init();
		this.setTitle("选择字段");
		this.setResizable(false);
		this.setModal(true);
		this.selectedKeys = keys;
		this.metaKey = billKey;
		this.setSize(432, 342);
		this.setResizable(false);
		JPanel searchPanel = new JPanel();
		searchPanel.setLayout(new FormLayout("fill:340px:none,fill:2px:none,fill:60px:none",
				"fill:10px:none,fill:20px:none,fill:8px:none"));
		this.searchField = new SearchTextField();
		this.searchField.setToolTipText("根据名称查询");
		String placeholderText = "字段名称或Key";
		this.searchField.placeholder = placeholderText;
		searchPanel.add(this.searchField, new CellConstraints(1, 2, 1, 1));
		JButton searchButton;
		(searchButton = new JButton("查找")).addActionListener(new RowSearchListener(this));
		searchPanel.add(searchButton, new CellConstraints(3, 2, 1, 1));
		ControlGrid2 controlGrid;
		BillFormTableModel2 model;
		(model = (controlGrid = new NAControlGrid2(null, null, null, null)).getGrid().getModel()).insertRow(-1, true);
		EControlType controlType = EControlType.etCHECKBOX;
		BillFormColInfo colInfo = new BillFormColInfo("", "", controlType, null, null);
		model.insertColumn(-1, colInfo);
		controlType = EControlType.etLABEL;
		colInfo = new BillFormColInfo("", "", controlType, null, null);
		model.insertColumn(-1, colInfo);
		// The same label column info is reused for columns 2 and 3.
		model.insertColumn(-1, colInfo);
		model.insertColumn(-1, colInfo);
		model.setFixedRowCount(1);
		model.setFixedColumnCount(0);
		this.fieldGrid = controlGrid.getGrid();

		int index;
		IUnitType cellType;
		// Header cells with no type get the empty label type, and all four are disabled so the
		// header texts cannot be edited.
		for (index = 0; index < 4; ++index) {
			if ((cellType = this.fieldGrid.getCellInternalType(0, index)) == null) {
				this.fieldGrid.setCellType(0, index, model.getEmptyLabelType());
			}

			this.fieldGrid.setCellEnabled(0, index, false);
		}

		this.fieldGrid.setFixedRowHeadEnabled(false);
		this.fieldGrid.setColumnWidth(0, 30, false);
		this.fieldGrid.setColumnWidth(1, 350, false);
		// Columns 2 and 3 hold the bare caption and key for code to read; they are given a width
		// of 1 and hidden below.
		this.fieldGrid.setColumnWidth(2, 1, false);
		this.fieldGrid.setColumnWidth(3, 1, false);
		this.fieldGrid.setCellValue(0, 0, "选择");
		this.fieldGrid.setCellValue(0, 1, "名称(Key)");
		this.fieldGrid.setCellValue(0, 2, "名称");
		this.fieldGrid.setCellValue(0, 3, "标志");
		this.fieldGrid.setSelectMode(1);
		this.fieldGrid.setColumnVisible(2, false, false);
		this.fieldGrid.setColumnVisible(3, false, false);
		this.fieldGrid.setEnableEnterTraversal(false);
		this.fieldGrid.getModel().addDataListener(this);
		JPanel buttonPanel;
		(buttonPanel = new JPanel()).setLayout(new FormLayout("fill:250px:none,fill:73px:none,fill:5px:none,fill:73px:none",
				"fill:5px:none,fill:22px:none,fill:11px:none"));
		JButton okButton = new JButton("确定");
		okButton.addActionListener(new DialogConfirmListener2(this));
		buttonPanel.add(okButton, new CellConstraints(2, 2, 1, 1));
		JButton cancelButton;
		(cancelButton = new JButton("取消")).addActionListener(new DialogCloseListener10(this));
		buttonPanel.add(cancelButton, new CellConstraints(4, 2, 1, 1));
		this.captionLabel = new JLabel();
		buttonPanel.add(this.captionLabel, new CellConstraints(1, 1, 1, 3));
		this.setLayout(new FormLayout("fill:10px:none,fill:402px:none,fill:20px:none",
				"fill:pref:none,fill:pref:grow,fill:pref:none"));
		this.add(searchPanel, new CellConstraints(2, 1, 1, 1));
		this.add(this.fieldGrid.toHostComponent(), new CellConstraints(2, 2, 1, 1));
		this.add(buttonPanel, new CellConstraints(2, 3, 1, 1));
		BillMetaLinkedTable linkedTable;
		BillMetaFieldCollection metaFields;
		// Looks up the bill's metadata table by metaKey and takes the field collection of its
		// linked table, as chosen by the bill's resolver.
		Iterator fieldIterator = (metaFields = (linkedTable = BillUIHelp.getBillMetaData().MetaTables.Item(this.metaKey)
				.getLinkedTableEx(BillDesignSetting.getResolverByBillKey(this.metaKey))).MetaFields).iterator();

		while (fieldIterator.hasNext()) {
			BillMetaField field;
			// Fields with no caption, and fields whose key instr matches against "FixCell_", get
			// no row.
			if ((field = (BillMetaField) fieldIterator.next()).Caption != null
					&& !StringUtil.instr(field.Key, "FixCell_", "")) {
				index = this.fieldGrid.insertRow(-1, true);
				// The selected key string is wrapped in semicolons before the test, so its first
				// and last keys have a separator on both sides like the middle ones.
				if (StringUtil.instr(";" + this.selectedKeys + ";", field.Key, ";")) {
					this.fieldGrid.setCellValue(index, 0, true);
				}

				this.fieldGrid.setCellValue(index, 1, field.Caption + "(" + field.Key + ")");
				this.fieldGrid.setCellValue(index, 2, field.Caption);
				this.fieldGrid.setCellValue(index, 3, field.Key);
			}
		}

		this.captionLabel.setText(this.selectedKeys);
		this.captionLabel.setToolTipText(this.selectedKeys);
	}

	/**
	 * Returns "" when getSelectedRow is 0 or less, which includes the header row. Otherwise it
	 * scans every data row, whichever one is selected, and collects column 3 of each checked row.
	 */
	String getSelectedFieldKeys() {
		String keys = "";
		int row;
		if ((row = this.fieldGrid.getSelectedRow()) <= 0) {
			return keys;
		} else {
			// checked rows hold -1 in the checkbox column
			for (row = 1; row < this.fieldGrid.getRowCount(); ++row) {
				if (-1 == VariantConvertor
						.toInt(this.fieldGrid.getModel().getValueAt(row, 0))) {
					String fieldKey = VariantConvertor
							.toString(this.fieldGrid.getModel().getValueAt(row, 3));
					// Each key gets a leading ';', so rows with keys A and C build ";A;C" before
					// mid(keys, 1) is applied.
					keys = keys + ";" + fieldKey;
				}
			}

			if (keys.length() <= 0) {
				return keys;
			} else {
				return StringUtil.mid(keys, 1);
			}
		}
	}


	@Override
	public final void fireCellDataChanged(int row, int col) {
		// Only edits in the checkbox column refresh the label, and both the label text and its
		// tooltip show the full key string.
		if (col == 0) {
			String keys = this.getSelectedFieldKeys();
			this.captionLabel.setText(keys);
			this.captionLabel.setToolTipText(keys);
		}

	}
}
