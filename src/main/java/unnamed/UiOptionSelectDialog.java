/*
 * Modal dialog for picking one UI operation of a linked source table from a searchable combo,
 * leaving out the keys listed in excludedKeys. The combo is filled once, at construction, from the
 * table's option keys. OK and Cancel each get their own listener, and confirmed starts false for
 * those listeners or callers to read. The dialog is packed to its preferred size.
 */
package unnamed;

import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaUIOpt;
import com.vellelia.myerp.common.StringUtil;

import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

public final class UiOptionSelectDialog extends com.vellelia.myerp.common.ui.JCentererDialog
{
  public AutoSearchCombo optionPanel = null;
  private String excludedKeys;
  private BillMetaLinkedTable linkedTable = null;
  public boolean confirmed = false;

  public UiOptionSelectDialog(java.awt.Frame frame, String title, String excludedKeys, BillMetaLinkedTable linkedTable, boolean useless)
  {
    super(frame, title, true);
    viewermgr = null;

    this.excludedKeys = excludedKeys;
    this.linkedTable = linkedTable;

    JPanel formPanel = new JPanel();
    // Five columns: 4-pixel gaps around a 100-pixel label column and a 120-pixel combo column.
    // Preferred-height rows alternate with 4-pixel gaps, so cell (2,2) holds the label and cell
    // (4,2) holds the combo.
    formPanel.setLayout(new com.jgoodies.forms.layout.FormLayout("fill:4px:none,fill:100px:none,fill:4px:none,fill:120px:none,fill:4px:none", "fill:4px:none,fill:pref:none,fill:4px:none,fill:pref:none,fill:4px:none,fill:pref:none,fill:4px:none"));
    formPanel.add(new JLabel("源单界面操作"), new com.jgoodies.forms.layout.CellConstraints(
      2, 2, 1, 1));

    FilterableListModel model = new FilterableListModel();
    this.optionPanel = new AutoSearchCombo(null, false);
    this.optionPanel.setItemSource(model);

    populateOptions(model);

    formPanel.add(this.optionPanel, new com.jgoodies.forms.layout.CellConstraints(
      4, 2, 1, 1));

    JPanel buttonPanel = new JPanel();
    // The first column grows and pushes both buttons to the right edge.
    buttonPanel.setLayout(new com.jgoodies.forms.layout.FormLayout("fill:0px:grow,fill:pref:none,fill:4px:none,fill:pref:none,fill:4px:none", "fill:pref:none,fill:4px:none"));
    JButton okButton = new JButton("确定");
    buttonPanel.add(okButton, new com.jgoodies.forms.layout.CellConstraints(
      2, 1, 1, 1));
    okButton.addActionListener(new CloseListener(this));

    JButton cancelButton = new JButton("取消");
    buttonPanel.add(cancelButton, new com.jgoodies.forms.layout.CellConstraints(
      4, 1, 1, 1));
    cancelButton.addActionListener(new DialogCloseListener4(this));

    setLayout(new com.jgoodies.forms.layout.FormLayout("fill:pref:none", "fill:pref:none,fill:pref:none"));
    add(formPanel, new com.jgoodies.forms.layout.CellConstraints(
      1, 1, 1, 1));
    add(buttonPanel, new com.jgoodies.forms.layout.CellConstraints(
      1, 2, 1, 1));

    // The title-bar close disposes the dialog.
    setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

    pack();
  }

  private void populateOptions(FilterableListModel model) {
    // linkedTable must be non-null. excludedKeys is a semicolon-separated list checked with
    // StringUtil.instr, so with "A;B" only keys other than A and B are added. Each item uses
    // "key,caption" for both of its text values.
    List<String> keys = this.linkedTable.getUIOptKeys();
    for (String key : keys) {
      if (!StringUtil.instr(this.excludedKeys, key, ";")) {
        BillMetaUIOpt opt = this.linkedTable.getUIOpt(key);
        String description = opt.Caption;
        model.addItem(new LabelledValue(opt, key + "," + description, key + "," + description));
      }
    }
  }
}
