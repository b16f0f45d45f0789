package com.vellelia.myerp.billmeta;

/**
 * The item of one detail line of a stock bill while it is hooked to the inventory (库存勾稽): the
 * line, the item and how it is delivered.
 */
public class TypeItemProperty extends XMLPropertyBagObject {

	private static final long serialVersionUID = 1L;

	private int corpAwID;
	private String month = "";
	private int billDtlID;
	private int itemID;
	private String itemCode = "";
	private String itemName = "";
	private String batchNo = "";
	private String productBatchNO = "";
	private double basicQty;
	private int oStockID;
	private int oStockState;
	private int batchIndex;
	private boolean stockMananged;
	private boolean isMinus;
	private EnumDeliverStyle deliverStyle;

	public TypeItemProperty() {
	}

	public Integer getCorpAwID() {
		return corpAwID;
	}

	public void setCorpAwID(int corpAwID) {
		this.corpAwID = corpAwID;
	}

	public String getMonth() {
		return month;
	}

	public void setMonth(String month) {
		this.month = month;
	}

	public Integer getBillDtlID() {
		return billDtlID;
	}

	public void setBillDtlID(int billDtlID) {
		this.billDtlID = billDtlID;
	}

	public Integer getItemID() {
		return itemID;
	}

	public void setItemID(int itemID) {
		this.itemID = itemID;
	}

	public String getItemCode() {
		return itemCode;
	}

	public void setItemCode(String itemCode) {
		this.itemCode = itemCode;
	}

	public String getItemName() {
		return itemName;
	}

	public void setItemName(String itemName) {
		this.itemName = itemName;
	}

	public String getBatchNo() {
		return batchNo;
	}

	public void setBatchNo(String batchNo) {
		this.batchNo = batchNo;
	}

	public String getProductBatchNO() {
		return productBatchNO;
	}

	public void setProductBatchNO(String productBatchNO) {
		this.productBatchNO = productBatchNO;
	}

	public Double getBasicQty() {
		return basicQty;
	}

	public void setBasicQty(double basicQty) {
		this.basicQty = basicQty;
	}

	public int getOStockID() {
		return oStockID;
	}

	public void setOStockID(int oStockID) {
		this.oStockID = oStockID;
	}

	public int getOStockState() {
		return oStockState;
	}

	public void setOStockState(int oStockState) {
		this.oStockState = oStockState;
	}

	public Integer getBatchIndex() {
		return batchIndex;
	}

	public void setBatchIndex(int batchIndex) {
		this.batchIndex = batchIndex;
	}

	public boolean getStockMananged() {
		return stockMananged;
	}

	public void setStockMananged(boolean stockMananged) {
		this.stockMananged = stockMananged;
	}

	public boolean getIsMinus() {
		return isMinus;
	}

	public void setIsMinus(boolean isMinus) {
		this.isMinus = isMinus;
	}

	public EnumDeliverStyle getDeliverStyle() {
		return deliverStyle;
	}

	public void setDeliverStyle(EnumDeliverStyle deliverStyle) {
		this.deliverStyle = deliverStyle;
	}

	@Override
	public String getMetaName() {
		return "TypeItemProperty";
	}
}
