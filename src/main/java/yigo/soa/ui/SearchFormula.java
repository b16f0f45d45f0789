/*
 * Formula handler that lists no names and answers every eval call with true, whatever its
 * arguments.
 */
package yigo.soa.ui;

import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.function.IUIFunction;

public class SearchFormula implements IUIFunction{
	

	public String[] getNames() 
	{ 
		 
		return new String[]{};
	}
	
	//执行入口
	public Object eval(BillViewer viewer, String name, Object[] params) 
	{
		return true; 
	}

}
