/*
 * Builds an editor panel for the title bar style of a bill form panel. The constructor lays out
 * labelled controls in a FormLayout grid, then fills each one from
 * BillFormPanelPropertyAccessor.getTitleBarValue using property keys 13 to 20. getModifyProperties
 * reads the same controls back into a map under the same keys, so the two key sets must stay in
 * step. The font is held in its own field because its text box only shows the font name.
 */
package unnamed;

import com.vellelia.myerp.billform.intf.IBillFormPanel;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.uicontroldesign.bill.prop.BasePanelPropPane;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.util.HashMap;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public final class ControlStylePropPane extends JPanel implements BasePanelPropPane {
   private IBillFormPanel formPanel = null;
   private JTextField titleField = new JTextField();
   private JTextField heightField = new JTextField();
   private ColorCellEditor backgroundPicker = new ColorCellEditor(false);
   private ColorCellEditor foregroundPicker = new ColorCellEditor(false);
   private ColorCellEditor borderColorPicker = new ColorCellEditor(false);
   PropertyCellPanel fontPanel = new PropertyCellPanel();
   Font font = null;
   private JTextField borderField = new JTextField();
   private JTextField borderWidthField = new JTextField();

   public ControlStylePropPane(IBillFormPanel formPanel) {
      this.formPanel = formPanel;

      // Five columns (label, editor, 35px spacer, label, editor) and nine rows in which the even
      // rows are 4px gaps, so controls sit only on rows 1, 3, 5, 7 and 9.
      this.setLayout(new FormLayout("fill:55px:none,fill:150px:none,fill:35px:none,fill:55px:none,fill:150:none", "fill:pref:none,fill:4px:none,fill:pref:none,fill:4px:none,fill:pref:none,fill:4px:none,fill:pref:none,fill:4px:none,fill:pref:none"));

      this.add(new JLabel("标题"), new CellConstraints(1, 1, 1, 1));
      this.add(this.titleField, new CellConstraints(2, 1, 1, 1));
      this.add(new JLabel("高度"), new CellConstraints(4, 1, 1, 1));
      this.add(this.heightField, new CellConstraints(5, 1, 1, 1));
      this.add(new JLabel("背景色"), new CellConstraints(1, 3, 1, 1));
      this.add(this.backgroundPicker, new CellConstraints(2, 3, 1, 1));
      this.add(new JLabel("前景色"), new CellConstraints(4, 3, 1, 1));
      this.add(this.foregroundPicker, new CellConstraints(5, 3, 1, 1));
      this.add(new JLabel("字体"), new CellConstraints(1, 5, 1, 1));
      this.add(this.fontPanel, new CellConstraints(2, 5, 1, 1));
      this.add(new JLabel("边框"), new CellConstraints(1, 7, 1, 1));
      this.add(this.borderField, new CellConstraints(2, 7, 1, 1));
      this.add(new JLabel("边框颜色"), new CellConstraints(4, 7, 1, 1));
      this.add(this.borderColorPicker, new CellConstraints(5, 7, 1, 1));
      this.add(new JLabel("边框线宽"), new CellConstraints(1, 9, 1, 1));
      this.add(this.borderWidthField, new CellConstraints(2, 9, 1, 1));

      // The font text box is disabled so it cannot be typed into, while the black disabled text
      // and white background keep it looking like a normal field; the font is chosen through the
      // button instead.
      this.fontPanel.textField.setDisabledTextColor(Color.black);
      this.fontPanel.textField.setBackground(Color.white);
      this.fontPanel.textField.setEnabled(false);
      this.fontPanel.button.addActionListener(new FontApplyListener(this));

      // Keys 13, 15, 16, 19 and 20 are cast straight to String and key 17 to Font, so the accessor
      // must return those types or null; keys 14 and 18 go through VariantConvertor.toString
      // instead.
      this.titleField.setText((String) BillFormPanelPropertyAccessor.getTitleBarValue(this.formPanel, 13));
      this.heightField.setText(VariantConvertor.toString(BillFormPanelPropertyAccessor.getTitleBarValue(this.formPanel, 14)));
      this.backgroundPicker.setValueText((String) BillFormPanelPropertyAccessor.getTitleBarValue(this.formPanel, 15));
      this.foregroundPicker.setValueText((String) BillFormPanelPropertyAccessor.getTitleBarValue(this.formPanel, 16));
      // The Font object is kept so getModifyProperties can return it unchanged, and a null font
      // shows as an empty name.
      this.font = (Font) BillFormPanelPropertyAccessor.getTitleBarValue(this.formPanel, 17);
      this.fontPanel.textField.setText(this.font == null ? "" : this.font.getName());
      this.borderField.setText(VariantConvertor.toString(BillFormPanelPropertyAccessor.getTitleBarValue(this.formPanel, 18)));
      this.borderColorPicker.setValueText((String) BillFormPanelPropertyAccessor.getTitleBarValue(this.formPanel, 19));
      this.borderWidthField.setText((String) BillFormPanelPropertyAccessor.getTitleBarValue(this.formPanel, 20));
   }

   @Override
   public final HashMap getModifyProperties() {
      // A new map is built on every call, using the same keys the constructor read.
      HashMap properties = new HashMap();
      properties.put(13, this.titleField.getText());
      // Height and border go back as ints through VariantConvertor.toInt, while border width stays
      // as raw text, just as it was read as a String.
      properties.put(14, VariantConvertor.toInt(this.heightField.getText()));
      // Colours come from each picker's colorText field rather than from the text passed to
      // setValueText.
      properties.put(15, this.backgroundPicker.colorText);
      properties.put(16, this.foregroundPicker.colorText);
      properties.put(17, this.font);
      properties.put(18, VariantConvertor.toInt(this.borderField.getText()));
      properties.put(19, this.borderColorPicker.colorText);
      properties.put(20, this.borderWidthField.getText());
      return properties;
   }

   @Override
   public final Component toComponent() {
      return this;
   }

   @Override
   public final boolean checkProperties() {
      // No validation is done: any entry is accepted, and parsing of height and border is left to
      // VariantConvertor.toInt.
      return true;

   }
}
