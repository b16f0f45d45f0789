/*
 * Form that collects a key, a name and a parent for a new group, checking the key against the
 * existing group list it was given. The constructor fills the parent combo with a shared no-parent
 * entry followed by each existing group, then lays out the fields. confirm reads the inputs,
 * gathers every validation error into one message, and hands over to the base confirm only when
 * there are none. Callers read getKey2, getGroupName and getId afterwards.
 */
package unnamed;

import com.vellelia.myerp.core.App;
import com.vellelia.myerp.uicontroldesign.bpm.datacache.BPMItem;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.util.ArrayList;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

public final class AddGroupDialog extends AbstractOkCancelDialog {
   /**
    * Static placeholder added first to every dialog's combo, so a selection exists even when
    * existingGroups is empty; its getID becomes the parent id when it is chosen.
    */
   private static final BPMItem noParentItem = new EmptyBPMItem();
   private JTextField keyField = null;
   private JTextField nameField = null;
   private JComboBox parentCombo = null;
   private ArrayList existingGroups = null;
   private String key = null;
   private String name = null;
   private int id = -1;

   public AddGroupDialog(ArrayList existingGroups) {
      super("添加新的分组");
      this.existingGroups = existingGroups;
      JLabel keyLabel = new JLabel(App.t("分组标识"));
      this.keyField = new JTextField();
      JLabel nameLabel = new JLabel(App.t("分组名称"));
      this.nameField = new JTextField();
      JLabel parentLabel = new JLabel(App.t("从属分组"));
      this.parentCombo = new JComboBox();
      this.parentCombo.addItem(noParentItem);

      for (BPMItem item : (ArrayList<BPMItem>) this.existingGroups) {
         this.parentCombo.addItem(item);
      }

      // Nine columns by seven rows; the CellConstraints below are 1-based column, row, width and
      // height, so the name field spans columns 6 to 8.
      this.setLayout(new FormLayout("fill:20px:none,fill:60px:none,fill:170px:none,fill:50px:none,fill:60px:none,fill:80px:none,fill:10px:none,fill:80px:none,fill:0px:grow", "fill:20px:none,fill:20px:none,fill:6px:none,fill:20px:none,fill:40px:none,fill:20px:none,fill:0px:grow"));
      this.add(keyLabel, new CellConstraints(2, 2, 1, 1));
      this.add(this.keyField, new CellConstraints(3, 2, 1, 1));
      this.add(nameLabel, new CellConstraints(5, 2, 1, 1));
      this.add(this.nameField, new CellConstraints(6, 2, 3, 1));
      this.add(parentLabel, new CellConstraints(2, 4, 1, 1));
      this.add(this.parentCombo, new CellConstraints(3, 4, 1, 1));
      this.add(this.okButton, new CellConstraints(6, 6, 1, 1));
      this.add(this.cancelButton, new CellConstraints(8, 6, 1, 1));
   }

   @Override
   public final void confirm() {
      String message = "";
      // The inputs are stored before validation, so after a rejected attempt the getters return
      // the rejected values.
      this.key = this.keyField.getText();
      this.name = this.nameField.getText();
      this.id = ((BPMItem)this.parentCombo.getSelectedItem()).getID();

      for (BPMItem item : (ArrayList<BPMItem>) this.existingGroups) {
         BPMItem group;
         // Exact, case-sensitive match; each matching group appends the message again.
         if ((group = item).getKey().equals(this.key)) {
            message = message + "新分组的Key值已存在！";
         }
      }

      if (this.key == null || this.key.isEmpty()) {
         message = message + "分组Key值不能为空！";
      }

      if (this.name == null || this.name.isEmpty()) {
         message = message + "分组名称不能为空！";
      }

      // All messages are concatenated and passed to App.t as one string.
      if (message.length() > 0) {
         JOptionPane.showMessageDialog(this, App.t(message), App.t("错误"), JOptionPane.ERROR_MESSAGE);
      } else {
         super.confirm();
      }
   }

   @Override
   public final int getDialogHeight() {
      return 170;
   }

   @Override
   public final int getDialogWidth() {
      return 560;
   }

   public final String getKey2() {
      return this.key;
   }

   public final String getGroupName() {
      return this.name;
   }

   public final int getId() {
      return this.id;
   }
}
