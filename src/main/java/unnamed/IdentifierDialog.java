/*
 * Modal dialog with one labelled text field and confirm/cancel buttons, centred by
 * JCentererDialog. It stacks two FormLayout panels in a single column, then pre-fills the field
 * from the source and target nodes according to mode before packing.
 */
package unnamed;

import com.vellelia.myerp.common.ui.JCentererDialog;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Frame;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * 标识文本输入对话框
 */
public final class IdentifierDialog extends JCentererDialog
{
    private RoundedBoxNode source = null;
    RoundedBoxNode target = null;
    JTextField nameField = null;
    /**
     * 1 or 2 selects a default name; any other value leaves the field empty.
     */
    int mode = -1;
    String pendingName = null;
    public boolean confirmed = false;
    public String result = null;

    public IdentifierDialog(Frame parentFrame, String title, ConnectorEdge connectorEdge, RoundedBoxNode source, RoundedBoxNode target, int mode)
    {
        super(parentFrame, title, true);
        this.source = source;
        this.target = target;
        this.mode = mode;

        // 构造内容面板：标识文本框
        JPanel contentPanel = new JPanel();
        // Columns are a 4px gap, the label at preferred width, a 4px gap, a 100px field that grows
        // with extra width, and a 4px gap. Rows are a 4px gap and then one preferred-height row.
        // Cells (2,2) and (4,2) therefore hold the label and the field.
        contentPanel.setLayout(new FormLayout(
            "fill:" + 4 + "px:none," + "fill:pref:none," + "fill:" + 4 + "px:none," + "fill:" + 100 + "px:grow," + "fill:" + 4 + "px:none",
            "fill:" + 4 + "px:none," + "fill:pref:none"));
        contentPanel.add(new JLabel("标识"), new CellConstraints(2, 2, 1, 1));
        this.nameField = new JTextField();
        contentPanel.add(this.nameField, new CellConstraints(4, 2, 1, 1));

        // 构造按钮面板：确定/取消按钮
        JPanel buttonPanel = new JPanel();
        // A fixed 80px leading column offsets the two buttons, which sit in columns 2 and 4 with
        // 4px gaps after each.
        buttonPanel.setLayout(new FormLayout(
            "fill:" + 80 + "px:none," + "fill:pref:none," + "fill:" + 4 + "px:none," + "fill:pref:none," + "fill:" + 4 + "px:none",
            "fill:" + 4 + "px:none," + "fill:pref:none," + "fill:" + 4 + "px:none"));
        JButton confirmButton = new JButton("确定");
        confirmButton.addActionListener(new ConfirmListener(this));
        buttonPanel.add(confirmButton, new CellConstraints(2, 2, 1, 1));
        JButton cancelButton = new JButton("取消");
        cancelButton.addActionListener(new CancelListener2(this));
        buttonPanel.add(cancelButton, new CellConstraints(4, 2, 1, 1));

        // 将面板加入对话框
        this.setLayout(new FormLayout("fill:pref:none", "fill:pref:none," + "fill:pref:none"));
        this.add(contentPanel, new CellConstraints(1, 1, 1, 1));
        this.add(buttonPanel, new CellConstraints(1, 2, 1, 1));

        // 初始化默认标识
        if (this.mode == 1)
        {
            // Mode 1 joins both node texts, e.g. "A" and "B" give "A_B_Edge"; source and target
            // must be non-null here.
            this.nameField.setText(this.source.getText() + "_" + this.target.getText() + "_Edge");
        }
        else if (this.mode == 2)
        {
            // Mode 2 uses only the source text, e.g. "A" gives "ANew".
            this.nameField.setText(this.source.getText() + "New");
        }
        this.pack();
    }
}
