/*
 * IUnitData holder for a String array: setData stores the array, getData returns it and getCaption
 * builds its caption with DiagonalUtil. Serialization, custom data, the extended caption and
 * setCaption are no-ops, and compareTo treats every pair of instances as equal.
 */
package unnamed;

import com.vellelia.myerp.billform.intf.IUnitData;
import com.vellelia.myerp.common.DiagonalUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

public final class StringArrayUnitData implements IUnitData {

    private String[] values = null;

    @Override
    public final String getCaption() {
        String caption = "";
        // With no array set, the caption is the empty string rather than null.
        if (values != null) {
            caption = DiagonalUtil.builtCaption(this.values);
        }
        return caption;
    }

    @Override
    public final Object getData() {
        return this.values;
    }

    @Override
    public final String getExtendCaption() {
        return null;
    }

    @Override
    public final void putBytes(ByteArrayOutputStream buffer) {

    }

    @Override
    public final void setCaption(String caption) {

    }

    @Override
    public final void setCustomData(Object data) {

    }

    @Override
    public final Object getCustomData() {
        return null;
    }

    @Override
    public final boolean setData(Object data) {

        // The cast throws ClassCastException for anything other than a String[] or null, and the
        // method returns false in every case.
        this.values = (String[]) data;

        return false;
    }

    @Override
    public final void setExtendCaption(String extendCaption) {

    }

    @Override
    public final void toObject(ByteArrayInputStream in) {

    }

    @Override
    public final int compareTo(IUnitData other) {

        return 0;
    }

}
