package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class AppendConfirmListener implements ActionListener
{
  private AppendInfoDialog owner;

  AppendConfirmListener(AppendInfoDialog owner)
  {
    this.owner = owner;
  }

  @Override
  public final void actionPerformed(ActionEvent paramActionEvent) {
    AppendInfoDialog localAppendInfoDialog = this.owner;
    AppendInfoSettings localFieldDefinition = new AppendInfoSettings();

    // appendtype must be non-null. Type 1 takes text, formula, key and three flags.
    if (localAppendInfoDialog.appendInfo.getAppendtype().intValue() == 1) {
      localFieldDefinition.text = localAppendInfoDialog.textArea.getText();
      localFieldDefinition.formula = localAppendInfoDialog.formulaField.getText();
      localFieldDefinition.key = localAppendInfoDialog.keyField.getText();
      // Checkboxes are stored as Integer 1 or 0.
      if (localAppendInfoDialog.wrapCheck.isSelected()) {
        localFieldDefinition.wrap = Integer.valueOf(1);
      } else {
        localFieldDefinition.wrap = Integer.valueOf(0);
      }
      if (localAppendInfoDialog.fillCheck.isSelected()) {
        localFieldDefinition.fill = Integer.valueOf(1);
      } else {
        localFieldDefinition.fill = Integer.valueOf(0);
      }
      if (localAppendInfoDialog.priorDrawCheck.isSelected()) {
        localFieldDefinition.priorDraw = Integer.valueOf(1);
      } else {
        localFieldDefinition.priorDraw = Integer.valueOf(0);
      }
    }
    else if ((localAppendInfoDialog.appendInfo.getAppendtype().intValue() == 2) && 
      (localAppendInfoDialog.appendInfo
      .getAppendExType().intValue() == 1))
    {
      localFieldDefinition.key = localAppendInfoDialog.keyField.getText();

      if (localAppendInfoDialog.priorDrawCheck.isSelected()) {
        localFieldDefinition.priorDraw = Integer.valueOf(1);
      } else {
        localFieldDefinition.priorDraw = Integer.valueOf(0);
      }
    }
    else if ((localAppendInfoDialog.appendInfo.getAppendtype().intValue() == 2) && 
      (localAppendInfoDialog.appendInfo
      .getAppendExType().intValue() == 0))
    {
      if (localAppendInfoDialog.priorDrawCheck.isSelected()) {
        localFieldDefinition.priorDraw = Integer.valueOf(1);
      } else {
        localFieldDefinition.priorDraw = Integer.valueOf(0);
      }
    }

    AppendAction localAppendAction = new AppendAction(
      localAppendInfoDialog.printTable, localAppendInfoDialog.appendInfo, 
      localFieldDefinition);
    // The action runs through cmdInvoker before the redraw, and the dialog closes last.
    localAppendInfoDialog.cmdInvoker.execute(localAppendAction);
    localAppendInfoDialog
      .designer.redrawPane();

    localAppendInfoDialog.dispose();
  }
}
