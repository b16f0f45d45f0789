/*
 * Routes named UI formula calls to handler objects. The constructor registers each handler under a
 * lowercased key, and eval lowercases the requested name, looks it up and delegates to that
 * handler.
 */
package yigo.soa.ui;

import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.function.IUIFunction;
import com.vellelia.myerp.billui.function.IUIFunctionImpl;

import java.util.TreeMap;

import unnamed.DictionaryDumpFunction;
import unnamed.ParallelRunFunction;
import unnamed.SplitBillFunction;
import unnamed.RowSetMergeFunction;
import unnamed.CloudResultFunction;
import unnamed.CloudJobFunction;
import unnamed.RangeSplitter;
import unnamed.MergeTasksFunction;
import unnamed.SumFormula;

public class CloudFormula implements IUIFunction{
	
	/**
	 * Static, so every instance reads and writes the same map; each construction replaces the
	 * entries with handlers bound to the newest instance.
	 */
	private static TreeMap functions = new TreeMap();
	
	public String[] getNames() 
	{ 
		// TreeMap keeps keys sorted, so names come back lowercase in alphabetical order.
		return (String[]) functions.keySet().toArray(new String[0]); 
	}
	
	//执行入口
	public Object eval(BillViewer viewer, String name, Object[] params) throws Throwable 
	{
		// Keys are stored lowercased, so "CloudJob" and "cloudjob" reach the same handler.
		name = name.toLowerCase();
		IUIFunctionImpl impl = (IUIFunctionImpl)functions.get(name);
		if(impl == null)
		{
			throw new RuntimeException("unkown function:" + name);
		}else
		{
			return impl.eval( viewer,name, params);
		}
	}

	public CloudFormula()
	{
		super();
		//注册BO远程计算
		functions.put("TestCal".toLowerCase(), new DictionaryDumpFunction(this) );
		functions.put("TestCalTask".toLowerCase(), new SumFormula(this) );
		functions.put("TestDivide".toLowerCase(), new RangeSplitter(this) );
		functions.put("TestMerger".toLowerCase(), new MergeTasksFunction(this) );
		
		functions.put("CloudJob".toLowerCase(), new CloudJobFunction(this) );
		functions.put("CloudExp".toLowerCase(), new ParallelRunFunction(this) );
		functions.put("RowDivide".toLowerCase(), new SplitBillFunction(this) );
		functions.put("RowReduce".toLowerCase(), new RowSetMergeFunction(this) );
		functions.put("TestCalExp".toLowerCase(), new CloudResultFunction(this) );
	}

}
