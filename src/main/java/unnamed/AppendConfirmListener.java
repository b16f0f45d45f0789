/*
 * Applies the append-info dialog on confirm: copies the dialog fields that the current append type
 * uses into a fresh AppendInfoSettings, wraps the print table, append info and settings in an
 * AppendAction, runs it through the dialog's command invoker, redraws the designer and closes the
 * dialog.
 */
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
  public final void actionPerformed(ActionEvent event) {
    AppendInfoDialog dialog = this.owner;
    // Fields the active type does not use keep their defaults, and for any type/extype pair other
    // than the three below the action gets untouched settings.
    AppendInfoSettings settings = new AppendInfoSettings();

    if (dialog.appendInfo.getAppendtype().intValue() == 1) {
      settings.text = dialog.textArea.getText();
      settings.formula = dialog.formulaField.getText();
      settings.key = dialog.keyField.getText();
      // Each check box maps to 1 when selected and 0 otherwise.
      if (dialog.wrapCheck.isSelected()) {
        settings.wrap = Integer.valueOf(1);
      } else {
        settings.wrap = Integer.valueOf(0);
      }
      if (dialog.fillCheck.isSelected()) {
        settings.fill = Integer.valueOf(1);
      } else {
        settings.fill = Integer.valueOf(0);
      }
      if (dialog.priorDrawCheck.isSelected()) {
        settings.priorDraw = Integer.valueOf(1);
      } else {
        settings.priorDraw = Integer.valueOf(0);
      }
    }
    else if ((dialog.appendInfo.getAppendtype().intValue() == 2) && 
      (dialog.appendInfo
      .getAppendExType().intValue() == 1))
    {
      // Type 2 with extype 1 takes only the key and the prior-draw flag, while extype 0 takes just
      // the flag.
      settings.key = dialog.keyField.getText();

      if (dialog.priorDrawCheck.isSelected()) {
        settings.priorDraw = Integer.valueOf(1);
      } else {
        settings.priorDraw = Integer.valueOf(0);
      }
    }
    else if ((dialog.appendInfo.getAppendtype().intValue() == 2) && 
      (dialog.appendInfo
      .getAppendExType().intValue() == 0))
    {
      if (dialog.priorDrawCheck.isSelected()) {
        settings.priorDraw = Integer.valueOf(1);
      } else {
        settings.priorDraw = Integer.valueOf(0);
      }
    }

    AppendAction action = new AppendAction(
      dialog.printTable, dialog.appendInfo, 
      settings);
    // The action runs before the redraw so the pane shows its result, and the dialog is disposed
    // only after its fields have been read.
    dialog.cmdInvoker.execute(action);
    dialog
      .designer.redrawPane();

    dialog.dispose();
  }
}
