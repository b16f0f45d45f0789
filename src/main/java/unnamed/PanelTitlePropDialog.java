/*
 * Builds a modal, fixed-size dialog that shows a ControlStylePropPane for the given bill panel
 * above a separator and OK and Cancel buttons, whose listeners each receive this dialog.
 */
package unnamed;

import com.vellelia.myerp.billform.intf.IBillFormPanel;
import com.vellelia.myerp.common.ui.JCentererDialog;
import com.vellelia.myerp.uicontroldesign.bill.prop.BasePanelPropPane;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Frame;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JSeparator;

public final class PanelTitlePropDialog extends JCentererDialog {
   /**
    * Public, like propPane, so it can be reached from outside the dialog, for example by the
    * listeners given this instance.
    */
   public Boolean enabled = true;
   public BasePanelPropPane propPane = null;
   private IBillFormPanel billPanel = null;

   public PanelTitlePropDialog(Frame owner, IBillFormPanel billPanel) {
      super(owner, "面板标题属性设置", true);
      this.billPanel = billPanel;
      // Three columns with 10px margins around the content; row 2 grows to hold the property pane
      // and row 4 holds the buttons.
      this.setLayout(new FormLayout("fill:10px:none,fill:pref:none,fill:10px:none,", "fill:10px:none,fill:pref:grow,fill:8px:none,fill:pref:none"));
      this.propPane = new ControlStylePropPane(this.billPanel);
      this.add(this.propPane.toComponent(), new CellConstraints(2, 2, 1, 1));
      JPanel buttonPanel;
      (buttonPanel = new JPanel()).setLayout(new FormLayout("fill:pref:grow,fill:76px:none,fill:6px:none,fill:76px:none", "fill:10px:none,fill:19px:none,fill:9px:none"));
      buttonPanel.add(new JSeparator(), new CellConstraints(1, 1, 4, 1));
      JButton okButton;
      (okButton = new JButton("确认(O)")).addActionListener(new ConfirmDialogAction(this));
      buttonPanel.add(okButton, new CellConstraints(2, 2, 1, 1));
      JButton cancelButton;
      (cancelButton = new JButton("取消(C)")).addActionListener(new CancelDialogAction(this));
      buttonPanel.add(cancelButton, new CellConstraints(4, 2, 1, 1));
      this.add(buttonPanel, new CellConstraints(2, 4, 1, 1));
      this.pack();
      this.setResizable(false);
   }
}
