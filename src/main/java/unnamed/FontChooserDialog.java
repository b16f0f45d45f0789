/*
 * Modal dialog that edits a font's name, size, bold and italic flags, starting from a given font
 * or from 宋体 plain 12 when none is given. buildUi splits the font into the package-visible fields
 * fontName, fontSize, boldStyle and italicStyle, which the combos and check-box listeners change.
 * applyFont rebuilds a font from those fields and shows it on the preview label. Because buildUi
 * ends with setVisible(true) on a modal dialog, the constructor does not return until the dialog
 * is closed.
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
import javax.swing.WindowConstants;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

public final class FontChooserDialog extends JCentererDialog {
   private FontPreviewLabel previewLabel;
   private FontOptionCombo sizeCombo;
   private FontOptionCombo fontNameCombo;
   private String[] fontNames = null;
   private Integer[] fontSizes = null;
   String fontName = null;
   /**
    * These defaults are overwritten by buildUi from the starting font before anything reads them.
    */
   Integer fontSize = 10;
   Integer boldStyle = 0;
   Integer italicStyle = 0;
   private Color color;
   /**
    * This class only initialises the flag to false; the OK and Cancel listeners receive this
    * dialog.
    */
   boolean confirmed;
   private Font font;

   public FontChooserDialog() {
      super((Frame)null, "设置字体", true);
      this.color = Color.black;
      this.confirmed = false;
      this.font = null;
      this.buildUi();
   }

   public FontChooserDialog(Font font) {
      super((Frame)null, "设置字体", true);
      this.color = Color.black;
      this.confirmed = false;
      this.font = null;
      // A null font here falls back to the default font chosen in buildUi.
      this.font = font;
      this.buildUi();
   }

   private void buildUi() {
      this.getContentPane().setLayout(new BoxLayout(this.getContentPane(), BoxLayout.Y_AXIS));
      if(this.font == null) {
         this.font = new Font("宋体", Font.PLAIN, 12);
      }

      this.fontName = this.font.getName();
      this.fontSize = this.font.getSize();
      // The style bits are split so that each check box can toggle one of them on its own;
      // BOLD|ITALIC (3) gives boldStyle 1 and italicStyle 2.
      this.boldStyle = ((this.font.getStyle() & Font.BOLD) != 0?Font.BOLD:Font.PLAIN);
      this.italicStyle = ((this.font.getStyle() & Font.ITALIC) != 0?Font.ITALIC:Font.PLAIN);
      new FontListProvider();
      this.fontNames = FontListProvider.getFontNames();
      this.fontNameCombo = new FontOptionCombo(this, this.fontNames);
      this.fontSizes = FontListProvider.getFontSizes();
      this.sizeCombo = new FontOptionCombo(this, this.fontSizes);
      FormLayout layout = new FormLayout("fill:pref:none, fill:15px:none, fill:pref:none", "fill:pref:none");
      JPanel fontPanel;
      (fontPanel = new JPanel()).setBorder(new TitledBorder(new EtchedBorder(), "字体"));
      fontPanel.setLayout(layout);
      fontPanel.add(this.fontNameCombo, new CellConstraints(1, 1, 1, 1));
      fontPanel.add(this.sizeCombo, new CellConstraints(3, 1, 1, 1));
      this.getContentPane().add(fontPanel);
      JPanel stylePanel;
      (stylePanel = new JPanel(new GridLayout(1, 3, 10, 5))).setBorder(new TitledBorder(new EtchedBorder(), "样式"));
      JCheckBox boldBox;
      (boldBox = new JCheckBox("粗体")).setToolTipText("Bold font");
      boldBox.setSelected(this.boldStyle == Font.BOLD);
      boldBox.addItemListener(new OptionItemListener(this));
      stylePanel.add(boldBox);
      JCheckBox italicBox;
      (italicBox = new JCheckBox("斜体")).setToolTipText("Italic font");
      italicBox.setSelected(this.italicStyle == Font.ITALIC);
      italicBox.addItemListener(new FlagItemListener(this));
      stylePanel.add(italicBox);
      this.getContentPane().add(stylePanel);
      JPanel previewPanel;
      (previewPanel = new JPanel()).setBorder(new TitledBorder(new EtchedBorder(), "预览"));
      this.previewLabel = new FontPreviewLabel(this, "Preview Font");
      // The preview first shows the font as given, and the stored color reaches the label only
      // once applyFont runs.
      this.previewLabel.setFont(this.font);
      previewPanel.add(this.previewLabel);
      this.getContentPane().add(previewPanel);
      JPanel buttonPanel;
      (buttonPanel = new JPanel()).setLayout(new FlowLayout(FlowLayout.RIGHT));
      JButton okButton;
      (okButton = new JButton("确定")).addActionListener(new ConfirmActionListener5(this));
      okButton.setToolTipText("Save and exit");
      buttonPanel.add(okButton);
      JButton cancelButton;
      (cancelButton = new JButton("取消")).addActionListener(new CancelActionListener4(this));
      cancelButton.setToolTipText("Exit without save");
      buttonPanel.add(cancelButton);
      this.getContentPane().add(buttonPanel);
      // Size, resizability and close behaviour must be set before setVisible, because that call
      // blocks.
      this.setSize(350, 400);
      this.setResizable(false);
      this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
      // This call must stay last: on a modal dialog it blocks until the dialog is closed, so any
      // later setup would only run after the user has finished.
      this.setVisible(true);
   }

   public final void applyFont() {
      // Adding the two fields works because each is either its own distinct bit (BOLD 1, ITALIC 2)
      // or PLAIN 0, so the sum equals their OR; for bold italic, 1 + 2 = 3.
      Font previewFont = new Font(this.fontName, this.boldStyle.intValue() + this.italicStyle.intValue(), this.fontSize.intValue());
      this.previewLabel.setForeground(this.color);
      this.previewLabel.setFont(previewFont);
   }
}
