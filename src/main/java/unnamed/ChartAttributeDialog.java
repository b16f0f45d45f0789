/*
 * A dialog that edits a chart attribute's group text and integer ID. setContext must run before
 * the dialog is shown: it stores a deep clone of the property's value and fills both fields from
 * that clone. OK writes the two fields back into the clone, sets the modified flag and hides the
 * dialog. Cancel hides the dialog and leaves the clone unchanged. Callers read the clone through
 * getValue and use isModifiy to learn whether OK was pressed.
 */
package unnamed;

import com.vellelia.myerp.billform.prop.Property;
import com.vellelia.myerp.billform.prop.PropertyHolder;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.workflow.property.object.TChartAttribute;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.JLabel;
import javax.swing.JTextField;

public final class ChartAttributeDialog extends PropertyEditorBase {
    private boolean modified = false;
    private TChartAttribute chartAttribute;
    private JTextField chartGroupField = new JTextField();
    /**
     * Accepts values from 0 up to Integer.MAX_VALUE, so the text parsed on OK is a non-negative
     * int.
     */
    private IntegerField chartIdField = new IntegerField(0, 0, 2147483647);

    public ChartAttributeDialog(Window parent, Dialog.ModalityType modal) {
        super(parent, modal);
        // Columns 2 and 3 hold the group label and field, and columns 5 to 8 hold the ID label and
        // a field that spans three columns. Row 5 holds the two buttons under columns 6 and 8.
        this.setLayout(new FormLayout("25px,70px,120px,20px,70px,70px,5px,70px,fill:0px:grow", "20px,20px,10px,fill:0px:grow,20px,10px"));
        CellConstraints cc = new CellConstraints(1, 1, 1, 1);
        this.add(new JLabel("绘制分类"), cc.xywh(2, 2, 1, 1));
        this.add(this.chartGroupField, cc.xywh(3, 2, 1, 1));
        this.add(new JLabel("绘制ID"), cc.xywh(5, 2, 1, 1));
        this.add(this.chartIdField, cc.xywh(6, 2, 3, 1));
        this.add(this.okButton, cc.xy(6, 5));
        this.add(this.cancelButton, cc.xy(8, 5));
        this.setTitle(App.translate("设置绘制属性"));
        this.setSize(500, 200);
    }

    @Override
    public final void setContext(GraphModel graphModel, DiagramElement element, PropertyHolder propertyHolder, Property property) {
        super.setContext(graphModel, element, propertyHolder, property);
        this.chartAttribute = (TChartAttribute) property.value;
        // edit a copy so that cancelling leaves the original untouched
        this.chartAttribute = this.chartAttribute.getDeepClone();
        this.chartGroupField.setText(this.chartAttribute.getChartGroup());
        // Concatenating with an empty string turns the int ID into its decimal text.
        this.chartIdField.setText(this.chartAttribute.getChartID() + "");
    }

    @Override
    public final Object getValue() {
        // Returns the clone stored by setContext, so the original property value is never edited
        // here; before setContext it is null.
        return this.chartAttribute;
    }

    @Override
    public final void okButtonActionPerformed(ActionEvent ev) {
        this.chartAttribute.setChartGroup(this.chartGroupField.getText());
        // The field text is parsed as a decimal int; modified is set only after both setters have
        // returned.
        this.chartAttribute.setChartID(Integer.parseInt(this.chartIdField.getText()));
        // Nothing resets this flag, so after one OK it stays true even if the dialog is later
        // cancelled.
        this.modified = true;
        super.okButtonActionPerformed(ev);
        this.setVisible(false);
    }

    @Override
    public final void cancelButtonActionPerformed(ActionEvent e) {
        super.cancelButtonActionPerformed(e);
        this.setVisible(false);
    }

    @Override
    public final boolean isModifiy() {
        return this.modified;
    }
}
