/*
 * Modal dialog that shows the four text paddings of the selected print table cell and lets the
 * user edit them. initialize takes the table, its command invoker and the current selection from
 * the designer. It lays out four labelled fields with confirm and cancel buttons, then fills the
 * fields. Both button handlers receive this dialog and can reach its package-visible fields, such
 * as table, cmdInvoker and the four text fields. Because the dialog is modal, setVisible(true) at
 * the end of initialize blocks, so the constructor returns only after the dialog closes.
 */
package unnamed;

import com.vellelia.myerp.common.ui.JCentererDialog;
import com.vellelia.myerp.printvo.IPrintDesigner;
import com.vellelia.myerp.printvo.PrintCmdInvoker;
import com.vellelia.myerp.printvo.PrintDesignPane;
import com.vellelia.myerp.printvo.PrintTable;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Frame;
import java.awt.GridLayout;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.WindowConstants;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

public final class CellPaddingDialog extends JCentererDialog {
    PrintTable table = null;
    PrintDesignPane designPane = null;
    private PrintTableCellActions cellHelper = null;
    PrintCmdInvoker cmdInvoker = null;
    JTextField leftField = null;
    JTextField topField = null;
    JTextField rightField = null;
    JTextField bottomField = null;
    /**
     * These start at 0, so when more or fewer than one cell is selected every field shows 0.
     */
    Integer leftPadding = 0;
    Integer topPadding = 0;
    Integer rightPadding = 0;
    Integer bottomPadding = 0;

    public CellPaddingDialog(final JDialog owner, final IPrintDesigner iPrintDesigner) {
        super(owner, "设置单元格文字边距", true);
        this.initialize(iPrintDesigner);
    }

    public CellPaddingDialog(final Frame owner, final IPrintDesigner iPrintDesigner) {
        super(owner, "设置单元格文字边距", true);
        this.initialize(iPrintDesigner);
    }

    private void initialize(final IPrintDesigner iPrintDesigner) {
        this.designPane = iPrintDesigner.getDesignPane();
        this.table = this.designPane.getTable();
        this.cmdInvoker = this.table.getCmdInvoker();
        this.cellHelper = new PrintTableCellActions(this.table);
        final CellSelection selectedPrintCell = this.table.getSelectedPrintCell();
        this.getContentPane().setLayout(new BoxLayout(this.getContentPane(), BoxLayout.Y_AXIS));
        final JPanel panel = new JPanel();
        // The grid is three columns (label, 15-pixel gap, field) by four rows, one row per side.
        // CellConstraints take the column first, then the row.
        panel.setLayout(new FormLayout("fill:pref:none, fill:15px:none, fill:pref:none", "fill:pref:none, fill:pref:none, fill:pref:none, fill:pref:none"));
        panel.setBorder(new TitledBorder(new EtchedBorder(), "边距"));
        panel.add(new JLabel("左边距 (0-1000)  "), new CellConstraints(1, 1, 1, 1));
        this.leftField = new JTextField(5);
        panel.add(this.leftField, new CellConstraints(3, 1, 1, 1));
        panel.add(new JLabel("上边距 (0-1000)  "), new CellConstraints(1, 2, 1, 1));
        this.topField = new JTextField(5);
        panel.add(this.topField, new CellConstraints(3, 2, 1, 1));
        panel.add(new JLabel("右边距 (0-1000)  "), new CellConstraints(1, 3, 1, 1));
        this.rightField = new JTextField(5);
        panel.add(this.rightField, new CellConstraints(3, 3, 1, 1));
        panel.add(new JLabel("下边距 (0-1000)  "), new CellConstraints(1, 4, 1, 1));
        this.bottomField = new JTextField(5);
        panel.add(this.bottomField, new CellConstraints(3, 4, 1, 1));
        this.getContentPane().add(panel);
        final JPanel panel2 = new JPanel();
        final JPanel panel3 = new JPanel(new GridLayout(1, 2, 10, 2));
        final JButton button = new JButton("确定");
        button.addActionListener(new ConfirmSizeListener(this));
        button.setToolTipText("Save and exit");
        panel3.add(button);
        final JButton button2 = new JButton("取消");
        button2.addActionListener(new DialogCloseListener5(this));
        button2.setToolTipText("Exit without save");
        panel3.add(button2);
        panel2.add(panel3);
        this.getContentPane().add(panel2);
        // padding is stored as "left,top,right,bottom"
        if (selectedPrintCell.selectedCells.size() == 1) {
            // The stored string must hold at least four comma-separated integers, or parseInt or
            // the array access throws. Example: "2,4,2,4" gives left 2, top 4, right 2 and bottom
            // 4.
            final String[] split = this.cellHelper.cellOf(selectedPrintCell.getFirstCell()).getFormat().getPadding().split(",");
            this.leftPadding = Integer.parseInt(split[0]);
            this.topPadding = Integer.parseInt(split[1]);
            this.rightPadding = Integer.parseInt(split[2]);
            this.bottomPadding = Integer.parseInt(split[3]);
        }
        this.leftField.setText(this.leftPadding.toString());
        this.topField.setText(this.topPadding.toString());
        this.rightField.setText(this.rightPadding.toString());
        this.bottomField.setText(this.bottomPadding.toString());
        // The fields are filled before the dialog is shown, since the modal setVisible(true) below
        // does not return until the dialog closes.
        this.setSize(200, 200);
        this.setResizable(false);
        // Closing the window disposes the dialog without going through either button's handler.
        this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        this.setVisible(true);
    }
}
