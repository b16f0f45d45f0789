/*
 * Holds SQL text together with positional parameters kept in the order they were added. The list
 * is created by the first addPara call, so getParas needs at least one addPara call first.
 */
package com.vellelia.myerp.initializedata;

import java.util.ArrayList;
import java.util.List;

public class PrepareSQL {

    public String sql;

    List<Object> paras;

    public void addPara(Object para) {
        if (this.paras == null) {
            this.paras = new ArrayList<>();
        }
        this.paras.add(para);
    }

    public Object[] getParas() {
        return this.paras.toArray(new Object[0]);
    }

    @Override
    public String toString() {
        return this.sql + ";\t" + (this.paras == null ? "" : this.paras.toString());
    }
}
