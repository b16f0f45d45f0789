/*
 * A modal, fixed-size error dialog. The constructor builds a top area with a warning icon, a
 * read-only wrapping header text, and close and detail buttons, with a scrollable detail text
 * below. It centres the dialog on the screen and beeps. showError fills both texts from a
 * throwable, and fitSize shows or hides the detail area from the shared static showDetail flag and
 * resizes the dialog to match. The buttons get mouse and key listeners that are each given this
 * dialog.
 */
package unnamed;

import com.vellelia.myerp.common.Utils;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.core.App;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.Window;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.UIManager;

/**
 * this ErrorDialog is used to show the error message, including the error
 * header and the error description
 */


public final class ErrorDialog extends JDialog {

    private JButton closeButton = null;

    private JButton detailButton = null; // 详细信息按钮

    private JPanel contentPanel = null; // 主面板容器

    private JComponent iconPanel = null; // 基本信息面板，显示错误的标题

    private JComponent detailPanel = null; // 详细信息面板，显示错误的详细信息

    private JTextArea headerArea = null; // 标题

    private JTextArea detailArea = null; // 详细信息

    /**
     * Static and so shared by all instances: the detail area's shown or hidden state carries over
     * from one dialog to the next, and fitSize reads it.
     */
    static boolean showDetail = false;

    /**
     * 构造函数
     * 
     * @param owner
     */
    public ErrorDialog(Window owner) {
        super(owner);
        // The fields are still null when the constructor runs, so each of these null checks always
        // creates its component.
        if (this.closeButton == null) {
            this.closeButton = new JButton(App.t("关闭"));
            this.closeButton.addMouseListener(new CloseButtonMouseListener(this));
            this.closeButton.addKeyListener(new DialogCloseKeyListener(this));
        }

        if (this.detailButton == null) {
            this.detailButton = new JButton(App.t("详细信息..."));
            this.detailButton.addMouseListener(new DetailButtonMouseListener(this));
            this.detailButton.addKeyListener(new ToggleKeyListener(this));
        }

        if (this.contentPanel == null) {
            this.contentPanel = new JPanel();
            // Three columns of 5, 400 and 5 px, and four rows: a 5 px margin, 100 px for the top
            // area, the detail panel at its preferred height, and a 5 px margin.
            this.contentPanel.setLayout(new FormLayout(
                    "fill:5px:none,fill:400px:none,fill:5px:none",
                    "fill:5px:none,fill:100px:none,fill:pref:none,fill:5px:none"));

            if (this.iconPanel == null) {
                this.iconPanel = new JPanel();
                // Columns for a margin, the icon (80 px), the header text (200 px), the buttons
                // (110 px) and a margin; the middle row is 100 px high.
                this.iconPanel.setLayout(new FormLayout(
                        "fill:3px:none,fill:80px:none,fill:200px:none,fill:110px:none,fill:5px:none",
                        "fill:3px:none,fill:100px:none,fill:5px:none"));

                Icon icon = UIManager.getIcon("OptionPane.warningIcon");
                JPanel pane = new JPanel();
                pane.add(new JLabel(icon));
                this.iconPanel.add(pane, new CellConstraints(2, 2, 1, 1));

                if (this.headerArea == null) {
                    this.headerArea = new JTextArea();
                    this.headerArea.setLineWrap(true);
                    // Takes the content panel's background so the header text looks like a label
                    // rather than an input box.
                    this.headerArea.setBackground(this.contentPanel.getBackground());
                    this.headerArea.setForeground(Color.BLACK);
                    this.headerArea.setEditable(false);
                }
                this.iconPanel.add(this.headerArea, new CellConstraints(3, 2, 1, 1));

                JPanel buttonPanel = new JPanel();
                // Close goes in the first 25 px row and the detail button in the fourth, with two
                // 5 px rows between them.
                buttonPanel.setLayout(new FormLayout(
                        "fill:5px:none,fill:80px:none,fill:5px:none",
                        "fill:25px:none,fill:5px:none,fill:5px:none,fill:25px:none"));

                buttonPanel.add(this.closeButton, new CellConstraints(2, 1, 1, 1));

                // The detail button is added only when the login UI setting read under ErrorType
                // and ErrorDialogType does not convert to 1.
                if (VariantConvertor.toInt(App.getLoginUIIni("ErrorType",
                        "ErrorDialogType")) != 1) {
                    buttonPanel.add(this.detailButton, new CellConstraints(2, 4, 1, 1));
                }
                this.iconPanel.add(buttonPanel, new CellConstraints(4, 2, 1, 1));
            }
            this.contentPanel.add(this.iconPanel, new CellConstraints(2, 2, 1, 1));

            if (this.detailPanel == null) {
                this.detailPanel = new JPanel();
                this.detailPanel.setLayout(new FormLayout(
                        "fill:5px:none,fill:350px:none,fill:5px:none",
                        "fill:250px:none,fill:5px:none"));

                if (this.detailArea == null) {
                    this.detailArea = new JTextArea();
                    this.detailArea.setLineWrap(true);
                    this.detailArea.setBackground(Color.WHITE);
                    this.detailArea.setForeground(Color.BLACK);
                    this.detailArea.setEditable(false);
                }

                JScrollPane scrollPane = new JScrollPane(this.detailArea);
                this.detailPanel.add(scrollPane, new CellConstraints(2, 1, 1, 1));
            }
            this.contentPanel.add(this.detailPanel, new CellConstraints(2, 3, 1, 1));

            this.setTitle(App.t("提示"));
            // Sized first to the top area alone, which is 398 by 108 from the column and row sizes
            // above.
            this.setSize(this.iconPanel.getPreferredSize());
            this.setBackground(Color.white);
            this.setContentPane(this.contentPanel);

            int iWidth = this.getWidth();
            int iHeight = this.getHeight();
            Dimension dimension = Toolkit.getDefaultToolkit().getScreenSize();
            // Centres the dialog; for example, on a 1920 by 1080 screen a 398 by 108 dialog is
            // placed at x 960 - 199 = 761 and y 540 - 54 = 486.
            this.setBounds(dimension.width / 2 - iWidth / 2,
                    dimension.height / 2 - iHeight / 2, iWidth, iHeight);

            this.setResizable(false);
            this.setDefaultCloseOperation(javax.swing.JDialog.HIDE_ON_CLOSE);

            Toolkit.getDefaultToolkit().beep();
            this.setModal(true);
            // Applies the current showDetail state last, so the dialog may grow taller after it
            // was centred at its smaller size.
            this.fitSize();
        }
    }

    /**
     * 显示错误信息提示框
     * 
     * @param throwable
     */
    public final void showError(Throwable throwable) {
        String header = null;
        String detail = null;
        if (throwable != null) {
            header = Utils.getErrHeadMessage(throwable);
            detail = "描述:   \n" + Utils.getErrDtlMessage(throwable);
        }

        // When no header message is produced, the cause is used, turned into text by string
        // concatenation, so a null cause shows as "null".
        String text = ((header == null) ? "" + throwable.getCause() : header);
        this.headerArea.setText(text);

        text = ((detail == null) ? "" + throwable.getMessage() : detail);
        this.detailArea.setText(text);
        // Puts the caret at the start of the detail text with nothing selected.
        this.detailArea.select(-1, 0);
    }

    /**
     * 处理大小
     */
    final void fitSize() {
        this.detailPanel.setVisible(showDetail);

        if (!this.detailPanel.isVisible()) {
            // With the details hidden, the dialog shrinks back to the top area's preferred size.
            this.setSize(this.iconPanel.getPreferredSize());
        } else {
            // The width stays as it is and only the height changes.
            int width = this.getWidth();
            int height = this.contentPanel.getPreferredSize().height;
            int height0 = this.getContentPane().getHeight();
            int height1 = this.getHeight();
            // Adds the window's decoration height to the panel's preferred height; for example, a
            // window 150 high whose content pane is 120 high adds 30.
            height = height + (height1 - height0);
            this.setSize(new Dimension(width, height));
        }
    }
}
