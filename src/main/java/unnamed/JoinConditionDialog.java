/*
 * Dialog that edits a flow node's join condition: how many incoming branches to merge and whether
 * to clear peer tasks. setContext must run first. It takes a deep clone of the property's
 * TJoinCondition and fills the count combo with 1 up to the node's input link count, plus a final
 * all-branches item. OK writes the combo and check box back into that clone and marks the dialog
 * modified, while cancel leaves both unchanged. Callers read the result through getValue and
 * isModifiy.
 */
package unnamed;

import com.vellelia.myerp.billform.prop.Property;
import com.vellelia.myerp.billform.prop.PropertyHolder;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.workflow.property.object.TJoinCondition;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;

/**
 *  合并条件对话框类。
 */
public final class JoinConditionDialog extends PropertyEditorBase {
    /**
     * Set to true only by OK, so it stays false after cancel.
     */
    private boolean modified = false;
    private TJoinCondition joinCondition;

    JComboBox mergeCountBox = new JComboBox();
    JCheckBox clearPeerCheckBox = new JCheckBox(App.t("清除相关任务"));

    public JoinConditionDialog(Window parent, Dialog.ModalityType modal) {
        super(parent, modal);

        // A null background lets the check box show its parent's background.
        clearPeerCheckBox.setBackground(null);

        // layout
        setLayout(new FormLayout("25px,70px,5px,fill:0px:grow,70px,5px,70px,5px", //$NON-NLS-1$
                "20px,20px,5px,20px,fill:0px:grow,5px,20px,5px")); //$NON-NLS-1$
        CellConstraints cc = new CellConstraints();

        add(new JLabel(App.t("合并数量")), cc.xywh(2, 2, 1, 1)); //$NON-NLS-1$
        add(mergeCountBox, cc.xywh(4, 2, 1, 1));
        add(clearPeerCheckBox, cc.xywh(2, 4, 3, 1));

        add(okButton, cc.xywh(5, 7, 1, 1));
        add(cancelButton, cc.xywh(7, 7, 1, 1));

        setTitle(App.t("设置合并条件")); //$NON-NLS-1$
        this.setSize(500, 200);
    }

    @Override
    public final void setContext(GraphModel model, DiagramElement rootElement, PropertyHolder propertyHolder,
            Property property) {
        super.setContext(model, rootElement, propertyHolder, property);

        // Removes the items from any earlier call before the list is rebuilt for this node.
        mergeCountBox.removeAllItems();
        joinCondition = (TJoinCondition) property.value;
        // The dialog edits a deep clone, so the property's own value stays unchanged until the
        // caller takes getValue.
        joinCondition = joinCondition.getDeepClone();

        // The property holder must be a FlowNode, or this cast throws.
        FlowNode flowNode = (FlowNode) propertyHolder;
        int count = flowNode.getInputLinkListCount();

        for (int i = 1; i <= count; i++) {
            mergeCountBox.addItem(i + "");
        }
        mergeCountBox.addItem("-1(所有分支)"); //$NON-NLS-1$

        this.clearPeerCheckBox.setSelected(joinCondition.isClearPeerTask());
        // Clearing peers is offered only when a positive count is stored, so a stored -1 leaves
        // the box disabled.
        this.clearPeerCheckBox.setEnabled(joinCondition.getJoinCount() > 0);

        // A stored count above the number of input links selects the last item, because JComboBox
        // rejects an index past its items.
        int initValue = joinCondition.getJoinCount() > 0 && joinCondition.getJoinCount() <= count
                ? joinCondition.getJoinCount() - 1 : mergeCountBox
                .getItemCount()
                - 1;

        // With 3 input links the items are "1", "2", "3" and the all-branches entry. A stored
        // count of 2 selects index 1, while a stored -1 or 5 selects index 3, the all-branches
        // entry.
        mergeCountBox.setSelectedIndex(initValue);

        mergeCountBox.addItemListener(new ComboItemListener(this));
    }

    @Override
    public final void cancelButtonActionPerformed(ActionEvent evt) {
        super.cancelButtonActionPerformed(evt);
        setVisible(false);
    }

    @Override
    public final void okButtonActionPerformed(ActionEvent evt) {
        // The last item is the all-branches entry, which is stored as -1 with peer clearing off.
        // Every other item is a plain number, so parsing its text gives the count.
        if (mergeCountBox.getSelectedIndex() == mergeCountBox.getItemCount() - 1) {
            joinCondition.setJoinCount(-1);
            joinCondition.setClearPeerTask(false);
        } else {
            joinCondition.setJoinCount(Integer.parseInt(mergeCountBox.getSelectedItem().toString()));
            joinCondition.setClearPeerTask(this.clearPeerCheckBox.isSelected());
        }

        modified = true;

        super.okButtonActionPerformed(evt);
        setVisible(false);
    }

    @Override
    public final Object getValue() {
        return joinCondition;
    }

    @Override
    public final boolean isModifiy() {
        return modified;
    }

}
