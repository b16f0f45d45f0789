/*
 * Holds one Boolean cell value plus a caption and an extended caption for a bill form unit.
 * setData converts several input types to a Boolean and reports whether the stored value changed,
 * relying on equals, which compares the stored Boolean with its argument. Serialization and
 * ordering use only the caption.
 */
package unnamed;

import com.vellelia.myerp.billform.intf.IUnitData;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.xcache.ByteUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;

public final class BooleanUnitData implements IUnitData {
    private String caption = "";
    private String extendCaption = "";
    
    /**
     * Public, and starts false; setData replaces it only when the converted value differs.
     */
    public Boolean value = false;

    @Override
    public final Object getData() {
        return this.value;
    }

    @Override
    public final void setCustomData(Object obj) {
    }

    @Override
    public final Object getCustomData() {
        return null;
    }
    
    @Override
    public final boolean setData(Object obj) {
        boolean value = false;

        if (obj == null) {
        	value = false;
        } else if ((obj instanceof Boolean)) {
        	value = ((Boolean) obj).booleanValue();
        } else if ((obj instanceof String)) {
        	// Any text other than a case-insensitive "true", such as "yes" or "1", gives false.
        	value = ((String) obj).equalsIgnoreCase("true");
        } else if ((obj instanceof Integer)) {
        	value = !obj.equals(Integer.valueOf(0));
        } else if ((obj instanceof Double)) {
        	// A Double is converted to an int first, and that int is compared with zero.
        	value = VariantConvertor.toInt(obj) != 0;
        } else if ((obj instanceof BigDecimal)) {
        	value = ((BigDecimal) obj).signum() != 0;
        } else {
            // Other types, such as Long or Float, end here with an unchecked error.
            throw new RuntimeException("setData 数据类型错误");
        }

        // Uses the overridden equals; for example, with value false, input "TRUE" stores true and
        // returns true, and a repeat call returns false.
        if (!equals(Boolean.valueOf(value))) {
            this.value = Boolean.valueOf(value);
            return true;
        }
        return false;
    }

    @Override
    public final void setCaption(String caption) {
        this.caption = caption;
    }

    @Override
    public final String getCaption() {
        return this.caption;
    }

    @Override
    public final boolean equals(Object obj) {
        return this.value.equals(obj);
    }

    @Override
    public final void setExtendCaption(String caption) {
        this.extendCaption = caption;
    }

    @Override
    public final String getExtendCaption() {
        return this.extendCaption;
    }

    @Override
    public final void putBytes(ByteArrayOutputStream buf) throws IOException {
        // Only the caption is written, and toObject reads that single string back, so the Boolean
        // value is not carried by this format.
        ByteUtils.writeString(buf, this.caption);
    }

    @Override
    public final void toObject(ByteArrayInputStream buf) throws IOException {
        this.caption = ByteUtils.readString(buf);
    }

    @Override
    public final int compareTo(IUnitData data) {
        int ret = -1;
        // A null caption returns -1 without comparing.
        if (this.caption != null) {
            ret = this.caption.compareTo(data.getCaption());
        }
        return ret;
    }
}
