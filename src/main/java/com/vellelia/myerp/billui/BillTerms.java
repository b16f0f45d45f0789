/*
 * Holds a tree of filter conditions, where each node carries a field key, a connecting operator, a
 * comparison operator, a value, a separate configured value, bracket counts and child conditions.
 * The tree can be written to a level-tagged string and read back. setPropertyString rebuilds the
 * whole tree, while setCfgPropertyString only fills CfgValue on nodes that already exist, so it
 * must run after the tree is built. The same tree is rendered either as an SQL WHERE fragment or
 * as a "field : value" query string, using field metadata looked up through BillUIHelp. Both
 * renderers skip conditions that have no usable value.
 */
package com.vellelia.myerp.billui;

import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaUICheckListBox;
import com.vellelia.myerp.billmeta.BillMetaUIComboBox;
import com.vellelia.myerp.billmeta.BillMetaUIGrid;
import com.vellelia.myerp.billmeta.BillNormal;
import com.vellelia.myerp.billmeta.EBillTableType;
import com.vellelia.myerp.billmeta.EConditionOperator;
import com.vellelia.myerp.billmeta.EnumDBType;
import com.vellelia.myerp.billmeta.IBillMetaUIElement;
import com.vellelia.myerp.common.DataConstant;
import com.vellelia.myerp.common.DateUtil;
import com.vellelia.myerp.common.EBillFieldType;
import com.vellelia.myerp.common.EControlType;
import com.vellelia.myerp.common.EGridColType;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.UtilSQL;
import com.vellelia.myerp.common.datatype.BKDate;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.itemservice.BKDictionarys;
import com.vellelia.myerp.itemservice.IDictionary;

import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Currency;
import java.util.Date;
import java.util.Stack;
import java.util.Vector;

/**
 * One condition node. The root is usually a container, and the serialisers and renderers walk only
 * its children and their descendants, never the node they are called on.
 */
public class BillTerms {
	
	/**
	 * Configured value, written by getCfgPropertyString and filled by setCfgPropertyString. The IN
	 * branch of buildQueryString reads it when Value holds a subquery.
	 */
	public Object CfgValue = null;
	
	/**
	 * Value the condition compares against: null, a scalar, or an Object[] for BETWEEN and IN.
	 * Renderers skip the node when it is null and, depending on the field, when it is an empty
	 * string.
	 */
	public Object Value = null;

	/**
	 * Field key, matched case-insensitively by findChild and by setCfgPropertyString. The
	 * renderers resolve it against metadata field keys.
	 */
	public String Key;

	/**
	 * Operator that joins this condition to the previous one. It starts as ecoAnd, and only
	 * operators for which isRelation() is true are kept.
	 */
	private EConditionOperator previousOperator = EConditionOperator.ecoAnd;

	/**
	 * Comparison operator, such as BETWEEN, IN, LIKE or =. The setter replaces relation operators
	 * with ecoEqual.
	 */
	private EConditionOperator operator;

	/**
	 * Child conditions, created lazily by Add. It stays null until the first child is added, and
	 * several methods treat null as "no children".
	 */
	private Vector children;

	/**
	 * Counts of "(" written before and ")" written after the condition. Setters clamp negative
	 * values to 0.
	 */
	private int previousBracket, followingBracket;

	/**
	 * Environment passed on to parsed children, and used for the database type and for dictionary
	 * lookups.
	 */
	private Env env;

	public BillTerms(Env env) {
		this.env = env;
	}
	
	public int getPreviousBracket() {
		return previousBracket;
	}
	
	/**
	 * Clamps negatives to zero, so a value of -2 becomes 0 and openBrackets writes nothing.
	 */
	public void setPreviousBracket(int value) {
		this.previousBracket = (value < 0) ? 0 : value;
	}
	
	/**
	 * Builds one "(" per count, so 3 gives "((("; only getWhereClause uses this, in its
	 * isCondGroup branch.
	 */
	private String openBrackets() {
		String str = "";
		for (int i = 0; i < this.previousBracket; i++)
			str += "(";
		return str;
	}
	
	public int getFollowingBracket() {
		return followingBracket;
	}
	
	public void setFollowingBracket(int value) {
		this.followingBracket = (value < 0) ? 0 : value;
	}
	
	private String closeBrackets() {
		String str = "";
		for (int i = 0; i < this.followingBracket; i++)
			str += ")";
		return str;
	}
	
	public EConditionOperator getPreviousOperator() {
		return previousOperator;
	}
	
	/**
	 * Replaces any operator that is not a relation with ecoAnd, so this slot only ever holds
	 * relation operators.
	 */
	public void setPreviousOperator(EConditionOperator value) {
		if(!value.isRelation()){
			value = EConditionOperator.ecoAnd;
		}
		previousOperator = value;
	}
	
	public EConditionOperator getOperator() {
		return operator;
	}
	
	/**
	 * Does the reverse of setPreviousOperator: a relation operator passed here is stored as
	 * ecoEqual.
	 */
	public void setOperator(EConditionOperator value) {
		if(value.isRelation()){
			value = EConditionOperator.ecoEqual;
		}
		operator = value;
	}
	
	/**
	 * Appends to the end, and insertion order is the order used by serialisation, rendering and
	 * index lookups.
	 */
	public void Add(BillTerms child) {
		if (children == null) {
			children = new Vector();
		}
		children.add(child);
	}
	
	/**
	 * Returns null when there are no children. Otherwise Vector.elementAt throws for an index
	 * outside 0..getCount()-1.
	 */
	public BillTerms getChild(int index) {
		BillTerms result = null;
		if (children != null) {
			result = (BillTerms) children.elementAt(index);
		} 
		return result;
	}
	
	public int getCount() {
		int result = 0;
		if (children != null) {
			result = children.size();
		}
		return result;
	}
	
	/**
	 * Returns the first direct child whose Key equals m_Key, ignoring case, or null. It searches
	 * only this node's own children.
	 */
	private BillTerms findChild(String m_Key) {
		BillTerms result = null;
		if (children != null) {
			BillTerms et;
			for (BillTerms et1 : (Vector<BillTerms>) children) {
				et = et1;
				if (et.Key.equalsIgnoreCase(m_Key)) {
					result = et;
					break;
				}
			}
		}
		return result;
	}
	
	/**
	 * Returns the internal vector itself, not a copy, or null before the first Add.
	 */
	public Vector values() {
		return children;
	}
	
	public boolean hasChild() {
		if (children != null && children.size() > 0) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Serialises the children depth-first, each record tagged with its nesting level, which starts
	 * at the given level and grows by one per depth. It returns null when there are no children.
	 * Nested calls build their part of the text, and only the outermost call at level 0 rewrites
	 * separators.
	 */
	public String getPropertyString(int level) {
		if (children == null) {
			return null;
		}
		String str = "";
		BillTerms et;
		for (BillTerms et1 : (Vector<BillTerms>) children) {
			et = et1;
			// Record layout: key, previous operator code, operator code, then the serialised
			// value, joined by DataConstant.STR_SEPARATOR.
			String tmpstr = et.Key + DataConstant.STR_SEPARATOR + et.getPreviousOperator().get()
					+ DataConstant.STR_SEPARATOR + et.getOperator().get() + DataConstant.STR_SEPARATOR;
			String val = serializeValue(et.Value).trim();
			if (et.getPreviousBracket() > 0 || et.getFollowingBracket() > 0) {
				if (val.length() > 0) {
					tmpstr += val;
				} else {
					// When a condition has brackets but no value, a string-typed blank value (type
					// 8, one space) is written. This keeps the field count at 7, which
					// parseCondition needs before it reads the two bracket fields from the end.
					tmpstr += 8 + DataConstant.STR_SEPARATOR + " ";
				}
				tmpstr += DataConstant.STR_SEPARATOR + et.getPreviousBracket() + DataConstant.STR_SEPARATOR
						+ et.getFollowingBracket();
			} else {
				tmpstr += val;
			}
			// Each record is prefixed by the euro sign, its level, and another euro sign. Nested
			// children follow their parent directly with level + 1, so a parent at 0 with one
			// child gives "€0€parent€1€child".
			str += "\u20ac" + level + "\u20ac"
					+ tmpstr; 
			
			if (et.hasChild()) {
				str += et.getPropertyString(level + 1);
			}
		}
		// At the top level every separator becomes two euro signs. setPropertyString reverses this
		// before splitting on single euro signs to recover the level and record pairs.
		if (level == 0) {
			str = str.replaceAll(DataConstant.STR_SEPARATOR, "\u20ac\u20ac");
		}
		// Drops one trailing separator character if the text ends with it.
		if (str.length() > 0
				&& str.substring(str.length() - 1, str.length()).equalsIgnoreCase(DataConstant.STR_SEPARATOR)) {
			str = str.substring(0, str.length() - 1);
		}
		return str;
	}
	
	/**
	 * Rebuilds the tree from getPropertyString output. Existing children are cleared and records
	 * are read in pairs, level then record. m_level is the level assumed for the node receiving
	 * the first records.
	 */
	public void setPropertyString(int m_level, String m_value) {
		BillTerms et = this;
		String value = m_value == null ? "" : m_value;
		// Turns the doubled euro signs back into field separators, so a split on single euro signs
		// leaves only level and record pieces.
		value = value.replaceAll("\u20ac\u20ac",
				DataConstant.STR_SEPARATOR);
		String level = "\u20ac";
		String[] tmp = StringUtil.split(value, level);
		if (children != null) {
			this.children.clear();
		}
		Stack stack = new Stack();
		// Pieces are consumed two at a time: tmp[2i] is the level and tmp[2i+1] is the record. A
		// trailing unpaired piece is ignored.
		for (int i = 0; i < tmp.length / 2; i++) {
			String childvalue = tmp[(i << 1) + 1];
			BillTerms child = this.parseCondition(childvalue);
			if(child != null){
				int childlevel = Integer.parseInt(tmp[i << 1]);
				// A deeper record descends into the last child added so far, after saving the
				// current parent on the stack. For levels 0, 0, 1, 1 the two level-1 records both
				// become children of the second level-0 record.
				if (childlevel > m_level && et.hasChild()) {
					stack.push(et);
					et = et.getChild(et.getCount() - 1);
				}
				// A shallower record pops one saved parent per level climbed, so a jump from level
				// 2 to 0 pops twice.
				if (childlevel < m_level) {
					for (int j = childlevel; j < m_level; j++) {
						et = (BillTerms) stack.pop();
					}
				}
				m_level = childlevel;
				if (et != null) {
					et.Add(child);
				}
			}
		}
	}
	
	/**
	 * Same layout and level scheme as getPropertyString, but it writes CfgValue and the operators'
	 * SQL text. setCfgPropertyString reads only the key and value fields of each record, so these
	 * operator slots are never parsed back. A null level is treated as 0.
	 */
	public String getCfgPropertyString(Integer level) {
		if (children == null) {
			return null;
		}
		if (level == null) {
			level = 0;
		}
		String str = "";
		BillTerms et;
		for (BillTerms et1 : (Vector<BillTerms>) children) {
			et = et1;
			String tmpstr = et.Key + DataConstant.STR_SEPARATOR + et.getPreviousOperator().getSQLString()
					+ DataConstant.STR_SEPARATOR + et.getOperator().getSQLString() + DataConstant.STR_SEPARATOR;
			String val = serializeValue(et.CfgValue).trim();
			if (et.getPreviousBracket() > 0 || et.getFollowingBracket() > 0) {
				if (val.length() > 0) {
					tmpstr += val;
				} else {
					tmpstr += 8 + DataConstant.STR_SEPARATOR + " ";
				}
				tmpstr += DataConstant.STR_SEPARATOR + et.getPreviousBracket() + DataConstant.STR_SEPARATOR
						+ et.getFollowingBracket();
			} else {
				tmpstr += val;
			}
			str += "\u20ac" + level.toString() + "\u20ac"
					+ tmpstr;
			if (et.hasChild()) {
				str += et.getCfgPropertyString(level + 1);
			}
		}
		if (level == 0) {
			str = str.replaceAll(DataConstant.STR_SEPARATOR, "\u20ac\u20ac");
		}
		if (str.length() > 0
				&& str.substring(str.length() - 1, str.length()).equalsIgnoreCase(DataConstant.STR_SEPARATOR)) {
			str = str.substring(0, str.length() - 1);
		}
		return str;
	}
	
	/**
	 * Parses one record into a new node, or returns null when it has fewer than 5 fields. The null
	 * result makes setPropertyString skip the record.
	 */
	private BillTerms parseCondition(String childvalue) {
		BillTerms child = null;
		String[] val = StringUtil.split(childvalue, DataConstant.STR_SEPARATOR);
		if (val.length >= 5) {
			child = new BillTerms(env);
			child.Key = val[0];
			child.setPreviousOperator(EConditionOperator.paras(VarUtil.toInt(val[1])));
			child.setOperator(EConditionOperator.paras(VarUtil.toInt(val[2])));
			child.Value = parseValue(val);
			// The bracket counts are always the last two fields. This holds for a scalar with
			// brackets (7 fields) and for an array with brackets (8 fields).
			if (val.length >= 7) {
				child.setPreviousBracket(VarUtil.toInt(val[val.length - 2]));
				child.setFollowingBracket(VarUtil.toInt(val[val.length - 1]));
			}
		}
		return child;
	}
	
	// type codes: 0 object, 2 integer, 3 long, 5 double, 6 currency, 7 date, 8 string, 14 decimal
	private Object parseValue(String[] val) {
		int len = val.length;
		Object value = null;
		// Scalar values take two fields, type code then text, so a record has 5 fields without
		// brackets or 7 with them. For example "Qty|…|…|2|10" gives Integer 10.
		if (len == 5 || len == 7) {
			int type = Integer.parseInt(val[3]);
			String strValue = val[4];
			switch (type) {
			case 8:
				value = strValue;
				break;
			case 2:
				value = Integer.parseInt(strValue);
				break;
			case 5:
				value = Double.parseDouble(strValue);
				break;
			case 14:
				value = new BigDecimal(strValue);
				break;
			case 6:
				value = Currency.getInstance(strValue);
				break;
			case 7:
				value = new BKDate(strValue);
				break;
			case 3:
				value = Long.parseLong(strValue);
				break;
			case 0:
				value = null;
				break;
			default:
				throw new RuntimeException("type is not included,change type error.");
			}
		} else {
			// Any other length is treated as an array record: val[3] holds the array marker
			// written by serializeValue, val[4] the item type code and val[5] the comma-separated
			// items. Without brackets such a record has 6 fields.
			int type = Integer.parseInt(val[4]);
			// Items are split on commas, so "1,2,3" with type 2 gives an Integer[] of 1, 2 and 3.
			// A string item that itself contains a comma would be split into two items.
			String strValues[] = val[5].split(",");
			int arrlen = strValues.length;
			Object result[] = null;
			switch (type) {
			case 8:
				result = new String[arrlen];
				break;
			case 2:
				result = new Integer[arrlen];
				break;
			case 5:
				result = new Double[arrlen];
				break;
			case 14:
				result = new BigDecimal[arrlen];
				break;
			case 6:
				result = new Currency[arrlen];
				break;
			case 7:
				result = new BKDate[arrlen];
				break;
			case 3:
				result = new Long[arrlen];
				break;
			case 0:
				result = new Object[arrlen];
				break;
			default:
				throw new RuntimeException("type is not included,change type error.");
			}
			for (int i = 0; i < arrlen; i++) {
				String strValue = strValues[i];
				switch (type) {
				case 8:
					result[i] = strValue;
					break;
				case 2:
					result[i] = Integer.parseInt(strValue);
					
					break;
				case 5:
					result[i] = Double.parseDouble(strValue);
					break;
				case 14:
					result[i] = new BigDecimal(strValue);
					break;
				case 6:
					result[i] = Currency.getInstance(strValue);
					break;
				case 7:
					result[i] = new BKDate(strValue);
					break;
				case 3:
					result[i] = Long.parseLong(strValue);
					break;
				case 0:
					result[i] = null;
					break;
				default:
					throw new RuntimeException("type is not included,change type error.");
				}
			}
			value = result;
		}
		return value;
	}

	/**
	 * Maps a value's class to the type code that parseValue reads. Null gives 0, and any class not
	 * listed, arrays included, gives 8.
	 */
	private static int getTypeCode(Object value) {
		int result = 0;
		if (value instanceof String) {
			result = 8;
		} else if (value instanceof Integer) {
			result = 2;
		} else if (value instanceof BKDate) {
			result = 7;
		} else if (value instanceof Currency) {
			result = 6;
		} else if (value instanceof BigDecimal) {
			result = 14;
		} else if (value instanceof Double) {
			result = 5;
		} else if (value instanceof Long) {
			result = 3;
		} else if (value == null) {
			result = 0;
		} else {
			result = 8;
		}
		return result;
	}

	/**
	 * Date instances are written as "yyyy-MM-dd HH:mm:ss" text; everything else goes through
	 * VarUtil.toString, and null becomes an empty string.
	 */
	private static String formatValue(Object value) {
		String result = "";
		if (value != null) {
			if (value instanceof Date) {
				Date valueAsDate = (Date) value;
				SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				result = sf.format(valueAsDate);
			} else {
				result = VarUtil.toString(value);
			}
		}
		return result;
	}

	/**
	 * Produces the value fields of a record: "code SEP text" for a scalar, or "8192 SEP code SEP
	 * item,item" for an array. A blank or null value gives "".
	 */
	private String serializeValue(Object value) {
		if(StringUtil.isBlankOrNull(value)){
			return "";
		}
		String result = "";
		if (value.getClass().isArray()) {
			String strValues = "";
			int len = Array.getLength(value);
			if (len > 0) {
				for (int i = 0; i < len; i++) {
					if (Array.get(value, i) != null) {
						strValues += formatValue(Array.get(value, i)) + ",";
					}
				}
				String itemValue = strValues.substring(0, strValues.length() - 1);
				// getTypeCode receives the array object itself, which matches no listed class, so
				// the written item code is 8. parseValue therefore reads array items back as
				// Strings.
				result = 8192 + DataConstant.STR_SEPARATOR + getTypeCode(value) + DataConstant.STR_SEPARATOR
						+ itemValue;
				result = result.trim();
			}
		} else {
			result = getTypeCode(value) + DataConstant.STR_SEPARATOR + formatValue(value);
		}
		return result;
	}
	
	/**
	 * Renders the children as a "field : value" query string, with [a TO b] ranges for inclusive
	 * comparisons, {a TO b} for strict ones, and OR between alternatives. It returns null when
	 * there are no children. isFirst controls whether the first rendered condition is preceded by
	 * its connecting operator.
	 */
	public final String buildQueryString(BillMetaLinkedTable m_MetaTable, boolean isFirst, BillViewer viewer,boolean isReload) {
		if (children == null) {
			return null;
		}
		StringBuffer result = new StringBuffer();
		BillMetaField mf = null;
		BillMetaField tempMf = null;
		boolean b_isFirst = true;
		BillMetaLinkedTable formulaTab = null;
		String tempCondKey = "";
		// The condition metadata table is the viewer's bill table when a viewer is given.
		// Otherwise it is "Cond_" plus the table key, falling back to m_MetaTable itself when that
		// table does not exist.
		if(viewer != null){
			tempCondKey = viewer.getBillDoc().getMetaTable().Key;
		}
		if(StringUtil.isBlankOrStrNull(tempCondKey)){
			tempCondKey = "Cond_" + m_MetaTable.Key;
		}
		if (BillUIHelp.getBillMetaData().MetaTables.exists(tempCondKey)) {
			formulaTab = BillUIHelp.getBillMetaData().MetaTables.Item(tempCondKey).getLinkedTable();
		}else{
			formulaTab = m_MetaTable;
		}
		boolean isCondGroup = false;
		// isCondGroup becomes true when any UI grid has a CondGroup between 1 and the table count.
		// In that mode, conditions whose field has CondGroup 0 add no field text.
		for(int i = 0; i< formulaTab.GetGridCount();i++){
			BillMetaUIGrid bmg = formulaTab.getUIGrid(i);
			if(bmg != null && bmg.CondGroup > 0 && bmg.CondGroup <= formulaTab.GetTableCount()){
				isCondGroup = true;
				break;
			}
		}
		for (BillTerms et : (Vector<BillTerms>) children) {
			StringBuffer tmp = new StringBuffer();
			boolean isPass = true;
			// Arrays always pass. A scalar null or an empty String is skipped entirely, including
			// its connecting operator.
			if (!(et.Value instanceof Object[]) && (et.Value == null || ((et.Value instanceof String && ((String)et.Value).length() == 0)))) {
				isPass = false;
			}
			if (isPass) {
				// The first rendered condition gets its connecting operator only when isFirst is
				// true. Later conditions always get theirs, upper-cased.
				if (b_isFirst) {
					b_isFirst = false;
					if(isFirst){
						
						result.append(et.getPreviousOperator().getSQLString().toUpperCase());
					}
				} else {
					result.append(et.getPreviousOperator().getSQLString().toUpperCase());
				}
				String key = et.Key;
				// A key found in the condition table maps to a data field named by dropping the
				// key's last four characters. A key ABCDwxyz is looked up as ABCD, with the
				// condition field used when that name is absent.
				if (formulaTab.MetaFields.exists(key)) {
					tempMf = formulaTab.MetaFields.Item(key);
					if (m_MetaTable.MetaFields.exists(key.substring(0, key.length() - 4))) {
						mf = m_MetaTable.MetaFields.Item(key.substring(0, key.length() - 4));
					} else {
						mf = tempMf;
					}
				} else {
					if(m_MetaTable.MetaFields.exists(key)){
						mf = m_MetaTable.MetaFields.Item(key);
					}
				}
				
				// The query field name is "@" plus the upper-cased metadata key, cut at its first
				// "@". For example, key "Amount@x" becomes "@AMOUNT".
				String fieldKey = "@" + mf.Key.toUpperCase().split("@")[0];
				if(et.hasChild()){
					result.append("(");
				}
				String operator = et.getOperator().getSQLString().toUpperCase().trim();
				// BETWEEN expects Value to be a two-element Object[] holding the low and high
				// bounds.
				if (operator.equals("BETWEEN")) {
					Object[] objs = (Object[])et.Value;
					// For @BILLDATE, the yyyyMMdd bounds get "000000" and "000001" appended, so a
					// day value d becomes d000000 at the low end and d000001 at the high end.
					if(fieldKey.equals("@BILLDATE")){
						tmp.append(fieldKey + " : [ " + formatRawValue(objs[0],mf) + "000000" +  " TO " + formatRawValue(objs[1],mf) + "000001 ] " );
					}else{
						tmp.append(fieldKey + " : [ " + formatRawValue(objs[0],mf) +  " TO " + formatRawValue(objs[1],mf) + " ] " );
					}
				}
				else if (operator.equals("IN")) {
					// IN joins the array with commas. If the joined text contains a "select id
					// from" subquery, the ids are taken from CfgValue instead and expanded through
					// the field's dictionary.
					String text = formatRawValue(et.Value,mf);
					// Each configured id is parsed as an int. An id with dictionary children is
					// replaced by all its children, joined by " OR @FIELD : ", and a leaf id is
					// written as itself.
					if(text.contains("select id from")){
						text = formatRawValue(et.CfgValue,mf);
						IDictionary dict = BKDictionarys.INSTANCE.getDictionaryInstance(env, et.Key.split("@")[0]);
						String value[] = text.split(",");
						
						tmp.append("(");
						for(int numb = 0; numb < value.length; numb++){
							if(numb == 0){
								tmp.append(fieldKey+" : ");
							}else{
								tmp.append(" OR "+fieldKey+" : ");
							}
							String txt = value[numb];
							int valuenumb = Integer.parseInt(txt);
							if(dict.hasChild(valuenumb)){
								Integer[] allChildrens = dict.getAllChildren(valuenumb);
								for(int j = 0; j < allChildrens.length; j++){
									int child = (int)allChildrens[j];
										if(j+1 == allChildrens.length){
											tmp.append(child);
										}else{
											tmp.append(child+" OR "+fieldKey+" : ");
										}
								}
							}else{
								if(numb+1 == value.length){
									tmp.append(txt+ " ");
								}else{
									tmp.append(txt+ " OR "+fieldKey+" : ");
								}
							}
							
						}
						tmp.append(")");
					}
					else{
						// Plain IN values become one OR chain. For values 1,2,3 this gives "(@F :
						// 1 OR @F : 2 OR @F : 3 )".
						String value[] = text.split(",");
						tmp.append("("+fieldKey + " : ");
						for(int numb = 0; numb < value.length; numb++){
							String txt = value[numb];
							if(numb+1 == value.length){
								tmp.append(txt+ " ");
							}else{
								tmp.append(txt+ " OR " +fieldKey + " : ");
							}
						}
						tmp.append(")");
					}
					
				}else if(et.getOperator() == EConditionOperator.ecoCustom){
					// A custom condition's raw text is split on " where " and " in ". The part
					// after "where", with parentheses removed, and the part before "in" select a
					// dictionary, whose children are all ORed into the query.
					String text = formatRawValue(et.Value,null);
					if(text != null){
						String endValue = text.split(" where ")[1].replace("(", "").replace(")", "");
						String headValue = text.split(" in ")[0].trim();
						IDictionary dict = BKDictionarys.getDictInstance(env, headValue, endValue,"#"+endValue ,false);
						Integer[] allChildrens = dict.getAllChildren();
						tmp.append("("+fieldKey + " : ");
						for(int j = 0; j < allChildrens.length; j++){
							int child = (int)allChildrens[j];
							if(j+1 == allChildrens.length){
								tmp.append(child);
							}else{
								tmp.append(child+" OR "+fieldKey+" : ");
							}
							
						}
						tmp.append(")");
					}
				}
				else if (operator.equals("LIKE")) {
					// Leading % or _ is dropped, then % becomes * and _ becomes ?, so "%abc%"
					// renders as "@F : abc* ".
					String val = formatRawValue(et.Value,mf);
					if(val.startsWith("%") || val.startsWith("_")){
						val = val.substring(1);
						val = val.replace("%", "*");
						val = val.replace("_", "?");
						tmp.append(fieldKey + " : " + val + " ");
					}else{
						// One bracketed character set is expanded into alternatives. "a[xy]b"
						// gives "(@F : axb OR @F : ayb)", and the characters are taken one by one.
						if(val.indexOf("[") >= 0){
							String lastString = val.substring(val.indexOf("[")+1,val.indexOf("]"));
							String firstString = val.substring(0, val.indexOf("["));
							String endString = val.substring(val.indexOf("]")+1);
							
							tmp.append("("+fieldKey + " : ");
							for(int i = 0; i < lastString.length(); i++){
								Character valueCharacter = (Character)lastString.charAt(i);
								if(i+1 == lastString.length()){
									tmp.append(firstString + valueCharacter.toString() + endString);
								}else{
									tmp.append(firstString + valueCharacter.toString() + endString+" OR "+fieldKey + " : ");
								}
							}
							tmp.append(")");
						}else{
							val = val.replace("%", "*");
							val = val.replace("_", "?");
							tmp.append(fieldKey + " : " + val + " ");
						}
					}
					
				} else if (operator.equals("=")) {
					tmp.append(fieldKey + " : " + formatRawValue(et.Value,mf) + " ");
				} else if (operator.equals(">=")) {
					// Open-ended comparisons use Integer.MAX_VALUE or Integer.MIN_VALUE as the far
					// bound. ">= 5" becomes "@F : [ 5 TO 2147483647 ] ".
					tmp.append(fieldKey + " : [ " + formatRawValue(et.Value,mf) + " TO " + Integer.MAX_VALUE + " ] ");
				} else if (operator.equals("<=")) {
					tmp.append(fieldKey + " : [  " + Integer.MIN_VALUE+ " TO " + formatRawValue(et.Value,mf) + " ] ");
				} else if (operator.equals(">")) {
					tmp.append(fieldKey + " : { " + formatRawValue(et.Value,mf) + " TO " + Integer.MAX_VALUE + " } ");
				} else if (operator.equals("<")) {
					tmp.append(fieldKey + " : {  " + Integer.MIN_VALUE+ " TO " + formatRawValue(et.Value,mf) + " } ");
				} else if (operator.equals("!=")) {
					tmp.append("NOT " + fieldKey + " : " + formatRawValue(et.Value,mf) + " ");
				} else if (operator.equals("NOT")) {
					tmp.append(fieldKey + " : " + formatRawValue(et.Value,mf) + " NOT " + formatRawValue(et.Value,mf) + " ");
				}
				
				// The text is appended when there is no metadata table, or when not in group mode,
				// or when the condition field has a non-zero CondGroup.
				int CondGroup = 0;
				if(tempMf != null){
					CondGroup = tempMf.CondGroup;
				}
				if (m_MetaTable == null) {
					result.append(tmp);
				} else if (!isCondGroup || CondGroup != 0) {
					result.append(tmp);
				}
				// Children render with isFirst true, so the first child keeps its connecting
				// operator inside the group.
				if(et.hasChild()){
					result.append(et.buildQueryString(m_MetaTable,true,null,false)+" )");
				}
			}
		}
		return result.toString();
	}
	
	/**
	 * Builds an SQL WHERE fragment from the children, using the same skip and connecting-operator
	 * rules as buildQueryString and returning null when there are no children. requestor may be a
	 * BillViewer, which selects the condition table and allows subquery rewriting. isReload forces
	 * the data table to serve as the condition table.
	 */
	public String getWhereClause(BillMetaLinkedTable m_MetaTable, boolean isFirst, Object requestor,boolean isReload) {
		if (children == null) {
			return null;
		}
		String result = "";
		String tmp = "";
		String tempCondKey = "";
		int isPassed = 0;
		boolean b_isFirst = true;
		
		BillMetaLinkedTable formulaTab = null;
		if(requestor != null && requestor instanceof BillViewer){
			tempCondKey = ((BillViewer)requestor).getBillDoc().getMetaTable().Key;
		}
		if(StringUtil.isBlankOrStrNull(tempCondKey)){
			tempCondKey = "Cond_" + m_MetaTable.Key;
		}
		
		// With isReload, or when the condition table is missing, m_MetaTable provides both the
		// condition fields and the data fields.
		if (isReload || !BillUIHelp.getBillMetaData().MetaTables.exists(tempCondKey)) {
			formulaTab = m_MetaTable;
		} else {
			formulaTab = BillUIHelp.getBillMetaData().MetaTables.Item(tempCondKey).getLinkedTable();
		}
		
		boolean isCondGroup = false;
		for(int i = 0; i< formulaTab.GetGridCount();i++){
			BillMetaUIGrid bmg = formulaTab.getUIGrid(i);
			if(bmg != null && bmg.CondGroup > 0 && bmg.CondGroup <= formulaTab.GetTableCount()){
				isCondGroup = true;
				break;
			}
		}
		
		for (BillTerms et : (Vector<BillTerms>) children) {
			
			isPassed = 1;
			String key = et.Key;
			
			BillMetaField mf = null;
			BillMetaField tempMf = null;
			if (formulaTab.MetaFields.exists(key)) {
				tempMf = formulaTab.MetaFields.Item(key);
				if(isReload){
					mf = tempMf;
				}else if(m_MetaTable.MetaFields.exists(et.Key.substring(0, et.Key.length() - 4))){
					mf = m_MetaTable.MetaFields.Item(et.Key.substring(0, et.Key.length() - 4));
				}else{
					mf = tempMf;
				}
			} else {
				if(m_MetaTable.MetaFields.exists(key) && !isReload){
					mf = m_MetaTable.MetaFields.Item(key);
				}
			}
			
			// Arrays pass and null fails. For a varchar field, only a blank value on a
			// CHECKLISTBOX condition control fails, so an empty string still passes for other
			// varchar controls. For other fields an empty String fails.
			if ((et.Value instanceof Object[])){ 
				isPassed = 1;
			}else if(et.Value == null){
				isPassed = 0;
			}else if(mf != null && mf.FieldType == EBillFieldType.ebftVarchar){
				if(tempMf != null && tempMf.ControlType == EControlType.etCHECKLISTBOX && StringUtil.isBlankOrNull(et.Value)){
					isPassed = 0;
				}
			}else if(et.Value instanceof String && ((String)et.Value).length() == 0){
				isPassed = 0;
			}else{
				isPassed = 1;
			}
			if (isPassed == 1) {
				// Connecting operators are concatenated exactly as getSQLString returns them, and
				// the first one is written only when isFirst is true.
				if (b_isFirst) {
					b_isFirst = false;
					if(isFirst){
						result = et.getPreviousOperator().getSQLString();
					}
				} else {
					result = result + et.getPreviousOperator().getSQLString();
				}
				
				// Starts from the column name, which getDBColumnName may qualify with an "h." or
				// "d." prefix for views.
				tmp = getDBColumnName(key, mf, m_MetaTable);
				
				if(et.hasChild()){
					result = result + "(";
				}
				// BETWEEN renders as "column BETWEEN low AND high", with each bound formatted for
				// the field's type.
				if (et.getOperator() == EConditionOperator.ecoBetween) {
					Object[] objs = (Object[])et.Value;
					tmp = tmp + et.getOperator().getSQLString() 
					+ formatSqlValue(objs[0],mf) 
					+ EConditionOperator.ecoAnd.getSQLString() 
					+ formatSqlValue(objs[1],mf);
				}
				else if (et.getOperator() == EConditionOperator.ecoIn) {
					// IN wraps the formatted list in parentheses. For varchar fields
					// formatSqlValue quotes each item, so "a,b" becomes "('a','b')".
					tmp = tmp + et.getOperator().getSQLString() + "(" + formatSqlValue(et.Value,mf) + ")";
				} else if(et.getOperator() == EConditionOperator.ecoCustom){
					// A custom condition replaces the whole text with the raw value, dropping the
					// column name built above.
					tmp =formatSqlValue(et.Value,null);
				}
				else if (et.getOperator() == EConditionOperator.ecoLike){
					// LIKE compares case-insensitively by wrapping both sides in UCase on DB2, or
					// in Upper on SQL Server, Oracle, MySQL and Sybase.
					int DBType = env.getDBType();
					if (DBType == EnumDBType.edbtDB2_V) {
						tmp = "UCase(" + tmp + ")" + et.getOperator().getSQLString() + "UCase(" + formatSqlValue(et.Value,mf) + ")";
					}else if (DBType == EnumDBType.edbtSQLServer_V || DBType == EnumDBType.edbtOracle_V
							|| DBType == EnumDBType.edbtMySQL_V || DBType == EnumDBType.edbtSybase_V) {
						tmp = "Upper(" + tmp + ")" + et.getOperator().getSQLString() + "Upper("	+ formatSqlValue(et.Value,mf) + ")";
					}
				} else {
					tmp = tmp + et.getOperator().getSQLString() + formatSqlValue(et.Value,mf) + "";
				}
				
				int CondGroup = 0;
				if(tempMf != null){
					CondGroup = tempMf.CondGroup;
				}
				// Without a metadata table the text is appended unchanged.
				if (m_MetaTable == null) {
					result = result + tmp;
				} else if (CondGroup != 0 && tempMf.getDBLocation() != 0) {
					// For a grouped condition stored in another table, the text becomes "id in
					// (select id from thatTable where cond)". This joins through the bill id
					// column; when a requestor is present the rewrite is skipped for view tables.
					String tableKey = m_MetaTable.PropItems.Item(mf.getDBLocation()).TableName;
					if (tableKey != m_MetaTable.PropItems.Item(CondGroup).TableName && tempMf.getDBLocation() != CondGroup) {
						String id = m_MetaTable.PropItems.Item(mf.getDBLocation()).BillIDField.DBColumnName;
						if(requestor != null){
							if(m_MetaTable.TableType != EBillTableType.ebttView){
								tmp = id + " in (select "+id+" from "+tableKey+" where "+tmp+")";
							}
						}
                        else{
                            tmp = id + " in (select "+id+" from "+tableKey+" where "+tmp+")";
                        }
					}
					
					result = result + tmp;
				}else if(isCondGroup && CondGroup == 0){
					String tableKey = m_MetaTable.PropItems.Item(mf.getDBLocation()).TableName;
                    if(!BillNormal.IsFormula(tableKey)){
                        String id = m_MetaTable.PropItems.Item(mf.getDBLocation()).BillIDField.DBColumnName;
                     
                         if(requestor != null && m_MetaTable.TableType != EBillTableType.ebttView){
                             tmp = id + " in (Select "+id+" from "+tableKey+" where "+tmp+")";
                        }
                    }
					// This is the only branch that writes the condition's own bracket counts
					// around its text.
					result = result + et.openBrackets() + tmp + et.closeBrackets();
				}else{
					result = result + tmp;
				}
				// Children render recursively with isFirst true and no requestor, so the subquery
				// rewrites that need a requestor do not apply inside groups.
				if(et.hasChild()){
					result = result + et.getWhereClause(m_MetaTable, true,null,false)+")";
				}
			}
		}
		return result;
	}
	
	
	
	
	/**
	 * Works out the SQL column for a condition. It returns the key when there is no table, an
	 * empty string when there is no field, and otherwise the field's DBColumnName, falling back to
	 * the field key when that is empty.
	 */
	private String getDBColumnName(String key,BillMetaField mf,BillMetaLinkedTable m_MetaTable){
		String tmp = "";
		if (m_MetaTable == null) {
			tmp = key;
		} else {
			if(mf != null){
				int ddd = m_MetaTable.GetTableCount();
				String m_key = mf.Key;
				
				if (ddd > 0) {
					// Bill tables with more than one table and a head table name use DBColumnName
					// as is, without the key fallback.
					if( m_MetaTable.TableType == EBillTableType.ebttBill && ddd > 1 && m_MetaTable.HeadTableName().length() >0) {
						tmp = mf.DBColumnName;
					} else {
						tmp = mf.DBColumnName;
						if (tmp.length() == 0) {
							tmp = m_key;
						}
						BillMetaLinkedTable metaTab = m_MetaTable.getMetaTable();
						// In a view over a multi-table bill, a CORPID column gets an "h." prefix
						// when its field sits in location 1 and a "d." prefix otherwise. The
						// view's table name must not start with "(".
						if (m_MetaTable.TableType == EBillTableType.ebttView && metaTab != null && tmp.equalsIgnoreCase("CORPID") && ddd > 1 && metaTab.TableType == EBillTableType.ebttBill 
								&& m_MetaTable.getTablePropItem(mf.getDBLocation()).TableName.indexOf("(") != 0) {
							if (m_key.indexOf("@")!=-1 ) {
								String tmpKey = m_key.substring(0, m_key.indexOf("@")-1);
								if(metaTab.MetaFields.exists(tmpKey)){
									tmp = ((metaTab.MetaFields.Item(tmpKey).getDBLocation() == 1 ? "h." : "d.")) + tmp;
								}
							}else {
								if(m_MetaTable.TableType == EBillTableType.ebttView && metaTab.MetaFields.exists(mf.getKey())){
									tmp = ((metaTab.MetaFields.Item(mf.getKey()).getDBLocation() == 1 ? "h." : "d.")) + tmp;
								}else{
									tmp = ((mf.getDBLocation() == 1 ? "h." : "d.")) + tmp;
								}
							}
						}
					}
				} else {
					// With no tables, the column is DBColumnName, or the field key when that is
					// empty.
					tmp = mf.DBColumnName;
					if (tmp.length() == 0) {
						tmp = m_key;
					}
				}
			}
		}
		return tmp;
	}
	
	/**
	 * Produces unquoted text for the query string: arrays are joined with commas, dates become
	 * yyyyMMdd and timestamps yyyyMMddHHmmss. A blank date gives null.
	 */
	private static String formatRawValue(Object value, BillMetaField mf) {
		String value1 = null;
		if (value instanceof Object[]) {
			value1 = StringUtil.join((Object[])value, ",");
			return value1;
		} else {
			if(mf != null){
				EBillFieldType fieldType = mf.FieldType;
				// Varchar values are returned as the same string. This branch casts to String, so
				// a non-String value here throws ClassCastException.
				if (fieldType == EBillFieldType.ebftVarchar) {
					IBillMetaUIElement elem = mf.ControlObj;
					if(elem.isHeadControl()){
						if(elem instanceof BillMetaUIComboBox || elem instanceof BillMetaUICheckListBox){
							value = StringUtil.replaceAll((String)value, ",", ",");
						}
					}else{
						EGridColType gridType = mf.getMetaUIGridCell().CellType;
						if(gridType == EGridColType.eGCT_COMBOLIST || gridType == EGridColType.eGCT_CHECKLISTBOX){
							value = StringUtil.replaceAll((String)value, ",", ",");
						}
					}
					value1 = (String)value;
					return value1;
				} 
				else if (fieldType == EBillFieldType.ebftItemProp) {
					BillMetaField metaField = BillUIHelp.getBillMetaData().MetaTables.Item(mf.getItemKey()).getLinkedTable().MetaFields.Item(mf.getItemPropKey());
					if (metaField.FieldType == EBillFieldType.ebftVarchar) {
						value1 = (String)value;
						return value1;
					}
				}else if (fieldType == EBillFieldType.ebftDate) {
					value1 = null;
					if(!StringUtil.isBlankOrNull(value)){
						value1 = DateUtil.getDateFormat("yyyyMMdd").format(VarUtil.toDate(value));
					}
					return value1;
				} else if (fieldType == EBillFieldType.ebftTimeStamp) {
					value1 = null;
					if(!StringUtil.isBlankOrNull(value)){
						value1 = DateUtil.getDateFormat("yyyyMMddHHmmss").format(VarUtil.toDate(value));
					}
					return value1;
				}
			}
		}
		// This path is reached for other field types, for a null mf, and for item-prop fields
		// whose target field is not varchar.
		value1 = value.toString();
		return value1;
	}
	
	/**
	 * Doubles single quotes, so "O'x" becomes "O''x", and null stays null.
	 */
	private static String escapeSqlString(String value) {
		return value == null ? null : value.replace("'", "''");
	}
	
	/**
	 * Quotes and escapes each item and joins them with commas. ["a", null] becomes "'a',''".
	 */
	private static String quoteSqlList(Object[] values) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < values.length; i++) {
			if (i > 0) {
				sb.append(",");
			}
			String item = values[i] == null ? "" : values[i].toString();
			sb.append("'").append(escapeSqlString(item)).append("'");
		}
		return sb.toString();
	}
	
	/**
	 * SQL counterpart of formatRawValue. Varchar values are escaped and quoted, dates and
	 * timestamps go through UtilSQL for the current database type, and other values use toString.
	 */
	private String formatSqlValue(Object value, BillMetaField mf) {
		String value1 = null;
		if (value instanceof Object[]) {
			// Varchar arrays are quoted item by item. Other arrays are joined unquoted, which
			// suits numeric IN lists.
			if (mf != null && mf.FieldType == EBillFieldType.ebftVarchar) {
				return quoteSqlList((Object[])value);
			}
			value1 = StringUtil.join((Object[])value, ",");
			return value1;
		} else {
			if(mf != null){
				EBillFieldType fieldType = mf.FieldType;
				if (fieldType == EBillFieldType.ebftVarchar) {
					// Escaping runs before the comma rewrite, so the quotes inserted next are not
					// doubled.
					value = escapeSqlString((String)value);
					IBillMetaUIElement elem = mf.ControlObj;
					if(elem.isHeadControl()){
						if(elem instanceof BillMetaUIComboBox || elem instanceof BillMetaUICheckListBox){
							// For combo and check-list controls, commas become quote-comma-quote,
							// so after wrapping "a,b" ends up as "'a','b'".
							value = StringUtil.replaceAll((String)value, ",", "','");
						}
					}else{
						EGridColType gridType = mf.getMetaUIGridCell().CellType;
						if(gridType == EGridColType.eGCT_COMBOLIST || gridType == EGridColType.eGCT_CHECKLISTBOX){
							value = StringUtil.replaceAll((String)value, ",", "','");
						}
					}
					value1 = (String)value;
					if(!value1.substring(0,0).equals("'")){
						value1 =  "'" + value1 + "'";
					}
					return value1;
				} 
				else if (fieldType == EBillFieldType.ebftItemProp) {
					BillMetaField metaField = BillUIHelp.getBillMetaData().MetaTables.Item(mf.getItemKey()).getLinkedTable().MetaFields.Item(mf.getItemPropKey());
					if (metaField.FieldType == EBillFieldType.ebftVarchar) {
						value1 = escapeSqlString((String)value);
						if(!value1.substring(0,0).equals("'")){
							value1 =  "'" + value1 + "'";
						}
						return value1;
					}
				}else if (fieldType == EBillFieldType.ebftDate) {
					value1 = null;
					if(!StringUtil.isBlankOrNull(value)){
						value1 = UtilSQL.Date2SQLstr(Integer.valueOf(env.getDBType()), VarUtil.toDate(value));
					}
					return value1;
				} else if (fieldType == EBillFieldType.ebftTimeStamp) {
					value1 = null;
					if(!StringUtil.isBlankOrNull(value)){
						value1 = UtilSQL.DateTime2SQLstr(Integer.valueOf(env.getDBType()), VarUtil.toDate(value));
					}
					return value1;
				}
			}
		}
		value1 = value.toString();
		return value1;
	}
	
	/**
	 * Copies configured values from getCfgPropertyString output onto an existing tree, matching by
	 * position and key. It never creates or removes nodes, so the tree must already hold matching
	 * children.
	 */
	public void setCfgPropertyString(int m_level, String m_value) {
		BillTerms et = this;
		String value = m_value.replaceAll("\u20ac\u20ac",
				DataConstant.STR_SEPARATOR);
		String level = "\u20ac";
		String[] tmp = StringUtil.split(value, level);
		Stack stack = new Stack();
		// Index of the current record among the current parent's children. The stack saves it in
		// pairs with the parent, index pushed first, so popping returns the parent first.
		int currentChildIndex = -1;
		for (int i = 0; i < tmp.length / 2; i++) {
			String childvalue = tmp[(i << 1) + 1];
			String[] val = childvalue.split(DataConstant.STR_SEPARATOR);
			if (val.length >= 5) {
				BillTerms child = null;
				String key = val[0];
				int childlevel = VariantConvertor.toInt(tmp[i << 1]);
				// To go deeper, the new parent becomes the first child whose own children include
				// this record's key. If none matches, the parent stays the same and the index
				// restarts at 0.
				if (childlevel > m_level) {
					stack.push(currentChildIndex);
					stack.push(et);
					boolean flag = false;
					for(int j=0; j<et.getCount(); j++){
						BillTerms et2 = et.getChild(j);
						if(et2.values() != null){
							for (BillTerms et1 : (Vector<BillTerms>) et2.values()) {
								String key1 = et1.Key;
								if (key1.equalsIgnoreCase(key)) {
									et = et2;
									flag = true;
								}
								if(flag){
									break;
								}
							}
						}
						if(flag){
							break;
						}
					}
					currentChildIndex = 0;
				} else if (childlevel < m_level) {
					// Each level climbed restores the saved parent and resumes at the index after
					// the one saved. Going from 1 back to 0 after index 2 continues at index 3.
					for (int j = childlevel; j < m_level; j++) {
						et = (BillTerms) stack.pop();
						currentChildIndex = (Integer) stack.pop() + 1;
					}
				}
				else{
					// A sibling at the same level moves on to the next child.
					currentChildIndex++;
				}
				m_level = childlevel;
				// When no child exists at the index, the key is searched among this object's own
				// direct children, not the current parent's.
				if (childlevel >= 0) {
					child = et.getChild(currentChildIndex);
					if (child == null) {
						child = findChild(key);
					}
				}
				// Only CfgValue is set; Value, the operators and the brackets on the tree are left
				// unchanged.
				if (child != null) {
					child.CfgValue = parseValue(val);
				}
			}
		}
	}
}
