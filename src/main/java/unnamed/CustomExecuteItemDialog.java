/*
 * Property editor for a TCustomExecuteWorkItem. setContext stores a deep clone of the property's
 * value and loads its flag and formula into a checkbox and a text area. openExpressionDialog lets
 * the user rebuild the formula through an ExpressionInputDialog. OK copies both controls back into
 * the clone and sets the modified flag. getValue hands the clone to the caller and isModifiy tells
 * whether OK was pressed, so setContext must run before OK or getValue.
 */
package unnamed;

import com.vellelia.myerp.billdesign.base.CurrentBillExpressionPara;
import com.vellelia.myerp.billform.prop.Property;
import com.vellelia.myerp.billform.prop.PropertyHolder;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billui.itemui.ExpressionInput.ExpressionInputDialog;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.workflow.property.object.TCustomExecuteWorkItem;
import com.vellelia.myerp.workflow.property.object.WPUtil;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

public final class CustomExecuteItemDialog extends PropertyEditorBase
{
	private TCustomExecuteWorkItem workItem;
	JCheckBox customCheckBox;
	private JLabel formulaLabel;
	JTextArea formulaArea;
	/**
	 * Set to true only by OK; it stays false after Cancel or if the dialog is simply closed.
	 */
	private boolean modified;
	
    public CustomExecuteItemDialog(Window owner, Dialog.ModalityType modalityType)
    {
        super(owner, modalityType);
        this.modified = false;
        this.formulaLabel = new JLabel();
        this.customCheckBox = new JCheckBox();
        this.customCheckBox.setBackground(null);
        this.formulaArea = new JTextArea();
        this.formulaArea.setLineWrap(true);
        this.customCheckBox.setText("自定义执行工作项窗口");
        this.customCheckBox.addItemListener(new EditableToggleListener(this));
        this.formulaLabel.setText("执行公式");
        // The area starts disabled and read-only; setContext fills in text but does not change
        // either state.
        this.formulaArea.setEnabled(false);
        this.formulaArea.setEditable(false);
        JButton button;
        (button = new JButton("...")).addActionListener(new ActionTrigger(this));
        // Columns 2 and rows 5 grow, so the formula area absorbs extra width and height; the fixed
        // 70px and 35px columns hold the OK and Cancel buttons.
        this.setLayout(new FormLayout("5px,fill:0px:grow,fill:70px,2px,fill:35px,5px,30px,5px", "5px,20px,5px,20px,fill:0px:grow,5px,20px,5px"));
        CellConstraints constraints = new CellConstraints(1, 1, 1, 1);
        // The checkbox and the scrolled formula area span columns 2–7, while the label and the
        // "..." button share row 4 at opposite ends.
        this.add(this.customCheckBox, constraints.xywh(2, 2, 6, 1));
        this.add(new JScrollPane(this.formulaArea), constraints.xywh(2, 5, 6, 1));
        this.add(this.formulaLabel, constraints.xywh(2, 4, 1, 1));
        this.add(button, constraints.xywh(7, 4, 1, 1));
        this.add(this.okButton, constraints.xywh(3, 7, 1, 1));
        this.add(this.cancelButton, constraints.xywh(5, 7, 3, 1));
        this.setTitle(App.translate("设置执行工作项模式"));
    }
    
    void openExpressionDialog()
    {
        ExpressionInputDialog bindingEditorDialog;
		try {
			String text = this.formulaArea.getText();
			// The expression dialog is parented to the nearest enclosing Window; this lookup gives
			// null if the editor is not inside one.
			Window ancestorOfClass = (Window)SwingUtilities.getAncestorOfClass (Window.class, this);
			String billKey;
			BillMetaLinkedTable meta = null;
			// The bill key comes from the inherited model and node; when it is null or empty, meta
			// stays null and the expression parameter gets no field list.
			if ((billKey = WPUtil.getBillKey(model, node)) != null && !billKey.isEmpty()) {
				meta = BillExpressionDialogs.getBillMetaData().MetaTables.Item(billKey).getLinkedTableEx(BillExpressionDialogs.getMetaResourceResolver());
			}
			CurrentBillExpressionPara para = new CurrentBillExpressionPara(BillExpressionDialogs.getBillMetaData(), "", (meta != null) ? meta.MetaFields : null, BillExpressionDialogs.getMetaResourceResolver());
			// isAffirm is read straight after construction; only an affirmed result replaces the
			// area's text, otherwise the old formula is kept.
			if ((bindingEditorDialog = new ExpressionInputDialog(ancestorOfClass, text, para)).isAffirm()) {
				String expression = bindingEditorDialog.getExpression();
				this.formulaArea.setText(expression);
			}
		} catch (final IOException e) {
			e.printStackTrace();
		}
	}
    
    @Override
    public final void cancelButtonActionPerformed(ActionEvent e) {
        // Cancel hides the dialog without touching workItem or the modified flag.
        super.cancelButtonActionPerformed(e);
        this.setVisible(false);
    }
	
    @Override
    public final void okButtonActionPerformed(ActionEvent e) {
        // These writes go to the object returned by getDeepClone in setContext, not to
        // property.value; the caller picks them up through getValue.
        this.workItem.setCustomExecuteWorkItem(this.customCheckBox.isSelected());
        this.workItem.setCustomExecuteWorkItemFormula(this.formulaArea.getText());
        this.modified = true;
        super.okButtonActionPerformed(e);
        this.setVisible(false);
    }
    
    @Override
    public final void setContext(final GraphModel model, final DiagramElement element, final PropertyHolder holder, final Property property) {
        super.setContext(model, element, holder, property);
        this.workItem = (TCustomExecuteWorkItem) property.value;
        // From here on every edit targets the object returned by getDeepClone.
        this.workItem = this.workItem.getDeepClone();
        this.customCheckBox.setSelected(this.workItem.isCustomExecuteWorkItem());
        // A null or empty formula leaves the area as it was, so a reused dialog keeps the text
        // from its previous context.
        if (this.workItem.getCustomExecuteWorkItemFormula() != null && !this.workItem.getCustomExecuteWorkItemFormula().isEmpty()) {
            this.formulaArea.setText(this.workItem.getCustomExecuteWorkItemFormula());
        }
    }
    
    @Override
    public final Object getValue() {
        // Returns the clone even when the user cancelled; isModifiy is what tells the two cases
        // apart.
        return this.workItem;
    }
    
    @Override
	public final boolean isModifiy() {
        return this.modified;
    }
    
}
