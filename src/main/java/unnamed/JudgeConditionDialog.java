/*
 * Property editor dialog for a workflow judge condition. setContext deep-copies the property's
 * value, the controls edit that copy, and OK checks the input and writes the checkbox state and
 * trimmed text back into the copy. getValue hands out the copy, and isModifiy reports whether OK
 * has been accepted.
 */
package unnamed;

import com.vellelia.myerp.billform.prop.Property;
import com.vellelia.myerp.billform.prop.PropertyHolder;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.workflow.model.enums.JudgeConditionType;
import com.vellelia.myerp.workflow.property.object.TJudgeCondition;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * 判定条件对话框
 */
public final class JudgeConditionDialog extends PropertyEditorBase {

    private TJudgeCondition judgeCondition;	// 传入属性值的深拷贝，供对话框编辑
    private boolean modified = false; // 标记是否更改属性
    private JCheckBox onTransitionBox; // 是否在连接线上判定
    JTextArea conditionArea; // 条件内容
    JButton editButton; // 公式编辑按钮

    public JudgeConditionDialog(Window owner, Dialog.ModalityType modal) {
        super(owner, modal);
        onTransitionBox = new JCheckBox(App.translate("仅在连接上设置条件公式"));
        onTransitionBox.setBackground(null);
        conditionArea = new JTextArea();
        editButton = new JButton();
        onTransitionBox.setSelected(false);
        onTransitionBox.addItemListener(new GridEnableListener(this));
        editButton.setText(App.translate("..."));
        editButton.addActionListener(new ExpressionEditAction(this));

        // Eight columns and eight rows: grow column 2 takes the spare width and grow row 5 holds
        // the text area, while the 5px tracks form the margins.
        setLayout(new FormLayout(
                "5px,fill:0px:grow,fill:70px,2px,fill:35px,5px,30px,5px", "5px,20px,5px,20px,fill:0px:grow,5px,20px,5px"));
        CellConstraints cc = new CellConstraints(1, 1, 1, 1);
        add(onTransitionBox, cc.xywh(2, 2, 6, 1));
        add(new JScrollPane(conditionArea), cc.xywh(2, 5, 6, 1));
        add(new JLabel(App.translate("判定条件")), cc.xywh(2, 4, 1, 1));
        add(editButton, cc.xywh(7, 4, 1, 1));
        // OK sits in the 70px column 3; Cancel spans columns 5 to 7, which is 35px plus 5px plus
        // 30px, so both buttons are 70px wide.
        add(okButton, cc.xywh(3, 7, 1, 1));
        add(cancelButton, cc.xywh(5, 7, 3, 1));
        this.setTitle(App.translate("设置判定条件"));

    }

    @Override
    public final void setContext(GraphModel gm, DiagramElement owner, PropertyHolder holder, Property prop) {
        super.setContext(gm, owner, holder, prop);
        judgeCondition = (TJudgeCondition)prop.value;
        // Working on a deep copy means edits here, including ones followed by Cancel, never touch
        // the original object. prop.value must be a non-null TJudgeCondition, or this throws.
        judgeCondition = judgeCondition.getDeepClone();
        onTransitionBox.setSelected(judgeCondition.getJudgeConditionType() == JudgeConditionType.ON_TRANSITION);
        conditionArea.setText(judgeCondition.getJudgeCondition());
    }

    @Override
    public final void cancelButtonActionPerformed(ActionEvent evt) {
        super.cancelButtonActionPerformed(evt);
        setVisible(false);
    }

    @Override
    public final void okButtonActionPerformed(ActionEvent evt) {
        // A blank condition is refused only for node conditions; for example "   " trims to empty,
        // so the message shows and the dialog stays open with nothing changed.
        if(!onTransitionBox.isSelected() && conditionArea.getText().trim().isEmpty()){
            JOptionPane.showMessageDialog(null, "判定条件不能为空");
            return;
        }
        judgeCondition.setJudgeConditionType(onTransitionBox.isSelected() ? JudgeConditionType.ON_TRANSITION : JudgeConditionType.ON_NODE);
        if(!onTransitionBox.isSelected()) {
            judgeCondition.setJudgeCondition(conditionArea.getText().trim());
        }else{
            judgeCondition.setJudgeCondition("");
        }
        modified = true;
        super.okButtonActionPerformed(evt);
        setVisible(false);
    }

    @Override
    public final Object getValue() {
        return judgeCondition;
    }

    @Override
    public final boolean isModifiy() {
        return modified;
    }
}
