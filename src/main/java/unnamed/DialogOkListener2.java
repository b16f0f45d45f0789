/*
 * OK handler for the panel properties dialog. It marks the dialog confirmed, copies the template
 * check box state into cancelled and the related config text into relatedConfig, then closes it.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class DialogOkListener2 implements ActionListener {
  private PanelPropertiesDialog dialog;

  DialogOkListener2(final PanelPropertiesDialog dllg) {
    this.dialog = dllg;
  }

  @Override
  public final void actionPerformed(final ActionEvent evt) {
    this.dialog.confirmed = true;
    this.dialog.cancelled = this.dialog.templateCheckBox.isSelected();
    this.dialog.relatedConfig = this.dialog.relatedConfigField.getText();
    this.dialog.dispose();
  }
}
