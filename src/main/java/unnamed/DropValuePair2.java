/*
 * Holds a drop-down list as two parallel semicolon-separated strings, one of values and one of
 * display texts. The pair is built either from those two strings directly or from a drop-value
 * definition split by BillFormHelp. toDropString turns it back into "display,value" items joined
 * by semicolons, and equality compares the toString texts ignoring case.
 */
package unnamed;

import com.vellelia.myerp.billui.BillFormHelp;
import com.vellelia.myerp.common.EBillFieldType;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.VariantConvertor;

import java.util.ArrayList;

public final class DropValuePair2 {
    public String value = null;
    public String display = null;

    public DropValuePair2(String dropValues) {
        parseDropValues(dropValues);
    }

    public DropValuePair2(String value, String display) {
        this.value = value;
        this.display = display;
    }

    /**
     * A blank or null input leaves both fields null. Example: display list [A, B] and value list
     * [1, 2] give value "1;2" and display "A;B".
     */
    private void parseDropValues(String dropValues) {
        if (!StringUtil.isBlankOrStrNull(dropValues)) {
            ArrayList displayList = new ArrayList();
            ArrayList valueList = new ArrayList();
            int i = BillFormHelp.splitDropValue(dropValues,
                    displayList, valueList, EBillFieldType.ebftVarchar,
                    "");
            this.value = "";
            this.display = "";
            for (int j = 0; j < i; j += 1) {
                this.value += ((String) valueList.get(j)) + ";";
                this.display += ((String) displayList.get(j)) + ";";
            }
            // Drops the separator appended after the last entry; with zero entries both fields
            // stay empty strings.
            if (i > 0) {
                this.value = this.value.substring(0, this.value.length() - 1);
                this.display = this.display.substring(0, this.display.length() - 1);
            }
        }
    }

    public final String toDropString() {
        String str = "";
        String[] displays = StringUtil.split(display, ";");
        String[] values = StringUtil.split(value, ";");
        // Produces nothing unless both sides split into the same non-zero count. Example: display
        // "A;B" and value "1;2" give "A,1;B,2".
        if ((displays.length > 0) && (displays.length == values.length))
            for (int i = 0; i < displays.length; i++)
                if (str.length() == 0)
                    str = displays[i] + "," + values[i];
                else
                    str = str + ";" + displays[i] + "," + values[i];
        return str;
    }

    /**
     * Any two pairs whose value and display texts match, ignoring case, are equal, because the
     * comparison goes through toString.
     */
    public final boolean equals(Object obj) {
        if ((obj == null) || ((obj instanceof DropValuePair2) == false))
            return false;
        if (!obj.toString().equalsIgnoreCase(toString()))
            return false;
        return true;
    }

    public final String toString() {
        return "值:" + VariantConvertor.toString(value) + " 显示:" + VariantConvertor.toString(display);
    }
}
