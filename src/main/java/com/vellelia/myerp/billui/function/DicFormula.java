/*
 * Evaluates UI formula functions by name. Names are matched without regard to case. A static
 * name-to-implementation map is filled when an instance is built, and isdiccycle is the only entry
 * registered here.
 */
package com.vellelia.myerp.billui.function;

import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.mod.ModDictionary;

import java.util.TreeMap;

public class DicFormula implements IUIFunction {

    private static final long serialVersionUID = 1L;

    /**
     * Static, so every instance shares it and each constructor call re-puts the same key.
     */
    private static TreeMap<String, IUIFunctionImpl> mapFuncImpl = new TreeMap<String, IUIFunctionImpl>();

    public DicFormula() {
        init();
    }

    class IsDicCycleImpl implements IUIFunctionImpl {

        public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
            return ModDictionary.isDicCycle(ui);
        }
    }

    protected void init() {
        mapFuncImpl.put("isdiccycle", new IsDicCycleImpl());
    }

    public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
        // Names are lower-cased before lookup, so "IsDicCycle" finds the "isdiccycle" entry; an
        // unknown name throws.
        f = f.toLowerCase();
        IUIFunctionImpl impl = mapFuncImpl.get(f);
        if (impl == null) throw new RuntimeException("unkown function:" + f);
        return impl.eval(ui, f, paras);
    }

    public String[] getNames() {
        // Keys come back in TreeMap order, which is sorted alphabetically.
        return mapFuncImpl.keySet().toArray(new String[0]);
    }
}
