/*
 * A string list that can skip duplicates and join its items with a separator.
 */
package com.vellelia.myerp.mid.BillMidLib;

import java.util.ArrayList;

class NoRepeatStringArray extends ArrayList<String> {

    private static final long serialVersionUID = 1L;

    /**
     * Duplicates are found by a linear `contains` scan. Returns true only when the string was
     * added.
     */
    public boolean addNoRepeat(String e) {
        if (!this.contains(e)) {
            add(e);
            return true;
        }
        return false;
    }

    /**
     * The separator goes only between items: ["a","b"] with "," gives "a,b", and an empty list
     * gives "".
     */
    public String join(String seperator) {
        StringBuilder builder = new StringBuilder();
        int count = this.size();
        for (int i = 0; i < count; i++) {
            builder.append(get(i));
            if (i < count - 1) {
                builder.append(seperator);
            }
        }
        return builder.toString();
    }
}
