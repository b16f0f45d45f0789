package unnamed;

import com.vellelia.myerp.billmeta.BillMetaTable;
import com.vellelia.myerp.billmeta.BillMetaTableCollection;
import com.vellelia.myerp.billui.BillUIHelp;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.uicontroldesign.wizard.IWizardPane;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Component;
import java.util.Iterator;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * Page for a new data mapping: key, description, source bill and target bill. apply hands the
 * four values to the mapping designer through MapRelationHelper.defaultValue and opens it.
 */
public final class DataMapWizardPane extends JPanel implements IWizardPane {
	JTextField keyField;
	JTextField descField;
	private AutoSearchCombo srcBillField;
	private AutoSearchCombo tgtBillField;

	public DataMapWizardPane() {
		this.setSize(380, 250);
		this.setLayout(new FormLayout("10px,60px,10px,295px:G,10px", "10px,30px,10px,30px,10px,30px,10px,30px,10px"));
		this.add(new JLabel("映射标识", SwingConstants.RIGHT), new CellConstraints(2, 2, 1, 1));
		this.keyField = new JTextField();
		this.add(this.keyField, new CellConstraints(4, 2, 1, 1));
		this.add(new JLabel("映射描述", SwingConstants.RIGHT), new CellConstraints(2, 4, 1, 1));
		this.descField = new JTextField();
		this.add(this.descField, new CellConstraints(4, 4, 1, 1));
		BillMetaTableCollection tables = BillUIHelp.getBillMetaData().MetaTables;
		this.add(new JLabel("源  单  据", SwingConstants.RIGHT), new CellConstraints(2, 6, 1, 1));
		this.srcBillField = new AutoSearchCombo(null, false);
		this.srcBillField.setItemSource(buildBillChoices(tables));
		this.add(this.srcBillField, new CellConstraints(4, 6, 1, 1));
		this.add(new JLabel("目标单据", SwingConstants.RIGHT), new CellConstraints(2, 8, 1, 1));
		this.tgtBillField = new AutoSearchCombo(null, false);
		this.tgtBillField.setItemSource(buildBillChoices(tables));
		this.add(this.tgtBillField, new CellConstraints(4, 8, 1, 1));
	}

	private static FilterableListModel buildBillChoices(BillMetaTableCollection tables) {
		FilterableListModel model = new FilterableListModel();
		Iterator iterator = tables.values().iterator();
		while (iterator.hasNext()) {
			BillMetaTable table = (BillMetaTable) iterator.next();
			model.addItem(new LabelledValue(table.Key, table.Key + "," + table.Caption, table.Key + "," + table.Caption));
		}
		return model;
	}

	@Override
	public final Component toComponent() {
		return this;
	}

	@Override
	public final String getWizardPaneTitle() {
		return "新建数据映射";
	}

	/**
	 * Key and description must not be blank, the key must be new, and both bills chosen.
	 */
	public final boolean validateInput() {
		String key = this.keyField.getText().trim();
		if (key.length() == 0) {
			JOptionPane.showMessageDialog(this, "标识不能为空", "错误", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		if (this.descField.getText().trim().length() == 0) {
			JOptionPane.showMessageDialog(this, "描述不能为空", "错误", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		if (MapRelationHelper.hasMapRelation(key)) {
			JOptionPane.showMessageDialog(this, "已经存在标识为" + key + "的映射关系。", "错误", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		if (VariantConvertor.toString(this.srcBillField.comboUi.getSelectedValue()).length() == 0
				|| VariantConvertor.toString(this.tgtBillField.comboUi.getSelectedValue()).length() == 0) {
			JOptionPane.showMessageDialog(this, "请选择源单据和目标单据", "错误", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		return true;
	}

	/**
	 * Stores "key,description,source,target" in MapRelationHelper.defaultValue, which the mapping
	 * designer reads for a new relation, and opens the designer on the new key.
	 */
	public final boolean apply() {
		MapRelationHelper.defaultValue = this.keyField.getText().trim() + "," + this.descField.getText().trim() + ","
				+ VariantConvertor.toString(this.srcBillField.comboUi.getSelectedValue()) + ","
				+ VariantConvertor.toString(this.tgtBillField.comboUi.getSelectedValue());
		try {
			PerspectiveManager.instance.openBillPane("#DM#" + this.keyField.getText().trim(), true, null, null);
			return true;
		} catch (Throwable e) {
			e.printStackTrace();
			return false;
		}
	}
}
