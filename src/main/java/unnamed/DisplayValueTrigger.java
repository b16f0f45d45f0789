/*
 * Fills one field of a row's JSON object. For list-type fields it also fills a companion key named
 * after the column plus "_DISPLAY", which holds the caption. triggerDB reads the value from the
 * row set by DB column and turns date and timestamp values into text first. triggerNone works only
 * on values already in the JSON row: it fills item-property columns from a dictionary, then calls
 * putDisplayValue. Captions come from a dictionary entry's NAME, the parent metadata's statuses,
 * or the grid-cell or combobox list or formula parsed by fillGridDisplay and fillComboDisplay.
 */
package unnamed;

import com.vellelia.myerp.billmeta.BillMetaData;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaStatus;
import com.vellelia.myerp.billmeta.BillMetaUIComboBox;
import com.vellelia.myerp.billmeta.BillMetaUIDateTime;
import com.vellelia.myerp.billmeta.BillMetaUIGridCell;
import com.vellelia.myerp.common.DateUtil;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.EBillFieldType;
import com.vellelia.myerp.common.EControlType;
import com.vellelia.myerp.common.EGridColType;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.intf.IContext;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.itemservice.BKDictionarys;
import com.vellelia.myerp.itemservice.IDictionary;
import com.vellelia.myerp.mid.web.util.MAPConfigUtil;
import com.vellelia.myerp.mid.web.util.MAPExpUtil;
import com.vellelia.myerp.mid.web.util.TriggerRowImpl;

import java.util.Date;
import java.util.TreeMap;
import java.util.regex.Pattern;

import lombok.SneakyThrows;
import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * 增加显示完整值功能
 */
public final class DisplayValueTrigger implements TriggerRowImpl
{

	/**
	 * Lombok's SneakyThrows lets checked exceptions from the lookups and formula calls propagate
	 * without a throws clause.
	 */
	@Override
	@SneakyThrows
	public void triggerDB(BKRowSet rs, JSONArray rowObjArray,
			JSONObject rowObj, BillMetaField bmf, IContext cxt)
	{
	
		//对所有字段的时间进行处理，格式化时间，不做特殊处理的默认日期格式yyyy-MM-dd，时间yyyy-MM-dd HH:mm:ss
		if (!StringUtil.isBlankOrNull(bmf.DBColumnName))
		{
			// The upper-cased name is both the row-set column that is read and the JSON key that
			// is written, here and in the display branch below.
			String dbColumnName = bmf.DBColumnName.toUpperCase();
			Object dbValue = rs.bkGetObject(dbColumnName);
			// Only non-blank date and timestamp values are formatted. Every other value goes
			// straight to the put below as its toString.
			if(!StringUtil.isBlankOrStrNull(dbValue) && (bmf.FieldType == EBillFieldType.ebftTimeStamp || bmf.FieldType == EBillFieldType.ebftDate))
			{
				String displayformat = null;
				// The format comes from the date-time control or the grid cell. Any other control
				// type leaves it null, so the defaults apply.
				if (bmf.ControlObj instanceof BillMetaUIDateTime ) {
					BillMetaUIDateTime bmuot = bmf.getMetaUIDateTime();
					displayformat = bmuot.getDateTimeFormat();
				} else if (bmf.ControlObj instanceof BillMetaUIGridCell) {
					BillMetaUIGridCell bmugc = bmf.getMetaUIGridCell();
					displayformat = bmugc.DateTimeFormat;
				}
				if(StringUtil.isBlankOrNull(displayformat)){
					// With no format set, a Date in a timestamp field becomes yyyy-MM-dd HH:mm:ss
					// and a Date in a date field becomes yyyy-MM-dd. A value that is not a Date is
					// left unchanged.
					if(dbValue instanceof Date && bmf.FieldType == EBillFieldType.ebftTimeStamp){//默认时间格式
						dbValue = DateUtil.format(dbValue , "yyyy-MM-dd HH:mm:ss");
					}else if(dbValue instanceof Date){//默认日期格式
						dbValue = DateUtil.format(dbValue , "yyyy-MM-dd");
					}
				} else {
					// An explicit format is applied whatever the value's Java type is.
					dbValue = DateUtil.format(dbValue, displayformat);
				}
			}
			// A null value is stored as an empty string, so a field with a DB column always gets
			// its key.
			rowObj.put(dbColumnName, dbValue==null?"":dbValue.toString());
		}
		
		if (MAPConfigUtil.isCombobox(bmf))
		{
	        
	  		{
		  		if (!StringUtil.isBlankOrNull(bmf.DBColumnName))
		  		{
		  			String dbColumnName = bmf.DBColumnName.toUpperCase();
		  			String itemKey = bmf.getItemKey();
		  			
		            // 数据类型字典
		  			if (bmf.ControlType == EControlType.etDICTIONARY  || (bmf.ControlType == EControlType.etGRID && bmf.getMetaUIGridCell().CellType == EGridColType.eGCT_DICTIONARY))
		            {
		            	// Dictionary fields look up only non-blank numeric values, reading the
		            	// NAME of the entry with that id. A null name is concatenated into the
		            	// text "null". The return then skips the list branch.
		            	if(!StringUtil.isBlankOrStrNull(rs.bkGetObject(dbColumnName)) && StringUtil.isNumeric(rs.bkGetObject(dbColumnName)))
		                {
		                    IDictionary dic = BKDictionarys.INSTANCE.getDictionaryInstance(cxt.getEnv(), itemKey);
		                   
		                    int dicoid = rs.bkGetInt(dbColumnName);
		                    Object dicName = dic.getFieldValue(dicoid, "NAME");
		                    String dv = "" + dicName;
		                    rowObj.put(dbColumnName + "_DISPLAY", dv);
		                    
		                    return;
		                }
		            }
		            else if(bmf.ControlType==EControlType.etCOMBOBOX || bmf.ControlType==EControlType.etLISTBOX || bmf.ControlType==EControlType.etCHECKLISTBOX ||(bmf.ControlType==EControlType.etGRID && (bmf.getMetaUIGridCell().CellType == EGridColType.eGCT_COMBOLIST || bmf.getMetaUIGridCell().CellType == EGridColType.eGCT_COMBOEDIT || bmf.getMetaUIGridCell().CellType == EGridColType.eGCT_CHECKLISTBOX)))
	            {
	            	// A blank value gets no _DISPLAY key at all.
	            	if(!StringUtil.isBlankOrStrNull(rs.bkGetObject(dbColumnName))){	            		
	            	    String v = rs.bkGetString(dbColumnName);
	            	    
		                // 状态值
		                if(bmf.FieldType==EBillFieldType.ebftStatus)
		                {                	
		                	// Each status Value is compared as text with the raw value. The loop
		                	// does not stop at a match, so the last matching caption wins. The
		                	// return keeps status fields out of the list parsing even when nothing
		                	// matches.
		                	BillMetaData metaData = bmf.getParentMetaData();
		                	if (metaData.getStatusCollection() != null) {
				                for (BillMetaStatus dv : metaData.getStatusCollection().values())
				                {
		                			if((dv.Value+"").equals(v))
		                			{	
		                				rowObj.put(dbColumnName + "_DISPLAY", dv.Caption);
		                			 }
				                }
		                	}				                
			                		
		                	return;
		                }
	            		
		            	// Grid cells and plain list controls keep their choices in different
		            	// metadata, so each has its own parser.
		            	if(bmf.ControlType==EControlType.etGRID){//grid的格式解析
		                	 fillGridDisplay(rowObj, bmf, cxt, dbColumnName, v);
		                }
		                else if(bmf.ControlType==EControlType.etCOMBOBOX || bmf.ControlType==EControlType.etLISTBOX || bmf.ControlType==EControlType.etCHECKLISTBOX)
		                {
		                	fillComboDisplay(rowObj, bmf, cxt, dbColumnName, v);
		                }
	            	}
	            }
		  		}
	     	}
		}
	}
	
	/**
	 * Nothing is read from the row set here: every input comes from rowObj, so the columns it
	 * depends on must already be there.
	 */
	@Override
	public void triggerNone(BKRowSet rs, JSONArray rowObjArray, JSONObject rowObj,
			BillMetaField bmf, IContext cxt) {
		
		// cellcontent的特殊处理。
    	
    	if (!StringUtil.isBlankOrNull(bmf.Key)) {
        	String colName =bmf.Key.toUpperCase();
        	
            // An item-property field shows one property of the dictionary entry chosen by another
            // field in the row. The id is read from rowObj under the DB column of the field named
            // by getItemFieldKey. The property named by getItemPropKey is then written under this
            // field's key.
            if (bmf.FieldType == EBillFieldType.ebftItemProp) {
                // 1、取行。
                String fieldKey = bmf.getItemFieldKey();
                
                BillMetaField itemIdField = bmf.getParentLinkedTable().MetaFields.Item(fieldKey);
                // The linked field must exist and have a DB column, because that column name is
                // the JSON key that holds the id.
                DebugUtil.asert(itemIdField != null && itemIdField.DBColumnName != null);

                String itemIdDBColumnName = itemIdField.DBColumnName.toUpperCase();
                Object itemIdVa = rowObj.get(itemIdDBColumnName);
                // When the row has no id, the column is left unwritten.
                if (!StringUtil.isBlankOrStrNull(itemIdVa)) {
                	IDictionary dic = BKDictionarys.INSTANCE.getDictionaryInstance(cxt.getEnv(), bmf.getItemKey());
                	int oid = rowObj.getInt(itemIdDBColumnName);
                    Object value = dic.getFieldValue(oid, bmf.getItemPropKey().toUpperCase());
            		
                    String dv = "" + value;
                    rowObj.put(colName, dv);
                }
            }
        }
    	
    	// Runs after the item-property value is put, so putDisplayValue can read it from rowObj
    	// under the same key.
    	if (MAPConfigUtil.isCombobox(bmf))
        {
        	putDisplayValue(rowObj, bmf, cxt);
        }
	}

	/**
	 * 生成表格图显示值
	 * @param rowObj 行数据
	 * @param field 元数据字段
	 * @param context
	 */
	private static void fillGridDisplay(JSONObject rowObj, BillMetaField field, IContext context,
			String dbColumnName, String v) {
		// cell.Value is either "=" followed by a formula, whose result text is parsed into a
		// value-to-caption map, or a fixed list of caption,value pairs separated by semicolons.
		BillMetaUIGridCell cell = field.getMetaUIGridCell();
    	if(!StringUtil.isBlankOrNull(cell.Value)){
    		 String comIntValue = cell.Value;
    		 if(comIntValue.startsWith("=")){//动态加载
        		   String formulaKey = comIntValue.substring(1);
        		   Object values = MAPExpUtil.evaluate(context, formulaKey);
        		   String value = VariantConvertor.toString(values);
        		   TreeMap items = MAPConfigUtil.getCombTreeMapInitData(value);
        		   // A null map gives an empty caption. Otherwise the map's entry for v is stored,
        		   // cast to String.
        		   rowObj.put(dbColumnName + "_DISPLAY", items==null?"" : (String)items.get(v));
        		   
        		   return;
            	}//固定值
        	String[] cps = comIntValue.split(";");
            for (int ic = 0; ic < cps.length; ic ++) {
            	String cp = cps[ic];
            	String[] camps = cp.split(",");
            	// Entries that do not split into exactly two parts are skipped.
            	if(camps.length==2){
            		// The value part is used as a regular expression with an optional ".0" suffix,
            		// so a number read as a decimal still matches. For "Yes,1;No,0" and v "1.0",
            		// the pattern ^1(\.0)?$ matches and "Yes" is stored. The first match wins, and
            		// no match writes nothing.
            		String pattern = "^"+camps[1]+"(\\.0)?$";
            		if (Pattern.matches(pattern, v))
            		{
            			rowObj.put(dbColumnName + "_DISPLAY", camps[0]);
		                
		                return ;
					 }
            	}
			}
        }
	}
	
	/**
	 * 生成普通combobox控件的显示值
	 * @param rowObj 行数据
	 * @param field 元数据字段
	 * @param context
	 */
	private static void fillComboDisplay(JSONObject rowObj, BillMetaField field, IContext context,
			String dbColumnName, String v) {
		BillMetaUIComboBox cbb = field.getMetaUIComboBox();
    	// A non-blank InitFormula takes priority over the fixed lists; its result is parsed into a
    	// map as in the grid formula case.
    	if(!StringUtil.isBlankOrNull(cbb.InitFormula)){//动态加载
    		  String formulaKey = cbb.InitFormula;
    		  Object values = MAPExpUtil.evaluate(context, formulaKey);
    		  String value = VariantConvertor.toString(values);
    		  TreeMap items = MAPConfigUtil.getCombTreeMapInitData(value);
    		  Object vv = items.get(v);
    		  // A value missing from the map gets an empty caption.
    		  rowObj.put(dbColumnName + "_DISPLAY", vv==null ? "":vv.toString());
    		  
    		  return;
        	}
    	//固定值
        String vs = cbb.Value;
        if(!StringUtil.isBlankOrNull(vs)){
        	// Value and Caption are parallel semicolon lists, matched by index with exact string
        	// equality and without the grid's ".0" tolerance. With Value "1;2", Caption "A;B" and
        	// v "2", the caption "B" is stored.
        	String[] caps =  field.getMetaUIComboBox().Caption.split(";");//没有处理分隔符中为;的情况
        	String[] vals = vs.split(";");//没有处理分隔符中为;的情况
        	for(int ic = 0;ic<vals.length;ic++){//没有去空格			                    		
                if(vals[ic].equals(v))
                {
                  rowObj.put(dbColumnName + "_DISPLAY", caps[ic]);
                  
                  return ;
				 }
			}
        }
	}
	
	/**
	 * 生成每行的combobox的显示值combocaption
	 */
	private void putDisplayValue(JSONObject rowObj, BillMetaField field, IContext context){
		// Repeats triggerDB's caption logic, keyed by the upper-cased Key and reading the value
		// from rowObj instead of the row set. A blank Key returns at once.
		if (StringUtil.isBlankOrNull(field.Key)) {
            return;
        }

        String colName = field.Key.toUpperCase();
        String itemKey = field.getItemKey();
        
        // 数据类型字典
        if (field.ControlType == EControlType.etDICTIONARY  || (field.ControlType == EControlType.etGRID && field.getMetaUIGridCell().CellType == EGridColType.eGCT_DICTIONARY))
        {
        	if(!StringUtil.isBlankOrStrNull(rowObj.get(colName)) && StringUtil.isNumeric(rowObj.get(colName)))
            {
                IDictionary dic = BKDictionarys.INSTANCE.getDictionaryInstance(context.getEnv(), itemKey);
               
                int dicoid = rowObj.getInt(colName);
                Object dicName = dic.getFieldValue(dicoid, "NAME");
                String dv = "" + dicName;
                rowObj.put(colName + "_DISPLAY", dv);
                
                return;
            }
        }
        else if(field.ControlType==EControlType.etCOMBOBOX || field.ControlType==EControlType.etLISTBOX || field.ControlType==EControlType.etCHECKLISTBOX ||(field.ControlType==EControlType.etGRID  && (field.getMetaUIGridCell().CellType == EGridColType.eGCT_COMBOLIST || field.getMetaUIGridCell().CellType == EGridColType.eGCT_COMBOEDIT || field.getMetaUIGridCell().CellType == EGridColType.eGCT_CHECKLISTBOX)))
        {
        	if(!StringUtil.isBlankOrStrNull(rowObj.get(colName))){	            		
        	    String v = rowObj.getString(colName);
        	    
                // 状态值
                if(field.FieldType==EBillFieldType.ebftStatus)
                {                	
                	BillMetaData metaData = field.getParentMetaData();
                	if (metaData.getStatusCollection() != null) {
		                for (BillMetaStatus dv : metaData.getStatusCollection().values())
		                {
                			if((dv.Value+"").equals(v))
                			{	
                				rowObj.put(colName + "_DISPLAY", dv.Caption);
                			 }
		                }
                	}				                
                		
                	return;
                }
        		
                if(field.ControlType==EControlType.etGRID){//grid的格式解析
                	fillGridDisplay(rowObj, field, context, colName, v);
                	return;
                } 
                else if(field.ControlType==EControlType.etCOMBOBOX || field.ControlType==EControlType.etLISTBOX || field.ControlType==EControlType.etCHECKLISTBOX)
                {
                	fillComboDisplay(rowObj, field, context, colName, v);
                	return;
                }
        	}
        }
	}

}
