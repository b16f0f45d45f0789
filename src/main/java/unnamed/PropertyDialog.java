/*
 * Shows path, type, size and last-modified values in read-only text fields inside a dialog that
 * keeps only its OK button. The constructor removes the inherited cancel button, places labels in
 * column 2 and fields in column 4 of a FormLayout, sizes the window to 600 by 300 and centers it.
 * Callers fill the public fields after construction. Pressing OK runs the base handler, then hides
 * and disposes the dialog.
 */
package unnamed;

import com.vellelia.myerp.dialog.CustomDialog2;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public final class PropertyDialog extends CustomDialog2 {



  public PropertyDialog(Window owner, Dialog.ModalityType modalityType) {
    super(owner, modalityType);
    cancelButton.getParent().remove(cancelButton);
    JPanel panel = new JPanel();
    // Columns and rows alternate spacers and content; the :G entries let the value column and the
    // last row take any extra space.
    panel.setLayout(new FormLayout("20px,80px,10px,100px:G,20px",
        "20px,30px,20px,30px,20px,30px,20px,30px,20px,30px:G"));

    panel.add(new JLabel("路径"), new CellConstraints(2, 2));
    panel.add(new JLabel("类型"), new CellConstraints(2, 4));
    panel.add(new JLabel("大小"), new CellConstraints(2, 6));
    panel.add(new JLabel("最后修改日期"), new CellConstraints(2, 8));

    pathField = new JTextField();
    pathField.setEditable(false);
    typeField = new JTextField();
    typeField.setEditable(false);
    sizeField = new JTextField();
    sizeField.setEditable(false);
    modifiedField = new JTextField();
    modifiedField.setEditable(false);

    panel.add(pathField, new CellConstraints(4, 2));
    panel.add(typeField, new CellConstraints(4, 4));
    panel.add(sizeField, new CellConstraints(4, 6));
    panel.add(modifiedField, new CellConstraints(4, 8));

    setContentPanel(panel);
    setTitle("属性");
    setSize(600, 300);
    putToCenterScreen(this);
  }

  @Override
  public final void okButtonActionPerformed(ActionEvent e) {
    super.okButtonActionPerformed(e);
    setVisible(false);
    dispose();
  }

  public JTextField pathField;
  public JTextField typeField;
  public JTextField sizeField;
  public JTextField modifiedField;
}
