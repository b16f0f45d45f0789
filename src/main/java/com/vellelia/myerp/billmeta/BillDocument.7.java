package com.vellelia.myerp.billmeta;

import com.vellelia.myerp.billmeta.billdocument.CopyBillDocument;
import com.vellelia.myerp.common.DataConstant;
import com.vellelia.myerp.common.EBillFieldType;
import com.vellelia.myerp.common.HashMapKeyIgnoreCase;
import com.vellelia.myerp.common.ParaCollection;
import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.BKBookmark;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.intf.IBillDocument;
import com.vellelia.myerp.common.intf.IGenNewID;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.common.rowset.IndexFilter;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.om.ModCommon;

import java.io.Externalizable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Vector;

public class BillDocument extends XMLPropertyBagObject implements Externalizable, IBillDocument {

	private int m_lTableIndex = 0;
	private BKRowSet[] vRst = null;
	private BillMetaLinkedTable metaTable;

	private boolean[] unUpdateDBHasSerialed = null;

	public void markUnUpdateDBHasSerialed() {

		int tableCount = metaTable.GetTableCount();
		BillMetaTablePropItemCollection propItems = metaTable.PropItems;

		for (int nTableIndex = 1; nTableIndex <= tableCount; nTableIndex++) {
			BillMetaTablePropItem propItem = propItems.Item(nTableIndex);
			// Index 0 is never set, so the array must be longer than the table count. A table is
			// marked only when it is neither saved to the database nor reloaded every time, and
			// its rowset is loaded.
			unUpdateDBHasSerialed[nTableIndex] = (!propItem.ForUpdateDB && !propItem.LoadDataEveryTime)
					&& vRst[nTableIndex] != null;

		}

	}

	public boolean isUnUpdateDB() {

		for (int i = 0; i < unUpdateDBHasSerialed.length; i++) {
			if (unUpdateDBHasSerialed[i])
				return true;
		}
		return false;
	}

	private ParaCollection headValue;

	public ParaCollection getHeadValue() {
		return headValue;
	}

	private int m_gridIndex = 0;

	private boolean m_bHookBaseBill;
	private HashMapKeyIgnoreCase<Object> switchObject = null;

	public HashMapKeyIgnoreCase<Object> getSwitchObject() {
		return switchObject;
	}

	public void setSwitchObject(HashMapKeyIgnoreCase<Object> switchObject) {
		this.switchObject = switchObject;
	}

	public BKRowSet rstMapData;
	public BKRowSet rstMapTree;
	public BKRowSet rstMapFixedFld;
	private Boolean isNewBill = null;

	public boolean getIsNewBill() {
		// Recomputed on every call: new when no table filter is set or the status is NEW.
		isNewBill = (getAllTableFilter().length() == 0) || isNewBillStatus();
		return isNewBill;
	}

	public boolean isNewBillStatus() {
		return billStatus == NEW;
	}

	public boolean isAllRstNull() {
		if (vRst != null) {
			for (BKRowSet rst : vRst) {
				if (rst != null)
					return false;
			}
		} else {
			return true;
		}
		return true;
	}

	public static int NEW;
	private int billStatus = INIT;
	private int billID = 0;

	public void setBillStatus(int billStatus) {
		this.billStatus = billStatus;
	}

	private static IGenNewID genNewID;

	public static IGenNewID getGenNewID() {
		return genNewID;
	}

	public static void setGenNewID(IGenNewID genNewID) {
		BillDocument.genNewID = genNewID;
	}

	private Env env;

	public HashMap<String, Object> MapPushedValueDic;

	public Env getEnv() {
		return env;
	}

	public void setEnv(Env env) {
		this.env = env;
	}

	public boolean isHookBaseBill() {
		return this.m_bHookBaseBill;
	}

	public void setHookBaseBill(boolean isHook) {
		m_bHookBaseBill = isHook;
	}

	public void setBkmkByTblIndex4Bills(int nSrcTblIndex, int nTgtTblIndex, BKBookmark vBkmk) throws Throwable {
		int billID;
		BKBookmark vTgtBook = null;
		BKBookmark[] bkmks = null;

		// Only a positive bookmark is applied. Nothing moves when the source rowset is empty or
		// has no BillID column. The target table goes to its first row with the source row's
		// BillID, or stays on its first row when none matches.
		if (vBkmk != null && vBkmk.getI() > 0) {
			if (vRst[nSrcTblIndex].bkSize() < 1)
				return;
			if (this.metaTable.MetaFields.GetFieldByDBColumn("BillID", nSrcTblIndex) == null)
				return;
			if (vRst[nTgtTblIndex] != null) {
				vRst[nSrcTblIndex].setBookMark(vBkmk);
				if (nTgtTblIndex != nSrcTblIndex && nTgtTblIndex != 0) {
					if (vRst[nTgtTblIndex].bkSize() > 0) {
						vRst[nTgtTblIndex].bkFirst();
					}
					billID = vRst[nSrcTblIndex].bkGetInt("BillID");
					bkmks = vRst[nTgtTblIndex]
							.fastFilter(new IndexFilter[] { new IndexFilter("BillID", billID) }, null);
					if (bkmks != null && bkmks.length > 0)
						vTgtBook = bkmks[0];
					if (vTgtBook != null)
						vRst[nTgtTblIndex].setBookMark(vTgtBook);
				}
			}
		}
	}

	public String checkMapFld(BillMetaField oFld, Object vValue, BKBookmark vBkmk) throws Throwable {
		rstMapFixedFld = pGetMapFixedFld();
		// Returns null when there is no fixed-value data, a message when the value differs from
		// the fixed one, and "" otherwise.
		if (rstMapFixedFld == null || rstMapFixedFld.bkSize() == 0) {
			return null;
		}
		if (oFld.Expand)
			oFld = oFld.getLinkDataFld();
		if (oFld.getUILocation() != EBillFieldLocation.ebflUIDataRow) {
			rstMapFixedFld.bkFirst();
			rstMapFixedFld.bkFind("FixedIndex='" + oFld.Key + "'");
			if (!rstMapFixedFld.bkIsAfterLast()) {
				if (!VariantConvertor.isEquals(BillHelper.ConvertValue(vValue, oFld),
						rstMapFixedFld.bkGetObject("FixedValue")))
					return oFld.Caption + "不能修改,其原值是"
							+ pGetValueForUser(oFld, rstMapFixedFld.bkGetObject("FixedValue"));
			}
		} else {
			if (oFld.getUILocation() == EBillFieldLocation.ebflNone)
				return "";
			if (rstMapData == null)
				return "";
			int tblIndex = oFld.getDBLocation();
			if (tblIndex == 0)
				return "";
			int primaryID = getPrimaryID(tblIndex, vBkmk);

			BKBookmark[] bkmks = rstMapData.fastFilter(new IndexFilter[] {
					new IndexFilter("TgtBillDtlID", primaryID), new IndexFilter("TableIndex", tblIndex) }, null);
			if (bkmks != null) {
				for (BKBookmark bkmk1 : bkmks) {
					final int rows = rstMapFixedFld.bkSize();
					if (rows > 0) {
						// Fixed values for grid rows are keyed by EdgeKey, BillDtlID and field Key
						// run together, e.g. "E1", 7 and "Qty" give "E17Qty".
						BKBookmark[] bkmks2 = rstMapFixedFld.fastFilter(new IndexFilter[] {
								new IndexFilter("FixedIndex", rstMapData.bkGetObject(bkmk1, "EdgeKey").toString()
										+ rstMapData.bkGetObject(bkmk1, "BillDtlID") + oFld.Key) },
								null);

						if (bkmks2 != null && bkmks2.length > 0) {
							for (BKBookmark bkmk2 : bkmks2) {
								if (!VariantConvertor.isEquals(BillHelper.ConvertValue(vValue, oFld),
										rstMapFixedFld.bkGetObject(bkmk2, "FixedValue"))) {
									return oFld.Caption + "不能修改,其原值是"
											+ pGetValueForUser(oFld, rstMapFixedFld.bkGetObject("FixedValue"));
								}
							}
						}
					}
				}
			}
		}
		return "";
	}

	private String pGetValueForUser(BillMetaField fld, Object object) {
		return null;
	}

	public void updateMapData(BigDecimal cNewPushed,
			BKBookmark vBkmk, int nTblIndex) throws Throwable {
		String sMapDataStatus = rstMapData.getRowSetStatus();
		String sMapTreeStatus = rstMapTree.getRowSetStatus();
		// 当前下推量
		BigDecimal cOldPushed = BigDecimal.ZERO;
		int primaryID = this.getPrimaryID(nTblIndex, vBkmk);
		// Also the cache key, e.g. "TgtBillDtlID=15 and TableIndex=2". The cache is only read or
		// filled when MapPushedValueDic is not null.
		String sFilter = "TgtBillDtlID" + "=" + primaryID + " and "
				+ "TableIndex" + "=" + nTblIndex;
		boolean bHasPushedDic = false;
		boolean bShouldGetPushedDate = true;
		if (this.MapPushedValueDic != null) {
			bHasPushedDic = true;
			if (this.MapPushedValueDic.containsKey(sFilter)) {
				bShouldGetPushedDate = false;
			}
		}
		if (bShouldGetPushedDate) {
			cOldPushed = ModCommon.getMapDataPushed(rstMapData, sFilter);
			if (bHasPushedDic)
				this.MapPushedValueDic.put(sFilter, cOldPushed);
		} else {
			cOldPushed = VarUtil.toBigDecimal(this.MapPushedValueDic.get(sFilter));
		}
		RefParameter<BigDecimal> cChangePushed = new RefParameter<BigDecimal>();
		// The change to spread is the new total minus the current total, e.g. new 100 and current
		// 60 leaves 40. The RefParameter shares what remains of it across every mapped row below.
		cChangePushed.refValue = cNewPushed.subtract(cOldPushed);
		// 影响下推量 = 新权重下推量 - 当前下推量
		BillMetaEdgeCollection oEdges = this.getParentMetaData().MetaEdgeCollection;
		rstMapData.setFilter(sFilter);
		ArrayList<String> asSrcFldKeys = new ArrayList<String>();
		ArrayList<String> asTgtFldKeys = new ArrayList<String>();
		((BillMetaEdge) oEdges.Item(rstMapData.bkGetString("EdgeKey"))).getFieldKeys(asSrcFldKeys, asTgtFldKeys);
		// 权重字段
		String sFocus = asSrcFldKeys.get(DataConstant.LNG_IDX_AMOUNT);
		RefParameter<BigDecimal> cDtlMinPush = new RefParameter<BigDecimal>();
		RefParameter<BigDecimal> cDtlMaxPush = new RefParameter<BigDecimal>();
		BillMetaEdge oEdge = null;
		oEdge = oEdges.Item(rstMapData.bkGetString("EdgeKey"));
		while (!rstMapData.bkIsAfterLast()) {
			// 获取最小、最大权重下推量
			ModCommon.getDtlCanPush(oEdge, this, rstMapData.bkGetInt("BillDtlID"), vBkmk, -1, cDtlMinPush, cDtlMaxPush,
					sFocus);
			// 本行当前下推量
			BigDecimal cDtlOldPushed = rstMapData.bkGetBigDecimal("Amount");
			// 本行重新计算后的下推量
			BigDecimal newPushed = ModCommon.getDtlNewPushed(
					cDtlOldPushed, cChangePushed,
					cDtlMinPush.getValue(),
					cDtlMaxPush.getValue());
			// 更新本行下推量
			rstMapData.bkUpdateBigDecimal("Amount",
					newPushed);
			rstMapData.bkNext();
		}
		if (!cChangePushed.getValue().equals(BigDecimal.ZERO)) {
			if (rstMapData.bkSize() > 0) {
				rstMapData.bkFirst();
			}
			while (!rstMapData.bkIsAfterLast()) {
				oEdge = oEdges.Item(rstMapData.bkGetString("EdgeKey"));
				// The formula result goes through toString and parseBoolean, so any value other
				// than the text "true" (in any case) counts as not allowed to over-push.
				boolean value = Boolean.parseBoolean(this.evaluate(
						this, oEdge.CanBeOverFormula,
						"计算下推边为" + " #" + oEdge.Key + "# " + "的是否可超量下推").toString());
				// The first edge that allows over-pushing absorbs the whole remainder, and the
				// remainder is then zero, so any later row only adds zero.
				if (value) {
					rstMapData.bkUpdateBigDecimal(
							"Amount",
							rstMapData.bkGetBigDecimal("Amount")
									.add(
											cChangePushed.getValue()));
					cChangePushed.refValue = BigDecimal.ZERO;
					if (this.MapPushedValueDic != null) {
						if (this.MapPushedValueDic.containsKey(sFilter)) {
							this.MapPushedValueDic.remove(sFilter);
							this.MapPushedValueDic
									.put(sFilter, rstMapData.bkGetBigDecimal("Amount"));
						} else {
							this.MapPushedValueDic.put(sFilter, rstMapData
									.bkGetBigDecimal("Amount"));
						}
						break;
					}
				}
				rstMapData.bkNext();
			}
		}
		// Puts back the status of both rowsets captured at entry, after the filter and cursor
		// moves made above.
		rstMapData.setRowSetStatus(sMapDataStatus);
		rstMapTree.setRowSetStatus(sMapTreeStatus);
	}

	@Override
	public BKRowSet[] getVRst() {
		return vRst;
	}

	private String sTakeLine(RefParameter<String> sData) {
		String sStream = sData.getValue();
		// Splits at the first NUL. Without one, the whole remainder is the line and the source
		// becomes empty.
		int i = sData.refValue.indexOf("\0");
		if (i == -1) {
			sData.refValue = "";
			return sStream;
		} else {
			sData.refValue = sStream.substring(i + 1);
			return sStream.substring(0, i);
		}
	}

	public String getStream() throws Throwable {
		if(this.metaTable.getParentMetaData().globalFormulaPropertyAsERP){
			return CopyBillDocument.getStream(this);
		}
		// Layout is "Key=<key>" then, for each table saved to the database, "Table=<n>", a header
		// of column names and one line per row, all separated by NUL. setStream reads the same
		// layout.
		String sStream = "Key=" + metaTable.Key + "\0";
		for (int tableIndex = 1; tableIndex <= metaTable.GetTableCount(); tableIndex++) {
			boolean bUpdateDB = this.metaTable.getTablePropItem(tableIndex).ForUpdateDB;
			if (bUpdateDB) {
				sStream += getTableStream(tableIndex) + "\0";
			}
		}
		return sStream;
		
	}
	public String getTableStream(int tableIndex) throws Throwable{
		StringBuffer stream = new StringBuffer();
		BKRowSet rstNeedData = getRst(tableIndex);
		if (rstNeedData == null)
			throw new BKError(12345, "BillDocument.getTableStream", "RowSet不存在:"
					+ tableIndex);
		String rstStatus = rstNeedData.getRowSetStatus();
		int columnCount = rstNeedData.getColumnCount();
		boolean hasFieldKey = false;
		for (int i = 1; i <= columnCount; i++) {
			hasFieldKey = hasFieldKey(rstNeedData.getColumnName(i), tableIndex);
			if (hasFieldKey) {
				if (stream.length() == 0)
					stream.append(rstNeedData.getColumnName(i));
				else
					stream.append("|" + rstNeedData.getColumnName(i));
			}
		}
		rstNeedData.bkFirst();
		String[] columnNames = StringUtil.split(stream.toString(), "|");
		if (columnNames.length > 0) {
			while (!rstNeedData.bkIsAfterLast()) {
				String sValues = "";
				Object vRet = null;
				for (int j = 0; j < columnNames.length; j++) {
					vRet = rstNeedData.bkGetObject(columnNames[j]);
					String sValue = "";
					if (vRet == null)
						sValue = "";
					else
						sValue = VariantConvertor.toString(vRet);
					// "|" inside a value becomes ";" so it cannot split a column, e.g. "a|b" is
					// written as "a;b". Null is written as an empty field.
					sValues = sValues + "|" + sValue.replace("|", ";");
				}
				stream.append("\0" + sValues.toString().substring(1));
				rstNeedData.bkNext();
			}
		}
		String tableString = "Table=" + tableIndex + "\0" + stream.toString();
		rstNeedData.setRowSetStatus(rstStatus);
		return tableString;
	}
	
	private boolean hasFieldKey(String columnName, int tableIndex) {
		for (BillMetaField oFld : this.metaTable.HeadFields.values()) {
			if (oFld.getDBColumnName().equalsIgnoreCase(columnName)
					&& oFld.getDBLocation() == tableIndex) {
				return true;
			} else if (oFld.FieldType == EBillFieldType.ebftDynamicItemID
					&& oFld.getDBLocation() == tableIndex
					&& (oFld.getDBColumnName() + "_ItemKey")
							.equalsIgnoreCase(columnName)) {
				return true;
			}
		}
		for (BillMetaField oFldHook : this.metaTable.MetaFields.values()) {
			if (oFldHook.getDBLocation() == tableIndex
					&& oFldHook.FieldType != EBillFieldType.ebftMtlExProp) {
				// Other fields count only when they sit on a grid (GridIndex >= 0).
				if (oFldHook.getDBColumnName().toUpperCase()
						.equalsIgnoreCase(columnName.toUpperCase())
						&& oFldHook.GridIndex >= 0) {
					return true;
				}
			}
		}
		return false;
	}
	private Collection<BillMetaField> getDtlFields() {
		return this.metaTable.getDtlFields(this.m_gridIndex).values();
	}

	public String getDetailStream(Vector<BKBookmark> avBkmk)
			throws Throwable {
		if (avBkmk.size() == 0)
			return "";
		String sValues = "";
		String sValue = "";
		for (BillMetaField oFld : this.getDtlFields()) {
			if (oFld.FieldType == EBillFieldType.ebftMtlExProp) {
				continue;
			}
			if (oFld.Expand) {
				if (oFld.getLinkDataFldKey().length() == 0) {
					continue;
				}
			}
			sValues += "|" + oFld.Key;
		}
		String sStream = sValues.substring(1);

		for (int i = 0; i < avBkmk.size(); i++) {
			// Moves the cursor of m_lTableIndex and leaves it on the last bookmark given.
			this.setBookmark(this.m_lTableIndex, avBkmk.get(i));
			sValues = "";
			for (BillMetaField oFld : this.getDtlFields()) {
				if (oFld.FieldType == EBillFieldType.ebftMtlExProp) {
					continue;
				}
				// The same skip rules as for the header, so each value lines up with its key.
				if (oFld.Expand) {
					if (StringUtil.isBlankOrNull(oFld.getLinkDataFldKey())) {
						continue;
					}
				}
				Object vRet = this.GetFieldValueByObject(oFld);
				
				if(vRet == null)
					sValue="";
				else if(!StringUtil.isBlankOrNull(vRet) || (oFld.FieldType != EBillFieldType.ebftItemID && oFld.FieldType != EBillFieldType.ebftDynamicItemID)){
					sValue = VariantConvertor.toString(vRet);
				}else {
					// A blank item ID is written as "-1". Other blank values are written as they
					// are.
					sValue = "-1";
				}
				sValue = sValue.replace("|", ";");
				sValues = sValues + "|" + sValue;
			}
			sStream = sStream + "\n" + sValues.substring(1);
		}
		return sStream;
	}

	public String getHeadStream() throws Throwable {
		String sKeys = "", sValues = "",sValue = "";
		String vRet = "";
		for (BillMetaField oFld : this.metaTable.HeadFields.values()) {
			sKeys += "|" + oFld.Key;
			vRet = VariantConvertor.toString(this.GetFieldValueByObject(oFld));
			// An empty value is written as a single space. "\n" becomes "€" because keys and
			// values are split across exactly two lines, e.g. "|A|B\n|1| ".
			sValue = " ";
			if (vRet != null) {
				if (vRet.length() > 0) {
					sValue = vRet;
				}
			}
			sValue = sValue.replace("|", ";");
			sValue = sValue.replace("\n", "€");
			sValues += "|" + sValue;
		}
		return sKeys + "\n" + sValues;
	}
	
	public void setStream(String sValue) throws Throwable {
		if(sValue.length() == 0)
			return;
		if(this.metaTable.getParentMetaData().globalFormulaPropertyAsERP){
			CopyBillDocument.setStream(this, sValue);
			return;
		}
		RefParameter<String> sStream = new RefParameter<String>();
		
		sStream.refValue = sValue;
		String sLine = this.sTakeLine(sStream);
		// A key mismatch returns before reset, so the document keeps its current data.
		if (!this.metaTable.Key.equalsIgnoreCase(sLine.substring("Key=".length()))) {
			return;
		}
		this.reset();
		for (int i = 1; i <= this.metaTable.GetTableCount(); i++) {
			boolean bUpdateDB = this.metaTable.getTablePropItem(i).ForUpdateDB;
			if (bUpdateDB) {
				String sTable = "Table=" + i + "\0";
				// Everything after the table marker, later tables included, goes to
				// setTableStream.
				int m = sStream.refValue.indexOf(sTable);
				if (m != -1) {
					setTableStream(sStream.refValue.substring(m + sTable.length()), i);
				}
			}
		}
	}
}
