/*
 * Text-import script functions that read cells of the current line, set viewer values and save the
 * bill document. The implementations live in a static map keyed by lower-case name. The
 * constructor fills the map, getNames lists its keys for registration, and eval lower-cases the
 * called name, dispatches to the matching implementation and throws for unknown names.
 */
package com.vellelia.myerp.billui.io;

import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.core.BillMidLib;

import java.util.TreeMap;

public class BillTxtFunction implements ITxtFunction {
	
	/**
	 * Static and shared, so each construction re-puts the same five names; TreeMap keeps getNames
	 * in sorted order.
	 */
	private static TreeMap<String, ITxtFunctionImpl> mapFuncImpl = new TreeMap<String, ITxtFunctionImpl>();

	public BillTxtFunction(){
		this.init();
	}
	public Object eval(TxtStock stock, String f, Object[] paras)
			throws Throwable {
		//处理大小写的问题
		f = f.toLowerCase();
		ITxtFunctionImpl impl = mapFuncImpl.get(f);
		if (impl == null)
			throw new RuntimeException("unkown function:" + f);
		return impl.eval(stock, f, paras);
	}
	public String[] getNames() {
		return mapFuncImpl.keySet().toArray(new String[0]);
	}
	protected void init(){

		mapFuncImpl.put("test", new TestImpl());
		mapFuncImpl.put("hastxtvalue", new HasTxtValueImpl());
		mapFuncImpl.put("gettxtvalue", new GetTxtValueImpl());
		mapFuncImpl.put("settxtvalue", new SetTxtValueImpl());
		mapFuncImpl.put("saveobject", new SaveObjectImpl());
	}	
	

	private class SaveObjectImpl implements ITxtFunctionImpl {
		public Object eval(TxtStock stock, String f, Object[] paras) throws Throwable {
			// Serializes the stock's document to a string and sends it with the SaveObject
			// operation and the document's environment, then returns true.
			BillMidLib.MBillContext_MidSubOperation(stock.getBillDoc().saveToStr(),"SaveObject",stock.getBillDoc().getEnv());			
			return true;
		}
	}

	private class SetTxtValueImpl implements ITxtFunctionImpl {
		public Object eval(TxtStock stock, String f, Object[] paras) throws Throwable {	
			// paras[0] is the field key and paras[1] the value, both turned into strings by
			// concatenation.
			stock.getIBillViewer().setValue(""+paras[0],""+paras[1]);
			return true;
		}
	}	

	private class GetTxtValueImpl implements ITxtFunctionImpl {
		public Object eval(TxtStock stock, String f, Object[] paras) throws Throwable {	
			// The column index may arrive as a number or numeric text; going through Double
			// truncates, so 2.7 selects column 2.
			int col = Double.valueOf(""+paras[0]).intValue();
			TxtLine line = stock.getCurrLine();
			TxtCell cell = line.cells.get(col);
			// Backtick characters are stripped from the cell text before it is returned.
			String CellText=StringUtil.replaceAll(cell.context, "`", "");
			// With a second argument, the text is encoded in that charset and the bytes are
			// decoded as UTF-8 before being returned.
			if(paras.length>1){
				System.out.println("GetTxtValue Col:"+VariantConvertor.toInt(paras[0])+" Charset:"+paras[1].toString()+"\tCellText:"+new String(CellText.getBytes(paras[1].toString()),"UTF-8"));
				return new String(CellText.getBytes(paras[1].toString()),"UTF-8");
			}
			System.out.println("GetTxtValue Col:"+VariantConvertor.toInt(paras[0])+"\tCellText:"+CellText);
			return CellText;
		}
	}	

	
	private class HasTxtValueImpl implements ITxtFunctionImpl {
		public Object eval(TxtStock stock, String f, Object[] paras) throws Throwable {		
			boolean flag=false;
			//判断当前行指定列是否包含给定文本（忽略大小写）
			int col = Double.valueOf(""+paras[0]).intValue();
			TxtLine line = stock.getCurrLine();
			TxtCell cell = line.cells.get(col);
			// A case-insensitive substring match; null cell text gives false, and empty search
			// text matches any non-null cell.
			if(cell.context!=null && cell.context.toLowerCase().indexOf((""+paras[1]).toLowerCase())>=0)
				flag = true;
			return flag;
		}
	}
	/**
	 * Always returns true, whatever the arguments.
	 */
	private class TestImpl implements ITxtFunctionImpl {
		public Object eval(TxtStock stock, String f, Object[] paras) throws Throwable {		
			return true;
		}
	}
}
