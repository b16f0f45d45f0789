/*
 * Holds a named unique-key group with a type, a label, a remark and IntPoint items, and joins the
 * items' distinct y indices into a comma-separated string.
 */
package unnamed;

import com.vellelia.myerp.common.StringUtil;

import java.util.Iterator;
import java.util.Vector;

public final class KeyGroupInfo {
    public String name;

    public Vector items = new Vector();

    public int type = 0;

    /**
     * 该唯一码组合的说明值
     */
    public String label;

    /**
     * 该唯一码组合的备注
     */
    public String remark;

    public KeyGroupInfo(String id, int type) {
        super();
        this.type = type;
        this.name = id;
    }

    /**
     * Example: items with y values 3, 5 and 3 build ",3,5" and return "3,5". A value
     * StringUtil.instr already finds is skipped, and an empty list returns "".
     */
    public final String joinItemIds() {
        String s = "";
        for (Iterator iter = items.iterator(); iter.hasNext();) {
            IntPoint ip = (IntPoint) iter.next();
            int index = ip.y;
            if (!StringUtil.instr(s, "" + index, ",")) s += ("," + index);
        }

        if (s.length() > 0) s = StringUtil.mid(s, 1);

        return s;
    }

}
