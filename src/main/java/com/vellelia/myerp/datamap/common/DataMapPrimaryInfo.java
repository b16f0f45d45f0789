/*
 * Holds, for one data-map key, how source bill fields relate to target bill fields: a focus pair
 * and a primary (relation) pair. Each pair is set either from two metadata fields or from a source
 * key, a target field and a source type. Setters throw BKError naming the map when only one side
 * is given, and derive the field keys and database column names that the getters return. Both
 * String overloads write one shared source type, so the last call decides isPrimarySqlSource and
 * isPrimaryServiceSource. Push limits, defaults, table positions and lists of locked field keys
 * are kept alongside.
 */
package com.vellelia.myerp.datamap.common;

import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.datamap.meta.type.EMapSourceType;
import com.vellelia.myerp.exception.BKError;

import java.util.ArrayList;

/**
 * 记录表头关系字段信息的类
 *
 */
public class DataMapPrimaryInfo {
	/**
	 * Data-map key this instance describes; it appears in every validation error.
	 */
	private String mapKey = null;
	/**
	 * Table positions of the relation fields; -1 until setPrimaryTableIndex runs.
	 */
	private int primarySrcTableIndex = -1;
	private int primaryTgtTableIndex = -1;
	public String primarySrcTableName = null;
	public String primaryTgtTableName = null;
	public BillMetaField primarySrcField = null; // 源列
	private BillMetaField primaryTgtField = null; // 目标列
	public BillMetaField focusSrcField = null; // 源列
	private BillMetaField focusTgtField = null; // 目标列
	private BillMetaField srcIDOnTgtField = null;
	public BillMetaField relationKeyOnTgt = null;
	private boolean hasFocusFlag = false;
	private boolean hasPrimaryFlag = false;
	/**
	 * Over-push trigger formula, "false" until setOverPushFormula replaces it.
	 */
	public String overPushFormula = "false";
	private String maxPushValue = "";
	public String defPushValue = "";
	private String dataSource = "";

	/**
	 * Target field keys locked against editing; matched by exact string equality, so adding one
	 * twice changes nothing.
	 */
	private ArrayList tgtNotAllowModifyFields = new ArrayList();

	private ArrayList srcNotAllowModifyFields = new ArrayList();

	private String srcFocusColumnName = null;

	private String srcFocusFieldKey = null;

	private String srcPrimaryColumnName = null;

	private String srcPrimaryFieldKey = null;

	public String tgtPrimaryColumnName = null;

	private String tgtPrimaryFieldKey = null;

	/**
	 * Starts as Table; only the String overloads of setFocusField and setPrimaryField change it.
	 */
	private EMapSourceType srcMapSourceType = EMapSourceType.Table;

	public String relationFieldKey = null;

	public String srcBillIDFieldKey = null;

	/**
	 * 构造方法
	 * 
	 * @param aMapKey
	 *            当前字段关系对应的单据关系Key值
	 */
	public DataMapPrimaryInfo(String aMapKey) {
		// The key is kept only for error messages and getMapKey.
		this.mapKey = aMapKey;
	}

	/**
	 * 设置关注字段（表头字段）
	 * 
	 * @param srcMetaField
	 *            源列
	 * @param tgtMetaField
	 *            目标列
	 */
	public void setFocusField(BillMetaField srcMetaField, BillMetaField tgtMetaField) {
		// 如果源关注字段为空，目标关注字段也应该为空
		if (srcMetaField == null && tgtMetaField != null) {
			throw new BKError("映射关系" + this.mapKey + "中,存在目标关注字段,但是源关注字段不存在,请修正配置！");
		}
		// 如果源关注字段不为空，目标关注字段也不应该为空
		if (srcMetaField != null && tgtMetaField == null) {
			throw new BKError("映射关系" + this.mapKey + "中,存在源关注字段,但是目标关注字段不存在,请修正配置！");
		}

		// Past the checks both sides are present or both null; a null pair clears the focus fields
		// and makes hasFocus false.
		focusSrcField = srcMetaField;
		focusTgtField = tgtMetaField;
		// Key and column come from the source field; a null pair leaves the previous key and
		// column in place.
		if (srcMetaField != null) {
			srcFocusFieldKey = srcMetaField.getKey();
			srcFocusColumnName = focusSrcField.getDBColumnName();
		}
		if (tgtMetaField != null) {
			tgtMetaField.getKey();
			focusTgtField.getDBColumnName();
		}
		// hasFocus follows the target side only, which the checks above tie to the source side.
		hasFocusFlag = (tgtMetaField != null);
	}

	/**
	 * 设置关注字段(SQL数据源)
	 * 
	 * @param srcFieldKey
	 * @param tgtMetaField
	 * @param type
	 */
	public void setFocusField(String srcFieldKey, BillMetaField tgtMetaField, EMapSourceType type) {
		// 如果源关注字段为空，目标关注字段也应该为空
		if (StringUtil.isBlankOrNull(srcFieldKey) && tgtMetaField != null) {
			throw new BKError("映射关系" + this.mapKey + "中,存在目标关注字段,但是源关注字段不存在,请修正配置！");
		}
		// 如果源关注字段不为空，目标关注字段也不应该为空
		if (!StringUtil.isBlankOrNull(srcFieldKey) && tgtMetaField == null) {
			throw new BKError("映射关系" + this.mapKey + "中,存在源关注字段,但是目标关注字段不存在,请修正配置！");
		}

		// The source has no metadata field, so its key is also used as the column name, e.g. "qty"
		// gives key and column "qty"; focusSrcField is left as it was.
		srcFocusFieldKey = srcFieldKey;
		srcFocusColumnName = srcFocusFieldKey;
		focusTgtField = tgtMetaField;
		if (tgtMetaField != null) {
			tgtMetaField.getKey();
			tgtMetaField.getDBColumnName();
		}
		// Shared with setPrimaryField's String overload; whichever runs later wins.
		srcMapSourceType = type;
		hasFocusFlag = (tgtMetaField != null);
	}

	/**
	 * 获取源关注字段的列名
	 * 
	 * @return 源关注字段列名
	 */
	public String getSrcFocusColumnName() {
		return this.srcFocusColumnName;
	}

	/**
	 * 获取源关注字段的KEY
	 * 
	 * @return
	 */
	public String getSrcFocusFieldKey() {
		return this.srcFocusFieldKey;
	}

	public BillMetaField getTgtFocusField() {
		return focusTgtField;
	}

	/**
	 * 判断是否设置了关注字段
	 * 
	 * @return true关注字段，反之false
	 */
	public boolean hasFocus() {
		return this.hasFocusFlag;
	}

	/**
	 * 设置数据超量下推触发公式
	 */
	public void setOverPushFormula(String aOverPushFormulaString) {

		this.overPushFormula = aOverPushFormulaString;
	}

	/**
	 * 设置来源单据和目标单据的关系字段
	 * 
	 * @param srcMetaField
	 *            源列
	 * @param tgtMetaField
	 *            目标列
	 */
	public void setPrimaryField(BillMetaField srcMetaField, BillMetaField tgtMetaField) {
		if (srcMetaField == null && tgtMetaField != null) {
			throw new BKError("映射关系" + this.mapKey + "中,存在目标关系字段,但是源关系字段不存在,请修正配置！");
		}
		// 如果源关系字段不为空，目标关系字段也不应该为空
		if (srcMetaField != null && tgtMetaField == null) {
			throw new BKError("映射关系" + this.mapKey + "中,存在源关系字段,但是目标关系字段不存在,请修正配置！");
		}

		primarySrcField = srcMetaField;
		primaryTgtField = tgtMetaField;
		// Keys and columns come from each metadata field; a null pair keeps the old ones but
		// clears hasPrimary.
		if (srcMetaField != null) {
			srcPrimaryFieldKey = srcMetaField.getKey();
			srcPrimaryColumnName = primarySrcField.getDBColumnName();
		}
		if (tgtMetaField != null) {
			tgtPrimaryFieldKey = tgtMetaField.getKey();
			tgtPrimaryColumnName = primaryTgtField.getDBColumnName();
		}
		hasPrimaryFlag = (primaryTgtField != null);
	}

	/**
	 * 设置关系字段（SQL数据源）
	 * 
	 * @param srcFieldKey
	 *            源
	 * @param tgtMetaField
	 *            目标
	 * @param type
	 */
	public void setPrimaryField(String srcFieldKey, BillMetaField tgtMetaField, EMapSourceType type) {
		if (StringUtil.isBlankOrNull(srcFieldKey) && tgtMetaField != null)
			throw new BKError("映射关系" + this.mapKey + "中,存在目标关系字段,但是源关系字段不存在,请修正配置！");
		// 如果源关系字段不为空，目标关系字段也不应该为空
		if (!StringUtil.isBlankOrNull(srcFieldKey) && tgtMetaField == null)
			throw new BKError("映射关系" + this.mapKey + "中,存在源关系字段,但是目标关系字段不存在,请修正配置！");

		// As in the String overload of setFocusField, the source key is also the column name, and
		// primarySrcField is not touched.
		srcPrimaryFieldKey = srcFieldKey;
		srcPrimaryColumnName = srcPrimaryFieldKey;
		primaryTgtField = tgtMetaField;
		if (tgtMetaField != null) {
			tgtPrimaryFieldKey = tgtMetaField.getKey();
			tgtPrimaryColumnName = primaryTgtField.getDBColumnName();
		}
		srcMapSourceType = type;
		hasPrimaryFlag = (primaryTgtField != null);
	}

	/**
	 * True only when the last String-overload setter passed SQL; the default Table gives false.
	 */
	public boolean isPrimarySqlSource() {
		if (srcMapSourceType == EMapSourceType.SQL)
			return true;
		else
			return false;
	}

	public boolean isPrimaryServiceSource() {
		if (srcMapSourceType == EMapSourceType.SERVICE)
			return true;
		else
			return false;
	}

	/**
	 * 获取源关系字段的列名
	 * 
	 * @return 返回列名
	 */
	public String getSrcPrimaryColumnName() {
		return this.srcPrimaryColumnName;
	}

	/**
	 * 获取源主键字段
	 * 
	 * @return
	 */
	public String getSrcPrimaryFieldKey() {
		return srcPrimaryFieldKey;
	}

	/**
	 * 获取目标主键字段
	 * 
	 * @return
	 */
	public String getTgtPrimaryFieldKey() {
		return tgtPrimaryFieldKey;
	}

	/**
	 * 获取目标关系字段
	 * 
	 * @return
	 */
	public BillMetaField getTgtPrimaryField() {
		return primaryTgtField;
	}

	/**
	 * 是否设置了关系字段
	 * 
	 * @return
	 */
	public boolean hasPrimary() {
		return this.hasPrimaryFlag;
	}

	public String getDataSource() {
		return this.dataSource;
	}

	public void setDataSource(String aDataSource) {
		this.dataSource = aDataSource;
	}

	/**
	 * 设置关系字段的Table位置
	 * 
	 * @param srcTableIndex
	 * @param tgtTableIndex
	 */
	public void setPrimaryTableIndex(int srcTableIndex, int tgtTableIndex) {
		this.primarySrcTableIndex = srcTableIndex;
		this.primaryTgtTableIndex = tgtTableIndex;
	}

	public int getPrimarySrcTableIndex()
	{
		return primarySrcTableIndex;
	}

	public int getPrimaryTgtTableIndex() {
		return primaryTgtTableIndex;
	}

	public void setPrimaryTableName(String srcTableName, String tgtTableName) {
		primarySrcTableName = srcTableName;
		primaryTgtTableName = tgtTableName;
	}

	public void setSrcIDOnTgtField(BillMetaField srcIDField) {
		this.srcIDOnTgtField = srcIDField;
	}

	public BillMetaField getSrcIDOnTgtField() {
		return this.srcIDOnTgtField;
	}

	/**
	 * 设置最多能下推的值
	 * 
	 * @param aMaxPushValue
	 */
	public void setMaxPushValue(String aMaxPushValue) {
		this.maxPushValue = aMaxPushValue;
	}

	public String getMaxPushValue() {
		return this.maxPushValue;
	}

	public void setMinPushValue(String aMinPushValue) {
		// 最小下推值不做记录
	}

	/**
	 * 设置下推时的默认值
	 * 
	 * @param aDefPushValue
	 */
	public void setDefPushValue(String aDefPushValue) {
		this.defPushValue = aDefPushValue;
	}

	/**
	 * 添加目标单据中不允许修改的字段
	 * 
	 * @param aNotAllowModifyFieldKey
	 */
	public void addTgtFieldNotAllowModify(String aNotAllowModifyFieldKey) {
		this.tgtNotAllowModifyFields.add(aNotAllowModifyFieldKey);
	}

	public boolean isTgtFieldAllowModify(String aFieldKey) {
		// Allowed unless this exact key was added through addTgtFieldNotAllowModify; the check is
		// case-sensitive.
		if (!this.tgtNotAllowModifyFields.contains(aFieldKey))
			return true;
		else {
			return false;
		}

	}

	public void addSrcFieldNotAllowModify(String aNotAllowModifyFieldKey) {
		this.srcNotAllowModifyFields.add(aNotAllowModifyFieldKey);
	}

	public boolean isSrcFieldAllowModify(String aFieldKey) {
		// Same rule for the source side, using srcNotAllowModifyFields.
		if (!this.srcNotAllowModifyFields.contains(aFieldKey))
			return true;
		else {
			return false;
		}
	}

	public void setRelationKeyOnTgt(BillMetaField aRelationKeyOnTgt) {
		this.relationKeyOnTgt = aRelationKeyOnTgt;
	}

	public String getMapKey() {
		return mapKey;
	}

	public void setRelationFieldKey(String relationFieldKey) {
		this.relationFieldKey = relationFieldKey;
	}

	public void setSrcBillIDFieldKey(String srcBillIDFieldKey) {
		this.srcBillIDFieldKey = srcBillIDFieldKey;
	}
}
