/*
 * Builds a fixed-size modal dialog: an image panel becomes the content pane, and a second panel in
 * its lower row shows three text lines and a close button. The image panel's form has two rows,
 * 155px and 130px, and the info panel sits in the second. In the info panel, the odd rows are 4px
 * spacers (10px for the first) between the label and button rows.
 */
package unnamed;

import com.vellelia.myerp.common.ui.JCentererDialog;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Color;
import java.awt.Frame;
import java.awt.image.BufferedImage;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

public final class AboutDialog extends JCentererDialog {
   private BufferedImage image = null;

   public AboutDialog(Frame owner, String title, BufferedImage image) {
      super(owner, title, true);
      this.image = image;
      ImagePanel imagePanel = new ImagePanel();
      // The panel gets the image through its field, and it is the same reference the dialog stores
      // in this.image.
      imagePanel.image = this.image;
      ImagePanel contentPanel = imagePanel;
      imagePanel.setLayout(new FormLayout("fill:494px:none", "fill:155px:none,fill:130px:none"));
      this.setContentPane(contentPanel);
      JPanel infoPanel = new JPanel();
      // add goes to the content pane set just above, so the info panel lands in row 2, the 130px
      // band under the 155px image area.
      this.add(infoPanel, new CellConstraints(1, 2, 1, 1));
      infoPanel.setLayout(new FormLayout("fill:10px:none,fill:pref:grow,fill:100px:none,fill:4px:none", "fill:10px:none,fill:pref:none,fill:4px:none,fill:pref:none,fill:4px:none,fill:pref:none,fill:4px:none,fill:pref:none,fill:4px:none"));
      JLabel label = new JLabel("Acme 配置管理工具1.0");
      infoPanel.add(label, new CellConstraints(2, 2, 2, 1));
      label = new JLabel("http://www.acme.example");
      label.setForeground(Color.blue);
      infoPanel.add(label, new CellConstraints(2, 4, 2, 1));
      label = new JLabel("版权所有(C),Acme科技集团2009-2010.");
      infoPanel.add(label, new CellConstraints(2, 6, 2, 1));
      JButton okButton = new JButton("确定");
      okButton.addActionListener(new CloseDialogListener7(this));
      // The button takes column 3, the fixed 100px column, on row 8, while the labels above span
      // columns 2 and 3.
      infoPanel.add(okButton, new CellConstraints(3, 8, 1, 1));
      // The height of 285 equals the two content rows, 155 + 130.
      this.setSize(500, 285);
      this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
      this.setResizable(false);
   }
}
