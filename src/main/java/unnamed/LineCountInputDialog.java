package unnamed;

import com.vellelia.myerp.common.ui.JCentererDialog;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Frame;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextField;

public final class LineCountInputDialog extends JCentererDialog {
    private JLabel label = null;

    JTextField valueField = null;

    Boolean autoClose = Boolean.TRUE;

    int lineCount = 20;

    public LineCountInputDialog(Frame parent, String label) {
        super(parent, "行列设置", true);

        this.setLayout(new FormLayout(
                "fill:10px:none," + "fill:80px:none," + "fill:80px:none," + "fill:80px:none,"
                        + "fill:80px:none," + "fill:10px:none",
                "fill:5px:none," + "fill:pref:none," + "fill:5px:none," + "fill:5px:none,"
                        + "fill:pref:none," + "fill:5px:none"));
        this.label = new JLabel(label);
        this.add(this.label, new CellConstraints(2, 2, 1, 1));
        this.valueField = new JTextField("");
        this.add(this.valueField, new CellConstraints(3, 2, 3, 1));
        JButton okButton = new JButton("确定");
        okButton.addActionListener(new DialogOkListener4(this));
        this.add(okButton, new CellConstraints(3, 5, 1, 1));

        JButton cancelButton = new JButton("取消");
        cancelButton.addActionListener(new DialogCancelListener9(this));
        this.add(cancelButton, new CellConstraints(4, 5, 1, 1));

        this.setSize(400, 180);
        this.pack();
    }


    public final void setLineCount(int lineCount) {
        this.lineCount = lineCount;
        this.valueField.setText(new Integer(this.lineCount).toString());
    }
}
