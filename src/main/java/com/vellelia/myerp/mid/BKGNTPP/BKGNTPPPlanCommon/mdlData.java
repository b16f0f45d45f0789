/*
 * Looks up data provider names by code in the PP_DataProvider dictionary, loading the whole
 * dictionary into a per-instance cache on the first lookup and reusing it on later calls.
 */
package com.vellelia.myerp.mid.BKGNTPP.BKGNTPPPlanCommon;

import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.mid.BKGNTPP.BKGNTPPInit.GError;
import com.vellelia.myerp.mid.BKGNTPP.BKGNTPPPlanCommon.GPlanCommon.TUniDict;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;

public class mdlData
{
	private MBillContext mContext;
	private CUniDictCache m_cacheDataProviders;
	private CUniDictCache m_cacheHintListeners;
	public mdlData(MBillContext context){
		this.mContext=context;
	}
	public String FindDataProvider(String sProvider) throws Throwable
	{
		var rpDetail = new RefParameter<TUniDict>();
		// The cache is loaded only while the field is null, so a later lookup reuses it.
		if(m_cacheDataProviders==null) pLoadDataProvider();
		// An unknown code raises BKError 25128 naming the code; a match returns the entry's name,
		// not its code.
		if(!m_cacheDataProviders.FindByCode(sProvider,rpDetail)) throw new BKError(25128,"mdlData.FindDataProvider",GError.ErrPack("Data provider [%s] not found.",sProvider));
		
		var pDetail=rpDetail.getValue();
		return pDetail.getSName();
	}
	
	private void pLoadDataProvider() throws Throwable
	{
		m_cacheDataProviders = new CUniDictCache(mContext);
		m_cacheDataProviders.Init("PP_DataProvider", false);
		
		m_cacheDataProviders.LoadAll();
	}
}
