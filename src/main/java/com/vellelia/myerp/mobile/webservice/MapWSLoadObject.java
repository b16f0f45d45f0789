/*
 * Loads one bill for a mobile client, with a filter per table, and returns it as JSON text. Table
 * 0 is first filtered to the given BillID. Each index parsed from paras[2] then gets its own
 * filter clause. Finally, the document is loaded and converted with WebServiceUtil.doc2Json.
 */
package com.vellelia.myerp.mobile.webservice;

import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.mid.BillMidLib.IMapContext;
import com.vellelia.myerp.mid.dev.MapMidHelper;
import com.vellelia.myerp.mid.webservice.IWSInvoker;
import com.vellelia.myerp.mid.webservice.WebServiceUtil;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sf.json.JSONObject;

/** 加载项目单据，满足移动端的过滤条件
 */
public class MapWSLoadObject implements IWSInvoker {
	
	private static final long	serialVersionUID	= 1L;
	
	@Override
	public Object doInvoker(IMapContext context, Object[] paras)
			throws Throwable {
		/**
		 *  sBillKey .. 实体字典的expKey;
		 *  nBillID ....单据的billID;
		 *  paras[2]  形如1="cDeliveryCode in ('000000022')" 2="cLocCode in ('A1')"
		 */
		String sBillKey = VariantConvertor.toString(paras[0]);
		int nBillID =VariantConvertor.toInt(paras[1]);
		String filter = VariantConvertor.toString(paras[2]);
		
		HashMap<Integer, String> filters = getFilters(filter);
		BillMetaLinkedTable oTable= context.getMetaTable(sBillKey);
		
		BillDocument doc = new BillDocument(context.getEnv(),oTable);
		
		//首先设置主表FilterClause为BillID=<单据ID>
		doc.setTableFilter(0, "BillID="+nBillID);
		
		//根据参数过滤各表页数据
		for(int nTableIndex: filters.keySet()){
			// The parsed filters are applied after the BillID clause, so an entry for index 0 in
			// paras[2] replaces that clause.
			System.out.println(nTableIndex+":"+filters.get(nTableIndex));
			doc.setTableFilter(nTableIndex,filters.get(nTableIndex));
		}
		
		MapMidHelper.loadObject(context, doc);
		
		JSONObject oJson = WebServiceUtil.doc2Json(doc);
		return oJson.toString();
	}

	/** 
	 * 1="Billid=1000 and c in (20000)";2="billdtlid in(select id from a)";3="1=2"
	 * 提取传入的过滤条件
	 * @param sFilter
	 * @return
	 */
	private static HashMap<Integer, String> getFilters(String sFilter){
		  // 按指定模式在字符串查找  
        String sReg = "([0-9])=\"(.*?)\"";
        // Each match is one digit, an equals sign, and double-quoted text taken lazily up to the
        // next quote. Only one digit is captured, so 12="x" yields index 2, and a filter that
        // contains a double quote is cut off there. DOTALL lets a filter span lines.
        Pattern p =Pattern.compile(sReg, Pattern.CASE_INSENSITIVE|Pattern.DOTALL);
        Matcher m = p.matcher(sFilter);
        HashMap<Integer,String> filters= new HashMap<Integer,String>();
        // 使用find()方法依次查找匹配的对象  
        while (m.find()) {  
        	// find resumes after each whole match, so text between matches, such as the ;
        	// separators, is skipped, and a repeated index keeps its last value. For
        	// 1="a";3="1=2", the map is {1: a, 3: 1=2}.
        	filters.put(VariantConvertor.toInt(m.group(1)),m.group(2));
        	System.out.println(m.group(1)+":"+m.group(2));
        } 
        return filters;
	}
	/**
	 * Prints the filters parsed from a sample string, for trying the parser by hand.
	 */
	public static void main(String[] args) {
		   String s = "1=\"Billid=1000 and c in (20000)\";2=\"billdtlid in(select id from a)\";3=\"1=2\"";
                      
                   HashMap<Integer, String> map = getFilters(s);
                   for(int i:map.keySet()){
                   	System.out.println(i+":"+map.get(i));
                   }
	}
}
