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

public final class FontChooserDialog extends JCentererDialog {
   private FontPreviewLabel previewLabel;
   private FontOptionCombo sizeCombo;
   private FontOptionCombo fontNameCombo;
   private String[] fontNames = null;
   private Integer[] fontSizes = null;
   String fontName = null;
   Integer fontSize = 10;
   Integer boldStyle = 0;
   Integer italicStyle = 0;
   private Color color;
   boolean confirmed;
   private Font font;

   public FontChooserDialog() {
      super((Frame)null, "设置字体", true);
      this.color = Color.black;
      this.confirmed = false;
      this.font = null;
      this.buildUi();
   }

   public FontChooserDialog(Font var1) {
      super((Frame)null, "设置字体", true);
      this.color = Color.black;
      this.confirmed = false;
      this.font = null;
      this.font = var1;
      this.buildUi();
   }

   private void buildUi() {
      this.getContentPane().setLayout(new BoxLayout(this.getContentPane(), 1));
      if(this.font == null) {
         this.font = new Font("宋体", 0, 12);
      }

      this.fontName = this.font.getName();
      this.fontSize = this.font.getSize();
      this.boldStyle = ((this.font.getStyle() & 1) != 0?1:0);
      this.italicStyle = ((this.font.getStyle() & 2) != 0?2:0);
      new FontListProvider();
      this.fontNames = FontListProvider.getFontNames();
      this.fontNameCombo = new FontOptionCombo(this, this.fontNames);
      this.fontSizes = FontListProvider.getFontSizes();
      this.sizeCombo = new FontOptionCombo(this, this.fontSizes);
      FormLayout var5 = new FormLayout("fill:pref:none, fill:15px:none, fill:pref:none", "fill:pref:none");
      JPanel var2;
      (var2 = new JPanel()).setBorder(new TitledBorder(new EtchedBorder(), "字体"));
      var2.setLayout(var5);
      var2.add(this.fontNameCombo, new CellConstraints(1, 1, 1, 1));
      var2.add(this.sizeCombo, new CellConstraints(3, 1, 1, 1));
      this.getContentPane().add(var2);
      JPanel var6;
      (var6 = new JPanel(new GridLayout(1, 3, 10, 5))).setBorder(new TitledBorder(new EtchedBorder(), "样式"));
      JCheckBox var7;
      (var7 = new JCheckBox("粗体")).setToolTipText("Bold font");
      var7.setSelected(this.boldStyle == 1);
      var7.addItemListener(new OptionItemListener(this));
      var6.add(var7);
      JCheckBox var8;
      (var8 = new JCheckBox("斜体")).setToolTipText("Italic font");
      var8.setSelected(this.italicStyle == 2);
      var8.addItemListener(new FlagItemListener(this));
      var6.add(var8);
      this.getContentPane().add(var6);
      JPanel var9;
      (var9 = new JPanel()).setBorder(new TitledBorder(new EtchedBorder(), "预览"));
      this.previewLabel = new FontPreviewLabel(this, "Preview Font");
      this.previewLabel.setFont(this.font);
      var9.add(this.previewLabel);
      this.getContentPane().add(var9);
      JPanel var10;
      (var10 = new JPanel()).setLayout(new FlowLayout(2));
      JButton var11;
      (var11 = new JButton("确定")).addActionListener(new ConfirmActionListener5(this));
      var11.setToolTipText("Save and exit");
      var10.add(var11);
      JButton var4;
      (var4 = new JButton("取消")).addActionListener(new CancelActionListener4(this));
      var4.setToolTipText("Exit without save");
      var10.add(var4);
      this.getContentPane().add(var10);
      this.setSize(350, 400);
      this.setResizable(false);
      this.setDefaultCloseOperation(2);
      this.setVisible(true);
   }

   public final void applyFont() {
      int var10005 = this.boldStyle.intValue();
      Font var1 = new Font(this.fontName, var10005 + this.italicStyle.intValue(), this.fontSize.intValue());
      this.previewLabel.setForeground(this.color);
      this.previewLabel.setFont(var1);
   }
}
