package unnamed;

import com.vellelia.myerp.common.ui.JCentererDialog;
import com.vellelia.myerp.printvo.IPrintDesigner;
import com.vellelia.myerp.printvo.PrintCell;
import com.vellelia.myerp.printvo.PrintCmdInvoker;
import com.vellelia.myerp.printvo.PrintDesignPane;
import com.vellelia.myerp.printvo.PrintTable;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Frame;
import java.awt.GridLayout;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

/**
 * Modal dialog that sets the border width (0-10) and line style of the selected print table
 * cells, side by side. A checked dashed box means style 0, solid is 1. It opens itself at the end
 * of construction.
 */
public final class CellBorderDialog extends JCentererDialog {
    PrintTable table = null;
    PrintDesignPane designPane = null;
    private PrintTableCellActions cellHelper = null;
    PrintCmdInvoker cmdInvoker = null;
    JTextField leftWidthField = null;
    JTextField topWidthField = null;
    JTextField rightWidthField = null;
    JTextField bottomWidthField = null;
    JCheckBox leftDashedBox = null;
    JCheckBox topDashedBox = null;
    JCheckBox rightDashedBox = null;
    JCheckBox bottomDashedBox = null;
    int leftWidth = 1;
    int topWidth = 1;
    int rightWidth = 1;
    int bottomWidth = 1;
    int leftStyle = 1;
    int topStyle = 1;
    int rightStyle = 1;
    int bottomStyle = 1;

    public CellBorderDialog(final JDialog owner, final IPrintDesigner iPrintDesigner) {
        super(owner, "设置单元格边框", true);
        this.initialize(iPrintDesigner);
    }

    public CellBorderDialog(final Frame owner, final IPrintDesigner iPrintDesigner) {
        super(owner, "设置单元格边框", true);
        this.initialize(iPrintDesigner);
    }

    private void initialize(final IPrintDesigner iPrintDesigner) {
        this.designPane = iPrintDesigner.getDesignPane();
        this.table = this.designPane.getTable();
        this.cmdInvoker = this.table.getCmdInvoker();
        this.cellHelper = new PrintTableCellActions(this.table);
        final CellSelection selectedPrintCell = this.table.getSelectedPrintCell();

        // A single selected cell starts from its own borders, stored as "left,top,right,bottom".
        if (selectedPrintCell.selectedCells.size() == 1) {
            PrintCell cell = this.cellHelper.cellOf(selectedPrintCell.getFirstCell());
            String border = cell.getFormat().getBorder();
            String style = cell.getFormat().getBorderStyle();
            if (border != null && border.split(",").length == 4) {
                final String[] split = border.split(",");
                this.leftWidth = Integer.parseInt(split[0].trim());
                this.topWidth = Integer.parseInt(split[1].trim());
                this.rightWidth = Integer.parseInt(split[2].trim());
                this.bottomWidth = Integer.parseInt(split[3].trim());
            }
            if (style != null && style.split(",").length == 4) {
                final String[] split = style.split(",");
                this.leftStyle = Integer.parseInt(split[0].trim());
                this.topStyle = Integer.parseInt(split[1].trim());
                this.rightStyle = Integer.parseInt(split[2].trim());
                this.bottomStyle = Integer.parseInt(split[3].trim());
            }
        }

        this.getContentPane().setLayout(new BoxLayout(this.getContentPane(), BoxLayout.Y_AXIS));
        final JPanel panel = new JPanel();
        panel.setLayout(new FormLayout("fill:pref:none, fill:15px:none, fill:pref:none, fill:10px:none, fill:pref:none",
                "fill:pref:none, fill:pref:none, fill:pref:none, fill:pref:none"));
        panel.setBorder(new TitledBorder(new EtchedBorder(), "边框"));

        this.leftWidthField = new JTextField(String.valueOf(this.leftWidth), 5);
        this.topWidthField = new JTextField(String.valueOf(this.topWidth), 5);
        this.rightWidthField = new JTextField(String.valueOf(this.rightWidth), 5);
        this.bottomWidthField = new JTextField(String.valueOf(this.bottomWidth), 5);
        this.leftDashedBox = new JCheckBox("虚线", this.leftStyle == 0);
        this.topDashedBox = new JCheckBox("虚线", this.topStyle == 0);
        this.rightDashedBox = new JCheckBox("虚线", this.rightStyle == 0);
        this.bottomDashedBox = new JCheckBox("虚线", this.bottomStyle == 0);

        addSide(panel, 1, "左边框 (0-10)  ", this.leftWidthField, this.leftDashedBox);
        addSide(panel, 2, "上边框 (0-10)  ", this.topWidthField, this.topDashedBox);
        addSide(panel, 3, "右边框 (0-10)  ", this.rightWidthField, this.rightDashedBox);
        addSide(panel, 4, "下边框 (0-10)  ", this.bottomWidthField, this.bottomDashedBox);
        this.getContentPane().add(panel);

        final JPanel panel2 = new JPanel();
        final JPanel panel3 = new JPanel(new GridLayout(1, 2, 10, 2));
        final JButton button = new JButton("确定");
        button.addActionListener(new ConfirmAction(this));
        button.setToolTipText("Save and exit");
        panel3.add(button);
        final JButton button2 = new JButton("取消");
        button2.addActionListener(new CloseWindowAction(this));
        button2.setToolTipText("Exit without save");
        panel3.add(button2);
        panel2.add(panel3);
        this.getContentPane().add(panel2);

        this.setSize(260, 220);
        this.setResizable(false);
        this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        this.setVisible(true);
    }

    private static void addSide(JPanel panel, int row, String caption, JTextField field, JCheckBox dashedBox) {
        panel.add(new JLabel(caption), new CellConstraints(1, row, 1, 1));
        panel.add(field, new CellConstraints(3, row, 1, 1));
        panel.add(dashedBox, new CellConstraints(5, row, 1, 1));
    }
}
