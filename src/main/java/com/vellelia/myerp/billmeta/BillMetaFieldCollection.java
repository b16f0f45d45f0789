package com.vellelia.myerp.billmeta;

import com.vellelia.myerp.common.EBillFieldType;
import com.vellelia.myerp.common.StringUtil;

import java.io.Externalizable;
import java.util.ArrayList;
import java.util.Iterator;

public class BillMetaFieldCollection extends
		com.vellelia.myerp.billmeta.dom.GenericKeyCollection<BillMetaField>
		implements Externalizable {

	private static String METANAME = "BillMetaFieldCollection";

	@Override
	public String getMetaName() {
		return METANAME;
	}

	private static final long serialVersionUID = 1L;

	/**
	 * Stores upper-cased keys, each wrapped in € markers: AppendKey("id") then AppendKey("Qty")
	 * gives "€ID€€QTY€", and the markers stop KeyExist("I") from matching inside "ID". In this
	 * class only AppendKey writes it; Add does not.
	 */
	private StringBuffer msKeyCols = new StringBuffer("");

	/**
	 * Case-insensitive, since both the stored keys and the probe are upper-cased.
	 */
	public boolean KeyExist(String Key) {
		return (msKeyCols.indexOf("€" + Key.toUpperCase() + "€") >= 0);
	}

	public String getmsKeyCols() {
		return msKeyCols.toString();
	}

	public void AppendKey(String Key) {
		msKeyCols.append("€").append(Key.toUpperCase()).append("€");
	}
	

	public BillMetaFieldCollection() {
		super(com.vellelia.myerp.billmeta.BillMetaField.class, XML_ELEMENTKEY);
	}

	public BillMetaFieldCollection(
			com.vellelia.myerp.billmeta.dom.XMLPropertyBagBaseObject parent) {
		super(com.vellelia.myerp.billmeta.BillMetaField.class, XML_ELEMENTKEY);
		this.setParentItem(parent);
	}

	/**
	 * Any change to the contents drops the column-name cache and the per-location array, so the
	 * next dbColumnExist or getFieldsByDBLocation call rebuilds them.
	 */
	public void Add(BillMetaField newItem) {
		mbDBColCache = false;
		fieldsByDBLocation = null;
		super.Add(newItem);
	}

	/**
	 * <p>
	 * 用于键值对象内指定父级对象
	 * </p>
	 * 
	 * @param newItem
	 */
	public void AddSetParent(BillMetaField newItem) {
		this.Add(newItem);
		newItem.setParentItem(this);
	}

	/**
	 * Adds every field of the other collection; a null collection adds nothing.
	 */
	public void add(BillMetaFieldCollection items) {
		if (items == null) {
			return;
		}
		for (BillMetaField item : items) {
			this.Add(item);
		}
	}

	public void Clear() {
		mbDBColCache = false;
		fieldsByDBLocation = null;
		super.Clear();
	}

	public void Remove(String key) {
		mbDBColCache = false;
		fieldsByDBLocation = null;
		super.Remove(key);
	}

	/**
	 * Relations are built only after the base class has loaded every field, because a field's
	 * item-field key may name a field that appears later.
	 */
	public void ReadProperties(org.w3c.dom.Document doc,
			org.w3c.dom.Element element, int flag) {
		super.ReadProperties(doc, element, flag);
		buildRelation();
	}

	private void buildRelation() {
		// Iterates a snapshot array, so sub-fields added inside the loop neither disturb the
		// iteration nor get expanded or linked in this pass.
		BillMetaField[] lis = Elements.values().toArray(new BillMetaField[0]);
		BillMetaField fld;
		int iCount = lis.length;
		for (int i = 0; i < iCount; i++) {
			fld = lis[i];
			// Makes one sub-field per property in the global material extended-property
			// collection. Its key and column are the parent's plus the property key: parent
			// "MtlEx" with property "Color" gives "MtlExColor". It shares the parent's table
			// location and takes type, sizes and default from the property.
			if (fld.FieldType == com.vellelia.myerp.common.EBillFieldType.ebftMtlExProp)
			{
				BillMetaField mtlfld;
				BillMetaField exPropFld;
				BillMetaFieldCollection flds = BillGlobal
						.GetMtlExPropCollection();
				int count = flds.Count();
				for (int j = 0; j < count; j++) {
					exPropFld = new BillMetaField();
					mtlfld = flds.Item(j);
					exPropFld.Key = fld.Key + mtlfld.Key;
					exPropFld.setItemFieldKey(mtlfld.Key);
					exPropFld.setDBLocation(fld.getDBLocation());
					exPropFld.DBColumnName = fld.DBColumnName + mtlfld.Key;
					exPropFld.FieldType = mtlfld.FieldType;
					exPropFld.CharLen = mtlfld.CharLen;
					exPropFld.DecPrecision = mtlfld.DecPrecision;
					exPropFld.DecScale = mtlfld.DecScale;
					exPropFld.SpanIndex = mtlfld.SpanIndex;
					exPropFld.setItemField(fld.getItemField());
					// Sub-fields get a grid cell that is never visible or enabled and shows as a
					// centered label, and they cannot be sorted.
					exPropFld.ControlType = (com.vellelia.myerp.common.EControlType.etGRID);
					exPropFld.createControlObject();
					BillMetaUIGridCell cell = (BillMetaUIGridCell) exPropFld.ControlObj;
					cell.VisibleWhen = "false";
					cell.EnabledWhen = "false";
					cell.CellType = (com.vellelia.myerp.common.EGridColType.eGCT_LABEL);
					cell.Alignment = (com.vellelia.myerp.common.EnumAlignment.eaCENTER);
					exPropFld.bGroup = fld.bGroup;
					exPropFld.setMtlExPropFld(fld);
					exPropFld.HasDefaultValue = true;
					exPropFld.DefaultValue = mtlfld.DefaultValue;
					exPropFld.CanSort = false;
					// Registered both in the parent's sub-field list and in this collection, so
					// key and column lookups here find them.
					fld.getMtlExSubPropFlds().Add(exPropFld);
					Add(exPropFld);
				}
			}
			// Links both ways only when the referenced key names an item-ID, dynamic item-ID or
			// cluster field; otherwise the property field stays unlinked.
			if (fld.FieldType == com.vellelia.myerp.common.EBillFieldType.ebftItemProp
					|| fld.FieldType == com.vellelia.myerp.common.EBillFieldType.ebftMtlExProp) {
				BillMetaField fld2 = this.Item(fld.getItemFieldKey());
				if (fld2 != null
						&& (fld2.FieldType == com.vellelia.myerp.common.EBillFieldType.ebftItemID
						|| fld2.FieldType == com.vellelia.myerp.common.EBillFieldType.ebftDynamicItemID
						|| fld2.FieldType == com.vellelia.myerp.common.EBillFieldType.ebftCluster)) {
					fld2.getItemPropFlds().Add(fld);
					fld.setItemField(fld2);
				}
			}

		}
	}

	/**
	 * <p>
	 * 对比列名和DBLocation 获取字段源对象。用于<code>tquery</code>
	 * 表达式，包含跨表查询应用的字段，应用ORxxx查询时
	 * 
	 * @param sColumnName
	 * @param iDBLocation
	 */
	public BillMetaField GetFieldByDBColumn(String sColumnName, int iDBLocation) {
		BillMetaField fld;
		Iterator<BillMetaField> it = Elements.values().iterator();
		while (it.hasNext()) {
			fld = it.next();
			// Returns the first field in iteration order on that table location whose column
			// matches, ignoring case.
			if (fld.getDBLocation() == iDBLocation
					&& fld.DBColumnName.equalsIgnoreCase(sColumnName))
				return fld;
		}
		return null;
	}

	/**
	 * <p>
	 * 对比列名获取字段源对象。用于<code>displayformula</code>
	 * 表达式，在显示表达式中只是ORxxx不会嵌套查询
	 * 
	 * @param columnName
	 */
	public BillMetaField GetFieldByDBColumn(String columnName) {
		Iterator<BillMetaField> it = Elements.values().iterator();
		while (it.hasNext()) {
			BillMetaField fld = it.next();
			// Skips fields at location 0 but otherwise ignores location, so the first matching
			// column from any table is returned.
			if (fld.getDBLocation() != 0
					&& fld.DBColumnName.equalsIgnoreCase(columnName))
				return fld;
		}
		return null;
	}

	@Override
	public String toString() {
		return super.toString();
	}

	public com.vellelia.myerp.common.rowset.BKRowSet generateADORst(int lIndex)
			throws Throwable {
		// Table locations start at 1; zero or a negative value yields null, as does a location
		// with no fields.
		if (lIndex < 1) {
			return null;
		}
		String sFldDBName = "";
		ArrayList<BillMetaField> flds = new ArrayList<BillMetaField>();
		com.vellelia.myerp.billmeta.BillMetaField oFld;
		EBillFieldType fldType;

		// 收集该表的字段，跳过物料扩展属性字段和重复列，明细ID放在首位
		for (java.util.Iterator<BillMetaField> iter = this.values().iterator(); iter.hasNext();) {
			oFld = iter.next();
			if (oFld.getDBLocation() == lIndex) {
				fldType = oFld.FieldType;
				if (fldType == EBillFieldType.ebftMtlExProp)
					continue;
				// sFldDBName accumulates "COL;" entries such as "ID;QTY;", and instr checks it
				// with ";" as separator, so a repeated column keeps only its first field.
				if (com.vellelia.myerp.common.StringUtil.instr(sFldDBName,
						oFld.DBColumnName, ";"))
					continue;
				sFldDBName += oFld.DBColumnName + ";";

				// Inserting at 0 puts the detail-ID column first; with several such fields, the
				// last one met ends up first.
				if (fldType == EBillFieldType.ebftBillDtlID)
					flds.add(0, oFld);
				else
					flds.add(oFld);
			}
		}
		com.vellelia.myerp.common.rowset.BKRowSet rst = null;
		if (flds.size() == 0) {
			return null;
		} else {
			rst = new com.vellelia.myerp.common.rowset.BKRowSet();
			javax.sql.RowSetMetaData md = new javax.sql.rowset.RowSetMetaDataImpl();
			md.setColumnCount(flds.size());
			int fldIndex = 0;
			// Columns are numbered from 1, as RowSetMetaData expects. Each field describes its own
			// column and gets its default from getDefaultValue.
			for (BillMetaField oFld1 : flds) {
				fldIndex++;
				oFld1.GenerateADOField(md, fldIndex);

				rst.setDefaultValue(fldIndex, getDefaultValue(oFld1));
			}

			rst.setMetaData(md);
			rst.setReadOnly(false);
		}
		return rst;
	}
	
	
	/**
	 * A non-blank explicit default wins. Otherwise varchar gives "", money, amount, int, bill-ID,
	 * detail-ID and decimal give "0", item-ID and dynamic item-ID give "-1", and other types give
	 * "". Types are compared by their get() value.
	 */
	private String getDefaultValue(BillMetaField metaFld){
		String value = null;
		EBillFieldType fldType = metaFld.FieldType;
		if (metaFld.HasDefaultValue
				&& !StringUtil.isBlankOrNull(metaFld.DefaultValue)) {
			value = metaFld.DefaultValue;
		} else if(fldType.get() == EBillFieldType.ebftVarchar.get()) {
			value = "";
		}else if (fldType.get()==EBillFieldType.ebftMoney.get() 
				|| fldType.get()==EBillFieldType.ebftAmount.get()
				|| fldType.get()==EBillFieldType.ebftInt.get()
				|| fldType.get()==EBillFieldType.ebftBillID.get()
				|| fldType.get()==EBillFieldType.ebftBillDtlID.get()
				|| fldType.get()==EBillFieldType.ebftDecimal.get()){
			value = "0";
		}else if (fldType.get()==EBillFieldType.ebftItemID.get()
				|| fldType.get()==EBillFieldType.ebftDynamicItemID.get()) {
			value = "-1";
		} else {
			value = "";
		}
		return value;
	}

	private static String XML_ELEMENTKEY = "BillMetaField";
	/**
	 * 对比数据库中是否存在特定字段
	 */
	private Boolean mbDBColCache;
	/**
	 * Upper-cased column names, each wrapped in semicolons, e.g. ";ID;;QTY;". Fields without a
	 * column are skipped.
	 */
	private String msDBCols;

	public Boolean dbColumnExist(String sColumn,
			com.vellelia.myerp.common.RefParameter<Integer> eLocation) {
		if (sColumn.length() == 0) {
			return false;
		}
		if (mbDBColCache == null) {
			mbDBColCache = false;
		}
		if (!mbDBColCache) {
			msDBCols = "";
			Iterator<BillMetaField> it = Elements.values().iterator();
			BillMetaField oFld;
			while (it.hasNext()) {
				oFld = it.next();
				if (oFld.DBColumnName != null) {
					msDBCols += ";" + oFld.DBColumnName.toUpperCase() + ";";
				}
			}
			mbDBColCache = true;
		}
		// The cached string gives a quick rejection. Only when the column is present does the loop
		// find its field and report the location through eLocation, which is left untouched
		// whenever false is returned.
		if (msDBCols.indexOf(";" + sColumn.toUpperCase() + ";") <= -1) {
			return false;
		}
		Iterator<BillMetaField> it = Elements.values().iterator();
		BillMetaField oFld;
		while (it.hasNext()) {
			oFld = it.next();
			if (sColumn.equalsIgnoreCase(oFld.DBColumnName)) {
				eLocation.setValue(oFld.getDBLocation());
				return true;
			}
		}
		return false;
	}

	public BillMetaField ItemNotNull(String key) {
		// Looks up by exact key in the map, unlike the scans above. A missing key throws, naming
		// the parent table when there is one, so a parent, if set, must be a BillMetaLinkedTable.
		BillMetaField fld = this.Elements.get(key);
		if (fld == null) {
			if (parentItem != null) {
				BillMetaLinkedTable metaTable = (BillMetaLinkedTable) parentItem;
				throw new RuntimeException(metaTable.getDetailString() + "中不存在Key为[" + key + "]的字段.");
			} else {
				throw new RuntimeException(this.toString() + "中不存在Key为["
						+ key + "]的字段.");
			}
		}
		return fld;
	}

	public void readExternal(java.io.ObjectInput in)
			throws java.io.IOException, ClassNotFoundException {
		com.vellelia.myerp.billmeta.BillMetaField o;
		int count = in.readInt();
		for (int i = 0; i < count; i++) {
			o = new com.vellelia.myerp.billmeta.BillMetaField(this);
			o.readExternal(in);
			this.Add(o);
		}
		// Material sub-fields and item links are rebuilt once all fields are read, as after XML
		// loading.
		buildRelation();
	}

	public void writeExternal(java.io.ObjectOutput out)
			throws java.io.IOException {
		out.writeInt(this.Count());
		for (com.vellelia.myerp.billmeta.BillMetaField o : values()) {
			o.writeExternal(out);
		}
	}

	/**
	 * <p>
	 * 在writeProperties时，只保存非自动添加的fields
	 * </p>
	 */
	public void WriteProperties(org.w3c.dom.Document doc,
			org.w3c.dom.Element element, int flag) {
		BillMetaFieldCollection autoGenFields = new BillMetaFieldCollection();
		Iterator<BillMetaField> it = iterator();
		while (it.hasNext()) {
			BillMetaField field = it.next();
			if (field.isAutoGenerate) {
				it.remove();
				autoGenFields.Add(field);
			}
		}
		super.WriteProperties(doc, element, flag);
		Iterator<BillMetaField> it1 = autoGenFields.values().iterator();
		while (it1.hasNext()) {
			super.Add(it1.next());
		}
	}

	private BillMetaFieldCollection[] fieldsByDBLocation;

	/**
	 * The array is sized once to the highest location present: locations 1..3 give length 3, with
	 * location 2 cached at index 1. A larger location returns a new, uncached empty collection,
	 * and dbLocation must be at least 1.
	 */
	public BillMetaFieldCollection getFieldsByDBLocation(int dbLocation) {
		if (fieldsByDBLocation == null) {
			int maxDBLocation = 0;
			for (BillMetaField field : values()){
				maxDBLocation = Math.max(maxDBLocation, field.getDBLocation());
			}
			fieldsByDBLocation = new BillMetaFieldCollection[maxDBLocation];
		}
		
		if (dbLocation > fieldsByDBLocation.length) {
			return new BillMetaFieldCollection();
		}

		BillMetaFieldCollection result = fieldsByDBLocation[dbLocation - 1];
		if (result == null) {
			result = new BillMetaFieldCollection();
			for (BillMetaField field : values()) {
				if (dbLocation==field.getDBLocation()) {
					result.Add(field);
				}
			}
			fieldsByDBLocation[dbLocation - 1] = result;
		}
		return result;
	}

}
