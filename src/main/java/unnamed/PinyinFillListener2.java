/*
 * When focus leaves the watched field, fills CopyAddDialog's flag field with the pinyin of the
 * trimmed name, with special characters removed. It does so only when the flag field is empty, so
 * a typed identifier is kept.
 */
package unnamed;

import com.vellelia.myerp.billform.prop.PropertyTools;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.pinyin.PinyinHelper;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

final class PinyinFillListener2 implements FocusListener {
    private CopyAddDialog dialog;

    PinyinFillListener2(CopyAddDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void focusGained(FocusEvent e)
    {
    }

    @Override
    public final void focusLost(FocusEvent e)
    {
        String name = dialog.nameField.getText().trim();
        String key = VariantConvertor.toString(dialog.flagField.getText());
        if (key.length() == 0)
        {
            key = PinyinHelper.getPinYin(name);
            key = PropertyTools.removeSpecialChars(key);
            dialog.flagField.setText(key);
        }
    }
}
