/*
 * Holds one SQL template with ? placeholders plus rows of argument values, and getPrepareSQL
 * renders them into a single literal SQL statement. The first row is spliced into the template;
 * later rows are appended as parenthesised comma-separated tuples. getValueSQL writes each value
 * as a literal according to a database type code.
 */
package com.vellelia.myerp.common.sql;

import com.vellelia.myerp.common.DateUtil;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.VariantConvertor;

import java.sql.Time;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

/**
 * 预编译SQL列象
 */
public class PrepareSet implements SQLTemplate {

	public PrepareSet(){
		this.arrLine = new ArrayList<SQLArguments>(); 
	}
	
	private String sql = null;
	
	@Override
	public void setSql(String v) {
		sql = v;
	}
	
	@Override
	public String getSql() {
		return sql;
	}
	
	private ArrayList<SQLArguments> arrLine = null;

	public void addLine(SQLArguments line) {
		this.arrLine.add(line);
	}
	
	public ArrayList<SQLArguments> getLine() {
		return this.arrLine;
	}

	@Override
	public Iterator<SQLArguments> iterator() {
		return this.arrLine.iterator();
	}

	@Override
	public String toString(){
		return sql + "; " + this.arrLine.toString();
	}

	@Override
	public void addRow(SQLArguments line) {
		addLine(line);
	}

	@Override
	public ArrayList<SQLArguments> getRow() {
		return getLine();
	}

	@Override
	public String getPrepareSQL(int nDBType) {
		
		int linesize = this.arrLine.size();
		// Taken from the first row, or 1 when there are no rows. It sizes the buffer and decides
		// when each later tuple closes. Example: 3 rows of 2 items on a 40-char SQL give capacity
		// 40+2*6*3=76.
		int itemsize = (linesize > 0) ? this.arrLine.get(0).size() : 1;
		int bufferlen = this.sql.length() + itemsize * 6 * linesize;
		StringBuffer sbSQL = new StringBuffer(bufferlen);
		// Example: "insert into t(a,b) values(?,?)" splits into "insert into t(a,b) values(", ",",
		// ")". Row one gives that text with both values spliced in; each later row adds
		// ",\n(v1,v2)"; a final ";" ends the statement.
		String[] subSQL = sql.split("\\?");
		
		int nLine = 0;
		for (SQLArguments line : arrLine) {
			Iterator<SQLParameter> itItem = line.iterator();
			int nItem = 0;
			if(nLine == 0){
				sbSQL.append(subSQL[nItem]);
			}else{
				sbSQL.append("(");
			}
			while (itItem.hasNext()) {
				SQLParameter item = itItem.next();

				try{
				// If formatting throws, the value's plain string form is written unquoted.
				getValueSQL(sbSQL, nDBType, item.getValue());
				} catch(Throwable e2) {
					sbSQL.append(VariantConvertor.toString(item.getValue()));
				}

			    ++nItem;
			    if(nLine ==0){
			    	// Stops before indexing past the last template piece, since split drops
			    	// trailing empty pieces.
			    	if (nItem > subSQL.length-1) break;
			    	sbSQL.append(subSQL[nItem]);
			    }else{
			    	// Assumes later rows hold as many items as the first.
			    	if (nItem > itemsize-1) {
			    		sbSQL.append(")");
			    	}else{
			    		sbSQL.append(",");
			    	}
			    }
			}
			++nLine;
			if (nLine < linesize) sbSQL.append(",\n");
		}
		
		sbSQL.append(";");
		return sbSQL.toString();
	}

	private StringBuffer getValueSQL(StringBuffer strSQL, int nDbType, Object value) throws Throwable {
		if (value == null)
			return strSQL.append("null");

		String s = VariantConvertor.toString(value);
		// When conversion yields an empty string for a non-blank value, the object's own toString
		// is written instead.
		if (s.length() == 0 && !StringUtil.isBlankOrNull(value)) // 对象转换为字符串错误
			return strSQL.append(value);

		// Codes 0, 3 and 4 quote dates and strings alike; every branch doubles single quotes
		// inside strings.
		switch (nDbType) {
		case 0:
		case 4:
			if (value instanceof Date) {
				return strSQL.append("'").append(s).append("'");
			} else if (value instanceof Time || value instanceof Timestamp) {
				return strSQL.append("'").append(s).append("'");
			} else if (value instanceof String) {
				return strSQL.append("'").append(s.replace("'", "''")).append("'");
			} else {
				return strSQL.append(s);
			}
		case 1:
			// Any Date that is not a Timestamp, including java.sql.Time, is written date-only
			// through to_date.
			if (value instanceof Date && !(value instanceof Timestamp)) {
				return strSQL.append("to_date('").append(DateUtil.format((Date) value, "yyyy-MM-dd")).append("','YYYY-MM-DD')");
			} else if (value instanceof Time || value instanceof Timestamp) {
				return strSQL.append("to_timestamp('").append(s).append("','YYYY-MM-DD HH24:MI:SSxFF')");
			} else if (value instanceof String) {
				return strSQL.append("'").append(s.replace("'", "''")).append("'");
			} else {
				return strSQL.append(s);
			}
		case 2:
			if (value instanceof Date) {
				return strSQL.append("CONVERT(DATETIME,'").append(s).append("',21)");
			} else if (value instanceof Time || value instanceof Timestamp) {
				return strSQL.append("CONVERT(DATETIME,'").append(s).append("',21)");
			} else if (value instanceof String) {
				return strSQL.append("'").append(s.replace("'", "''")).append("'");
			} else {
				return strSQL.append(s);
			}
		case 3:
			if (value instanceof Date) {
				return strSQL.append("'").append(s).append("'");
			} else if (value instanceof Time || value instanceof Timestamp) {
				return strSQL.append("'").append(s).append("'");
			} else if (value instanceof String) {
				return strSQL.append("'").append(s.replace("'", "''")).append("'");
			} else {
				return strSQL.append(s);
			}
		default:
			// getPrepareSQL catches this and falls back to the raw string form.
			throw new Exception("Unknown EnumDBType=" + nDbType);
		}
	}
}
