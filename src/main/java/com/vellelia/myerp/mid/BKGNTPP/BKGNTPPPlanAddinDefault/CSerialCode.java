/*
 * A plan add-in that builds a code: GetValue joins the plan config's SCode with the plan head ID
 * from the CPlanInfo that Init stores. Init must run before GetValue, and Term clears the stored
 * plan again. GetAuthor reads the corporation name from the bill context's environment. The other
 * hooks do nothing and return null, 0 or nothing.
 */
package com.vellelia.myerp.mid.BKGNTPP.BKGNTPPPlanAddinDefault;

import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.mid.BKGNTPP.BKGNTPPPlanCommon.GPlanCommon.TItemBom;
import com.vellelia.myerp.mid.BKGNTPP.BKGNTPPPlanCommon.GPlanCommon.TItemInfo;
import com.vellelia.myerp.mid.BKGNTPP.BKGNTPPPlanData.GPlanData.TPlanDetail;
import com.vellelia.myerp.mid.BKGNTPP.BKGNTPPPlanModel.CItemMrp;
import com.vellelia.myerp.mid.BKGNTPP.BKGNTPPPlanModel.CPlanInfo;
import com.vellelia.myerp.mid.BKGNTPP.BKGNTPPPlanModel.IPlanAddin;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;

import java.math.BigDecimal;

public class CSerialCode implements IPlanAddin {
	private MBillContext mContext = null;
	private CPlanInfo m_oPlanInfo = null;

	public CSerialCode(MBillContext _context) {
		mContext = _context;
	}

	public String GetAuthor() {
		return mContext.getEnv().getCorpName();
	}

	public String GetName() {
		return "DefaultSerialCode";
	}
	
	/**
	 * sName is ignored, so every name gets the same code. Before Init or after Term, m_oPlanInfo
	 * is null and this call throws.
	 */
	public Object GetValue(String sName) {
		return m_oPlanInfo.getPlanConfig().getSCode() + m_oPlanInfo.getPlanHeadID();
	}

	public String GetVersion() {
		return "1.0";
	}
	
	public void Init(CPlanInfo oPlanInfo) throws Throwable {
		m_oPlanInfo = oPlanInfo;
	}
	
	public BigDecimal ProcCValue(TItemInfo pItemInfo, TItemBom pItemBom, BigDecimal cValue) throws Throwable {
		return null;
	}
	
	public void ProcDetail(TItemInfo pItemInfo, TPlanDetail pDetail) throws Throwable {
		return;
	}
	
	public BigDecimal ProcFValue(TItemInfo pItemInfo, TItemBom pItemBom, BigDecimal fValue) {
		return null;
	}
	
	public void ProcItem(TItemInfo pItemInfo) throws Throwable {
		return;
	}
	
	public int ProcNValue(TItemInfo pItemInfo, TItemBom pItemBom, BigDecimal nValue) {
		return 0;
	}
	
	public void ProcPlan(Env _oEnv) throws Throwable {
		return;
	}

	public void ProcTable(TItemInfo pItemInfo, CItemMrp pTable) throws Throwable {
		return;
	}
	
	public void SetValue(String sName, Object vValue) {
		
	}
	
	/**
	 * After this, Init must run again before GetValue can be used.
	 */
	public void Term() {
		m_oPlanInfo = null;
	}
}
