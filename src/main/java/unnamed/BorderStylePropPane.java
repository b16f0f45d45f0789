/*
 * Edits the title-bar style of a bill form panel: title, height, background and foreground colour,
 * font, border, border colour and border width. The constructor lays the editors out in a
 * FormLayout grid. It then fills each editor from BillFormPanelAccessor.getTitleBarField using
 * integer keys 13 to 20. getModifyProperties writes the edited values back into a map under the
 * same keys, so a key changed on one side must also change on the other. The font is kept as a
 * Font object in the font field, not parsed from text, and the font button's listener receives
 * this pane.
 */
package unnamed;

import com.vellelia.myerp.billdesign.bill.prop.BasePanelPropPane;
import com.vellelia.myerp.billform.intf.IBillFormPanel;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.util.HashMap;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public final class BorderStylePropPane extends JPanel implements BasePanelPropPane {
    private IBillFormPanel formPanel = null;

    private JTextField titleField = new JTextField();

    private JTextField heightField = new JTextField();

    // 背景色
    private ColorCellEditor backgroundColorEditor = new ColorCellEditor(false);

    // 前景色
    private ColorCellEditor foregroundColorEditor = new ColorCellEditor(false);

    // 边框色
    private ColorCellEditor borderColorEditor = new ColorCellEditor(false);

    /**
     * Its text field only displays the current font name; its button is wired to
     * FontChangeListener in the constructor.
     */
    PropertyCellPanel fontChooser = new PropertyCellPanel();

    // 字体
    Font font = null;

    // 边框
    private JTextField borderField = new JTextField();

    // 边框线宽
    private JTextField borderWidthField = new JTextField();

    public BorderStylePropPane(IBillFormPanel formPanel) {
        this.formPanel = formPanel;


        // Five columns hold label, editor, a 35px gap, label and editor. The nine rows alternate
        // preferred-height content rows with 4px spacer rows, so content goes only in odd rows 1,
        // 3, 5, 7 and 9.
        this.setLayout(new FormLayout(
            "fill:55px:none,fill:150px:none,fill:35px:none,fill:55px:none,fill:150:none",
            "fill:pref:none,fill:4px:none,fill:pref:none,fill:4px:none,fill:pref:none,fill:4px:none,fill:pref:none,fill:4px:none,fill:pref:none"));

        this.add(new JLabel("标题"), new CellConstraints(1, 1, 1, 1));
        this.add(this.titleField, new CellConstraints(2, 1, 1, 1));
        this.add(new JLabel("高度"), new CellConstraints(4, 1, 1, 1));
        this.add(this.heightField, new CellConstraints(5, 1, 1, 1));

        this.add(new JLabel("背景色"), new CellConstraints(1, 3, 1, 1));
        this.add(this.backgroundColorEditor, new CellConstraints(2, 3, 1, 1));
        this.add(new JLabel("前景色"), new CellConstraints(4, 3, 1, 1));
        this.add(this.foregroundColorEditor, new CellConstraints(5, 3, 1, 1));

        this.add(new JLabel("字体"), new CellConstraints(1, 5, 1, 1));
        this.add(this.fontChooser, new CellConstraints(2, 5, 1, 1));

        this.add(new JLabel("边框"), new CellConstraints(1, 7, 1, 1));
        this.add(this.borderField, new CellConstraints(2, 7, 1, 1));
        this.add(new JLabel("边框颜色"), new CellConstraints(4, 7, 1, 1));
        this.add(this.borderColorEditor, new CellConstraints(5, 7, 1, 1));

        this.add(new JLabel("边框线宽"), new CellConstraints(1, 9, 1, 1));
        this.add(this.borderWidthField, new CellConstraints(2, 9, 1, 1));

        // The font name field is disabled so it cannot be typed into; black disabled text on a
        // white background keeps it looking like a normal field.
        this.fontChooser.textField.setDisabledTextColor(Color.black);
        this.fontChooser.textField.setBackground(Color.white);
        this.fontChooser.textField.setEnabled(false);
        this.fontChooser.button.addActionListener(new FontChangeListener(this));


        // Keys 13 to 20 must match those in getModifyProperties. The String and Font casts throw
        // ClassCastException if a stored value has another type.
        titleField.setText((String) BillFormPanelAccessor.getTitleBarField(this.formPanel, 13));
        // Height (14) and border (18) are saved as ints by getModifyProperties, so they are turned
        // into text here.
        this.heightField.setText(VariantConvertor.toString(
            BillFormPanelAccessor.getTitleBarField(this.formPanel, 14)));
        this.backgroundColorEditor.setValueText((String) BillFormPanelAccessor.getTitleBarField(
            this.formPanel, 15));
        this.foregroundColorEditor.setValueText((String) BillFormPanelAccessor.getTitleBarField(
            this.formPanel, 16));
        this.font = (Font) BillFormPanelAccessor.getTitleBarField(this.formPanel, 17);
        // A missing font leaves the name field empty, and font stays null until it is changed.
        this.fontChooser.textField.setText(this.font == null ? "" : this.font.getName());
        this.borderField.setText(VariantConvertor.toString(BillFormPanelAccessor.getTitleBarField(
            this.formPanel, 18)));
        this.borderColorEditor.setValueText((String) BillFormPanelAccessor.getTitleBarField(
            this.formPanel, 19));
        this.borderWidthField.setText((String) BillFormPanelAccessor.getTitleBarField(
            this.formPanel, 20));
    }

    @Override
    public final HashMap getModifyProperties() {
        HashMap map = new HashMap();
        map.put(13, titleField.getText());
        // Height and border go back to int through VariantConvertor.toInt, while border width (key
        // 20) stays a string, matching how each value was loaded.
        map.put(14,
            VariantConvertor.toInt(heightField.getText()));
        // The colour editors' colorText field is read directly.
        map.put(15,
            backgroundColorEditor.colorText);
        map.put(16,
            foregroundColorEditor.colorText);
        map.put(17, font);
        map.put(18,
            VariantConvertor.toInt(borderField.getText()));
        map.put(19,
            borderColorEditor.colorText);
        map.put(20,
            borderWidthField.getText());
        return map;
    }

    @Override
    public final Component toComponent() {
        return this;
    }

    @Override
    public final boolean checkProperties() {
        // No validation is done, so every edit is accepted.
        return true;
    }
}
