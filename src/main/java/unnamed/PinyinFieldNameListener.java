/*
 * Fills the identifier field from the name field when focus leaves it. It turns the name into
 * pinyin and makes it unique among the dialog's elements and the bill form's fields.
 */
package unnamed;

import com.vellelia.myerp.common.pinyin.PinyinHelper;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

final class PinyinFieldNameListener implements FocusListener {
    private ControlPropertyDialog dialog;

    @Override
    public final void focusGained(FocusEvent event) {
    }

    @Override
    public final void focusLost(FocusEvent event) {
        String text = dialog.nameField.getText();
        // An empty name, or one equal to tempText ignoring case, leaves the identifier untouched.
        if (!text.isEmpty()) {
            if (!text.equalsIgnoreCase(dialog.tempText)) {
                String pinYin = PinyinHelper.getPinYin(text);
                int suffix = 1;
                String fieldKey = pinYin;

                // Append a numeric suffix until the generated identifier is unique
                while (dialog.elements.containts(fieldKey) || dialog.billForm.isFieldNameExist(fieldKey)) {
                    // If pinyin "mc" is taken, this tries "mc_1", then "mc_2", and so on until
                    // neither check finds it.
                    fieldKey = pinYin + "_" + suffix;
                    ++suffix;
                }

                dialog.idField.setText(fieldKey);
            }

        }
    }

    PinyinFieldNameListener(ControlPropertyDialog dialog) {
        this.dialog = dialog;
    }
}
