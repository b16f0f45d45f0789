/*
 * Provides the built-in common functions that deal with bill metadata, strings, numbers and the
 * host. eval dispatches on the function name, ignoring case, through a chain of comparisons. Names
 * not in that chain are looked up in a static table of helper implementations keyed by lower-case
 * name. getNames supplies the names under which the registry in CommonExpContext stores this
 * object.
 */
package com.vellelia.myerp.om;

import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billmeta.BillKey2ID;
import com.vellelia.myerp.billmeta.BillMetaData;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaTable;
import com.vellelia.myerp.billmeta.BillMetaTableCollection;
import com.vellelia.myerp.billmeta.BillMetaUtil;
import com.vellelia.myerp.common.DateUtil;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.common.ui.IBillViewer;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.exp.TypeConvert;

import java.math.BigDecimal;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.TreeMap;

/**
 * 元数据相关通用函数
 * 
 *
 */
public class MetaTableFunction implements ICommonFunction {
	/**
	 * The names are separated by "|". The empty entries from "||" are dropped by the
	 * registration's non-empty check, and the registry lower-cases every name anyway.
	 */
	private static final String FUNCTIONNAMES = "|BillType|BillKey|MetaTableSourceKey|MetaTableKey|GetKeyToID|Format|Now|RMB|ConvertRMB|ReturnStrs|Machine|RaiseErr|Replace|Instr|ReFill|DataToChinese|" +
			"|GetBillKeyByID|GetBillCaptionByID|GetBillCaptionByKey|GetAllMetaKeys|GetAllFieldKeysByMetaKey|TableName|".toLowerCase();

	/**
	 * This table is shared by all instances. Each constructor re-puts the same three keys,
	 * replacing the earlier objects.
	 */
	private static TreeMap<String, ICommonFunctionImpl> mapFuncImpl = new TreeMap<String, ICommonFunctionImpl>();
	
	public MetaTableFunction() {
		super();
		init();
	}
	
	private void init() {
		mapFuncImpl.put("Format".toLowerCase(), new FormatImpl());
		mapFuncImpl.put("getallmetakeys".toLowerCase(), new GetAllMetaKeysImpl());
		mapFuncImpl.put("getallfieldkeysbymetakey".toLowerCase(), new GetAllFieldKeysByMetaKeyImpl());
	}

	@Override
	public Object eval(BillDocument doc, String f, Object[] paras) throws Throwable {
		BillMetaLinkedTable metaTable = null;
		// Without a document, metaTable stays null, so only branches that do not touch it can run.
		if (doc != null) {
			metaTable = doc.getMetaTable();
		} 
		if (f.equalsIgnoreCase("BillType")) {
			// With an argument, only a document or a linked table yields a type; any other
			// argument gives "". With no argument, the current bill's table is used.
			if (paras.length > 0) {
				if (paras[0] instanceof BillDocument) {
					return  ((BillDocument) paras[0]).getMetaTable().TableType;
				} else if (paras[0] instanceof BillMetaLinkedTable) {
					return  ((BillMetaLinkedTable) paras[0]).TableType;
				} else {
					return "";
				}
			} else {
				return metaTable.TableType;
			}
		} else if (f.equalsIgnoreCase("BillKey")) {
			if (paras.length > 0 && (paras[0] instanceof IBillViewer)) {
				return ((IBillViewer)paras[0]).getMetaKey();
			} else if( metaTable.isVest() ){//虚表
				return metaTable.sourceKey;
			} else {
				return metaTable.Key;	
			}
		} else if (f.equalsIgnoreCase("MetaTableSourceKey")) {//按源表的单据Key返回
			if (paras.length > 0 && (paras[0] instanceof IBillViewer)) {
				return ((IBillViewer)paras[0]).getMetaKey();
			} else if( metaTable.isVest() ){//虚表
				return metaTable.sourceKey;
			} else {
				// A table that is not virtual has no source key, so the result is "".
				return "";	
			}
		} else if (f.equalsIgnoreCase("MetaTableKey")) {//按元数据的单据Key返回
			if (paras.length > 0 && (paras[0] instanceof IBillViewer)) {
				return ((IBillViewer)paras[0]).getMetaKey();
			} else {
				return metaTable.Key;	
			}
		}
		else if (f.equalsIgnoreCase("GetBillKeyByID")) {
			return BillKey2ID.getBillKeyByID( VarUtil.toInt(paras[0]) );
		}
		else if (f.equalsIgnoreCase("GetBillCaptionByID")) {
			return metaTable.getParentMetaData().MetaBills.getMetaTableByID(VarUtil.toInt(paras[0])).Caption;
		}
		else if (f.equalsIgnoreCase("GetBillCaptionByKey")) {
			return metaTable.getParentMetaData().MetaTables.Item((String)paras[0]).Caption;
		}
		else if (f.equalsIgnoreCase("GetKeyToID")) {
			// An unknown table key returns 0 instead of failing.
			if (metaTable.getParentMetaData().MetaTables.exists((String)paras[0])) {
				return metaTable.getParentMetaData().MetaTables.Item((String)paras[0]).Key2ID;
			}
			else {
				return 0;
			}
		}
		else if ("TableName".equalsIgnoreCase(f)) {//返回相应维度的表名
			int tableIndex = VarUtil.toInt(paras[0]);
			// The index selects an entry in the bill table's PropItems.
			return metaTable.PropItems.Item(tableIndex).TableName;
		}
		else if (f.equalsIgnoreCase("Now")) {
			return DateUtil.getCurrTimeStr("yyyy-MM-dd HH:mm:ss");
		}
		else if (f.equalsIgnoreCase("RMB") || f.equalsIgnoreCase("ConvertRMB")){
			BigDecimal d = VarUtil.toBigDecimal( paras[0] );
			return TypeConvert.rmbdx(d);
		}
		else if ("ReturnStrs".equalsIgnoreCase(f)) {
			int count = VarUtil.toInt(paras[0]);
			// The second argument is optional and defaults to one space, for example ReturnStrs(3,
			// "ab") gives "ababab". A count of 0 or less gives "".
			String s = (paras.length > 1 ? VarUtil.toString(paras[1]) : " ");
			String result = "";
			for(int i=0; i<count; i++) {
				result += s;
			}
			return result;
		}
		else if ("Machine".equalsIgnoreCase(f)) {
			return InetAddress.getLocalHost().getHostName();	
		}
		else if ("RaiseErr".equalsIgnoreCase(f)) {
			throw new BKError(VarUtil.toString(paras[0]));
		}
		else if ("Replace".equalsIgnoreCase(f) || "ReFill".equalsIgnoreCase(f)) {
			// Replace(src, old, new) replaces old with new. ReFill(src, sep) fixes old to ";" and
			// uses paras[1] as the replacement.
			String sReplace = VarUtil.toString(paras[1]);
			String sSetFor = "";
			if ("ReFill".equalsIgnoreCase(f)) {
				sReplace = ";";
				sSetFor = VarUtil.toString(paras[1]);
			} else {
				sSetFor = VarUtil.toString(paras[2]);
			}
			String sSrc = "";
			// An array source is first joined with ";", for example ReFill(["a","b"], ",") becomes
			// "a;b" and then "a,b".
			if (paras[0] != null && paras[0] instanceof Object[]) {
				sSrc = StringUtil.join((Object[])paras[0], ";");
			} else {
				sSrc = paras[0].toString();
			}
			return StringUtil.replaceAll(sSrc, sReplace, sSetFor);
		}
		else if ("DataToChinese".equalsIgnoreCase(f)) {
			BigDecimal d = VarUtil.toBigDecimal(paras[0]);
			String sUnit = paras[1].toString();
			// Without a third argument, chinesedx is called with 2.
			if (paras.length == 3) {
				return TypeConvert.chinesedx(d, sUnit, VarUtil.toInt(paras[2]));
			}
			else {
				return TypeConvert.chinesedx(d, sUnit, 2);
			}
		} else if ("Instr".equalsIgnoreCase(f)) {	// 返回字符串中相关字符的位置（1开始)
			// indexOf returns -1 when the text is absent, so the result is 0 for no match and 1
			// for a match at the start.
			return VarUtil.toString(paras[0]).indexOf(VarUtil.toString(paras[1])) + 1;
		}
		else {
			f = f.toLowerCase();
			ICommonFunctionImpl impl = mapFuncImpl.get(f);
			if (impl == null) {
				// Names with no implementation fail here, including names matched by none of the
				// branches above.
				throw new RuntimeException("公式:\"" + f + "\"没有实现.");
			}
			return impl.eval(doc, f, paras);
		}
	}
	
	private class FormatImpl implements ICommonFunctionImpl {
		@Override
		public Object eval(BillDocument doc, String f, Object[] paras) throws Throwable {
			// An empty value is filled with the current date when the format looks like a date or
			// time pattern; otherwise the result is 0.
			Object value = paras[0];
			String sFormat = ("" + paras[1]);
			if (StringUtil.isEmpty(value)){
				// Formats containing ".0" or "#", or containing "00" without ":", count as
				// numeric. For example "0.00" returns 0, while "yyyy-MM-dd" or "HH:mm:00" formats
				// the current date.
				if (sFormat == null || (sFormat.indexOf(".0") < 0 && sFormat.indexOf("#") < 0 && (sFormat.indexOf("00") < 0 || sFormat.indexOf(":") >= 0))) {				
					value = DateUtil.getCurrDate();
				}
				else {
					return 0;
				}
			}
			return ModCommon.format(value, sFormat);
		}
	}
	
	private class GetAllMetaKeysImpl implements ICommonFunctionImpl {
		@Override
		public Object eval(BillDocument doc, String f, Object[] paras) throws Throwable {
			// This reads the global metadata, not the calling document's, so every table key is
			// listed.
			BillMetaData metaData = BillMetaUtil.getBillMetaData();
			BillMetaTableCollection tables = metaData.MetaTables;
			ArrayList<String> list = new ArrayList<String>();
			for(BillMetaTable table : tables.values()) {
				list.add(table.Key);
			}
			return list;
		}
	}
	
	private class GetAllFieldKeysByMetaKeyImpl implements ICommonFunctionImpl {
		@Override
		public Object eval(BillDocument doc, String f, Object[] paras) throws Throwable {
			String metaKey = VarUtil.toString(paras[0]);
			BillMetaData metaData = BillMetaUtil.getBillMetaData();
			BillMetaTableCollection tables = metaData.MetaTables;
			// metaKey selects the table, and the field keys come from its linked table's
			// MetaFields.
			BillMetaTable table = tables.Item(metaKey);
			ArrayList<String> list = new ArrayList<String>();
			for(BillMetaField field : table.getLinkedTable().MetaFields.values()) {
				list.add(field.Key);
			}
			return list;
		}
	}
	
	@Override
	public String[] getNames() {
		return StringUtil.splitHasNVL(FUNCTIONNAMES, "|", false);
	}
}
