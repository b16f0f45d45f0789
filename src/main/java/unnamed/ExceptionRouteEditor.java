/*
 * Builds and manages one row of an exception-handling dialog for a single exception type: a
 * caption label, an enable checkbox, an expression field with a button, and a route combo. These
 * are placed in columns 2, 4, 6 and 8 of the given layout row. The checkbox controls whether the
 * expression and route can be edited, and getEntry turns the row into a TExceptionEntry only while
 * it is checked. The field's button opens an expression dialog built from the owner's linked table
 * fields.
 */
package unnamed;

import com.vellelia.myerp.billdesign.base.CurrentBillExpressionPara;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billui.itemui.ExpressionInput.ExpressionInputDialog;
import com.vellelia.myerp.workflow.model.enums.ExceptionType;
import com.vellelia.myerp.workflow.property.object.TExceptionEntry;
import com.jgoodies.forms.layout.CellConstraints;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

final class ExceptionRouteEditor
  implements ActionListener, ChangeListener
{
  JLabel label = null;
  JCheckBox enabledCheckBox = null;
  HostTextPanel expressionField;
  JComboBox routeCombo = null;
  JComponent parentPanel = null;
  private ExceptionType exceptionType = null;

  private ExceptionHandlingDialog owner = null;

  private int row = -1;

  ExceptionRouteEditor(ExceptionHandlingDialog owner, ExceptionType type, String caption, JComponent panel, int row) {
    this.owner = owner;
    this.parentPanel = panel;
    this.exceptionType = type;
    this.row = row;
    this.label = new JLabel(caption);
    this.enabledCheckBox = new JCheckBox("需要处理");
    this.enabledCheckBox.addChangeListener(this);
    this.enabledCheckBox.setBackground(null);
    this.expressionField = HostTextPanel.create(panel, null, false);
    this.expressionField.addButtonListener(this);
    this.routeCombo = new JComboBox();
    this.routeCombo.addItem(ExceptionHandlingDialog.STAY_IN_PLACE);
    this.routeCombo.addItem(ExceptionHandlingDialog.END_FLOW);
    // The automatic-skip route is offered only for NoParticipator.
    if (type == ExceptionType.NoParticipator) {
      this.routeCombo.addItem(ExceptionHandlingDialog.AUTO_SKIP);
    }
    this.parentPanel.add(this.label, new CellConstraints(2, row, 1, 1));
    this.parentPanel.add(this.enabledCheckBox, new CellConstraints(4, row, 1, 1));
    this.parentPanel.add(this.expressionField, new CellConstraints(6, row, 1, 1));
    this.parentPanel.add(this.routeCombo, new CellConstraints(8, row, 1, 1));

    // Rows start unchecked, with the expression and route disabled.
    this.enabledCheckBox.setSelected(false);
    this.expressionField.setEditing(this.enabledCheckBox.isSelected());
    this.routeCombo.setEnabled(this.enabledCheckBox.isSelected());
  }

  public final void setEntry(TExceptionEntry entry)
  {
    // Checking the box first fires stateChanged, which enables the field and combo before the
    // stored action and route are filled in.
    this.enabledCheckBox.setSelected(true);
    this.expressionField.setText(entry.getAction());
    this.routeCombo.setSelectedItem(new IdNamePair(entry.getRoute(), null));
  }

  public final TExceptionEntry getEntry() {
    // Returns null for an unchecked row; the selected route item is cast to IdNamePair and its
    // code is stored.
    if (this.enabledCheckBox.isSelected()) {
      TExceptionEntry entry = new TExceptionEntry();
      entry.setAction(this.expressionField.editor.getText());
      entry.setType(this.exceptionType);
      entry.setRoute(((IdNamePair)this.routeCombo.getSelectedItem()).code);
      return entry;
    }
    return null;
  }

  @Override
  public final void actionPerformed(ActionEvent e)
  {
    try {
      String expression = this.expressionField.editor.getText();

      Window window = (Window)SwingUtilities.getAncestorOfClass(Window.class, this.parentPanel);

      BillMetaLinkedTable table = this.owner.getLinkedBillTable();
      // With no linked table, the dialog gets null metadata fields.
      CurrentBillExpressionPara para = new CurrentBillExpressionPara(BillExpressionDialogs.getBillMetaData(), "", table == null ? null : table.MetaFields, BillExpressionDialogs.getMetaResourceResolver());

      ExpressionInputDialog dlg = new ExpressionInputDialog(window, expression, para);
      // The field text changes only when the dialog is confirmed.
      if (dlg.isAffirm()) {
        expression = dlg.getExpression();
        this.expressionField.setText(expression);
      }
    }
    catch (IOException ex) {
      ex.printStackTrace();
    }
  }

  @Override
  public final void stateChanged(ChangeEvent e) {
    // A JCheckBox also fires change events for press and rollover, so this runs often. Unchecking
    // clears the expression and resets the route to stay in place.
    if (!this.enabledCheckBox.isSelected()) {
      this.expressionField.setText("");
      this.routeCombo.setSelectedItem(ExceptionHandlingDialog.STAY_IN_PLACE);
    }
    this.expressionField.setEditing(this.enabledCheckBox.isSelected());
    this.routeCombo.setEnabled(this.enabledCheckBox.isSelected());
  }
}
