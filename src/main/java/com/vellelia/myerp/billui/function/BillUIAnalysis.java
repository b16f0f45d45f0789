package com.vellelia.myerp.billui.function;

import com.vellelia.myerp.billui.BillViewer;

import java.util.TreeMap;

/**
 * 分析类客户端公式. Functions are registered in mapFuncImpl under their lower-case names, like the
 * other IUIFunction groups; this group registers none.
 */
public class BillUIAnalysis implements IUIFunction {
	private static final long serialVersionUID = 1L;

	private static TreeMap<String, IUIFunctionImpl> mapFuncImpl = new TreeMap<String, IUIFunctionImpl>();

	@Override
	public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
		f = f.toLowerCase();
		IUIFunctionImpl impl = mapFuncImpl.get(f);
		if (impl == null) {
			throw new RuntimeException("unkown function:" + f);
		}
		return impl.eval(ui, f, paras);
	}

	@Override
	public String[] getNames() {
		return mapFuncImpl.keySet().toArray(new String[0]);
	}
}
