/*
 * Bill-oriented SaveableEntity that keeps the bill id and the detail id among its table values,
 * under the keys BillID and BillDtlID. Its meta key, entity type and two lock counters are plain
 * Java fields held outside those values. The entity type defaults to head (0); detail is 1.
 */
package com.vellelia.myerp.mid.datasvr;

import com.vellelia.myerp.mid.schema.Table;

public class MapEntity extends SaveableEntity {

	public static final String BILL_ID = "BillID";
	public static final String BILL_DTL_ID = "BillDtlID";
	
	public static final int MAP_ENTITY_TYPE_HEAD=0;//单据头Map实体
	public static final int MAP_ENTITY_TYPE_DETAIL=1;//单据表体Map实体
	
	private String metaKey;
	private int entityType=MAP_ENTITY_TYPE_HEAD;
	private int lockNum;
	private int dtlLockNum;

	protected MapEntity(Table table) {
		super(table);
	}

	public String getMetaKey() {
		return metaKey;
	}

	public void setMetaKey(String metaKey) {
		this.metaKey = metaKey;
	}

	public int getBillID() {
		return getInteger(BILL_ID);
	}

	public void setBillID(int billID) {
		setValue(BILL_ID, billID);
	}

	public int getBillDtlID() {
		return getInteger(BILL_DTL_ID);
	}

	public void setBillDtlID(int billDtlID) {
		setValue(BILL_DTL_ID, billDtlID);
	}

	public int getEntityType() {
		return entityType;
	}

	public void setEntityType(int entityType) {
		this.entityType = entityType;
	}

	public int getLockNum() {
		return lockNum;
	}

	public void setLockNum(int lockNum) {
		this.lockNum = lockNum;
	}

	public int getDtlLockNum() {
		return dtlLockNum;
	}

	public void setDtlLockNum(int dtlLockNum) {
		this.dtlLockNum = dtlLockNum;
	}
}
