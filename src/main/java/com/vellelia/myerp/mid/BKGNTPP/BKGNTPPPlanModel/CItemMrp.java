/*
 * Runs the MRP calculation for one item at a time as a plan add-in. Init reads the plan
 * configuration, resolves the named helper add-ins and allocates one detail row per time slice
 * plus an opening row. For each item, ProcItem loads those rows from the requirement table's
 * CValues, then calls pre-process add-ins, the MRP kernel and post-process add-ins in that order,
 * passing this object to each so they can read and change the shared rows, BOM array and part
 * demands. setReqTable must be called before ProcItem, and the same row objects are overwritten
 * for every item.
 */
package com.vellelia.myerp.mid.BKGNTPP.BKGNTPPPlanModel;

import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.mid.BKGNTPP.BKGNTPPInit.GData;
import com.vellelia.myerp.mid.BKGNTPP.BKGNTPPInit.GError;
import com.vellelia.myerp.mid.BKGNTPP.BKGNTPPInit.GUtil;
import com.vellelia.myerp.mid.BKGNTPP.BKGNTPPPlanCommon.CItemBomArray;
import com.vellelia.myerp.mid.BKGNTPP.BKGNTPPPlanCommon.CItemReqArray;
import com.vellelia.myerp.mid.BKGNTPP.BKGNTPPPlanCommon.GPlanCommon.EItemType;
import com.vellelia.myerp.mid.BKGNTPP.BKGNTPPPlanCommon.GPlanCommon.ELoadTactics;
import com.vellelia.myerp.mid.BKGNTPP.BKGNTPPPlanCommon.GPlanCommon.EPlanEditStatus;
import com.vellelia.myerp.mid.BKGNTPP.BKGNTPPPlanCommon.GPlanCommon.GPlanCommon;
import com.vellelia.myerp.mid.BKGNTPP.BKGNTPPPlanCommon.GPlanCommon.TItemBom;
import com.vellelia.myerp.mid.BKGNTPP.BKGNTPPPlanCommon.GPlanCommon.TItemInfo;
import com.vellelia.myerp.mid.BKGNTPP.BKGNTPPPlanData.GPlanData.TPlanConfig;
import com.vellelia.myerp.mid.BKGNTPP.BKGNTPPPlanData.GPlanData.TPlanDetail;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;

import java.math.BigDecimal;

public class CItemMrp implements IPlanAddin {
	///（引用参数）上下文
	private MBillContext mContext;
	///计划信息
	private CPlanInfo m_oPlanInfo;
	///上料策略
	private ELoadTactics m_nLoadTactics;
	///分段数量
	private int m_nTotalSlices;
	///当前物料信息
	private TItemInfo m_pItemInfo;
	///需求表
	private TReqTable m_pReqTable;
	///产品结构数组
	private CItemBomArray m_aItemBom;
	///MRP明细表
	private TPlanDetail[] m_aPlanDetails;
	///当前物料产生的部件需求数组
	private CItemReqArray m_aPartDemands;
	///插件列表
		///前处理插件1
	private IPlanAddin m_addinPreProcess1;
		///前处理插件2
	private IPlanAddin m_addinPreProcess2;
		///前处理插件3
	private IPlanAddin m_addinPreProcess3;
		///后处理插件1
	private IPlanAddin m_addinPostProcess1;
		///后处理插件2
	private IPlanAddin m_addinPostProcess2;
		///后处理插件3
	private IPlanAddin m_addinPostProcess3;
		///明细处理插件
	private IPlanAddin m_addinCalcDetail;
		///产品结构计算插件
	private IPlanAddin m_addinItemExplode;
		///原始需求计算插件
	private IPlanAddin m_addinCalcDemand;
		///需求平滑插件
	private IPlanAddin m_addinSmoothDemand;
		///入库平滑插件
	private IPlanAddin m_addinSmoothInput;
		///提前期-CValues插件
	private IPlanAddin m_addinLeadTime;
	
	//单据明细项ID自增计数
	public static int m_nAutoID;
		
	///构造函数
	public CItemMrp(MBillContext context){
		// Only the context is stored here; Init must run before ProcItem, getPlanDetail or
		// SaveToFile, since the rows and add-ins are created there.
		mContext = context;
	}
	///插件开发和管理的内容4个
	@Override
	public String GetAuthor() { return mContext.getEnv().getCorpName(); }
	/**
	 * The author is taken from the corporation name in the context's environment.
	 */
	@Override
	public String GetName() { return "ItemMrp"; }
	@Override
	public Object GetValue(String sName){return null;}
	@Override
	public String GetVersion() { return "1.0"; }
	
	///初始化
	@Override 
	public void Init(CPlanInfo oPlanInfo) throws Throwable {
		m_oPlanInfo = oPlanInfo;
		TPlanConfig pPlanConfig = m_oPlanInfo.getPlanConfig();
		m_nLoadTactics = pPlanConfig.getNLoadTactics();
		m_nTotalSlices = m_oPlanInfo.getCalendar().getTotalSlices();
		// A null or empty name leaves that add-in null, and pPreProcess and pPostProcess skip null
		// add-ins.
		if (pPlanConfig.getSPreProcess1() != null && pPlanConfig.getSPreProcess1().length() > 0)
			m_addinPreProcess1 = m_oPlanInfo.getPlanAddin(pPlanConfig.getSPreProcess1());
		
		//前处理插件2、前处理插件3
		if (pPlanConfig.getSPreProcess2() != null && pPlanConfig.getSPreProcess2().length() > 0)
			m_addinPreProcess2 = m_oPlanInfo.getPlanAddin(pPlanConfig.getSPreProcess2());
		
		if (pPlanConfig.getSPreProcess3() != null && pPlanConfig.getSPreProcess3().length() > 0)
			m_addinPreProcess3 = m_oPlanInfo.getPlanAddin(pPlanConfig.getSPreProcess3());
		
		//后处理插件1、后处理插件2、后处理插件3
		if (pPlanConfig.getSPostProcess1() != null && pPlanConfig.getSPostProcess1().length() > 0)
			m_addinPostProcess1 = m_oPlanInfo.getPlanAddin(pPlanConfig.getSPostProcess1());
		
		if (pPlanConfig.getSPostProcess2() != null && pPlanConfig.getSPostProcess2().length() > 0)
			m_addinPostProcess2 = m_oPlanInfo.getPlanAddin(pPlanConfig.getSPostProcess2());
		
		if (pPlanConfig.getSPostProcess3() != null && pPlanConfig.getSPostProcess3().length() > 0)
			m_addinPostProcess3 = m_oPlanInfo.getPlanAddin(pPlanConfig.getSPostProcess3());
		
		// These names are resolved with no empty check; pMrpKernel does nothing when
		// m_addinCalcDetail is null and skips BOM explosion when m_addinItemExplode is null.
		m_addinCalcDetail = m_oPlanInfo.getPlanAddin(pPlanConfig.getSAddinCalcDetail());
		m_addinItemExplode = m_oPlanInfo.getPlanAddin(pPlanConfig.getSAddinItemExplode());
		m_addinCalcDemand = m_oPlanInfo.getPlanAddin(pPlanConfig.getSAddinCalcDemand());
		//平滑方法第6位开启时使用需求平滑插件DefaultSmoothDemand
		if ((pPlanConfig.getNSmoothMethod() & (1 << 6)) != 0)
			m_addinSmoothDemand = m_oPlanInfo.getPlanAddin("DefaultSmoothDemand");
		else
			m_addinSmoothDemand = null;
		m_addinLeadTime = m_oPlanInfo.getPlanAddin(pPlanConfig.getSAddinLeadTime());
		m_addinSmoothInput = m_oPlanInfo.getPlanAddin(pPlanConfig.getSAddinSmooth());
		
		m_aItemBom = new CItemBomArray();
		// Index 0 is the opening row and indices 1 to m_nTotalSlices are the slices, so 12 slices
		// give 13 rows; pInitDetails needs m_oPlanInfo set and the array allocated first.
		m_aPlanDetails = new TPlanDetail[m_nTotalSlices + 1];
		pInitDetails();
		m_aPartDemands = new CItemReqArray();
	}
	
	/**
	 * This class acts only through ProcItem; the value and detail hooks below do nothing and
	 * return null or 0.
	 */
	@Override 
	public BigDecimal ProcCValue(TItemInfo pItemInfo, TItemBom pItemBom, BigDecimal cValue) throws Throwable {	
		return null;
	}
	@Override 
	public void ProcDetail(TItemInfo pItemInfo, TPlanDetail pDetail) throws Throwable {
	}
	@Override 
	public BigDecimal ProcFValue(TItemInfo pItemInfo, TItemBom pItemBom, BigDecimal fValue){	
		return null;
	}
	//物料的循环计算
	@Override 
	public void ProcItem(TItemInfo pItemInfo) throws Throwable {
		pProcItem(pItemInfo);
	}
	@Override 
	public int ProcNValue(TItemInfo pItemInfo, TItemBom pItemBom, BigDecimal nValue) {	
		return 0;
	}
	@Override 
	public void ProcPlan(Env env) throws Throwable {
	}
	@Override 
	public void ProcTable(TItemInfo pItemInfo, CItemMrp pTable) throws Throwable {
	}
	@Override 
	public void SetValue(String sName, Object vValue) {
	}
	/**
	 * Only the plan info reference is dropped; rows, BOM array and add-in references stay in
	 * place.
	 */
	@Override 
	public void Term() {
		m_oPlanInfo = null;
	}
	
	//内部函数
	//初始化MRP计算的时间片slices
	private void pInitDetails() throws Throwable {
		// The bound is inclusive so the opening row 0 is filled along with every slice.
		for(int nDetailIndex = 0; nDetailIndex <= m_nTotalSlices; nDetailIndex++){
			TPlanDetail planDetail = new TPlanDetail();
			
			// The detail ID stays 0 until pProcItem assigns m_nAutoID; row number and slice index
			// both equal the array index.
			planDetail.setNBillDtlID(0);
			planDetail.setNBillID(m_oPlanInfo.getPlanHead().getNBillID());
			planDetail.setNSourceType(0);
			planDetail.setNSourceID(0);
			planDetail.setNRowNo(nDetailIndex);
			planDetail.setNStatus(0);
			planDetail.setNEditStatus(EPlanEditStatus.PES_CREATED);
			planDetail.setNItemID(0);
			planDetail.setNItemAttrID(EItemType.IT_HOME_MADE);
			planDetail.setSBatchNo("");
			planDetail.setNAuxID1(0);
			planDetail.setNAuxID2(0);
			planDetail.setNAuxID3(0);
			planDetail.setNAuxID4(0);
			planDetail.setNTimeSliceIndex(nDetailIndex);
			RefParameter<Integer> rnDateStart = new RefParameter<Integer>();
			RefParameter<Integer> rnDateEnd = new RefParameter<Integer>();
			RefParameter<Integer> rnWorkDays = new RefParameter<Integer>();
			//获取时间片的起止日期和工作日数
			m_oPlanInfo.getCalendar().getSlice(nDetailIndex, rnDateStart, rnDateEnd, rnWorkDays);
			if(rnDateStart.getValue() == null)
				planDetail.setNDemandDateBegin(0);
			else
				planDetail.setNDemandDateBegin(rnDateStart.getValue());
			if(rnDateEnd.getValue() == null)
				planDetail.setNDemandDateEnd(0);
			else
				planDetail.setNDemandDateEnd(rnDateEnd.getValue());
			// Every amount starts at zero so SaveToFile's compareTo calls have values to compare
			// even before any item is processed.
			planDetail.setCInitialStock(new BigDecimal(0));
			planDetail.setCRequirementORD(new BigDecimal(0));
			planDetail.setCRequirementMPS(new BigDecimal(0));
			planDetail.setCRequirementMRP(new BigDecimal(0));
			planDetail.setCRequirementFRC(new BigDecimal(0));
			planDetail.setCRequirementAll(new BigDecimal(0));
			planDetail.setCRequirement(new BigDecimal(0));
			planDetail.setCArrivalOfGoods(new BigDecimal(0));
			planDetail.setCArrivalOfGoodsOld(new BigDecimal(0));
			planDetail.setCNetRequirement(new BigDecimal(0));
			planDetail.setCPlannedInFix(new BigDecimal(0));
			planDetail.setCPlannedInDyn(new BigDecimal(0));
			planDetail.setCPlannedIn(new BigDecimal(0));
			planDetail.setCPlannedInNew(new BigDecimal(0));
			planDetail.setCPlannedOut(new BigDecimal(0));
			planDetail.setCPlannedOutNew(new BigDecimal(0));
			planDetail.setCTimeInAdvance(new BigDecimal(0));
			planDetail.setCEstimatedStock(new BigDecimal(0));
			planDetail.setNExecuteDate(0);
			planDetail.setCExecuteAmount(new BigDecimal(0));
			planDetail.setNExecuteAdvise(0);
			planDetail.setCRealizeAmount(new BigDecimal(0));
			m_aPlanDetails[nDetailIndex] = planDetail;
		}
	}
	
	//读取需求池
	public TReqTable getReqTable(){
		return this.m_pReqTable;
	}
	public void setReqTable(TReqTable pReqTable){
		this.m_pReqTable = pReqTable;
	}
	
	//读取产品结构
	public CItemBomArray getItemBom(){
		return this.m_aItemBom;
	}
	
	//读取产品部件需求
	public CItemReqArray getPartDemands(){
		return this.m_aPartDemands;
	}
	
	//MRP时间片明细
	public TPlanDetail getPlanDetail(int nIndex) throws Throwable {
		// Valid indexes run from 0 to m_nTotalSlices inclusive; anything else raises error 25128.
		if(nIndex < 0 || nIndex > m_nTotalSlices){
			throw new BKError(25128,"PlanDetail.Get",GError.ErrPack("Invalid detail index [%d].",nIndex));
		}
		return m_aPlanDetails[nIndex];
	}
	/**
	 * The stored object is replaced, not copied into, so later kernel steps and SaveToFile use
	 * whatever row an add-in puts here.
	 */
	public void setPlanDetail(int nIndex, TPlanDetail pPlanDetail)  throws Throwable{
		if(nIndex < 0 || nIndex > m_nTotalSlices){
			throw new BKError(25128,"PlanDetail.Set",GError.ErrPack("Invalid detail index [%d].",nIndex));
		}
		m_aPlanDetails[nIndex] = pPlanDetail;
	}
	
	//保存到文件
	public int SaveToFile(CPlanDetailFile oDetailFile, Boolean bIgnoreEmpty) throws Throwable {
		// Returns how many rows were added to the file; with 13 rows of which 5 are empty and
		// bIgnoreEmpty true, 8 are added and 8 is returned.
		try {
			int nSavedCount = 0;
			for(int nSliceIndex = 0; nSliceIndex <= m_nTotalSlices; nSliceIndex++){
				TPlanDetail pPlanDetail = m_aPlanDetails[nSliceIndex];
				Boolean bNeedSave = true;
				//忽略空时间片：各项需求与计划入库均为0时不保存
				if(bIgnoreEmpty){
					BigDecimal zero = new BigDecimal(0);
					// Only these eight amounts decide emptiness, and compareTo treats 0.00 as
					// zero; a row whose only nonzero values are arrivals, fixed or dynamic orders
					// or estimated stock is still skipped.
					if(pPlanDetail.getCRequirement().compareTo(zero) == 0&&
							pPlanDetail.getCRequirementORD().compareTo(zero) == 0&&
							pPlanDetail.getCRequirementAll().compareTo(zero) == 0&&
							pPlanDetail.getCRequirementFRC().compareTo(zero) == 0&&
							pPlanDetail.getCRequirementMPS().compareTo(zero) == 0&&
							pPlanDetail.getCRequirementMRP().compareTo(zero) == 0&&
							pPlanDetail.getCPlannedIn().compareTo(zero) == 0&&
							pPlanDetail.getCPlannedInNew().compareTo(zero) == 0){
						bNeedSave = false;
					}
				}
				if(bNeedSave){
					oDetailFile.add(pPlanDetail);
					nSavedCount += 1;
				}	
			}	
			return nSavedCount;
		} catch (Throwable e) {
			throw e;
		} 
	}
	
	//物料处理主函数
	private void pProcItem(TItemInfo pItemInfo) throws Throwable {
		//物料状态无效时不处理
		if(!GPlanCommon.DictIsValid(pItemInfo.getNStatus()))
			return;
		// An item with an invalid status returns before this point, so the rows keep the values
		// the previous item left.
		m_pItemInfo = pItemInfo;
		m_aPartDemands.clear();
		// CValues holds the opening stock at index 0 and then 7 values per slice from base
		// nSliceIndex * 7: +1 forecast, +2 ordinary, +3 MPS, +4 entered arrivals, +5 fixed orders,
		// +6 dynamic orders, +7 MRP demand; slice 2 uses indexes 15 to 21, so the array needs at
		// least 7 * m_nTotalSlices + 8 entries.
		BigDecimal[] cValues = m_pReqTable.getCValues();
		for(int nSliceIndex = 0; nSliceIndex <= m_nTotalSlices; nSliceIndex++){		
			// The counter is static, so detail IDs keep rising across items and across every
			// CItemMrp instance; each row of each item gets a new one.
			m_nAutoID++;
			TPlanDetail planDetail = m_aPlanDetails[nSliceIndex];
			planDetail.setNBillDtlID(m_nAutoID);
			planDetail.setNItemID(pItemInfo.getNID());							//物料ID
			planDetail.setNItemAttrID(pItemInfo.getNItemType());				//物料类型
			planDetail.setSBatchNo(m_pReqTable.getSBatchNo());					//需求批号
			planDetail.setNItemLevel(m_pItemInfo.getNBomLevel());
			// Rows 1 onward receive their opening stock from the kernel's carry-forward, and row 0
			// is set from cValues[0] after this loop.
			planDetail.setCInitialStock(new BigDecimal(0));						//期初库存
			//写入需求
			if(cValues[nSliceIndex * 7 + 1+1] == null)
				cValues[nSliceIndex * 7 + 1+1] = new BigDecimal(0);				//常规需求
			planDetail.setCRequirementORD(cValues[nSliceIndex * 7 + 1+1]);	
			if(cValues[nSliceIndex * 7 + 1+2] == null)
				cValues[nSliceIndex * 7 + 1+2] = new BigDecimal(0);				//计划需求
			planDetail.setCRequirementMPS(cValues[nSliceIndex * 7 + 1+2]);	
			if(cValues[nSliceIndex * 7 + 1+6] == null)
				cValues[nSliceIndex * 7 + 1+6] = new BigDecimal(0);				//生产需求（子件需求）
			planDetail.setCRequirementMRP(cValues[nSliceIndex * 7 + 1+6]);	
			
			if(cValues[nSliceIndex * 7 + 1] == null)
				cValues[nSliceIndex * 7 + 1] = new BigDecimal(0);
			planDetail.setCRequirementFRC(cValues[nSliceIndex * 7 + 1]);
			// Total and combined requirement start at zero here; the kernel reads row 0's combined
			// requirement, so it stays zero unless an add-in fills it first.
			planDetail.setCRequirementAll(new BigDecimal(0));					//总需求
			planDetail.setCRequirement(new BigDecimal(0));						//综合需求
			//写入入库
			planDetail.setCArrivalOfGoods(new BigDecimal(0));					//入库
			if(cValues[nSliceIndex * 7+4] == null)
				cValues[nSliceIndex * 7+4] = new BigDecimal(0);					//已输入的入库
			planDetail.setCArrivalOfGoodsOld(cValues[nSliceIndex * 7+4]);	
			planDetail.setCNetRequirement(new BigDecimal(0));					//净需求
			//写入计划入库
			if(cValues[nSliceIndex * 7+5] == null)
				cValues[nSliceIndex * 7+5] = new BigDecimal(0);					//固定订单
			planDetail.setCPlannedInFix(cValues[nSliceIndex * 7+5]);	
			if(cValues[nSliceIndex * 7+6] == null)
				cValues[nSliceIndex * 7+6] = new BigDecimal(0);					//波动订单
			planDetail.setCPlannedInDyn(cValues[nSliceIndex * 7+6]);	
			
			planDetail.setCPlannedIn(new BigDecimal(0));						//已输入的计划入库
			planDetail.setCPlannedInNew(new BigDecimal(0));						//新计划入库量
			planDetail.setCPlannedOut(new BigDecimal(0));						//已输入的计划出库
			planDetail.setCPlannedOutNew(new BigDecimal(0));					//新计划出库量
			planDetail.setCTimeInAdvance(new BigDecimal(0));					//提前期CValues
			planDetail.setCEstimatedStock(new BigDecimal(0));					//实际库存（预计）
			planDetail.setNExecuteDate(0);
			planDetail.setCExecuteAmount(new BigDecimal(0));
			planDetail.setNExecuteAdvise(0);
			planDetail.setCRealizeAmount(new BigDecimal(0));
			// Aux IDs 2 and 3 come from the requirement table; aux ID 1 is read by pFindBom as a
			// sale BOM ID instead.
			planDetail.setNAuxID2(m_pReqTable.getNAuxID2());
			planDetail.setNAuxID3(m_pReqTable.getNAuxID3());
		}
		if(cValues[0] == null)
			cValues[0] = new BigDecimal(0);
		//期初库存
		m_aPlanDetails[0].setCInitialStock(cValues[0]);
		// Pre-processing must see the freshly loaded rows, and post-processing sees the rows after
		// the kernel and BOM explosion.
		pPreProcess();
		pMrpKernel();
		pPostProcess();
	}
	//第一步 前处理
	private void pPreProcess() throws Throwable {
		// The add-ins run in slot order 1, 2, 3, each receiving this object and able to change its
		// rows before the next one.
		if(m_addinPreProcess1 != null)
			m_addinPreProcess1.ProcTable(m_pItemInfo, this);
		if(m_addinPreProcess2 != null)
			m_addinPreProcess2.ProcTable(m_pItemInfo, this);
		if(m_addinPreProcess3 != null)
			m_addinPreProcess3.ProcTable(m_pItemInfo, this);
	}
	//第三步 后处理
	private void pPostProcess() throws Throwable {
		if(m_addinPostProcess1 != null)
			m_addinPostProcess1.ProcTable(m_pItemInfo, this);
		if(m_addinPostProcess2 != null)
			m_addinPostProcess2.ProcTable(m_pItemInfo, this);
		if(m_addinPostProcess3 != null)
			m_addinPostProcess3.ProcTable(m_pItemInfo, this);
	}
	
	//第二步 MrpKernel 
	private void pMrpKernel() throws Throwable {
		// Without a detail add-in the kernel skips demand calculation, smoothing, stock
		// carry-forward and BOM explosion alike.
		if(m_addinCalcDetail == null){
			return;
		}
		if(m_addinCalcDemand != null)
			m_addinCalcDemand.ProcTable(m_pItemInfo, this);
		if(m_addinSmoothDemand != null)
			m_addinSmoothDemand.ProcTable(m_pItemInfo, this);
		TPlanDetail planDetail = m_aPlanDetails[0];				
		
		// Row 0 yields the stock entering slice 1: an opening stock of 100 with combined
		// requirement 30 and entered arrivals 10 gives 80.
		BigDecimal cInitStock = planDetail.getCInitialStock()		//期初库存
				.subtract(planDetail.getCRequirement())				//减综合需求
				.add(planDetail.getCArrivalOfGoodsOld());			//加已输入的入库
	
		// Each slice gets the running stock as its opening stock, the detail add-in computes its
		// estimated stock, and that estimate becomes the next slice's opening stock.
		for(int nSliceIndex = 1; nSliceIndex <= m_nTotalSlices; nSliceIndex++){
			m_aPlanDetails[nSliceIndex].setCInitialStock(cInitStock);
			m_addinCalcDetail.ProcDetail(m_pItemInfo, m_aPlanDetails[nSliceIndex]);
			
			//本期预计库存作为下一期期初库存
			cInitStock = m_aPlanDetails[nSliceIndex].getCEstimatedStock();
		}
		
		// These add-ins run after the carry-forward, so changes they make to rows are not fed back
		// into opening stocks.
		if(m_addinSmoothInput != null) 
			m_addinSmoothInput.ProcTable(m_pItemInfo, this);
		if(m_addinLeadTime != null) 
			m_addinLeadTime.ProcTable(m_pItemInfo, this);
		if(m_addinItemExplode == null){
			return;
		}
		// Without a BOM, m_aItemBom becomes null and getItemBom returns null; when no explode
		// add-in is set, the earlier return leaves the previous item's BOM in place.
		if(GAlgoPlan.AlgoItemHasBom(m_pItemInfo)){
			m_aItemBom = pFindBom(m_pItemInfo,m_pReqTable);
			m_addinItemExplode.ProcTable(m_pItemInfo, this);
		}
		else
		{
			m_aItemBom = null;
		}
	}
	//针对销售bom查询，判断批号是不是由"="开始，是的话，才是销售bom运算
	private CItemBomArray pFindBom(TItemInfo pItemInfo,TReqTable pReqTable) throws Throwable{
		// A batch number starting with "=" selects a sale BOM: "=SO1" goes to the sale BOM branch,
		// while "B01" uses the item's ordinary BOM.
		if(!StringUtil.left(pReqTable.getSBatchNo(), 1).equals("="))
		{
			return m_oPlanInfo.getBomInfo().GetItemBom(pItemInfo.getNID());
		}
		else{
			// Aux ID 1 of the requirement table holds the sale BOM ID; only when it is 0 is the ID
			// looked up by batch number.
			int nBomID = m_pReqTable.getNAuxID1();
			if(nBomID == 0){
				// The batch number goes through GUtil.UtlFixSqlValue before being placed between
				// quotes, and the descending CreateTime order puts the newest matching record
				// first.
				String sSql = "Select SourceId From PP_SaleBom Where BatchNo = '" + GUtil.UtlFixSqlValue(pReqTable.getSBatchNo())+"'" 
						+ " Order By CreateTime Desc";
				nBomID = VariantConvertor.toInt(GData.DBGetVal(this.mContext, sSql, 0));
			}
			return m_oPlanInfo.getBomInfo().GetSaleBom(nBomID);
		}
	}
}
