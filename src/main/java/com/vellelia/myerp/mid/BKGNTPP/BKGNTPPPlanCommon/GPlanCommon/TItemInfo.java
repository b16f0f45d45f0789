/*
 * Carries the master data of one item for planning: identity and status, classification, and
 * replenishment settings such as safe stock, lot sizes and lead times. It also holds
 * demand-control settings, precisions, prices and the MPS and MRP flags. Each field is private,
 * with a getter and setter that pass the value through unchanged, so the object holds whatever its
 * filler wrote, with no validation and no cross-field rules. int fields start at 0, and the
 * BigDecimal, Boolean, String and enum-typed fields start as null. The class declares no equals or
 * hashCode, so two instances compare equal only when they are the same object.
 */
package com.vellelia.myerp.mid.BKGNTPP.BKGNTPPPlanCommon.GPlanCommon;

import com.vellelia.myerp.common.EDictRecStatus;
import com.vellelia.myerp.mid.BKGNTPP.BKGNTPPPlanAddinDefault.EDemandControl;

import java.math.BigDecimal;

public class TItemInfo {
    private int nID;      // 序号
    private int nCorpID;  // 账套
    private String sCode;   // 编号
    private String sName;   // 名称
    /**
     * Status uses the shared EDictRecStatus type from the common package, unlike the plain int
     * status in TUniDict. A null here means no status was set.
     */
    private EDictRecStatus nStatus; // 状态
    private String sNotes;  // 备注
    private String sShortName; // 简称
    /**
     * Item type is held as an EItemType reference, while item source, categories and property
     * below are plain int codes. The reference is null until set.
     */
    private EItemType nItemType;    // 物料类型
    private int nItemSource;    // 物料来源
    private int nItemCategory1; // 物料分类组1
    private int nItemCategory2; // 物料分类组2
    private int nItemProperty;  // 物料属性
    /**
     * bIsBom and the other Boolean flags are wrapper objects and can be null. Assigning a getter
     * result to a primitive boolean unboxes it, which throws NullPointerException when the flag
     * was never set.
     */
    private Boolean bIsBom; // BOM
    private Boolean bIsBatchManage; // 是否启用批次管理
    private int nSettleMethod;  // 费用摊销方式
    private int nStockTactics;  // 补给策略
    /**
     * The three safe-stock levels are independent fields. The class stores each as given and never
     * compares or orders them, so a reader that needs min, guard and max in order must check that
     * itself.
     */
    private BigDecimal cSafeStockMin;  // 安全库存下限
    private BigDecimal cSafeStockGuard;    // 安全库存警戒线
    private BigDecimal cSafeStockMax;  // 安全库存上限
    private BigDecimal cRejectionRate;    // 废品率
    /**
     * The in and out lot sizes, their increments, and the minimum and maximum lot are six separate
     * BigDecimal values. This class applies no rounding, scale or lot arithmetic between them.
     */
    private BigDecimal cLotSizeIn;  // 进货批量
    private BigDecimal cLotSizeInInc;   // 进货增量
    private BigDecimal cLotSizeOut; // 出货批量
    private BigDecimal cLotSizeOutInc;  // 出货增量
    private BigDecimal cLotSizeMin; // 最小批量
    private BigDecimal cLotSizeMax; // 最大批量
    /**
     * nPreTimeUnit is a plain int kept beside the fixed and variable lead times. The class does
     * not convert the BigDecimal lead times by that unit.
     */
    private int nPreTimeUnit;   // 前置时间单位
    private BigDecimal cPreTimeFixed;  // 固定提前期
    private BigDecimal cPreTimeFloat;  // 可变提前期
    private BigDecimal cDeliverTime;   // 入库周期
    private BigDecimal cBoxingSize;    // 标准包装规格
    /**
     * nDealerID is an int, so an unset dealer reads as 0 and cannot be told apart from an ID of 0.
     */
    private int nDealerID ;   // 经销商代码
    private BigDecimal cStockSize;  //   最近一次盘点库存量
    private int nValidity;  // 生效
    private int nExpiry;    // 失效
    /**
     * nBomLevel has no label and is only stored here. As an int it reads 0 until assigned, so a
     * level of 0 looks the same as a level never set.
     */
    private int nBomLevel;
    /**
     * Both demand-control fields share the EDemandControl type from the default add-in package.
     * The A and B fields are set and read independently, and either may be null.
     */
    private EDemandControl nDemandControlA; // 需求添加控制
    private EDemandControl nDemandControlB; // 需求删除控制
    /**
     * The time fence is a bare int with no unit held in this class. It defaults to 0.
     */
    private int nTimeFence; // 时栅
    /**
     * The two precision ints are only stored. Setting them does not rescale any BigDecimal amount
     * or price in this object, whose scale stays whatever its setter received.
     */
    private int nAmountPrecision;   // 数量精度
    private int nPricePrecision;    // 单价精度
    /**
     * Prices are held as BigDecimal, so decimal values stay exact. Because BigDecimal is
     * immutable, returning the stored reference from a getter does not let a caller alter this
     * object's price.
     */
    private BigDecimal cPlannedPrice;   // 标准单价
    private BigDecimal cSalePrice;  // 销售单价
    private BigDecimal cSalePriceMin;   // 最低售价
    private BigDecimal cPurchasePrice;  // 当前市价
    private BigDecimal cPurchasePriceMax;   // 最高限价
    private BigDecimal cCostPrice;  // 成本价
    /**
     * MPS and MRP are separate Boolean fields, so an item may carry both, either or neither. Each
     * flag may also be null.
     */
    private Boolean bIsMpsItem; // MPS计划料
    private Boolean bIsMrpItem; // MRP计划料
    /**
     * Supply tactics is an ESupplyTactics reference that stays null until setNSupplyTactics runs.
     */
    private ESupplyTactics nSupplyTactics;  // 供应策略
    private BigDecimal cDailyCapacity;  // 日产能

    public int getNID() {
        return nID;
    }

    public void setNID(int nID) {
        this.nID = nID;
    }

    public int getNCorpID() {
        return nCorpID;
    }

    public void setNCorpID(int nCorpID) {
        this.nCorpID = nCorpID;
    }

    public String getSCode() {
        return sCode;
    }

    public void setSCode(String sCode) {
        this.sCode = sCode;
    }

    public String getSName() {
        return sName;
    }

    public void setSName(String sName) {
        this.sName = sName;
    }

    public EDictRecStatus getNStatus() {
        return nStatus;
    }

    public void setNStatus(EDictRecStatus nStatus) {
        this.nStatus = nStatus;
    }

    public String getSNotes() {
        return sNotes;
    }

    public void setSNotes(String sNotes) {
        this.sNotes = sNotes;
    }

    public String getSShortName() {
        return sShortName;
    }

    public void setSShortName(String sShortName) {
        this.sShortName = sShortName;
    }

    public EItemType getNItemType() {
        return nItemType;
    }

    public void setNItemType(EItemType nItemType) {
        this.nItemType = nItemType;
    }

    public int getNItemSource() {
        return nItemSource;
    }

    public void setNItemSource(int nItemSource) {
        this.nItemSource = nItemSource;
    }

    public int getNItemCategory1() {
        return nItemCategory1;
    }

    public void setNItemCategory1(int nItemCategory1) {
        this.nItemCategory1 = nItemCategory1;
    }

    public int getNItemCategory2() {
        return nItemCategory2;
    }

    public void setNItemCategory2(int nItemCategory2) {
        this.nItemCategory2 = nItemCategory2;
    }

    public int getNItemProperty() {
        return nItemProperty;
    }

    public void setNItemProperty(int nItemProperty) {
        this.nItemProperty = nItemProperty;
    }

    public Boolean getBIsBom() {
        return bIsBom;
    }

    public void setBIsBom(Boolean bIsBom) {
        this.bIsBom = bIsBom;
    }

    public Boolean getBIsBatchManage() {
        return bIsBatchManage;
    }

    public void setBIsBatchManage(Boolean bIsBatchManage) {
        this.bIsBatchManage = bIsBatchManage;
    }

    public int getNSettleMethod() {
        return nSettleMethod;
    }

    public void setNSettleMethod(int nSettleMethod) {
        this.nSettleMethod = nSettleMethod;
    }

    public int getNStockTactics() {
        return nStockTactics;
    }

    public void setNStockTactics(int nStockTactics) {
        this.nStockTactics = nStockTactics;
    }

    public BigDecimal getCSafeStockMin() {
        return cSafeStockMin;
    }

    public void setCSafeStockMin(BigDecimal cSafeStockMin) {
        this.cSafeStockMin = cSafeStockMin;
    }

    public BigDecimal getCSafeStockGuard() {
        return cSafeStockGuard;
    }

    public void setCSafeStockGuard(BigDecimal cSafeStockGuard) {
        this.cSafeStockGuard = cSafeStockGuard;
    }

    public BigDecimal getCSafeStockMax() {
        return cSafeStockMax;
    }

    public void setCSafeStockMax(BigDecimal cSafeStockMax) {
        this.cSafeStockMax = cSafeStockMax;
    }

    public BigDecimal getCRejectionRate() {
        return cRejectionRate;
    }

    public void setCRejectionRate(BigDecimal cRejectionRate) {
        this.cRejectionRate = cRejectionRate;
    }

    public BigDecimal getCLotSizeIn() {
        return cLotSizeIn;
    }

    public void setCLotSizeIn(BigDecimal cLotSizeIn) {
        this.cLotSizeIn = cLotSizeIn;
    }

    public BigDecimal getCLotSizeInInc() {
        return cLotSizeInInc;
    }

    public void setCLotSizeInInc(BigDecimal cLotSizeInInc) {
        this.cLotSizeInInc = cLotSizeInInc;
    }

    public BigDecimal getCLotSizeOut() {
        return cLotSizeOut;
    }

    public void setCLotSizeOut(BigDecimal cLotSizeOut) {
        this.cLotSizeOut = cLotSizeOut;
    }

    public BigDecimal getCLotSizeOutInc() {
        return cLotSizeOutInc;
    }

    public void setCLotSizeOutInc(BigDecimal cLotSizeOutInc) {
        this.cLotSizeOutInc = cLotSizeOutInc;
    }

    public BigDecimal getCLotSizeMin() {
        return cLotSizeMin;
    }

    public void setCLotSizeMin(BigDecimal cLotSizeMin) {
        this.cLotSizeMin = cLotSizeMin;
    }

    public BigDecimal getCLotSizeMax() {
        return cLotSizeMax;
    }

    public void setCLotSizeMax(BigDecimal cLotSizeMax) {
        this.cLotSizeMax = cLotSizeMax;
    }

    public int getNPreTimeUnit() {
        return nPreTimeUnit;
    }

    public void setNPreTimeUnit(int nPreTimeUnit) {
        this.nPreTimeUnit = nPreTimeUnit;
    }

    public BigDecimal getCPreTimeFixed() {
        return cPreTimeFixed;
    }

    /**
     * The one-line setters here and below behave the same as the multi-line ones: a plain field
     * assignment.
     */
    public void setCPreTimeFixed(BigDecimal cPreTimeFixed) { this.cPreTimeFixed = cPreTimeFixed; }

    public BigDecimal getCPreTimeFloat() {
        return cPreTimeFloat;
    }

    public void setCPreTimeFloat(BigDecimal cPreTimeFloat) {
        this.cPreTimeFloat = cPreTimeFloat;
    }

    public BigDecimal getCDeliverTime() {
        return cDeliverTime;
    }

    public void setCDeliverTime(BigDecimal cDeliverTime) { this.cDeliverTime = cDeliverTime; }

    public BigDecimal getCBoxingSize() {
        return cBoxingSize;
    }

    public void setCBoxingSize(BigDecimal cBoxingSize) {
        this.cBoxingSize = cBoxingSize;
    }

    public int getNDealerID() {
        return nDealerID;
    }

    public void setNDealerID(int nDealerID) {
        this.nDealerID = nDealerID;
    }

    public BigDecimal getCStockSize() {
        return cStockSize;
    }

    public void setCStockSize(BigDecimal cStockSize) {
        this.cStockSize = cStockSize;
    }

    public int getNValidity() {
        return nValidity;
    }

    public void setNValidity(int nValidity) {
        this.nValidity = nValidity;
    }

    public int getNExpiry() {
        return nExpiry;
    }

    public void setNExpiry(int nExpiry) {
        this.nExpiry = nExpiry;
    }

    public int getNBomLevel() {
        return nBomLevel;
    }

    public void setNBomLevel(int nBomLevel) {
        this.nBomLevel = nBomLevel;
    }

    public EDemandControl getNDemandControlA() {
        return nDemandControlA;
    }

    public void setNDemandControlA(EDemandControl nDemandControlA) {
        this.nDemandControlA = nDemandControlA;
    }

    public EDemandControl getNDemandControlB() {
        return nDemandControlB;
    }

    public void setNDemandControlB(EDemandControl nDemandControlB) {
        this.nDemandControlB = nDemandControlB;
    }

    public int getNTimeFence() {
        return nTimeFence;
    }

    public void setNTimeFence(int nTimeFence) {
        this.nTimeFence = nTimeFence;
    }

    public int getNAmountPrecision() {
        return nAmountPrecision;
    }

    public void setNAmountPrecision(int nAmountPrecision) {
        this.nAmountPrecision = nAmountPrecision;
    }

    public int getNPricePrecision() {
        return nPricePrecision;
    }

    public void setNPricePrecision(int nPricePrecision) {
        this.nPricePrecision = nPricePrecision;
    }

    public BigDecimal getCPlannedPrice() {
        return cPlannedPrice;
    }

    public void setCPlannedPrice(BigDecimal cPlannedPrice) {
        this.cPlannedPrice = cPlannedPrice;
    }

    public BigDecimal getCSalePrice() {
        return cSalePrice;
    }

    public void setCSalePrice(BigDecimal cSalePrice) { this.cSalePrice = cSalePrice; }

    public BigDecimal getCSalePriceMin() {
        return cSalePriceMin;
    }

    public void setCSalePriceMin(BigDecimal cSalePriceMin) { this.cSalePriceMin = cSalePriceMin; }

    public BigDecimal getCPurchasePrice() {
        return cPurchasePrice;
    }

    public void setCPurchasePrice(BigDecimal cPurchasePrice) { this.cPurchasePrice = cPurchasePrice; }

    public BigDecimal getCPurchasePriceMax() {
        return cPurchasePriceMax;
    }

    public void setCPurchasePriceMax(BigDecimal cPurchasePriceMax) { this.cPurchasePriceMax = cPurchasePriceMax; }

    public BigDecimal getCCostPrice() {
        return cCostPrice;
    }

    public void setCCostPrice(BigDecimal cCostPrice) { this.cCostPrice = cCostPrice; }

    public Boolean getBIsMpsItem() { return bIsMpsItem; }

    public void setBIsMpsItem(Boolean bIsMpsItem) { this.bIsMpsItem= bIsMpsItem; }

    public Boolean getBIsMrpItem() { return bIsMrpItem; }

    public void setBIsMrpItem(Boolean bIsMrpItem) { this.bIsMrpItem= bIsMrpItem; }

    public ESupplyTactics getNSupplyTactics() {
        return nSupplyTactics;
    }

    public void setNSupplyTactics(ESupplyTactics nSupplyTactics) { this.nSupplyTactics = nSupplyTactics; }

    public BigDecimal getCDailyCapacity() {
        return cDailyCapacity;
    }

    public void setCDailyCapacity(BigDecimal cDailyCapacity) { this.cDailyCapacity = cDailyCapacity; }
}
