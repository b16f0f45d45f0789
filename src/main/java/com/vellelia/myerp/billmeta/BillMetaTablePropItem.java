/*
 * Holds the metadata for one table of a bill: its names, filters, data-source type and flags, plus
 * lazily resolved links to that table's fields. The state is filled either from an XML element
 * (ReadProperties, written back by WriteProperties) or from a binary stream (readExternal and
 * writeExternal, which use one fixed field order). Both read paths end in doAfterReadProperties so
 * that TableName is normalised the same way. The field lookups go through the parent linked
 * table's MetaFields, filtered by this table's 1-based position in its
 * BillMetaTablePropItemCollection, and several of those results are cached on first use.
 */
package com.vellelia.myerp.billmeta;

import com.vellelia.myerp.billmeta.dom.XMLPropertyBag;
import com.vellelia.myerp.billmeta.dom.XMLPropertyBagBaseObject;
import com.vellelia.myerp.common.EBillFieldType;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.uicontroldesign.autoconfigbysql.SelectTable;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class BillMetaTablePropItem extends KeyPairObject
{
	private static String METANAME = "BillMetaTablePropItem";

	// 数据来源类型 - 查询数据源
	public static final int Type_Query = 0;
	// 数据来源类型 - 服务
	public static final int Type_Service = 1;
	public static final int Type_ColumnRow = 2; // 列行表
	public static final int Type_Dimension = 3;
	private static final long serialVersionUID = 1L;
	public String Key;

	@Override
	public String getMetaName() {
		return METANAME;
	}

	public BillMetaTablePropItem()
	{
		init();
	}

	public BillMetaTablePropItem(XMLPropertyBagBaseObject ParentItem) {
		this.setParentItem(ParentItem);
		init();
	}

	private void init(){
		// This runs after the field initializers, so a new item ends with ForUpdateDB true even
		// though the field is declared false; true is also the default that ReadProperties and
		// WriteProperties use.
		ForUpdateDB = true;
	}

	@Override
	public void ReadProperties(Document doc, Element element, int ReadPropertyFlag)
	{
		Key = XMLPropertyBag.readAttribute(element, "Key", "");
		TableKey = XMLPropertyBag.readAttribute(element, "TableKey",  "");

		// A CDATA child named TableName is read first, because that is the form WriteProperties
		// produces; the attribute is only a fallback when the child is missing or empty.
		String tmpTableName = XMLPropertyBag.readNamedCDATAContent(element, "TableName", null);
		if((tmpTableName == null || tmpTableName.isEmpty())){
			tmpTableName = XMLPropertyBag.readAttribute(element, "TableName",  "");
		}
		TableName = tmpTableName;

		TableNameAlias = XMLPropertyBag.readAttribute(element, "TableNameAlias",  "");
		// Null is kept as the default here, and the getters turn it into "" for callers.
		BalanceKey = XMLPropertyBag.readAttribute(element, "BalanceKey", (String) null);
		BalancePoint = XMLPropertyBag.readAttribute(element, "BalancePoint", (String) null);
		DetailSpanCount = XMLPropertyBag.readAttributeInt(element, "DetailSpanCount", 1);
		ForUpdateDB = XMLPropertyBag.readAttribute(element, "ForUpdateDB", true);
		DefaultFilter = XMLPropertyBag.readAttribute(element, "DefaultFilter", (String) null);
		WhereClause = XMLPropertyBag.readAttribute(element, "WhereClause", (String) null);
		LoadDataEveryTime = XMLPropertyBag.readAttribute(element, "LoadDataEveryTime", false);
		Alias = XMLPropertyBag.readAttribute(element, "Alias", (String) null);
		BillRightsFilter = XMLPropertyBag.readAttribute(element, "BillRightsFilter", (String) null);
		OrderBy = XMLPropertyBag.readAttribute(element, "OrderBy", (String) null);
		TableDescription = XMLPropertyBag.readAttribute(element, "TableDescription",  "");
		CustomID = XMLPropertyBag.readAttributeInt(element, "CustomID", -1);
		// The attribute text is mapped to a Type_* code, with "Query" as the default. For example
		// "service" and "1" both give Type_Service, while "2" throws because only codes 0 and 1
		// also have a numeric spelling.
		TableType = getDataSourceTypeInt(XMLPropertyBag.readAttribute(element, "TableType", getDataSourceTypeString(BillMetaTablePropItem.Type_Query)));
		Notes = XMLPropertyBag.readAttribute(element, "Notes",  "");
		RetrieveFromMid = XMLPropertyBag.readAttribute(element, "RetrieveFromMid", true);
		UpdateService = XMLPropertyBag.readAttribute(element, "UpdateService",  "");
		Reader = XMLPropertyBag.readAttribute(element, "Reader",  (String) null);
		Writer = XMLPropertyBag.readAttribute(element, "Writer",  (String) null);
		isDelayLoad = XMLPropertyBag.readAttribute(element, "DelayLoad", false);
		
		// This must come after TableName is assigned, since it rewrites that value.
		doAfterReadProperties();
	}

	@Override
	public void WriteProperties(Document doc, Element element, int Flag)
	{
		XMLPropertyBag.writeAttribute(element, "Key", Key, "");
		XMLPropertyBag.writeAttribute(element, "TableKey", TableKey, "");
		
		// TableName goes out as a CDATA child element rather than an attribute, which matches the
		// first lookup in ReadProperties.
		XMLPropertyBag.writeNamedCDATAContent(doc, element, "TableName", TableName, null);
		
		XMLPropertyBag.writeAttribute(element, "TableNameAlias", TableNameAlias, "");
		XMLPropertyBag.writeAttribute(element, "BalanceKey", BalanceKey, null);
		XMLPropertyBag.writeAttribute(element, "BalancePoint", BalancePoint, null);
		XMLPropertyBag.writeAttribute(element, "DetailSpanCount", DetailSpanCount, 1);
		XMLPropertyBag.writeAttribute(element, "ForUpdateDB", ForUpdateDB, true);
		XMLPropertyBag.writeAttribute(element, "DefaultFilter", DefaultFilter, null);
		XMLPropertyBag.writeAttribute(element, "WhereClause", WhereClause, null);
		XMLPropertyBag.writeAttribute(element, "LoadDataEveryTime", LoadDataEveryTime, false);
		XMLPropertyBag.writeAttribute(element, "Alias", Alias, null);
		XMLPropertyBag.writeAttribute(element, "BillRightsFilter", BillRightsFilter, null);
		XMLPropertyBag.writeAttribute(element, "OrderBy", OrderBy, null);
		XMLPropertyBag.writeAttribute(element, "TableDescription", TableDescription, "");
		XMLPropertyBag.writeAttribute(element, "CustomID", CustomID, -1);
		// The type is written as its name, not its number; a TableType outside 0..3 makes
		// getDataSourceTypeString throw, so the write fails.
		XMLPropertyBag.writeAttribute(element, "TableType", getDataSourceTypeString(TableType), getDataSourceTypeString(BillMetaTablePropItem.Type_Query));
		XMLPropertyBag.writeAttribute(element, "Notes", Notes, "");
		XMLPropertyBag.writeAttribute(element, "RetrieveFromMid", RetrieveFromMid, true);
		XMLPropertyBag.writeAttribute(element, "UpdateService", UpdateService, "");
		XMLPropertyBag.writeAttribute(element, "Reader", Reader, (String) null);
		XMLPropertyBag.writeAttribute(element, "Writer", Writer, (String) null);
		XMLPropertyBag.writeAttribute(element, "DelayLoad", isDelayLoad, false);
	}

	/**
	 * Returns the detail ID field when there is one, otherwise the bill ID field. Neither field is
	 * restored by ReadProperties or readExternal.
	 */
	public BillMetaField GetPrimaryField() {
		if (BillDtlIDField == null) {
			return BillIDField;
		}
		return BillDtlIDField;
	}

	/**
	 * Unlike getBillIDField, this throws instead of returning null when no bill ID field is set;
	 * the message names the parent linked table's Key and this table's Key.
	 */
	public BillMetaField getFKField(){
		if (BillIDField == null){
			throw new RuntimeException(getParentLinkedTable().Key+ "的表" + Key + "没有外键");
		}
		return BillIDField;
	}

	public String TableKey = "";
	public String TableName = "";
	public int TableType = 0;
	public String TableDescription = "";
	public int CustomID = -1;
	public String TableNameAlias;
	private String BalanceKey;
	private String BalancePoint;
	public int DetailSpanCount = 1;
	public boolean ForUpdateDB = false;
	public boolean RetrieveFromMid = true; // 是否由应用服务器主动采集数据
	public boolean LoadDataEveryTime = false;

	private String DefaultFilter;
	private String WhereClause;
	private String BillRightsFilter;
	private String Alias;
	public String OrderBy;

	public String UpdateService = "";
	public String Reader = "";
	public String Writer = "";
	public String Notes = "";

	public transient BillMetaField BillIDField;
	public transient BillMetaField BillDtlIDField;

	private BillMetaField clusterField;

	public BillMetaField getClusterField() {
		return clusterField;
	}

	public void setClusterField(BillMetaField clusterField) {
		// The first assignment is always accepted. After that, a different field is rejected only
		// when its DBColumnName differs ignoring case, so an existing "CorpID" may be replaced by
		// a field whose column is "CORPID". The error message names the parent table when there is
		// one.
		if (this.clusterField != null && this.clusterField != clusterField && !this.clusterField.DBColumnName.equalsIgnoreCase(clusterField.DBColumnName)) {

			BillMetaLinkedTable metaTable = this.getParentLinkedTable();
			if (metaTable != null){
				throw new RuntimeException("表单["+ metaTable.Key +"]配置升级错误,一张表中不应该出现两个cluster字段");
			}else{
				throw new RuntimeException("配置升级错误,一张表中不应该出现两个cluster字段");
			}
		}
		this.clusterField = clusterField;
	}

	public String getReader() {
		return Reader;
	}

	public void setReader(String reader) {
		Reader = reader;
	}

	public String getWriter() {
		return Writer;
	}

	public void setWriter(String writer) {
		Writer = writer;
	}

	// 判断采用哪种方式打开单据使用
	public transient boolean isRecreate = false;
	private transient BillMetaField m_oDirectionFld;
	private transient boolean m_DirectionFld_Loaded;

	private transient BillMetaField m_RowNoFld;

	public String getAlias() {
		return Alias;
	}

	public void setAlias(String alias) {
		Alias = alias;
	}

	public String getBalanceKey() {
		return BalanceKey == null ? "" : BalanceKey;
	}

	public void setBalanceKey(String balanceKey) {
		BalanceKey = balanceKey;
	}

	public String getBalancePoint() {
		return BalancePoint == null ? "" : BalancePoint;
	}

	public void setBalancePoint(String balancePoint) {
		BalancePoint = balancePoint;
	}

	public String getDefaultFilter() {
		return DefaultFilter == null ? "" : DefaultFilter;
	}

	public void setDefaultFilter(String defaultFilter) {
		DefaultFilter = defaultFilter;
	}

	public String getBillRightsFilter() {
		return BillRightsFilter;
	}

	public void setBillRightsFilter(String sBillRightsFilter) {
		BillRightsFilter = sBillRightsFilter;
	}

	public String getWhereClause() {
		return WhereClause;
	}

	public void setWhereClause(String whereClause) {
		WhereClause = whereClause;
	}

	/**
	 * Scans this table's fields for the first one whose DB column is "Direction", ignoring case.
	 * The result is cached even when it is null, because the loaded flag is set either way, so
	 * fields added after the first call are not seen.
	 */
	public BillMetaField directionFld() {
		if (!m_DirectionFld_Loaded) {
			for (BillMetaField oFld : getMetaFields().values()) {
				if (oFld.DBColumnName.equalsIgnoreCase("Direction")) {
					m_oDirectionFld = oFld;
					break;
				}
			}

			m_DirectionFld_Loaded = true;
		}

		return m_oDirectionFld;
	}

	public boolean hasDirectionFld() {
		return directionFld() != null;
	}

	/**
	 * Gives the 1-based position in the parent collection; for example the third element gives 3.
	 * Without a collection parent, Key is parsed as the index and must then be numeric. A parent
	 * of any other type fails the cast.
	 */
	public int getTableIndex() {
		BillMetaTablePropItemCollection propItems = (BillMetaTablePropItemCollection) this.getParentItem();
		if(propItems != null){
			return propItems.indexOf(this) +1;
		}else{
			return Integer.parseInt(Key);
		}
	}

	public boolean isDictPrimaryTable() {
		BillMetaLinkedTable metaTable = getParentLinkedTable();
		return this.getTableIndex() == metaTable.getDictPrimaryTableIndex();
	}

	/**
	 * Picks, from the parent linked table's fields, those whose DB location equals this table's
	 * index.
	 */
	public BillMetaFieldCollection getMetaFields() {
		BillMetaLinkedTable metaTable = getParentLinkedTable();

		int tableIndex = this.getTableIndex();
		return metaTable.MetaFields.getFieldsByDBLocation(tableIndex);
	}

	public BillMetaField getDicIDField(){
		return BillIDField;
	}

	public BillMetaField getBillDtlIDField() {
		return BillDtlIDField;
	}

	public BillMetaField getBillIDField() {
		return BillIDField;
	}

	public String getTableName(){
		return TableName;
	}

	public boolean hasCorpIDField(){
		return this.clusterField != null;
	}

	public boolean hasFieldByDBColumnName(String columnName){
		return this.getMetaFields().GetFieldByDBColumn(columnName) != null;
	}

	private transient boolean m_RowNoFld_Loaded = false;
	public BillMetaTablePropItem parent;
	public BillMetaField parentRelationField;
	public List<BillMetaTablePropItem> sons;

	/**
	 * Finds the first field in this table, matched by DB location, whose type is ebftRowNo. It is
	 * cached once, including a null result, just like directionFld.
	 */
	public BillMetaField getRowNoFld() {
		if (!m_RowNoFld_Loaded) {
			int lTableIndex = this.getTableIndex();

			BillMetaFieldCollection fields = this.getParentLinkedTable().MetaFields;
			for (BillMetaField metaFld : fields.values()) {
				if (metaFld.getDBLocation() == lTableIndex) {
					if (metaFld.FieldType == EBillFieldType.ebftRowNo) {
						m_RowNoFld = metaFld;
						break;
					}
				}
			}
			m_RowNoFld_Loaded = true;
		}
		return m_RowNoFld;
	}

	@Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
	{
		// The reads must follow writeExternal exactly, in the same order and with the same types;
		// a field added to one method has to be added at the same position in the other, or every
		// later value is misread.
		Key = StringUtil.readUTF(in);
		TableKey = StringUtil.readUTF(in);
		TableName = StringUtil.readUTF(in);
		TableNameAlias = StringUtil.readUTF(in);
		BalanceKey = StringUtil.readUTF(in);
		BalancePoint = StringUtil.readUTF(in);
		DetailSpanCount = in.readInt();
		ForUpdateDB = in.readBoolean();
		DefaultFilter = StringUtil.readUTF(in);
		WhereClause = StringUtil.readUTF(in);
		LoadDataEveryTime = in.readBoolean();
		Alias = StringUtil.readUTF(in);
		BillRightsFilter = StringUtil.readUTF(in);
		OrderBy = StringUtil.readUTF(in);
		
		TableDescription = StringUtil.readUTF(in);
		CustomID = in.readInt();
		TableType = in.readInt();
		Notes = StringUtil.readUTF(in);
		RetrieveFromMid = in.readBoolean();
		UpdateService = StringUtil.readUTF(in);
		
		Reader = StringUtil.readUTF(in);
		Writer = StringUtil.readUTF(in);
		
		
		isDelayLoad = in.readBoolean();
		
		// Applies the same TableName normalisation as the XML path.
		doAfterReadProperties();
	}

	@Override
	public void writeExternal(ObjectOutput out) throws IOException
	{
		StringUtil.writeUTF(out, Key);
		StringUtil.writeUTF(out, TableKey);
		StringUtil.writeUTF(out, TableName);
		StringUtil.writeUTF(out, TableNameAlias);
		StringUtil.writeUTF(out, BalanceKey);
		StringUtil.writeUTF(out, BalancePoint);
		out.writeInt(DetailSpanCount);
		out.writeBoolean(ForUpdateDB);
		StringUtil.writeUTF(out, DefaultFilter);
		StringUtil.writeUTF(out, WhereClause);
		out.writeBoolean(LoadDataEveryTime);
		StringUtil.writeUTF(out, Alias);
		StringUtil.writeUTF(out, BillRightsFilter);
		StringUtil.writeUTF(out, OrderBy);
		
		StringUtil.writeUTF(out, TableDescription);
		out.writeInt(CustomID);
		out.writeInt(TableType);
		StringUtil.writeUTF(out, Notes);
		out.writeBoolean(RetrieveFromMid);
		StringUtil.writeUTF(out, UpdateService);
		
		StringUtil.writeUTF(out, Reader);
		StringUtil.writeUTF(out, Writer);
		
		out.writeBoolean(isDelayLoad);
	}

	// 非设计器环境下将 /*br*/ 换行标记替换为空格
	private void doAfterReadProperties(){
		if (!BillMetaPreproccess.isForBillDesigner()){
			this.TableName = this.TableName.replaceAll("/\\*br\\*/", " ");
		}
	}

	/**
	 * Converts a Type_* code to the name stored in XML; any other code throws.
	 */
	private String getDataSourceTypeString(int dataSourceType)
	{
		switch (dataSourceType)
		{
		case BillMetaTablePropItem.Type_Query:
			return "Query";
		case BillMetaTablePropItem.Type_Service:
			return "Service";
		case BillMetaTablePropItem.Type_ColumnRow:
			return "ColumnRow";
		case BillMetaTablePropItem.Type_Dimension:
			return "Dimension";

			default:
		}
		throw new RuntimeException("不应该出现的数据源类型:" + dataSourceType);
	}

	private int getDataSourceTypeInt(String dataSourceType)
	{
		// Names are matched ignoring case. Numeric strings are only accepted for the first two
		// types.
		if (dataSourceType.equalsIgnoreCase("Query") || dataSourceType.equals("0"))
		{
			return BillMetaTablePropItem.Type_Query;
		}
		else if (dataSourceType.equalsIgnoreCase("Service") || dataSourceType.equals("1"))
		{
			return BillMetaTablePropItem.Type_Service;
		}
		else if (dataSourceType.equalsIgnoreCase("ColumnRow"))
		{
			return BillMetaTablePropItem.Type_ColumnRow;
		}
		else if (dataSourceType.equalsIgnoreCase("Dimension"))
		{
			return BillMetaTablePropItem.Type_Dimension;
		}
		else
		{
			throw new RuntimeException("不应该出现的数据源类型:" + dataSourceType);
		}
	}

	@Override
	public String getKey() {
		return Key;
	}

	@Override
	public String toString() {
		return TableName;
	}

	/**
	 * A name containing a space, an opening parenthesis or a dot is treated as an expression
	 * rather than a plain table. For example "t_bill" gives true, while "dbo.t_bill" and "(select
	 * ...)" give false.
	 */
	public boolean isTableNameIsRealTable(){
		return !StringUtils.containsAny(this.TableName, " (.");
	}

	private boolean isLoadSelectTable = false;
	private SelectTable selectTable;

	/**
	 * Computed once and then cached, a null result included, so later changes to TableName are not
	 * reflected. The result is null for an empty name or a formula, and also when the parent
	 * linked table is a bill table and the name is a plain table. Every other name is parsed
	 * against the parent metadata.
	 */
	public SelectTable getSelectTable() throws Throwable{
		if (!isLoadSelectTable){
			if (this.TableName == null || this.TableName.length() == 0 || BillNormal.IsFormula(this.TableName)){
				selectTable = null;
			}else{
				boolean isRealTable = this.isTableNameIsRealTable();
				EBillTableType tableType = this.getParentLinkedTable().TableType;
				if (tableType == EBillTableType.ebttBill && isRealTable){
					selectTable = null;
				}else{
					selectTable = SelectTable.getSelectTableFrom(this.TableName, this.getParentMetaData());
				}
			}
			isLoadSelectTable = true;
		}
		return selectTable;
	}

	public boolean isDelayLoad;
}
