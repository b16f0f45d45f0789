/*
 * A modal dialog that shows text in an editable pane with OK and Cancel buttons; the constructor
 * lays it out, sizes it and shows it. Because setVisible(true) blocks for a modal dialog, the
 * constructor returns only after the dialog is hidden.
 */
package unnamed;

import com.vellelia.myerp.common.ui.JCentererDialog;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Color;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.border.Border;

/**
 * 文本编辑框。
 * 
 */
public final class TextViewDialog extends JCentererDialog {

    public TextViewDialog(String text, String title) {
        // 模态窗口
        this.setTitle(title);
        this.setModal(true);
        // 构造布局
        FormLayout layout = new FormLayout(
                "fill:2px:none,fill:0px:grow,fill:100px:none,fill:8px:none,fill:100px:none,fill:56px:none",
                "fill:2px:none,fill:0px:grow,fill:2px:none,fill:26px:none");
        // Columns are a 2px edge, a growing area, two 100px button columns split by 8px, and a
        // 56px right margin. Rows are a 2px edge, the growing text area, a 2px gap and a 26px
        // button row.
        this.setLayout(layout);

        // 文本编辑框
        this.textPane = new JTextPane();
        this.textPane.setFont(new java.awt.Font("宋体", Font.PLAIN, 15));
        // text keeps the string as it was passed in, separate from the pane's editable document.
        this.text = text;
        this.textPane.setText(text);
        Border border = BorderFactory.createLineBorder(Color.gray, 1);
        this.textPane.setBorder(border);
        JScrollPane scrollPane = new JScrollPane(this.textPane);
        CellConstraints cc = new CellConstraints();
        // The scroll pane spans columns 2 to 6, so the text area reaches across to the right
        // margin.
        this.add(scrollPane, cc.xywh(2, 2, 5, 1));

        JButton btn;
        // “确定”按钮
        btn = new JButton("确定");
        cc = new CellConstraints();
        this.add(btn, cc.xywh(3, 4, 1, 1));
        btn.addActionListener(new TextEditDialogListener(this));

        // “取消”按钮
        btn = new JButton("取消");
        cc = new CellConstraints();
        this.add(btn, cc.xywh(5, 4, 1, 1));
        btn.addActionListener(new DialogCloseListener3(this));

        // The size has to be set before setVisible, since that call blocks until the dialog
        // closes.
        this.setSize(650, 205);
        this.setVisible(true);
    }

    // 当前文本
    public String text = "";
    // 文本编辑框
    JTextPane textPane = null;
}
