/*
 * Modal dialog for editing a piece of text in a scrolling text pane with OK and Cancel buttons
 * below it; the starting text is kept in the public text field and shown in the pane.
 */
package unnamed;

import com.vellelia.myerp.common.ui.JCentererDialog;
import com.vellelia.myerp.core.App;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.Frame;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;

/**
 * 文本编辑对话框
 */
public final class TextEditDialog extends JCentererDialog {

    public String text = null;
    JTextPane textPane = null;

    public TextEditDialog(Frame owner, String title, String content) {
        super(owner, title, true);
        this.text = content;
        textPane = new JTextPane();
        textPane.setText(this.text);

        // 创建底部按钮和布局
        JPanel bottomPanel = new JPanel();
        // The growing first column pushes both buttons to the right. OK sits in column 2 and
        // Cancel in column 4, with 4px gaps between them and at the right edge, and 4px rows above
        // and below.
        FormLayout bottomLayout = new FormLayout("fill:0px:grow,fill:pref:none,fill:4px:none,fill:pref:none,fill:4px:none" ,
                "fill:4px:none,fill:pref:none,fill:4px:none");
        bottomPanel.setLayout(bottomLayout);

        JButton okButton = new JButton(App.translate("确定"));
        JButton cancelButton = new JButton(App.translate("取消"));

        // 创建事件
        okButton.addActionListener(new ConfirmInputAction(this));
        cancelButton.addActionListener(new CancelAction(this));
        bottomPanel.add(okButton , new CellConstraints(2,2,1,1));
        bottomPanel.add(cancelButton, new CellConstraints(4,2,1,1));

        this.add(new JScrollPane(textPane), BorderLayout.CENTER);
        this.add(bottomPanel, BorderLayout.SOUTH);
        this.setSize(500, 400);
    }

}
