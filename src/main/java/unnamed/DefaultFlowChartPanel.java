/*
 * A settings panel with one combo box that chooses which diagram type is created by default. load
 * and save read and write the Value attribute of Diagram/DefaultFlowChart4Create under the given
 * root, creating those elements when they are missing.
 */
package unnamed;

import com.vellelia.myerp.workflow.uiclient.designer.KeyCaptionPair;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import javax.swing.JComboBox;
import javax.swing.JLabel;

import org.dom4j.Element;

public class DefaultFlowChartPanel extends BaseSettingPanel {
    private JComboBox typeCombo;

    public DefaultFlowChartPanel() {

        // Columns are margin, label, margin, combo and margin, with the label and combo columns
        // splitting extra width 30 to 70. Rows are a margin, a 30px content row and a growing
        // filler.
        FormLayout layout = new FormLayout("10px,80px:grow(0.3),10px,100px:grow(0.7),10px", "10px,30px,10px:grow");
        this.setLayout(layout);
        CellConstraints cc = new CellConstraints();

        this.add(new JLabel("默认创建流程图类型"), cc.xy(2, 2));
        typeCombo = new JComboBox();
        typeCombo.addItem(new KeyCaptionPair("WORK_FLOW", "工作流程图"));
        typeCombo.addItem(new KeyCaptionPair("BLUE_PRINT", "业务蓝图"));
        this.add(typeCombo, cc.xy(4, 2));
    }

    @Override
    public void load(Element root) {
        Element ele = getOrCreateElement(root, "Diagram");
        ele = getOrCreateElement(ele, "DefaultFlowChart4Create");
        String value = ele.attributeValue("Value");
        // A missing or unmatched Value leaves the current selection in place, which is the first
        // item after the items are added.
        for (int i = 0; i < typeCombo.getItemCount(); i++) {
            KeyCaptionPair pair = (KeyCaptionPair) typeCombo.getItemAt(i);
            if (pair.getKey().equals(value)) {
                typeCombo.setSelectedIndex(i);
                return;
            }
        }
    }

    @Override
    public boolean save(Element root) {
        Element ele = getOrCreateElement(root, "Diagram");
        ele = getOrCreateElement(ele, "DefaultFlowChart4Create");
        KeyCaptionPair pair = (KeyCaptionPair) typeCombo.getSelectedItem();
        ele.addAttribute("Value", pair.getKey());
        return false;
    }

    @Override
    public boolean isModified() {
        return true;
    }
}
