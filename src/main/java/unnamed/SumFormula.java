/*
 * Sums the integers from a minimum to a maximum inclusive, sleeping 50 ms per step. If the
 * "__taskcloud" UI variable holds a Task, the bounds come from its int[] parameter and the sum is
 * returned. Otherwise the bounds come from args, and the sum and the elapsed milliseconds are
 * written to the viewer.
 */
package unnamed;

import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.function.IUIFunctionImpl;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.soa.ed.Task;

import yigo.soa.ui.CloudFormula;

public final class SumFormula implements IUIFunctionImpl {

	public SumFormula(CloudFormula formula) {
	}

	@Override
	public final Object eval(BillViewer viewer, String name, Object[] args) throws Throwable {

		Task task = (Task) viewer.getUIVariable().getObject("__taskcloud");
		
		if (task != null) {
			int[] parameter = (int[]) task.getParameter();
			return sumRange(parameter[0], parameter[1]);
		} else {
			
			long startTime = System.currentTimeMillis();
	
			// 执行计算任务
			int ret = sumRange(VarUtil.toInt(args[0]), VarUtil.toInt(args[1]));
	
			// 设置执行结果
			viewer.setValue("jieguo", ret);
	
			// 设置消耗的时间
			long endTime = System.currentTimeMillis();
			viewer.setValue("zhixingshijian", "" + (endTime - startTime) + "毫秒");
		}
		
		return true;
	}

	private static int sumRange(int min, int max) throws InterruptedException {
		int ret = 0;
		// A minimum above the maximum gives 0; 1 to 4 gives 10 after about 200 ms; int sums wrap
		// on overflow.
		for (int i = min; i <= max; i++) {
			ret = ret + i;
			Thread.sleep(50);
		}
		return ret;
	}

}
