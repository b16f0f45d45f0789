/*
 * A wizard page that collects the settings for a new data mapping of one meta relation: a key, a
 * description, and a source and a target bill picked from combos that list only bills matching the
 * relation's own source and target keys. The constructor looks the relation up by key and builds
 * the fields only when it is found. save packs the entries into MapRelationHelper.defaultValue as
 * one comma-separated string and then opens a bill pane named from the entered key.
 */
package unnamed;

import com.vellelia.myerp.billmeta.BillMetaTable;
import com.vellelia.myerp.billmeta.BillMetaTableCollection;
import com.vellelia.myerp.billui.BillUIHelp;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.datamap.meta.MapMetaLinkedRelation;
import com.vellelia.myerp.uicontroldesign.wizard.IWizardPane;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Component;
import java.util.Iterator;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public final class MappingWizardPane extends JPanel implements IWizardPane {
    JTextField keyField;
    JTextField descField;
    private AutoSearchCombo srcBillField;
    private AutoSearchCombo tgtBillField;
    /**
     * Null when the key matches no relation; the fields then stay null too, so the title and save,
     * which read them, need a relation.
     */
    private MapMetaLinkedRelation relation = null;

    public MappingWizardPane(String relationKey) {
        this.relation = BillUIHelp.getMetaRelation(relationKey);
        this.setSize(380, 250);
        // Columns are a 10px margin, the 60px label column 2, a 10px gap, the growing 295px field
        // column 4 and a margin; rows alternate 10px gaps with 30px rows, so content sits in rows
        // 2, 4, 6 and 8.
        this.setLayout(new FormLayout("10px,60px,10px,295px:G,10px", "10px,30px,10px,30px,10px,30px,10px,30px,10px,30px"));
        if (this.relation != null) {
            // Labels are right-aligned, so they sit against their fields.
            this.add(new JLabel("映射标识", SwingConstants.RIGHT), new CellConstraints(2, 2, 1, 1));
            this.keyField = new JTextField();
            this.add(this.keyField, new CellConstraints(4, 2, 1, 1));
            this.add(new JLabel("映射描述", SwingConstants.RIGHT), new CellConstraints(2, 4, 1, 1));
            this.descField = new JTextField();
            this.add(this.descField, new CellConstraints(4, 4, 1, 1));
            this.add(new JLabel("源  单  据", SwingConstants.RIGHT), new CellConstraints(2, 6, 1, 1));
            BillMetaTableCollection tables = BillUIHelp.getBillMetaData().MetaTables;
            // Source choices are filtered by the relation's SrcBillKey, and the target choices
            // below by TgtBillKey.
            FilterableListModel choices = this.buildBillChoices(tables, false);
            this.srcBillField = new AutoSearchCombo(null, false);
            this.srcBillField.setItemSource(choices);
            this.add(this.srcBillField, new CellConstraints(4, 6, 1, 1));
            this.add(new JLabel("目标单据", SwingConstants.RIGHT), new CellConstraints(2, 8, 1, 1));
            choices = this.buildBillChoices(tables, true);
            this.tgtBillField = new AutoSearchCombo(null, false);
            this.tgtBillField.setItemSource(choices);
            this.add(this.tgtBillField, new CellConstraints(4, 8, 1, 1));
        }

    }

    /**
     * A table is listed when its sourceKey or its Key equals the chosen bill key, ignoring case.
     * Each entry's value is the table Key and its text is the key and caption joined by a comma,
     * e.g. key SO with caption Orders shows as SO,Orders.
     */
    private FilterableListModel buildBillChoices(final BillMetaTableCollection tables, final boolean target) {
        String billKey;
        if (target) {
            billKey = this.relation.TgtBillKey;
        } else {
            billKey = this.relation.SrcBillKey;
        }

        FilterableListModel model = new FilterableListModel();
        Iterator iterator = tables.values().iterator();

        while(iterator.hasNext()) {
            BillMetaTable table;
            if (billKey.equalsIgnoreCase((table = (BillMetaTable)iterator.next()).sourceKey) || billKey.equalsIgnoreCase(table.Key)) {
                String key = table.Key;
                String caption = table.Caption;
                model.addItem(new LabelledValue(key, key + "," + caption, key + "," + caption));
            }
        }

        return model;
    }

    @Override
    public final Component toComponent() {
        return this;
    }

    @Override
    public final String getWizardPaneTitle() {
        return "生成 " + this.relation.getCaption() + "[" + this.relation.getKey() + "] 马甲映射";
    }

    public final boolean save() {
        // Reset to empty first because the field is static and shared; otherwise text from an
        // earlier save would stay in front. The result reads
        // key,description,source,target,relationKey, e.g. M1,Test,SO,DO,R1.
        MapRelationHelper.defaultValue = "";
        MapRelationHelper.defaultValue = MapRelationHelper.defaultValue + this.keyField.getText() + ",";
        MapRelationHelper.defaultValue = MapRelationHelper.defaultValue + this.descField.getText() + ",";
        MapRelationHelper.defaultValue = MapRelationHelper.defaultValue + VariantConvertor.toString(this.srcBillField.comboUi.getSelectedValue()) + ",";
        MapRelationHelper.defaultValue = MapRelationHelper.defaultValue + VariantConvertor.toString(this.tgtBillField.comboUi.getSelectedValue()) + ",";
        MapRelationHelper.defaultValue = MapRelationHelper.defaultValue + this.relation.getKey();

        try {
            // The pane name is #DM# followed by the entered key. A failure to open it is printed
            // and reported as false, with defaultValue already set.
            PerspectiveManager.instance.openBillPane("#DM#" + this.keyField.getText(), true, null, null);
            return true;
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
    }
}
