/*
 * Turns a Database XML description of cubes into a Schema XML file for the analysis server,
 * filling names, captions, columns and tables from bill metadata. convert first makes sure the
 * date dimension table exists. It then skips work when the destination already carries the source
 * file's modification time, and otherwise rebuilds every cube. Each dimension picks a hierarchy
 * shape by field type, and all measures of a cube must live in one table, which becomes its fact
 * table. The source and destination documents are fields that convert sets and the other
 * converters read, so convertCube and its helpers need convert to have run first.
 */
package com.vellelia.myerp.BI;

import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaTable;
import com.vellelia.myerp.billmeta.BillMetaTableCollection;
import com.vellelia.myerp.billmeta.dom.XMLPropertyBag;
import com.vellelia.myerp.common.DateUtil;
import com.vellelia.myerp.common.EBillFieldType;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.itemservice.BKDictionarys;
import com.vellelia.myerp.itemservice.IDictionary;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.BillMidLib.MBillMetaData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;

import org.w3c.dom.Element;

/**
 * 对元数据进行转换
 */
public class BIConfigConversion {
	private XMLFile _souXML = null;
	private XMLFile _desXML = null;
	private BILocalFileResolver _resolver = null;
	public static final String ALLMEMBERNAMEPREFIX = "All ";
	public static final String ALLMEMBERCAPTOINPREFIX = "所有";
	public static final String DATETABLE = "BI_DATE";
	public static final String PERIODTABLE = "BI_PERIOD";
	public static final String DB2SCHEMA = "DB2ADMIN";
	/**
	 * Format for ITEMID and ITEMCODE of each date-table row, and the source of its year, month and
	 * day parts.
	 */
	public static final SimpleDateFormat DATEFORMAT = 
		DateUtil.getDateFormat("yyyyMMdd");
	/**
	 * Dash-separated date text handed to the database's date-literal builder for ITEMDATE.
	 */
	public static final SimpleDateFormat DATETIMEFORMAT = 
		DateUtil.getDateFormat("yyyy-MM-dd");
	
	private MBillContext _context = null;
	public BIConfigConversion(MBillContext mid, String configPath) {
		_context = mid;
		_resolver = new BILocalFileResolver(configPath);
	}

	public void convert(String souFileName, String desFileName) {
		checkDimensionTable();
		// Source modification time in milliseconds, or 0 when the source is missing; it becomes
		// the destination's convert_time stamp.
		long time = _resolver.getFileModifyDate(souFileName);
		boolean needConvert = true;
		if(_resolver.isFileExists(desFileName)) {
			XMLFile xmlFile = new XMLFile(_resolver);
			xmlFile.readFile(desFileName, "Schema");
			Element e = xmlFile.getDocumentElement();
			String date = e.getAttribute("convert_time");
			// Conversion is skipped only when the stamp is present and equals the current source
			// time, so touching the source forces a rebuild even if its content is unchanged.
			if(!StringUtil.isBlankOrStrNull(date) && time == Long.parseLong(date)) {
				needConvert = false;
			}
		}
		if(!needConvert) { //不用处理
			return;
		}
		// From here the destination is created from scratch, and nothing from the old schema file
		// is kept.
		_souXML = new XMLFile(_resolver);
		_souXML.readFile(souFileName, "Database");
		_desXML = new XMLFile(_resolver);
		_desXML.createFile(desFileName, "Schema");

		Element root = _souXML.getDocumentElement();
		Element cubesElement = _souXML.readChild(root, "Cubes");
		ArrayList<Element> cubes = _souXML.readChildList(cubesElement, "Cube");

		Element schema = _desXML.getDocumentElement();
		schema.setAttribute("name", "MAP");
		schema.setAttribute("convert_time", (new Long(time).toString()));
		// Any failure while converting a cube ends the loop before writeXML is reached, and the
		// error is only printed.
		try {
			Element cube = null;
			for (int i = 0; i < cubes.size(); i++) {
				cube = convertCube(cubes.get(i));
				// A cube whose measures give no table comes back null and is left out.
				if(cube != null)
					schema.appendChild(cube);
			}
			_desXML.writeXML();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	public BillMetaLinkedTable getLinkedTable(String key) throws Throwable {
		BillMetaLinkedTable metaTable = null;
		// Case-insensitive linear search over all meta tables: the first key match wins, and null
		// means no table had that key.
		BillMetaTableCollection metaTables = MBillMetaData.getBillMetaData().MetaTables;
		BillMetaTable metaTableItem = null;
		for(int i = 0; i < metaTables.Count(); i++){
			metaTableItem = metaTables.Item(i);
			if(metaTableItem.Key.equalsIgnoreCase(key)) {
				metaTable = metaTableItem.getLinkedTable();
				break;
			}
		}
		return metaTable;
	}
	
	public String getFactTable(BillMetaLinkedTable metaTable) {
		// Table name at the head-table position of the linked table.
		int dbLocation = metaTable.pHeadTableIndex();
		return metaTable.getTableName(dbLocation);
	}
	
	public Element convertCube(Element souCube) throws Throwable {
		Element desCube = _desXML.createElement("Cube");
		String name = XMLPropertyBag.readAttribute(souCube, "Name", "");
		desCube.setAttribute("name", name);
		String caption = XMLPropertyBag.readAttribute(souCube, "Caption", "");
		desCube.setAttribute("cache", "true");
		desCube.setAttribute("enabled", "true");
		
		// The BillMetaTable attribute names the metadata that supplies default captions and column
		// names for this cube.
		String metaTableKey = XMLPropertyBag.readAttribute(souCube, "BillMetaTable", "");
		BillMetaLinkedTable metaTable = this.getLinkedTable(metaTableKey);
		
		// A blank source caption falls back to the metadata caption.
		if(StringUtil.isBlankOrStrNull(caption)) {
			caption = metaTable.Caption;
		}
		desCube.setAttribute("caption", caption);
		
		String factTable = null;
		// The Table element is appended now but named only after the measures reveal the fact
		// table.
		Element tableElement = _desXML.createElement("Table");
		if(_context.getDBType().intValue() == 0) {
			tableElement.setAttribute("schema", DB2SCHEMA);	//配置DB2的Schema
		}
		desCube.appendChild(tableElement);
		
		//	转换维度
		Element dimension = null;
		Element dimensionsElement = _desXML.readChild(souCube, "Dimensions");
		ArrayList<Element> dimensions = _desXML.readChildList(dimensionsElement, "Dimension");
		ArrayList<String> listDimension = new ArrayList<String>();
		for (int i = 0; i < dimensions.size(); i++) {
			dimension = convertDimension(dimensions.get(i), metaTable);
			if(dimension != null) {
				desCube.appendChild(dimension);
				listDimension.add(dimension.getAttribute("name"));
			}
		}
		//	转换指标
		Element measure = null;
		Element measuresElement = _desXML.readChild(souCube, "Measures");
		ArrayList<Element> measures = _desXML.readChildList(measuresElement, "Measure");
		ArrayList<String> listMeasure = new ArrayList<String>();
		String measureTable = "";
		for (int i = 0; i < measures.size(); i++) {
			measure = convertMeasure(measures.get(i), metaTable);
			if(measure != null) {
				listMeasure.add(measure.getAttribute("name"));
				desCube.appendChild(measure);
				// Each measure's table comes from the database location of its field. The first
				// one fixes the fact table, and any other table name, compared case-insensitively,
				// aborts the whole cube with a BKError.
				measureTable = getMeasureTable(metaTable,  measure.getAttribute("name"));
				if(factTable == null) {
					factTable = measureTable;
				} else if(!factTable.equalsIgnoreCase(measureTable)) {
					throw new BKError(12335, "", "所有指标必须在的同一张表中");
				}
			}
		}
		// With no converted measure there is no fact table, so the cube is dropped.
		if(StringUtil.isBlankOrStrNull(factTable)) {
			return null;
		}
		
		// Upper-cased, like every column and table name written here.
		tableElement.setAttribute("name", factTable.toUpperCase());
		
		return desCube;
	}

	public Element convertDimension(Element souDimension, BillMetaLinkedTable metaTable) {
		Element desDimension = null;
		String fieldName = XMLPropertyBag.readAttribute(souDimension, "Name", "");
		if(fieldName != null) {
			desDimension = _desXML.createElement("Dimension");
			desDimension.setAttribute("name", fieldName);
			// Looks up the field by the dimension's Name; its type and key choose one of the four
			// hierarchy builders below.
			BillMetaField metaField = metaTable.MetaFields.Item(fieldName);
			String itemName = XMLPropertyBag.readAttribute(souDimension, "Caption", "");
			if(StringUtil.isBlankOrStrNull(itemName)) {
				itemName = metaField.Caption;
			}
			// The fact-table column that joins to the dimension.
			desDimension.setAttribute("foreignKey", metaField.DBColumnName.toUpperCase());
			desDimension.setAttribute("caption", itemName);
			
			Element hierarchyNode = _desXML.createElement("Hierarchy");
			if(metaField.FieldType == EBillFieldType.ebftDate) {	//日期
				this.makeDateHierarchy(souDimension, hierarchyNode, metaTable, metaField, itemName);
			} else if(metaField.FieldType == EBillFieldType.ebftItemID) {		//参照
				this.makeItemHierarchy(souDimension, hierarchyNode, metaTable, metaField, itemName);
			} else {
				// A field that is neither a date nor a reference and is keyed periodid is treated
				// as the accounting period.
				if(metaField.Key.equalsIgnoreCase("periodid")) {	//会计期
					this.makePeriodHierarchy(souDimension, hierarchyNode, metaTable, metaField, itemName);
				} else {		//其他
					this.makeOtherHierarchy(souDimension, hierarchyNode, metaTable, metaField, itemName);
				}
			}
			desDimension.appendChild(hierarchyNode);
		}
		
		return desDimension;
	}
	
	/**
	 * Simplest shape: one level read straight from the fact-table column, with an All member named
	 * from the field key, so key dept gives All dept.
	 */
	private boolean makeOtherHierarchy(Element souDimension, Element hierarchy, 
			BillMetaLinkedTable metaTable, BillMetaField metaField, String caption) {
		hierarchy.setAttribute("hasAll", "true");
		hierarchy.setAttribute("allMemberName", "All " + metaField.Key);
		hierarchy.setAttribute("allMemberCaption", "所有" + caption);
		Element level = _desXML.createElement("Level");
		level.setAttribute("name", metaField.Key);
		level.setAttribute("caption", metaField.Caption);
		level.setAttribute("column", metaField.DBColumnName.toUpperCase());
		level.setAttribute("uniqueMembers", "true");
		hierarchy.appendChild(level);
		
		return true;
	}
	
	private boolean makePeriodHierarchy(Element souDimension, Element hierarchy, 
			BillMetaLinkedTable metaTable, BillMetaField metaField, String caption) {
		hierarchy.setAttribute("hasAll", "true");
		// Joins the period table on its ID; members show the NAME column and sort as numbers.
		hierarchy.setAttribute("primaryKey", "ID");
		hierarchy.setAttribute("allMemberName", "All " + metaField.Key);
		hierarchy.setAttribute("allMemberCaption", "所有" + caption);
		Element table = _desXML.createElement("Table");
		table.setAttribute("name", PERIODTABLE);
		if(_context.getDBType().intValue() == 0) {
			table.setAttribute("schema", DB2SCHEMA);	//配置DB2的Schema
		}
		hierarchy.appendChild(table);
		
		Element level = null;
		level = _desXML.createElement("Level");
		level.setAttribute("name", "Period");
		level.setAttribute("caption", "会计期");
		level.setAttribute("column", "ID");
		level.setAttribute("type", "Numeric");
		level.setAttribute("uniqueMembers", "true");
		level.setAttribute("nameColumn", "NAME");
		hierarchy.appendChild(level);
		
		return true;
	}
	
	private boolean makeDateHierarchy(Element souDimension, Element hierarchy, 
			BillMetaLinkedTable metaTable, BillMetaField metaField, String caption) {
		hierarchy.setAttribute("hasAll", "false");	//日期维度不设ALL
		// Joins the date table on ITEMDATE.
		hierarchy.setAttribute("primaryKey", "ITEMDATE");
		
		Element table = _desXML.createElement("Table");
		table.setAttribute("name", DATETABLE);
		if(_context.getDBType().intValue() == 0) {
			table.setAttribute("schema", DB2SCHEMA);	//配置DB2的Schema
		}
		hierarchy.appendChild(table);
		
		Element level = null;
		// Each of the year, month and day levels is included unless its Has attribute is set
		// false, and a missing attribute counts as true.
		boolean bHasLevel = XMLPropertyBag.readAttribute(souDimension,  "HasLevelYear", Boolean.valueOf(true));
		if(bHasLevel) {		//年
			level = _desXML.createElement("Level");
			level.setAttribute("name", "Year");
			level.setAttribute("caption", "年");
			level.setAttribute("column", "ITEMYEAR");
			level.setAttribute("type", "Numeric");
			level.setAttribute("uniqueMembers", "true");
			level.setAttribute("levelType", "TimeYears");
			hierarchy.appendChild(level);
		}
		
		bHasLevel = XMLPropertyBag.readAttribute(souDimension,  "HasLevelMonth", Boolean.valueOf(true));
		if(bHasLevel) {		//月
			level = _desXML.createElement("Level");
			level.setAttribute("name", "Month");
			level.setAttribute("caption", "月");
			level.setAttribute("column", "ITEMMONTH");
			level.setAttribute("type", "Numeric");
			// Month and day numbers repeat across years and months, so these levels are not marked
			// unique.
			level.setAttribute("uniqueMembers","false");
			level.setAttribute("levelType", "TimeMonths");
			hierarchy.appendChild(level);
		}
		bHasLevel = XMLPropertyBag.readAttribute(souDimension,  "HasLevelDay", Boolean.valueOf(true));
		if(bHasLevel) {		//日
			level = _desXML.createElement("Level");
			level.setAttribute("name", "Day");
			level.setAttribute("caption", "日");
			level.setAttribute("column", "ITEMDAY");
			level.setAttribute("type", "Numeric");
			level.setAttribute("uniqueMembers", "false");
			level.setAttribute("levelType", "TimeDays");
			hierarchy.appendChild(level);
		}
		
		return true;
	}
	
	private boolean makeItemHierarchy(Element souDimension, Element hierarchy, 
			BillMetaLinkedTable metaTable, BillMetaField metaField, String caption) {
		// Reference fields become a parent-child hierarchy over the dictionary table of the
		// referenced item.
		hierarchy.setAttribute("hasAll", "true");
		hierarchy.setAttribute("primaryKey", "ID");
		hierarchy.setAttribute("allMemberName", "All " + metaField.Key);
		hierarchy.setAttribute("allMemberCaption", "所有" + caption);
		
		Element table = _desXML.createElement("Table");
		table.setAttribute("name", this.getDictTable(metaField.getItemKey()));
		if(_context.getDBType().intValue() == 0) {
			table.setAttribute("schema", DB2SCHEMA);	//配置DB2的Schema
		}
		hierarchy.appendChild(table);
		
		Element level = null;
		level = _desXML.createElement("Level");
		level.setAttribute("name", metaField.Key);
		level.setAttribute("caption", metaField.Caption);
		level.setAttribute("column", "ID");
		level.setAttribute("type", "Numeric");
		level.setAttribute("uniqueMembers", "true");
		level.setAttribute("nameColumn", "NAME");
		level.setAttribute("table", this.getDictTable(metaField.getItemKey()));
		level.setAttribute("parentColumn", "PARENTID");			//配置根结点
		// Rows whose PARENTID is 0 are the roots.
		level.setAttribute("nullParentValue", "0");
		
		hierarchy.appendChild(level);
		return true;
	}
	
	protected String getDictTable(String key) {
		// Gets the dictionary for the item key in the current environment and returns its head
		// table name, upper-cased.
		IDictionary dic = BKDictionarys.INSTANCE.getDictionaryInstance(_context.getEnv(), key);
		BillMetaLinkedTable metaTable = dic.getMetaTable();
		int dbLocation = metaTable.pHeadTableIndex();
		return metaTable.getTableName(dbLocation).toUpperCase();		
	}
	
	protected String getFormatString(BillMetaField fieldInfo) {
		// Builds a number pattern from the field's display settings: grouping on with DecScale 2
		// gives #,##0.00, and grouping off with scale 0 gives #0.
		String dataFormat = "#0";	//格式化的形式
		if (fieldInfo.NumberSepShow) {
			dataFormat = "#,##0";
		}
		if (fieldInfo.DecScale > 0) {
			dataFormat += ".";
			for (int i = 0; i < fieldInfo.DecScale; i++)
				dataFormat += "0";
		}
		return dataFormat;
	}
	
	public String getMeasureTable(BillMetaLinkedTable metaTable, String measureName) {
		// Uses the field's own database location rather than the head table.
		BillMetaField metaField = metaTable.MetaFields.Item(measureName);
		return metaTable.getTableName(metaField.getDBLocation());
	}

	public Element convertMeasure(Element souMeasure, BillMetaLinkedTable metaTable) {
		Element desMeasure = null;
		String fieldName = XMLPropertyBag.readAttribute(souMeasure, "Name", "");
		if(fieldName != null) {
			BillMetaField metaField = metaTable.MetaFields.Item(fieldName);
			// A Name missing from the metadata drops this measure instead of failing.
			if(metaField == null) {
				return null;
			}
			desMeasure = _desXML.createElement("Measure");
			desMeasure.setAttribute("name", fieldName);
			String caption = XMLPropertyBag.readAttribute(souMeasure, "Caption", "");
			if(StringUtil.isBlankOrStrNull(caption)) {
				caption = metaField.Caption;
			}
			desMeasure.setAttribute("caption", caption);
			desMeasure.setAttribute("column", metaField.DBColumnName.toUpperCase());
			// Aggregator defaults to sum when the source gives none.
			String aggregator = XMLPropertyBag.readAttribute(souMeasure, "Aggregator", "sum");
			desMeasure.setAttribute("aggregator", aggregator);
			desMeasure.setAttribute("formatString", this.getFormatString(metaField));
		}
		
		return desMeasure;
	}
	
	public void checkDimensionTable() {
		boolean isExist = true;
		try {
			// A failed existence check counts as a missing table, so creation is attempted.
			isExist = _context.getDBM().isExistTable(DATETABLE);
		} catch (Throwable e) {
			isExist = false;
		}
		if(!isExist) {
			try {
				String sql = "Create Table " + DATETABLE + "(" +
							 "ITEMID        VARCHAR(8) NOT NULL, " +
							 "ITEMCODE      VARCHAR(8), " + 
							 "ITEMCODEINT   INTEGER, " +
							 "ITEMYEAR      INTEGER, "  +
							 "ITEMMONTH     INTEGER, " +
							 "ITEMYEARMONTH VARCHAR(6), " +
							 "ITEMDAY       INTEGER, " +
							 "ITEMDATE      DATETIME, " +
							 "Primary Key (ITEMID)" +
							 ")";
				int ret = _context.getDBM().executeUpdate(sql);
				// Rows are inserted only when the CREATE statement reports a non-negative count.
				if(ret >= 0) {
					sql = "Insert Into " + DATETABLE + "(ITEMID, ITEMCODE, ITEMCODEINT, ITEMYEAR, ITEMMONTH, ITEMYEARMONTH, ITEMDAY, ITEMDATE)" +
							   "VALUES";
					//只做2000至2010年
					GregorianCalendar start = new GregorianCalendar(2000,0,1);
					GregorianCalendar end = new GregorianCalendar(2010,11, 31);
					Date date;
					String sDate;
					String SQL = "";
					// One INSERT per calendar day, both ends included, each sent as its own
					// statement.
					while(start.getTime().getTime() <= end.getTime().getTime()) {
						date = start.getTime();
						// ITEMID and ITEMCODE both hold the eight-digit date text, ITEMCODEINT
						// holds the same digits as a number, and ITEMYEARMONTH holds its first six
						// digits as text.
						sDate = DATEFORMAT.format(date);
						// 年、月、日取自 yyyyMMdd 格式的日期串
						SQL = sql + "('" + sDate + "','" + sDate + "',"  + sDate + "," + 
									Integer.parseInt(sDate.substring(0,4)) + "," + Integer.parseInt(sDate.substring(4,6)) + "," + 
									"'" + sDate.substring(0,6) + "'," + Integer.parseInt(sDate.substring(6,8)) + "," + _context.getDBM().SQLDateFormStr(DATETIMEFORMAT.format(date)) + ")";
						_context.getDBM().executeUpdate(SQL);
						// Adding by DATE lets the calendar roll over months and years, leap days
						// included.
						start.add(GregorianCalendar.DATE, 1);
					}
				}
			} catch(Throwable e) {
				// Errors are printed and swallowed, so convert goes on even when the date table
				// could not be created or filled.
				e.printStackTrace();
			}
			
		}
	}
}
