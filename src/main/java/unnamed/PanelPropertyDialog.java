/*
 * Modal, non-resizable dialog for editing a bill form panel's properties. It picks a property pane
 * by panel type and lays it out with JGoodies FormLayout above a separator and OK and Cancel
 * buttons. The pane and a result flag are exposed as public fields for the button listeners and
 * the caller.
 */
package unnamed;

import com.vellelia.myerp.billdesign.bill.prop.BasePanelPropPane;
import com.vellelia.myerp.billform.intf.IBillFormPanel;
import com.vellelia.myerp.common.IMetaResourceResolver;
import com.vellelia.myerp.common.ui.JCentererDialog;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Frame;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JSeparator;

/**
 * @注释 面板属性对话框
 */
public final class PanelPropertyDialog extends JCentererDialog {
    /**
     * Starts true; its value after closing depends on the button listeners.
     */
    public Boolean result = true;
    public BasePanelPropPane propPane = null;
    private IBillFormPanel panel = null;
    private IMetaResourceResolver resolver = null;

    public PanelPropertyDialog(Frame frame, IMetaResourceResolver resolver, IBillFormPanel panel) {
        super(frame, "面板属性设置", true);
        this.resolver = resolver;
        this.panel = panel;
        // Columns are a 10px margin, content at preferred size and a 10px margin. Rows are a 10px
        // top, growing content, an 8px gap and the button bar.
        setLayout(new FormLayout(
                "fill:10px:none,fill:pref:none,fill:10px:none,",
                "fill:10px:none,fill:pref:grow,fill:8px:none,fill:pref:none"));

        // Split panels get BillPanelPropPane and all others get BillGridPropPane, which is the
        // only pane given the resolver.
        if (this.panel.isSplitted()) {
            this.propPane = new BillPanelPropPane(this.panel);
        } else {
            this.propPane = new BillGridPropPane(this.resolver, this.panel);
        }

        add(this.propPane.toComponent(), new CellConstraints(2, 2, 1, 1));
        JPanel buttonPanel = new JPanel();
        // A growing first column pushes the two 76px buttons, 6px apart, to the right. The
        // separator spans all four columns of row 1.
        FormLayout formLayout = new FormLayout(
                "fill:pref:grow,fill:76px:none,fill:6px:none,fill:76px:none",
                "fill:10px:none,fill:19px:none,fill:9px:none");
        buttonPanel.setLayout(formLayout);
        buttonPanel.add(new JSeparator(), new CellConstraints(1, 1, 4, 1));
        JButton okButton = new JButton("确认(O)");
        okButton.addActionListener(new OkButtonListener3(this));
        buttonPanel.add(okButton, new CellConstraints(2, 2, 1, 1));
        JButton cancelButton = new JButton("取消(C)");
        cancelButton.addActionListener(new CancelButtonListener3(this));
        buttonPanel.add(cancelButton, new CellConstraints(4, 2, 1, 1));
        this.add(buttonPanel, new CellConstraints(2, 4, 1, 1));
        pack();
        setResizable(false);
    }
}
