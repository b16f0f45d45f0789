package com.vellelia.myerp.mid.BKGNTPP.BKGNTPPProvider;

import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.mid.BKGNTPP.BKGNTPPPlanCommon.CDataProvider;

import java.util.HashMap;

public interface IDataProvider {
    BKRowSet Load(CDataProvider oProvider, HashMap<String, Object> dicOptions) throws Throwable;
}
