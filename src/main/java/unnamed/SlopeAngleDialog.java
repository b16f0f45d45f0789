/*
 * Dialog asking for slope line angles, entered as numbers separated by "|" such as 30|30|30. It
 * lays out a label, a text field and OK and cancel buttons on a JGoodies FormLayout grid and gives
 * this dialog to OkButtonListener4 and CloseDialogListener5 as their button handlers; confirmed
 * starts false and angleValue empty.
 */
package unnamed;

import com.vellelia.myerp.common.ui.JCentererDialog;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Frame;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextField;

public final class SlopeAngleDialog extends JCentererDialog {
   public boolean confirmed = false;
   public String angleValue = "";
   public JTextField angleField = null;

   public SlopeAngleDialog(Frame frame) {
      super(frame, "斜线角度设置", true);
      // Columns are a 10px margin, 60px, three of 80px and a 10px margin; rows alternate 5px gaps
      // with preferred-height rows for the field line and the button line.
      this.setLayout(new FormLayout("fill:10px:none,fill:60px:none,fill:80px:none,fill:80px:none,fill:80px:none,fill:10px:none", "fill:5px:none,fill:pref:none,fill:5px:none,fill:pref:none,fill:5px:none,"));
      this.add(new JLabel("斜线角度(以|线分割，例如:30|30|30)"), new CellConstraints(2, 2, 1, 1));
      this.angleField = new JTextField("");
      // The field spans columns 3 to 5 of row 2, beside the label in column 2.
      this.add(this.angleField, new CellConstraints(3, 2, 3, 1));
      JButton okButton;
      (okButton = new JButton("确定")).addActionListener(new OkButtonListener4(this));
      this.add(okButton, new CellConstraints(3, 4, 1, 1));
      JButton cancelButton;
      (cancelButton = new JButton("取消")).addActionListener(new CloseDialogListener5(this));
      this.add(cancelButton, new CellConstraints(4, 4, 1, 1));
      // Fixed size of 320 by 180 pixels.
      this.setSize(320, 180);
   }
}
