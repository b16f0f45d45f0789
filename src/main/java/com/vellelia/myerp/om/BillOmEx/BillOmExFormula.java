/*
 * Provides a set of named formula functions that bill formulas can call, each given the bill
 * document, the function name and an argument array. The constructor runs init, which registers
 * one instance of each nested class in a map under a lowercase name. eval lowercases the requested
 * name, looks it up and hands the call to that instance. The functions cover date arithmetic and
 * formatting, string helpers, a head-row flag, the current context's cookies and DSN,
 * serialization to bytes, and Base64. Most functions read arguments by position, so callers must
 * pass at least as many as each one reads.
 */
package com.vellelia.myerp.om.BillOmEx;

import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.common.ByteUtil;
import com.vellelia.myerp.common.ContextUtil;
import com.vellelia.myerp.common.DateUtil;
import com.vellelia.myerp.common.EnvUtil;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.intf.IContext;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.om.ICommonFunction;
import com.vellelia.myerp.om.ICommonFunctionImpl;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;
import java.util.TreeMap;

import java.util.Base64;

public class BillOmExFormula implements ICommonFunction {
	/**
	 * Keys are lowercase function names. Because this is a TreeMap, getNames returns them in
	 * sorted order.
	 */
	private TreeMap<String, ICommonFunctionImpl> mapFuncImpl = new TreeMap<String, ICommonFunctionImpl>();

	public BillOmExFormula() {
		// The map must be filled before any eval; with an empty map every lookup throws the
		// unknown-function error.
		this.init();
	}

	/**
	 * paras[0] names a meta field. Its DB column is read from the document's head row set and
	 * converted to a boolean that defaults to false, and a missing head row set also gives false.
	 */
	private class GetFrostImpl implements ICommonFunctionImpl {
		public Object eval(BillDocument doc, String f, Object[] paras)
				throws Throwable {
			BillMetaField oFld = null ;
			BillMetaLinkedTable metaTable = doc.getMetaTable() ;
			
			oFld = metaTable.MetaFields.Item((String) paras[0]);
			BKRowSet rstHead = doc.rstHead() ;
			if(rstHead!=null)
			{
				// DBColumnName links the meta field to the matching column in the head row.
				return VariantConvertor.toShallowBoolean(rstHead.bkGetObject(oFld.DBColumnName),false) ;
			}
			return false ;
		}
	}

	private class GetMonthFirstDayImpl implements ICommonFunctionImpl {
		public Object eval(BillDocument doc, String f, Object[] paras)
				throws Throwable {
			// With no argument the current date is used; otherwise the argument's string form is
			// parsed.
			Date date = (paras.length > 0) ? DateUtil.getDate(paras[0]
					.toString())
					: DateUtil.getCurrDate();
			Calendar cale = Calendar.getInstance();// 获取当前日期
			cale.setTime(date);

			// Calendar.MONTH counts from zero, so +1 gives 1 to 12. For 2007-01-11 this passes
			// year 2007, month 1.
			return DateUtil.getFirstDateInMonth(cale.get(Calendar.YEAR), cale
					.get(Calendar.MONTH) + 1);
		}
	}

	private class GetMonthLastDayImpl implements ICommonFunctionImpl {
		public Object eval(BillDocument doc, String f, Object[] paras)
				throws Throwable {
			Date date = null;
			// Unlike the first-day function, this reads paras[0] with no length check. The array
			// needs at least one element, though that element may be blank or null.
			if (StringUtil.isBlankOrNull(paras[0])) {
				date = DateUtil.getCurrDate();
			} else {
				date = DateUtil.getDate(paras[0].toString());
			}
			Calendar cale = Calendar.getInstance();// 获取当前日期
			cale.setTime(date);

			return DateUtil.getLastDateInMonth(cale.get(Calendar.YEAR), cale
					.get(Calendar.MONTH) + 1);
		}
	}

	private class CStrImpl implements ICommonFunctionImpl {
		public Object eval(BillDocument doc, String f, Object[] paras)
				throws Throwable {

			return VariantConvertor.toString(paras[0]);
		}
	}

	private class TrimImpl implements ICommonFunctionImpl {
		public Object eval(BillDocument doc, String f, Object[] paras)
				throws Throwable {

			// Concatenating with "" turns a null argument into the text "null" instead of
			// throwing.
			return ("" + paras[0]).trim();
		}
	}

	private class StringImpl implements ICommonFunctionImpl {
		public Object eval(BillDocument doc, String f, Object[] paras)
				throws Throwable {
			// Repeats paras[1] nCount times. For example String(3,"ab") returns "ababab", and a
			// count of zero or less returns "".
			int nCount = VariantConvertor.toInt(paras[0]);
			String sValue = VariantConvertor.toString(paras[1]);
			String sRet = "";

			for (int i = 0; i < nCount; i++) {
				sRet += sValue;
			}
			return sRet;
		}
	}

	private class DateAddImpl implements ICommonFunctionImpl {
		public Object eval(BillDocument doc, String f, Object[] paras)
				throws Throwable {

			// Arguments are ordered as interval code, amount, then base date.
			Date d = DateUtil.dateAdd(paras[0].toString(), VariantConvertor
					.toInt(paras[1]), VariantConvertor.toDate(paras[2]));
			return d;
		}
	}

	private class DateIntAddImpl implements ICommonFunctionImpl {
		public Object eval(BillDocument doc, String f, Object[] paras)
				throws Throwable {

			// Same order as dateadd, but the base date and the result are integer dates.
			int d = DateUtil.dateIntAdd(paras[0].toString(),
					VariantConvertor.toInt(paras[1]), VariantConvertor.toInt(paras[2]));
			return d;
		}
	}
	//date(20070111,'yyyyMMdd')
	private class DateImpl implements ICommonFunctionImpl {
		public Object eval(BillDocument doc, String f, Object[] paras)
				throws Throwable {
			// With exactly two arguments the value is formatted with the pattern and then parsed
			// back. Any other count returns the current time.
			if (paras.length == 2) {
				return DateUtil.getDate(DateUtil.format(
						"" + paras[0], "" + paras[1]));
			} else {
				return new Date();
			}
		}
	}

	private class DateIntImpl implements ICommonFunctionImpl {
		public Object eval(BillDocument doc, String f, Object[] paras)
				throws Throwable {

			Calendar cale = Calendar.getInstance();
			// Builds a yyyyMMdd integer from today and ignores any arguments. For 11 Jan 2007 this
			// is 2007*10000 + 1*100 + 11 = 20070111.
			int result = cale.get(Calendar.YEAR) * 10000 + (cale.get(Calendar.MONTH) + 1) * 100 + cale.get(Calendar.DATE);

			return result;
		}
	}

	private class IsEmptyStringImpl implements ICommonFunctionImpl {
		public Object eval(BillDocument doc, String f, Object[] paras)
				throws Throwable {
			String s = VarUtil.toString(paras[0]);
			return StringUtil.isEmpty(s);
		}
	}

	private class SysPropertyImpl implements ICommonFunctionImpl {
		public Object eval(BillDocument doc, String f, Object[] paras)
				throws Throwable {
			String key = "" + paras[0];
			// Returns null when the JVM has no property with this key.
			return System.getProperty(key);
		}
	}

	private class GetDaysByMonthImpl implements ICommonFunctionImpl {
		public Object eval(BillDocument doc, String f, Object[] paras)
				throws Throwable {
			Date date = null;
			if (StringUtil.isBlankOrNull(paras[0])) {
				date = DateUtil.getCurrDate();
			} else {
				String dateValue = paras[0].toString();
				// "200802" becomes "2008-02", and an 8-character value such as "20080215" becomes
				// "2008-02-15". Strings of any other length are parsed as given.
				if (dateValue.length() == 6) // 如果是"yyyyMM" 的形式
				{
					dateValue = dateValue.substring(0, 4) + '-' + dateValue.substring(4);
					date = DateUtil.getDate(dateValue);
				} else if (dateValue.length() == 8) {
					dateValue = dateValue.substring(0, 4) + '-'
							+ dateValue.substring(4, 6) + '-' + dateValue.substring(6);

					date = DateUtil.getDate(dateValue);
				} else {
					date = DateUtil.getDate(dateValue);
				}
			}

			Calendar cale = Calendar.getInstance();// 获取当前日期
			cale.setTime(date);

			// getActualMaximum gives the number of days in that month, so February 2008 yields 29.
			return cale.getActualMaximum(Calendar.DATE);
		}
	}

	private class ExcludeFilterImpl implements ICommonFunctionImpl {
		public Object eval(BillDocument doc, String f, Object[] paras)
				throws Throwable {
			// Both arguments are converted to strings and passed to
			// ModCommonFormula.pExcludeFilter.
			return ModCommonFormula.pExcludeFilter(VariantConvertor.toString(paras[0]),
					VariantConvertor.toString(paras[1]));
		}
	}

	/**
	 * Returns dropdown items as "label,value" pairs joined by ';'. paras[0] and paras[1] set how
	 * far back and forward to go, the optional paras[2] picks month mode when it is 1, and the
	 * optional paras[3] is the separator used in month labels.
	 */
	private class GenDateDropItemsImpl implements ICommonFunctionImpl {
		public Object eval(BillDocument doc, String f, Object[] paras)
				throws Throwable {

			Date date = DateUtil.getCurrDate();
			Calendar cale = Calendar.getInstance();// 获取当前日期
			cale.setTime(date);
			int year = cale.get(Calendar.YEAR);

			int before = VariantConvertor.toInt(paras[0]);
			int after = VariantConvertor.toInt(paras[1]);
			int type = 0;
			if (paras.length > 2) {
				type = VariantConvertor.toInt(paras[2]);
			}
			String sp = "";
			if(paras.length > 3) {
				sp = VariantConvertor.toString(paras[3]) ;
			}

			String sDropItems = "";
			if (type == 1) // 按月
			{
				// The current yyyyMM goes through FMonthToLMonth, is offset by before and by
				// after+1, and is mapped back with LMonthToFMonth. getMonthBetween then supplies
				// the months that are listed.
				int curYearMonth = VariantConvertor.toInt(DateUtil.format(date, "yyyyMM")); 
				int fMonth = DateUtil.FMonthToLMonth(curYearMonth);
				int lbMonth = fMonth - before;
				int laMonth = fMonth + after + 1;
				int beforeYearMonth = DateUtil.LMonthToFMonth(lbMonth);
				int afterYearMonth = DateUtil.LMonthToFMonth(laMonth);
				Integer[] allMonth = DateUtil.getMonthBetween(beforeYearMonth, afterYearMonth);

				for (int i = 0; i < allMonth.length; i++) {
					sDropItems += ";" + getYearMonthBySp(allMonth[i], sp) + "," + allMonth[i];
				}
			} else // 按年
			{
				// Lists years from year-before to year+after inclusive. For 2007 with before=1 and
				// after=1 this gives ";2006,2006;2007,2007;2008,2008" before the trim.
				for (int i = before * (-1); i <= after; i++) {
					sDropItems += ";" + (year + i) + "," + (year + i);
				}
			}

			// Every pair starts with ';', and the guard keeps mid from running when no pairs were
			// produced.
			if (sDropItems.length() > 0) {
				sDropItems = StringUtil.mid(sDropItems, 1);
			}

			return sDropItems;
		}
		
		/**
		 * Splits yyyyMM after four characters and puts sp between the parts, so 200701 with "-"
		 * gives "2007-01". Null input, or text shorter than four characters, comes back as its
		 * string form.
		 */
		private String getYearMonthBySp(Integer yearMonth, String sp) {
            String sYearMonth = VariantConvertor.toString(yearMonth);
			if(yearMonth == null || sYearMonth.length() < 4) {
				return sYearMonth ;
			}
			String year = StringUtil.left(sYearMonth, 4) ;
			String month = StringUtil.right(sYearMonth, sYearMonth.length() - 4) ;
			
			return year + sp + month ;
		}
	}

	public class SetTableDsnImpl implements ICommonFunctionImpl {
		public Object eval(BillDocument doc, String f, Object[] paras)
				throws Throwable {

			String sDSN = VariantConvertor.toString(paras[0]);

			// Changes the DSN on the document's meta table, and later work with that table uses
			// the new value.
			doc.getMetaTable().setDSN(sDSN) ;
			return true;
		}
	}

	public class RandomNumImpl implements ICommonFunctionImpl {
		public Object eval(BillDocument doc, String f, Object[] paras)
				throws Throwable {
			Random r = new Random() ;
			String sRet = "" ;
			// With a count, the result is that many decimal digits and keeps leading zeros because
			// it is a string. Without arguments it is one full random int, which may be negative.
			if(paras.length>0) {
				int nCount = VariantConvertor.toInt(paras[0]);
				for(int i=0 ; i<nCount ; i++) {
					sRet+=r.nextInt(10) ;
				}
			}
			else
				sRet+= r.nextInt();

			return sRet ;
		}
	}

	public class GetWebDSNImpl implements ICommonFunctionImpl {
		public Object eval(BillDocument doc, String f, Object[] paras)
				throws Throwable {
			// The DSN is looked up by the current context's DSN session ID. When that value is
			// blank, paras[0] is returned as the default.
			IContext context = ContextUtil.get();
			
			String def = VarUtil.toString(paras[0]) ;
			
			String DSNSessionID = ContextUtil.getDSNSessionID(context) ;
			String val = EnvUtil.getDSN(DSNSessionID) ;
			
			return StringUtil.isBlankOrNull(val) ? def : val ;
		}
	}

	public class CookieValueImpl implements ICommonFunctionImpl {
		public Object eval(BillDocument doc, String f, Object[] paras)
				throws Throwable {
			IContext context = ContextUtil.get();
			
			String key = VarUtil.toString(paras[0]) ;
			String def = VarUtil.toString(paras[1]) ;
			
			// A missing or blank cookie returns the default given in paras[1].
			String val = context.getCookie(key) ;
			
			return StringUtil.isBlankOrNull(val) ? def : val ;
		}
	}

	public class CookieSetValueImpl implements ICommonFunctionImpl {
		public Object eval(BillDocument doc, String f, Object[] paras)
				throws Throwable {
			IContext context = ContextUtil.get();
			
			String key = VarUtil.toString(paras[0]) ;
			String val = VarUtil.toString(paras[1]) ;
			// Returns true after setting the cookie on the current context.
			context.setCookie(key,val) ;
			
			return true;
		}
	}
	
	
	public class ToBytesImpl implements ICommonFunctionImpl {
		public Object eval(BillDocument doc, String f, Object[] paras)
				throws Throwable {
			
			Object obj = paras[0] ;
			// Only Serializable values are converted. Anything else, including null (which fails
			// instanceof), raises BKError with code 12345.
			if( obj instanceof Serializable) {
				return ByteUtil.toBytes((Serializable)obj);
			}

	               throw new BKError(12345,"BillOmExFormula.ToBytesImpl","ToBytesImpl不支持的数据类型转换:"+obj);
		}
	}
	
	public class ToObjectImpl implements ICommonFunctionImpl {
		public Object eval(BillDocument doc, String f, Object[] paras)
				throws Throwable {
			
			// Expects a byte array; any other argument type causes a ClassCastException.
			byte[] bytes = (byte[])paras[0] ;
			return ByteUtil.toObject(bytes);
		}
	}

	
	public class Base64EncodeImpl implements ICommonFunctionImpl {
		public Object eval(BillDocument doc, String f, Object[] paras)
				throws Throwable {
			
			byte[] bytes = (byte[])paras[0] ;
			// The MIME encoder breaks output into lines of at most 76 characters. The MIME decoder
			// in base64decode ignores those line breaks.
			return Base64.getMimeEncoder().encodeToString(bytes);
		}
	}
	
	public class Base64DecodeImpl implements ICommonFunctionImpl {
		public Object eval(BillDocument doc, String f, Object[] paras)
				throws Throwable {
			
			String str = (String)paras[0] ;
			
			return Base64.getMimeDecoder().decode(str);
		}
	}
	
	
	
	/**
	 * Names are stored in lowercase to match eval, which lowercases the requested name, and
	 * mixed-case literals are lowercased here for that reason. Putting the same name twice
	 * replaces the earlier instance.
	 */
	public void init() {
		this.mapFuncImpl.put("isemptystring", new IsEmptyStringImpl());
		this.mapFuncImpl.put("sysproperty", new SysPropertyImpl());
		this.mapFuncImpl.put("dateadd", new DateAddImpl());
		this.mapFuncImpl.put("dateintadd", new DateIntAddImpl());
		this.mapFuncImpl.put("getfrost", new GetFrostImpl());
		this.mapFuncImpl.put("cstr", new CStrImpl());
		this.mapFuncImpl.put("trim", new TrimImpl());
		
		this.mapFuncImpl.put("string", new StringImpl());
		this.mapFuncImpl.put("date", new DateImpl());
		this.mapFuncImpl.put("dateint", new DateIntImpl());
		this.mapFuncImpl.put("getdaysbymonth", new GetDaysByMonthImpl());
		this.mapFuncImpl.put("excludefilter", new ExcludeFilterImpl());
		this.mapFuncImpl.put(new String("GetMonthFirstDay").toLowerCase(), new GetMonthFirstDayImpl());
		this.mapFuncImpl.put(new String("GetMonthLastDay").toLowerCase(), new GetMonthLastDayImpl());
		this.mapFuncImpl.put(new String("GenDateDropItems").toLowerCase(), new GenDateDropItemsImpl());
		this.mapFuncImpl.put(new String("SetTableDsn").toLowerCase(), new SetTableDsnImpl());
		this.mapFuncImpl.put(new String("RandomNum").toLowerCase(), new RandomNumImpl());
		this.mapFuncImpl.put("getwebdsn", new GetWebDSNImpl());

		this.mapFuncImpl.put("cookievalue", new CookieValueImpl());
		this.mapFuncImpl.put("cookiesetvalue", new CookieSetValueImpl());
		
		this.mapFuncImpl.put("tobytes", new ToBytesImpl());
		this.mapFuncImpl.put("toobject", new ToObjectImpl());

		this.mapFuncImpl.put("base64encode", new Base64EncodeImpl());
		this.mapFuncImpl.put("base64decode", new Base64DecodeImpl());
	}

	public Object eval(BillDocument doc, String f, Object[] paras)
			throws Throwable {
		// Lookup is case-insensitive, and the lowercased name is what the implementation receives.
		// A null name fails at this line.
		f = f.toLowerCase();
		ICommonFunctionImpl impl = this.mapFuncImpl.get(f);
		if (impl == null) {
			throw new RuntimeException("unkown function:" + f);
		}
		return impl.eval(doc, f, paras);
	}

	public String[] getNames() {
		// The array copies the keys in the TreeMap's sorted order.
		return this.mapFuncImpl.keySet().toArray(new String[0]);
	}

}
