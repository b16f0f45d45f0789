/*
 * A plan add-in whose ProcTable caps each slice's planned receipts at that slice's capacity and
 * pushes any excess back into earlier slices that have room. Init must run first. It caches the
 * calendar's slice count, each slice's work days and the numeric PurCapTactics setting read under
 * "PP". pSumCaps turns the item's base capacity into a slice capacity, which pBackward compares
 * against each slice. The remaining hooks do nothing.
 */
package com.vellelia.myerp.mid.BKGNTPP.BKGNTPPPlanAddinSmooth;

import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.mid.BKGNTPP.BKGNTPPInit.GUIUtil;
import com.vellelia.myerp.mid.BKGNTPP.BKGNTPPPlanCommon.GPlanCommon.EItemType;
import com.vellelia.myerp.mid.BKGNTPP.BKGNTPPPlanCommon.GPlanCommon.TItemBom;
import com.vellelia.myerp.mid.BKGNTPP.BKGNTPPPlanCommon.GPlanCommon.TItemInfo;
import com.vellelia.myerp.mid.BKGNTPP.BKGNTPPPlanData.GPlanData.TPlanDetail;
import com.vellelia.myerp.mid.BKGNTPP.BKGNTPPPlanModel.CCalendarInfo;
import com.vellelia.myerp.mid.BKGNTPP.BKGNTPPPlanModel.CItemMrp;
import com.vellelia.myerp.mid.BKGNTPP.BKGNTPPPlanModel.CPlanInfo;
import com.vellelia.myerp.mid.BKGNTPP.BKGNTPPPlanModel.IPlanAddin;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;

import java.math.BigDecimal;

public class CBackward implements IPlanAddin {
	private MBillContext mContext = null;
	private CPlanInfo m_oPlanInfo = null;
	private int m_nTotalSlices;
	/**
	 * Indexed from 1 to m_nTotalSlices; index 0 is never filled.
	 */
	private Integer[] m_aWorkDays;
	/**
	 * For purchase items: 0 means a flat capacity per slice, 1 multiplies it by work days, and 2
	 * multiplies it by the calendar's getSlice() value. Any other value also gives the flat
	 * capacity.
	 */
	private int m_nPurCapTactics;

	public CBackward(MBillContext _context) {
		mContext = _context;
	}

	public String GetAuthor() {
		return mContext.getEnv().getCorpName();
	}

	public String GetName() {
		return "SmoothBackword";
	}
	
	public Object GetValue(String sName) {
		return null;
	}

	public String GetVersion() {
		return "1.0";
	}

	public void Init(CPlanInfo oPlanInfo) throws Throwable {
		m_oPlanInfo = oPlanInfo;
		CCalendarInfo calendarInfo = m_oPlanInfo.getCalendar();
		m_nTotalSlices = calendarInfo.getTotalSlices();
		this.m_aWorkDays = new Integer[m_nTotalSlices+1];
		RefParameter<Integer> rnDateStart = null;
		RefParameter<Integer> rnDateEnd = null;
		RefParameter<Integer> rnWorkDays = null;
		// getSlice writes its results through the RefParameters, and only the work-day count is
		// kept.
		for (int nSliceIndex = 1; nSliceIndex <= m_nTotalSlices; nSliceIndex++) {
			rnDateStart = new RefParameter<Integer>();
			rnDateEnd = new RefParameter<Integer>();
			rnWorkDays = new RefParameter<Integer>();
			calendarInfo.getSlice(nSliceIndex, rnDateStart, rnDateEnd, rnWorkDays);
			m_aWorkDays[nSliceIndex] = rnWorkDays.getValue();
		}
		
		String sTactics = GUIUtil.UIUtlBaseInfo("PurCapTactics", "PP");
		// A missing or non-numeric setting leaves the tactic at 0.
		m_nPurCapTactics = 0;
		if (StringUtil.isNumeric(sTactics)) {
			m_nPurCapTactics = VariantConvertor.toInt(sTactics);
		}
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
		this.pBackward(pItemInfo, pTable);
	}
	
	public void SetValue(String sName, Object vValue) {
		
	}
	
	public void Term() {
		m_oPlanInfo = null;
	}
	
	/**
	 * 逆向消除过载
	 * @param pItemInfo
	 * @param pTable
	 * @throws Throwable
	 */
	private void pBackward(TItemInfo pItemInfo, CItemMrp pTable) throws Throwable {
		// Purchase items are limited by their maximum lot size instead of their daily capacity.
		BigDecimal cCapacity = pItemInfo.getCDailyCapacity();
		if (pItemInfo.getNItemType() == EItemType.IT_PURCHASE) {
			cCapacity = pItemInfo.getCLotSizeMax();			
		}
		
		// A capacity of zero or less skips the item and leaves the table unchanged.
		if (cCapacity.compareTo(new BigDecimal(0)) <= 0) {
			return;
		}
		
		// Slices are scanned forward, and excess moves only backward. Earlier slices are filled
		// only up to their capacity, so they never need a second pass.
		for (int nSliceIndex = 1; nSliceIndex <= m_nTotalSlices; nSliceIndex++) {
			TPlanDetail pPlanDetail = pTable.getPlanDetail(nSliceIndex);
			BigDecimal cSliceCapacity = pSumCaps(pItemInfo.getNItemType(), cCapacity, nSliceIndex);
			if (pPlanDetail.getCPlannedIn().compareTo(cSliceCapacity) > 0) {
				BigDecimal cTotalCapacity = pPlanDetail.getCPlannedIn();
				BigDecimal cDelta = cTotalCapacity.subtract(cSliceCapacity);
				// PlannedInNew drops by the same amount as PlannedIn, so the gap between the two
				// stays the same.
				pPlanDetail.setCPlannedIn(cSliceCapacity);
				pPlanDetail.setCPlannedInNew(pPlanDetail.getCPlannedInNew().subtract(cDelta));
				pTable.setPlanDetail(nSliceIndex, pPlanDetail);
				// This leaves exactly the excess. For example, planned 150 against a slice
				// capacity of 100 sets the slice to 100 and carries 50.
				cTotalCapacity = cTotalCapacity.subtract(pPlanDetail.getCPlannedIn());
				// Walks from the previous slice down to slice 1 and stops as soon as the excess is
				// used up.
				for (int nFreeSlice = nSliceIndex - 1; (nFreeSlice > 0) && (cTotalCapacity.compareTo(new BigDecimal(0)) > 0); nFreeSlice--) {
					
					BigDecimal cPlannedIn = pTable.getPlanDetail(nFreeSlice).getCPlannedIn();
					cSliceCapacity = this.pSumCaps(pItemInfo.getNItemType(), cCapacity, nFreeSlice);
					BigDecimal cFreeCapacity = cSliceCapacity.subtract(cPlannedIn);
					
					if (cFreeCapacity.compareTo(new BigDecimal(0)) > 0) {
						// For example, with 50 carried and 30 free, this slice takes 30 and 20
						// remains. If an earlier slice has 40 free, it takes those 20.
						if (cTotalCapacity.compareTo(cFreeCapacity) <= 0) {
							cPlannedIn = cPlannedIn.add(cTotalCapacity);
							cDelta = cTotalCapacity;
							cTotalCapacity = new BigDecimal(0);
						} else {	
							cPlannedIn = cPlannedIn.add(cFreeCapacity);
							cDelta = cFreeCapacity;
							cTotalCapacity = cTotalCapacity.subtract(cFreeCapacity);
						}
						
						TPlanDetail pFreeDetail = pTable.getPlanDetail(nFreeSlice);			
						pFreeDetail.setCPlannedIn(cPlannedIn);
						pFreeDetail.setCPlannedInNew(pFreeDetail.getCPlannedInNew().add(cDelta));
						pTable.setPlanDetail(nFreeSlice, pFreeDetail);
					}
				}
				// Whatever no earlier slice could absorb goes into slice 1, even beyond its
				// capacity.
				if (cTotalCapacity.compareTo(new BigDecimal(0)) > 0) {
					TPlanDetail pFreeDetail = pTable.getPlanDetail(1);
					pFreeDetail.setCPlannedIn(pFreeDetail.getCPlannedIn().add(cTotalCapacity));
					pFreeDetail.setCPlannedInNew(pFreeDetail.getCPlannedInNew().add(cTotalCapacity));
					pTable.setPlanDetail(1, pFreeDetail);
				}
			}
		}
	}
	
	/**
	 * Non-purchase items get work days times the daily capacity, so 10 a day over 5 work days
	 * gives 50. Purchase items follow m_nPurCapTactics.
	 */
	private BigDecimal pSumCaps(EItemType nItemType, BigDecimal cCapacity, int nSliceIndex) throws Throwable {
		if (nItemType == EItemType.IT_PURCHASE) {
			if (m_nPurCapTactics == 0) {
				return cCapacity;	
			}
			else if (m_nPurCapTactics == 1){
				return cCapacity.multiply(new BigDecimal(m_aWorkDays[nSliceIndex]));
			} else if (m_nPurCapTactics == 2) {
				return cCapacity.multiply(new BigDecimal(m_oPlanInfo.getCalendar().getSlice()));
			}	
			return cCapacity;
		} else {
			return (new BigDecimal(m_aWorkDays[nSliceIndex])).multiply(cCapacity);
		}
	}
}
