/*
 * Modal dialog for picking a font name, size, bold and italic, with a live preview label. The
 * constructors store an optional starting font and call initComponents. That method splits the
 * font into the name, size and style-flag fields, builds the controls and finally shows the
 * dialog. Because the dialog is modal and shown at the end of initComponents, the constructor
 * returns only after the dialog closes. Callers then read the chosen font with getSelectedFont.
 * The helper listeners receive this dialog and can update the package-visible fields, and
 * applyFont redraws the preview from those fields.
 */
package unnamed;

import com.vellelia.myerp.common.ui.JCentererDialog;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

public final class FontChooserDialog3 extends JCentererDialog {

    private FontPreviewLabel previewLabel;
    private ListFieldPanel fontSizeCombo;
    private ListFieldPanel fontNameCombo;
    private String[] fontNames = null;
    private Integer[] fontSizes = null;
    String fontName = null;
    /**
     * This default is overwritten by initComponents before the dialog appears.
     */
    Integer fontSize = 10;
    Integer boldFlag = 0;
    Integer italicFlag = 0;
    private Color color = Color.black;
    public boolean confirmed = false;
    private Font font = null;

    public FontChooserDialog3() {
        super((Frame) null, "设置字体", true);

        initComponents();
    }

    public FontChooserDialog3(Font font_) {
        super((Frame) null, "设置字体", true);
        font = font_;

        initComponents();
    }

    private void initComponents() {
        getContentPane().setLayout(new BoxLayout(getContentPane(), BoxLayout.Y_AXIS));

        // Without a starting font the dialog starts from a plain 12-point 宋体 font.
        if (font == null) {
            font = new Font("宋体", Font.PLAIN, 12);
        }
        fontName = font.getName();
        fontSize = font.getSize();
        int st = font.getStyle();
        // Each flag holds either its own style bit or 0. For a BOLD|ITALIC font (style 3),
        // boldFlag becomes 1 and italicFlag becomes 2.
        boldFlag = Integer.valueOf((st & Font.BOLD) != 0 ? Font.BOLD : Font.PLAIN);
        italicFlag = Integer.valueOf((st & Font.ITALIC) != 0 ? Font.ITALIC : Font.PLAIN);

        new FontListProvider();
        fontNames = FontListProvider.getFontNames();
        fontNameCombo = new ListFieldPanel(this, fontNames);
        fontSizes = FontListProvider.getFontSizes();
        fontSizeCombo = new ListFieldPanel(this, fontSizes);

        FormLayout layout = new FormLayout("fill:pref:none, fill:15px:none, fill:pref:none", "fill:pref:none");
        // 设置字体members
        JPanel panel = new JPanel();
        panel.setBorder(new TitledBorder(new EtchedBorder(), "字体"));
        panel.setLayout(layout);
        panel.add(fontNameCombo, new CellConstraints(1, 1, 1, 1));
        panel.add(fontSizeCombo, new CellConstraints(3, 1, 1, 1));
        getContentPane().add(panel);

        JPanel stylePanel = new JPanel(new GridLayout(1, 3, 10, 5));
        stylePanel.setBorder(new TitledBorder(new EtchedBorder(), "样式"));
        JCheckBox cbBold = new JCheckBox("粗体");
        cbBold.setToolTipText("Bold font");
        cbBold.setSelected(boldFlag.intValue() == Font.BOLD);
        cbBold.addItemListener(new FlagToggleListener(this));
        stylePanel.add(cbBold);
        JCheckBox cbItalic = new JCheckBox("斜体");
        cbItalic.setToolTipText("Italic font");
        cbItalic.setSelected(italicFlag.intValue() == Font.ITALIC);
        cbItalic.addItemListener(new ModeSelectListener(this));
        stylePanel.add(cbItalic);
        getContentPane().add(stylePanel);
        // 设置预览label
        JPanel buttonPanel = new JPanel();
        buttonPanel.setBorder(new TitledBorder(new EtchedBorder(), "预览"));

        previewLabel = new FontPreviewLabel(this, "Preview Font");
        previewLabel.setFont(font);
        buttonPanel.add(previewLabel);
        getContentPane().add(buttonPanel);

        JPanel bp = new JPanel();
        bp.setLayout(new FlowLayout(FlowLayout.RIGHT));
        JButton go = new JButton("确定");
        go.addActionListener(new ConfirmDialogListener3(this));
        go.setToolTipText("Save and exit");
        bp.add(go);
        JButton c = new JButton("取消");
        c.addActionListener(new CancelDialogListener5(this));
        c.setToolTipText("Exit without save");
        bp.add(c);
        getContentPane().add(bp);

        setSize(350, 400);
        setResizable(false);
        // setVisible must stay last: with a modal dialog it blocks, so any setup placed after it
        // would only run once the dialog has closed.
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setVisible(true);
    }

    // 获得字体

    public final Font getSelectedFont() {
        // OR-ing the two flags rebuilds the style; bold alone gives 1 and bold plus italic gives
        // 3.
        Font f = new Font(fontName, boldFlag.intValue() | italicFlag.intValue(), fontSize.intValue());
        return f;
    }

    public final void applyFont() {
        // Adding the flags gives the same style as OR-ing them, because each flag is either 0 or a
        // separate bit.
        Font f = new Font(fontName, boldFlag.intValue() + italicFlag.intValue(), fontSize.intValue());
        previewLabel.setForeground(color);
        previewLabel.setFont(f);
    }
}
