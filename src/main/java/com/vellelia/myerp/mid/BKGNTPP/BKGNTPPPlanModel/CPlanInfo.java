/*
 * Runs one planning pass from a plan configuration ID and a fixed-position option array. Run
 * checks the inputs and session, loads the config, and turns the options into a map that this
 * class and the data provider share. It then builds the calendar, item and BOM caches and, for a
 * non-virtual config, a new plan head. Last, it hands control to the main-driver addin named in
 * the config. Addins get this object through Init, so they read the shared state through its
 * getters, which create most parts lazily on first use. pTermPlan clears that state on success and
 * on failure, so it only lives for the length of Run.
 */
package com.vellelia.myerp.mid.BKGNTPP.BKGNTPPPlanModel;

import com.vellelia.myerp.common.DateUtil;
import com.vellelia.myerp.common.EDictRecStatus;
import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.mid.BKGNTPP.BKGNTPPInit.GData;
import com.vellelia.myerp.mid.BKGNTPP.BKGNTPPInit.GError;
import com.vellelia.myerp.mid.BKGNTPP.BKGNTPPInit.GUIUtil;
import com.vellelia.myerp.mid.BKGNTPP.BKGNTPPInit.GUtil;
import com.vellelia.myerp.mid.BKGNTPP.BKGNTPPPlanAddinDefault.CCalcDetail;
import com.vellelia.myerp.mid.BKGNTPP.BKGNTPPPlanAddinDefault.CCalcLotsize;
import com.vellelia.myerp.mid.BKGNTPP.BKGNTPPPlanAddinDefault.CCheckItem;
import com.vellelia.myerp.mid.BKGNTPP.BKGNTPPPlanAddinDefault.CItemExplode;
import com.vellelia.myerp.mid.BKGNTPP.BKGNTPPPlanAddinDefault.CLeadTime;
import com.vellelia.myerp.mid.BKGNTPP.BKGNTPPPlanAddinDefault.CMergeDemand;
import com.vellelia.myerp.mid.BKGNTPP.BKGNTPPPlanAddinDefault.CSerialCode;
import com.vellelia.myerp.mid.BKGNTPP.BKGNTPPPlanAddinSmooth.CBackward;
import com.vellelia.myerp.mid.BKGNTPP.BKGNTPPPlanAddinStore.CDBFull;
import com.vellelia.myerp.mid.BKGNTPP.BKGNTPPPlanCommon.CDataProvider;
import com.vellelia.myerp.mid.BKGNTPP.BKGNTPPPlanCommon.CItemBomCache;
import com.vellelia.myerp.mid.BKGNTPP.BKGNTPPPlanCommon.CItemInfoCache;
import com.vellelia.myerp.mid.BKGNTPP.BKGNTPPPlanCommon.GPlanCommon.ELoadTactics;
import com.vellelia.myerp.mid.BKGNTPP.BKGNTPPPlanCommon.GPlanCommon.EPlanEditStatus;
import com.vellelia.myerp.mid.BKGNTPP.BKGNTPPPlanCommon.GPlanCommon.TItemInfo;
import com.vellelia.myerp.mid.BKGNTPP.BKGNTPPPlanData.CPlanConfigORM;
import com.vellelia.myerp.mid.BKGNTPP.BKGNTPPPlanData.GPlanData.TPlanConfig;
import com.vellelia.myerp.mid.BKGNTPP.BKGNTPPPlanData.GPlanData.TPlanHead;
import com.vellelia.myerp.mid.BKGNTPP.BKPPEx.BKPPExInit;
import com.vellelia.myerp.mid.BKGNTPP.BKPPEx.MRPSupplyAndDemand;
import com.vellelia.myerp.mid.BKGNTPP.BKPPEx.ModMRPUpdating;
import com.vellelia.myerp.mid.BKMItemDBProcess.CUseDict;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;

import java.util.HashMap;

public class CPlanInfo {
    private MBillContext mContext;
    private TPlanConfig m_pPlanConfig; // 计划单配置

    /**
     * Holds the map built in Run from the option array, keyed CalendarID, DataDateStart, Validity,
     * Expiry, CorpWrap, didian, BillDeptID, BillUserID and, when given, MpsStartDate and
     * MpsEndDate; the data provider holds the same map object.
     */
    private HashMap<String, Object> m_oRunOptions;

    private CDataProvider m_oDataProvider; // 数据提供者，用于载入数据
    private CCalendarInfo m_oCalendar; // 日历信息
    private CItemInfoCache m_cacheItemInfo; // 物料信息
    private CItemBomCache m_cacheItemBom; // 物料子件高速缓存
    private CBomInfo m_oBomInfo; // BOM信息
    /**
     * Set only under full load tactics, after the item check; otherwise it stays 0.
     */
    private int m_nMaxItemLevel; // 产品最大层次

    /**
     * Stays 0 when the config is virtual, because only pCreatePlan assigns it.
     */
    private int m_nPlanHeadID; // 专门用于保存计划单号
    private TPlanHead m_pPlanHead; // 计划单头数据，用于描述本计划基本信息

    private CPlanDetailFile m_oDetailFile; // 明细数据存储文件

    private CReqTable m_oReqTable; // 需求表
    private String m_sReqFile;

    /**
     * Needs at least ten option strings, read by position; a shorter array fails before any other
     * work.
     */
    public void Run(MBillContext context, int nPlanConfigID, String[] asOptions) throws Throwable {
        try {

            if (asOptions.length < 10) {
                throw new BKError(25101, "CPlanInfo.Run",
                        GError.ErrPack("Run options[dicOptions] needed."));// 缺少MRP参数
            }

            mContext = context;

            // 初始化计划单配置
            if (nPlanConfigID <= 0) {
                throw new BKError(25101, "CPlanInfo.Init",
                        GError.ErrPack("Invalid plan config ID [%d].", nPlanConfigID));// 无效的计划单配置ID
            }
            // Checks the session user and corp before the calendar and config steps touch the
            // database.
            pPreCheck();

            // 创建默认日历
            BKPPExInit bkPPex = new BKPPExInit(mContext);
            bkPPex.pCreateDefaultCalendar();

            // Runs before pInitPlanConfig reads the config row for nPlanConfigID.
            ModMRPUpdating.CreateDefaultPlanConfig(mContext);

            pInitPlanConfig(nPlanConfigID);

            m_pPlanHead = new TPlanHead();

            m_oDataProvider = new CDataProvider(context);

            HashMap<String, Object> dicOptions = new HashMap<String, Object>();
            dicOptions.put("CalendarID", VariantConvertor.toInt(asOptions[0])); // 日历ID
            dicOptions.put("DataDateStart", VariantConvertor.toInt(asOptions[1])); // 载入开始日期
            dicOptions.put("Validity", VariantConvertor.toInt(asOptions[2])); // 有效期起始
            dicOptions.put("Expiry", VariantConvertor.toInt(asOptions[3])); // 失效期至
            dicOptions.put("CorpWrap", VariantConvertor.toInt(asOptions[4])); // 企业ID找包装
            dicOptions.put("didian", VariantConvertor.toInt(asOptions[5])); // 地点
            dicOptions.put("BillDeptID", VariantConvertor.toInt(asOptions[6])); // 计划单 部门
            dicOptions.put("BillUserID", VariantConvertor.toInt(asOptions[7])); // 计划单 用户
            // -1 marks an open MPS bound: for example, "-1" at index 8 leaves MpsStartDate out of
            // the map, and the key is then missing rather than set to -1.
            if (VariantConvertor.toInt(asOptions[8]) != -1)
                dicOptions.put("MpsStartDate", VariantConvertor.toInt(asOptions[8])); // mps运行开始时间
            if (VariantConvertor.toInt(asOptions[9]) != -1)
                dicOptions.put("MpsEndDate", VariantConvertor.toInt(asOptions[9])); // mps运行结束时间
            m_oRunOptions = dicOptions;
            // RunOptions returns the field itself, so the provider and this class share one map
            // and see the same entries.
            m_oDataProvider.setRunOptions(RunOptions());

            // 初始化日历信息
            getCalendar();

            // 初始化物料信息与BOM信息
            getItemInfoCache();
            getItemBomCache();
            // getBomInfo needs both caches, and they are already built here; under full tactics
            // the caches are filled in bulk before the item check below reads them.
            getBomInfo();

            // 检查物料信息与计算物料层次
            if (getPlanConfig().getNLoadTactics() == ELoadTactics.LT_FULL) {
                pCheckItem();
                m_nMaxItemLevel = getBomInfo().CalcLevel(getItemInfoCache());
            }

            // 正式生成计划
            if (getPlanConfig().getNIsVirtual() == 0) {
                // Needs the calendar loaded above, because pCreatePlan reads m_oCalendar directly
                // and does not go through getCalendar.
                pCreatePlan();
            }

            // 正式执行计划
            IPlanAddin addinMainDriver = null;

            // The driver name comes from the config; once created, the addin gets this object
            // through Init and reads all prepared state through the getters.
            addinMainDriver = getPlanAddin(getPlanConfig().getSMainDriver());
            // 执行主驱动
            addinMainDriver.ProcPlan(context.getEnv());

            // 字典更改
            CUseDict calendarDict = new CUseDict();
            // Reached only when the driver returns normally, so a failed run does not record its
            // calendar ID through CUseDict.
            calendarDict.useDict(mContext, "Calendar", VariantConvertor.toString(getCalendar().getCalendarID()));

            pTermPlan();
        } catch (Throwable t) {
            // Clears state on the error path too, then rethrows the original throwable unchanged.
            pTermPlan();
            throw t;
        }
    }

    private void pTermAddins() {
    }

    /**
     * Calls Term on the requirement table and resets every field except mContext, so a later Run
     * starts with empty state and lazy getters rebuild.
     */
    private void pTermPlan() {
        if (m_oDetailFile != null)
            m_oDetailFile = null;

        if (m_oReqTable != null)
            m_oReqTable.Term();
        m_oReqTable = null;
        m_sReqFile = "";
        m_nPlanHeadID = 0;
        m_pPlanHead = null;

        m_oCalendar = null;
        m_cacheItemBom = null;
        m_cacheItemInfo = null;
        m_oBomInfo = null;
        m_nMaxItemLevel = 0;

        m_oRunOptions = null;
        m_oDataProvider = null;
        m_pPlanConfig = null;
    }

    /**
     * An empty name or "-" means no addin is configured and yields null, so callers must handle
     * null; any other name that pLoadPlanAddin does not know raises error 25128.
     */
    public IPlanAddin getPlanAddin(String sName) throws Throwable {
        if (sName.length() > 0 && !sName.equals("-")) {
            IPlanAddin planAddin = pLoadPlanAddin(sName);

            if (planAddin == null) {
                throw new BKError(25128, "CPlanInfo.PlanAddin",
                        GError.ErrPack("Plan addin [%s] not exists.", sName));
            }

            return planAddin;
        } else {
            IPlanAddin planAddin = null;
            return planAddin;
        }
    }

    // 返回计划单配置，该配置由计划器相关配置信息构成，不得随意更改
    public TPlanConfig getPlanConfig() {
        return m_pPlanConfig;
    }

    // 返回运行选项数据字典，不得随意更改
    public HashMap<String, Object> RunOptions() {
        return m_oRunOptions;
    }

    /**
     * Builds the calendar once and caches it. CalendarID defaults to 0 when absent. When Validity
     * or Expiry is missing, the calendar object is created but neither loaded nor sliced.
     */
    public CCalendarInfo getCalendar() throws Throwable {
        if (m_oCalendar == null) {
            m_oCalendar = new CCalendarInfo(mContext);
            int nCalendarID = 0;
            if (m_oRunOptions.containsKey("CalendarID")) {
                nCalendarID = GUtil.UtlDicArgN(m_oRunOptions, "CalendarID");
            } else {
                nCalendarID = 0;
            }
            if (m_oRunOptions.containsKey("Validity") && m_oRunOptions.containsKey("Expiry")) {
                int nValidity = GUtil.UtlDicArgN(m_oRunOptions, "Validity"); // 有效期起始
                int nExpiry = GUtil.UtlDicArgN(m_oRunOptions, "Expiry");// 失效期至

                m_oCalendar.Load(nCalendarID, nValidity, nExpiry);

                // The bucket size comes from the base-info setting if it is numeric, otherwise
                // from the config's time section. For example, "7" gives 7 and an empty setting
                // with time section 5 gives 5. "0" keeps 1, because the else-if belongs to the
                // outer test, so the config is not consulted for a numeric setting.
                int nBucket = 1; // 默认按天算
                String sBucket = GUIUtil.UIUtlBaseInfo("BucketedDate", "PP"); // 从基础数据配置中取
                if (sBucket.length() > 0 && StringUtil.isNumeric(sBucket)) {
                    int iTemp = VariantConvertor.toInt(sBucket);
                    if (iTemp > 0) {
                        nBucket = iTemp;
                    }
                }
                // 计划配置选项
                else if (m_pPlanConfig.getNTimeSect() > 0) {
                    nBucket = m_pPlanConfig.getNTimeSect();
                }

                if (nBucket > 0) {
                    m_oCalendar.setSlice(nBucket);

                }
                // 此时，日历信息准备完毕
            }
        }

        return m_oCalendar;
    }

    /**
     * Lazily built over the shared data provider under the name "ItemInfo"; only full load tactics
     * trigger LoadAll here. It needs m_pPlanConfig and m_oDataProvider already set.
     */
    public CItemInfoCache getItemInfoCache() throws Throwable {
        if (m_cacheItemInfo == null) {
            m_cacheItemInfo = new CItemInfoCache(mContext);
            m_cacheItemInfo.Init("ItemInfo", m_oDataProvider);

            if (m_pPlanConfig.getNLoadTactics() == ELoadTactics.LT_FULL) {
                m_cacheItemInfo.LoadAll();
            }
        }
        return m_cacheItemInfo;
    }

    public void setItemInfoCache(CItemInfoCache cacheItemInfo) {
        m_cacheItemInfo = cacheItemInfo;
    }

    /**
     * Same lazy pattern as the item cache, under the name "ItemBom".
     */
    public CItemBomCache getItemBomCache() throws Throwable {
        if (m_cacheItemBom == null) {
            m_cacheItemBom = new CItemBomCache(mContext);
            m_cacheItemBom.Init("ItemBom", m_oDataProvider);

            if (m_pPlanConfig.getNLoadTactics() == ELoadTactics.LT_FULL) {
                m_cacheItemBom.LoadAll();
            }
        }
        return m_cacheItemBom;
    }

    /**
     * Attaching the caches creates them if they do not exist yet, so this getter can start all
     * three data loads.
     */
    public CBomInfo getBomInfo() throws Throwable {
        if (m_oBomInfo == null) {
            m_oBomInfo = new CBomInfo(mContext);
            m_oBomInfo.Init(m_oDataProvider);
            m_oBomInfo.setItemInfoCache(getItemInfoCache());
            m_oBomInfo.setItemBomCache(getItemBomCache());
        }
        return m_oBomInfo;
    }

    public int getMaxItemLevel() {
        return m_nMaxItemLevel;
    }

    public int getPlanHeadID() {
        return m_nPlanHeadID;
    }

    public TPlanHead getPlanHead() {
        return m_pPlanHead;
    }

    public void setPlanHead(TPlanHead pPlanHead) {
        pPlanHead.setNBillID(m_pPlanHead.getNBillID());
        pPlanHead.setNCorpID(m_pPlanHead.getNCorpID());
        m_pPlanHead = pPlanHead;
    }

    public CPlanDetailFile getPlanDetailFile() {
        return m_oDetailFile;
    }

    /**
     * Created on first use over the calendar, with m_sReqFile reset to an empty file name before
     * Init; pTermPlan calls Term on it.
     */
    public CReqTable getReqTable() throws Throwable {
        if (m_oReqTable == null) {
            m_sReqFile = "";

            m_oReqTable = new CReqTable();
            m_oReqTable.Init(getCalendar(), m_sReqFile);
        }

        return m_oReqTable;
    }

    // 初始化计划单配置
    private void pInitPlanConfig(int nPlanConfigID) throws Throwable {
        BKRowSet rstConfig;

        try {
            CPlanConfigORM oMap = new CPlanConfigORM();

            // 取出计划单设置
            rstConfig = oMap.OpenRecord(mContext, String.format("ID = %d", nPlanConfigID));

            if (rstConfig.bkSize() <= 0) {
                throw new BKError(25128, "CPlanInfo.pInitPlanConfig",
                        "Plan config [%s] information does not exist.");
            }

            TPlanConfig pPlanConfig = new TPlanConfig();
            oMap.ReadRecord(rstConfig, pPlanConfig);
            m_pPlanConfig = pPlanConfig;
        } catch (Throwable e) {
            throw new BKError(nPlanConfigID, "CPlanInfo.cls\\pInitPlanConfig",
                    GError.ErrPack("Failed to load plan config [%d] information, the internal error is [%s].", nPlanConfigID));
        }
    }

    /**
     * Matches the name case-insensitively against twelve fixed addin names and creates a new
     * instance on each call. Init(this) lets the addin reach this object's config, caches and plan
     * head.
     */
    private IPlanAddin pLoadPlanAddin(String sName) throws Throwable {
        IPlanAddin oAddin = null;
        // 获取Addin
        if (sName.equalsIgnoreCase("DefaultCheckItem")) {
            oAddin = new CCheckItem(mContext);
        } else if (sName.equalsIgnoreCase("DefaultSerialCode")) {
            oAddin = new CSerialCode(mContext);
        } else if (sName.equalsIgnoreCase("MrpDriver")) {
            oAddin = new CMrpDriver(mContext);
        } else if (sName.equalsIgnoreCase("MRPSupplyAndDemand")) {
            oAddin = new MRPSupplyAndDemand(mContext);
        } else if (sName.equalsIgnoreCase("ItemMrp")) {
            oAddin = new CItemMrp(mContext);
        } else if (sName.equalsIgnoreCase("DefaultMergeDemand")) {
            oAddin = new CMergeDemand(mContext);
        } else if (sName.equalsIgnoreCase("DefaultCalcDetail")) {
            oAddin = new CCalcDetail(mContext);
        } else if (sName.equalsIgnoreCase("CalcLotsize")) {
            oAddin = new CCalcLotsize(mContext);
        } else if (sName.equalsIgnoreCase("SmoothBackward")) {
            oAddin = new CBackward(mContext);
        } else if (sName.equalsIgnoreCase("DefaultLeadTime")) {
            oAddin = new CLeadTime(mContext);
        } else if (sName.equalsIgnoreCase("DefaultItemExplode")) {
            oAddin = new CItemExplode(mContext);
        } else if (sName.equalsIgnoreCase("StoreDbFull")) {
            oAddin = new CDBFull(mContext);
        }

        // 未知的Addin返回null，由调用方报错
        if (oAddin != null) {
            oAddin.Init(this);
        }

        return oAddin;
    }

    // 检查物料信息
    private void pCheckItem() throws Throwable {
        // An empty addin name skips the check; "-" also ends in a skip, because getPlanAddin
        // returns null for it.
        String sAddinName = getPlanConfig().getSAddinCheckItem();
        if (sAddinName.length() <= 0) {
            return;
        }
        IPlanAddin addinCheckItem = getPlanAddin(sAddinName);
        if (addinCheckItem == null) {
            return;
        }

        CItemInfoCache cacheItemInfo = getItemInfoCache();
        int nTotalItem = cacheItemInfo.GetCount();
        // 按物料逐个处理
        for (int nItemIndex = 0; nItemIndex < nTotalItem; nItemIndex++) {
            // 读出物料信息
            RefParameter<TItemInfo> rpItemInfo = new RefParameter<TItemInfo>();
            // A false fetch means the cache count and its contents disagree, and that stops the
            // whole run.
            Boolean bRet = cacheItemInfo.FetchByIndex(nItemIndex, rpItemInfo);
            TItemInfo pItemInfo = rpItemInfo.getValue();
            if (!bRet) {
                throw new BKError(25128, "CPlanInfo.pCheckItem",
                        GError.ErrPack("Not a valid item record at %d record.", nItemIndex));// 物料数据在第 %d 条记录处无效
            }

            // 调用处理方法
            try {
                // A failure in one item does not stop the loop: that item's status is reset to
                // edrsINIT and written back by index, and the loop goes on to the next item.
                addinCheckItem.ProcItem(pItemInfo);
            } catch (Throwable t) {
                // 错误物料
                pItemInfo.setNStatus(EDictRecStatus.edrsINIT);
                cacheItemInfo.Modify(nItemIndex, rpItemInfo);
            }
        }
    }

    // 创建计划
    private void pCreatePlan() throws Throwable {
        String vSerialCode;
        IPlanAddin addinSerialCode = null;

        // 第一步，生成计划单号
        m_nPlanHeadID = GData.DBAutoID(mContext, "PP_PLAN");
        m_pPlanHead.setNBillID(m_nPlanHeadID);
        m_pPlanHead.setNCorpID(GUIUtil.UIUtlCorpID(mContext));

        // The bill type records which plan config produced this head.
        m_pPlanHead.setNBillType(m_pPlanConfig.getNID());
        m_pPlanHead.setNSubType(0);
        m_pPlanHead.setNSourceType(0);
        m_pPlanHead.setNSourceID(0);

        vSerialCode = "";
        // With no serial-code addin configured, both codes stay empty; otherwise one value from
        // GetValue("") fills the inner code and the outer code.
        addinSerialCode = getPlanAddin(m_pPlanConfig.getSAddinSerialCode());
        if (addinSerialCode != null) {
            vSerialCode = VariantConvertor.toString(addinSerialCode.GetValue(""));
        } else {
            vSerialCode = "";
        }
        m_pPlanHead.setSInnerCode(vSerialCode);
        m_pPlanHead.setSOuterCode(vSerialCode);
        m_pPlanHead.setNBillDeptID(GUtil.UtlDicArgN(m_oRunOptions, "BillDeptID", true, 0));
        // A missing or non-positive BillUserID falls back to the session user, who then counts as
        // bill user, creator and first updater.
        int nBillUserID = GUtil.UtlDicArgN(m_oRunOptions, "BillUserID", true, 0);
        if (nBillUserID <= 0) {
            nBillUserID = GUIUtil.UIUtlUserID(mContext);// 取当前用户
        }
        m_pPlanHead.setNBillUserID(nBillUserID);
        m_pPlanHead.setNBillPeriod(0);
        m_pPlanHead.setSBillTime(VariantConvertor.toString(DateUtil.getCurrDate()));
        m_pPlanHead.setNCreateByID(nBillUserID);
        m_pPlanHead.setSCreateTime(VariantConvertor.toString(DateUtil.getCurrDate()));
        m_pPlanHead.setNUpdateByID(m_pPlanHead.getNCreateByID());
        m_pPlanHead.setSUpdateTime(m_pPlanHead.getSCreateTime());
        // A new head starts unaudited: auditor -1, the zero time as audit time, status -1 and edit
        // status PES_CREATED.
        m_pPlanHead.setNAuditByID(-1);
        m_pPlanHead.setSAuditTime(VariantConvertor.toString(GUtil.UtlZeroTime()));
        m_pPlanHead.setNStatus(-1);
        m_pPlanHead.setNEditStatus(EPlanEditStatus.PES_CREATED);
        m_pPlanHead.setSStatusOpt("");
        m_pPlanHead.setSNotes("");
        m_pPlanHead.setSForeignNotes("");
        m_pPlanHead.setSStorage("");
        // The head's slice range and validity range come from the loaded calendar's start and end
        // dates.
        m_pPlanHead.setNTimeSliceBegin(m_oCalendar.GetDaySlice(m_oCalendar.getDateStart()));
        m_pPlanHead.setNTimeSliceEnd(m_oCalendar.GetDaySlice(m_oCalendar.getDateEnd()));
        m_pPlanHead.setNDateValidity(m_oCalendar.getDateStart());
        m_pPlanHead.setNDateExpiry(m_oCalendar.getDateEnd());

        // 创建计划明细文件
        m_oDetailFile = new CPlanDetailFile();

        // 当前计划已创建完毕
    }

    /**
     * Both IDs come from the session context, and a non-positive value fails with error 25126.
     */
    private void pPreCheck() {
        String ERR_SRC = "CPlanInfo.pPreCheck";
        if (GUIUtil.UIUtlUserID(mContext) <= 0) {
            throw new BKError(25126, ERR_SRC, "Invalid user");// 无效用户
        }
        if (GUIUtil.UIUtlCorpID(mContext) <= 0) {
            throw new BKError(25126, ERR_SRC, "Invalid corp");// 无效企业对象
        }
    }
}
