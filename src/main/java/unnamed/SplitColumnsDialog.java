/*
 * A modal dialog asks for the number of columns to split a print table into, starting from 2. The
 * dialog is owned by the designer's parent window. buildUi takes the design pane, the table and
 * the command invoker from the designer, builds a row with a label and a text field and a row with
 * OK and Cancel, then shows the dialog. Because the dialog is modal and shown at the end of
 * construction, create returns only after it has closed.
 */
package unnamed;

import com.vellelia.myerp.common.ui.JCentererDialog;
import com.vellelia.myerp.printvo.IPrintDesigner;
import com.vellelia.myerp.printvo.PrintCmdInvoker;
import com.vellelia.myerp.printvo.PrintDesignPane;
import com.vellelia.myerp.printvo.PrintTable;

import java.awt.Frame;
import java.awt.GridLayout;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

public final class SplitColumnsDialog extends JCentererDialog {
   /**
    * These three are filled once in buildUi from the designer. The OK listener gets this dialog,
    * so it can reach them.
    */
   PrintDesignPane designPane = null;
   PrintTable table = null;
   PrintCmdInvoker cmdInvoker = null;
   JTextField columnCountField = null;
   /**
    * Default column count. Its text fills the input field when the dialog opens.
    */
   Integer columnCount = Integer.valueOf(2);

   public static SplitColumnsDialog create(IPrintDesigner designer) {
      // The parent window must be a Frame or a JDialog. Any other window type fails the JDialog
      // cast.
      SplitColumnsDialog dialog = designer.getParentWnd() instanceof Frame?new SplitColumnsDialog((Frame)designer.getParentWnd(), designer):new SplitColumnsDialog((JDialog)designer.getParentWnd(), designer);
      return dialog;
   }

   private SplitColumnsDialog(JDialog owner, IPrintDesigner designer) {
      super(owner, "拆分为多列", true);
      this.buildUi(designer);
   }

   private SplitColumnsDialog(Frame owner, IPrintDesigner designer) {
      super(owner, "拆分为多列", true);
      this.buildUi(designer);
   }

   /**
    * Needs getDesignPane, getTable and getCmdInvoker all to return non-null, because each result
    * is dereferenced at once.
    */
   private void buildUi(IPrintDesigner designer) {
      this.designPane = designer.getDesignPane();
      this.table = this.designPane.getTable();
      this.cmdInvoker = this.table.getCmdInvoker();
      this.getContentPane().setLayout(new BoxLayout(this.getContentPane(), BoxLayout.Y_AXIS));
      // The 1–10 range appears only as label text here. No check on the entered value is made in
      // this class.
      JLabel label = new JLabel("列数 (1-10)  ");
      this.columnCountField = new JTextField();
      this.columnCountField.setText(this.columnCount.toString());
      JPanel panel;
      (panel = new JPanel(new GridLayout(1, 2, 10, 2))).add(label);
      panel.add(this.columnCountField);
      // Both rows go into this one container, which sits under the content pane's vertical box
      // layout.
      JPanel container = new JPanel();
      container.add(panel);
      this.getContentPane().add(container);
      panel = new JPanel(new GridLayout(1, 2, 10, 2));
      JButton okButton;
      (okButton = new JButton("OK")).addActionListener(new ColorFilterOkListener(this));
      okButton.setToolTipText("Save and exit");
      panel.add(okButton);
      JButton cancelButton;
      (cancelButton = new JButton("Cancel")).addActionListener(new CancelListener11(this));
      cancelButton.setToolTipText("Exit without save");
      panel.add(cancelButton);
      container.add(panel);
      this.getContentPane().add(container);
      // Fixed at 200 by 100 pixels and not resizable. Closing through the window frame disposes
      // the dialog.
      this.setSize(200, 100);
      this.setResizable(false);
      this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
      // The dialog is modal, so this call blocks until it is closed. Anything after this point,
      // including create's return, runs only then.
      this.setVisible(true);
   }
}
