/*
 * Builds a modal, fixed-size dialog for editing a bill form panel's properties. The constructor
 * picks one of two property panes by whether the panel is split, and puts its component in the
 * content cell of a JGoodies FormLayout grid. Below it goes a button bar with a separator and
 * confirm and cancel buttons. Both button listeners are given the dialog itself, so they can reach
 * its public propPane and enabled fields.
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

public final class BillPanelPropDialog extends JCentererDialog {
   public Boolean enabled = Boolean.valueOf(true);
   public BasePanelPropPane propPane = null;
   private IBillFormPanel billFormPanel = null;

   public BillPanelPropDialog(Frame owner, IBillFormPanel billFormPanel) {
      super(owner, "面板属性设置", true);
      this.billFormPanel = billFormPanel;
      // Columns: 10px margin, content at preferred width, 10px margin. Rows: 10px top margin, a
      // growing content row, an 8px gap, then the button bar row.
      this.setLayout(new FormLayout("fill:" + 10 + "px:none,fill:pref:none,fill:" + 10 + "px:none,", "fill:" + 10 + "px:none," + "fill:pref:grow," + "fill:" + 8 + "px:none," + "fill:pref:none"));
      // Either pane is held as a BasePanelPropPane, so the code below needs only its toComponent.
      if(this.billFormPanel.isSplitted()) {
         this.propPane = new BillFormPropPane(this.billFormPanel);
      } else {
         this.propPane = new BillFormPropPanel(this.billFormPanel);
      }

      this.add(this.propPane.toComponent(), new CellConstraints(2, 2, 1, 1));
      // Button bar grid: a growing filler column pushes two 76px button columns, 6px apart, to the
      // right. The separator spans all four columns in the 10px first row, and the buttons sit in
      // the 19px row.
      JPanel p;
      (p = new JPanel()).setLayout(new FormLayout("fill:pref:grow,fill:" + 76 + "px:none,fill:" + 6 + "px:none,fill:" + 76 + "px:none", "fill:" + 10 + "px:none," + "fill:" + 19 + "px:none," + "fill:" + 9 + "px:none"));
      p.add(new JSeparator(), new CellConstraints(1, 1, 4, 1));
      JButton okButton;
      (okButton = new JButton("确认(O)")).addActionListener(new ConfirmDialogListener2(this));
      p.add(okButton, new CellConstraints(2, 2, 1, 1));
      JButton cancelButton;
      (cancelButton = new JButton("取消(C)")).addActionListener(new CancelDialogListener4(this));
      p.add(cancelButton, new CellConstraints(4, 2, 1, 1));
      this.add(p, new CellConstraints(2, 4, 1, 1));
      // pack sizes the dialog to the preferred sizes before setResizable(false) locks that size.
      this.pack();
      this.setResizable(false);
   }
}
