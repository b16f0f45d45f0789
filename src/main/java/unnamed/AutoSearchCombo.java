/*
 * Wraps an AutoSearchComboUI as a Swing component. The constructor creates the UI for the given
 * component and editable flag, installs it with setUI, adds a focus listener and makes the
 * component transparent. Every public setter then passes its argument straight to comboUi.
 */
package unnamed;

import com.vellelia.myerp.billform.autocombo.AutoSearchComboUI;
import com.vellelia.myerp.billform.autocombo.IAutoSearchComboListener;

import javax.swing.JComponent;

public class AutoSearchCombo extends JComponent {
  public AutoSearchComboUI comboUi = null;

  public AutoSearchCombo(JComponent component, boolean editable) {
    // comboUi must exist before setUI and before any setter runs, since each setter dereferences
    // it.
    this.comboUi = new AutoSearchComboUI(component, editable, this, null);
    this.setUI(this.comboUi);
    this.addFocusListener(new FocusRequestListener3(this));
    this.setOpaque(false);
  }

  public final void setItemSource(FilterableListModel model) {
    this.comboUi.setModel(model);
  }

  public final void setSelectedValue(Object value) {
    this.comboUi.setSelectedValue(value);
  }

  public final void setSearchEnabled(boolean enabled) {
    this.comboUi.setEnabled(enabled);
  }

  public final void setMaxRows(int rows) {
    this.comboUi.setSelectedIndex(rows);
  }

  public final void setSearchText(String text) {
    this.comboUi.setText(text);
  }

  public final void addSearchListener(IAutoSearchComboListener listener) {
    this.comboUi.setListener(listener);
  }
}
