/*
 * UI function that cuts an inclusive integer range into consecutive chunks of a given size and
 * returns them as a list of start/end pairs, printing how many it made.
 */
package unnamed;

import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.function.IUIFunctionImpl;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.soa.ed.ISplitter;
import com.vellelia.myerp.soa.ed.JobExecContext;

import java.util.ArrayList;
import java.util.List;

import yigo.soa.ui.CloudFormula;

public final class RangeSplitter implements IUIFunctionImpl, ISplitter {

	public RangeSplitter(CloudFormula formula) {
	}
	
	//按每段数量（参数0）把区间[参数1, 参数2]拆分成多个子区间
	@Override
	public final Object eval(BillViewer viewer, String functionName, Object[] args) {
        ArrayList<int[]> result = new ArrayList<>();
        
        int startPos = VarUtil.toInt(args[1]);
        int endPos = VarUtil.toInt(args[2]);
        
        int distance = endPos - startPos + 1;
        int cnt = VarUtil.toInt(args[0]);
        // Whole chunks come first, then one shorter tail. For cnt 3 over 1..10, distance is 10,
        // giving [1,3], [4,6], [7,9] and a tail [10,10]. A cnt of zero throws ArithmeticException
        // here.
        int people = distance / cnt;
        for(int i = 0; i < people; i++){
        	result.add(new int[]{startPos + i * cnt,
        			startPos - 1 + (i+1) * cnt});
        }
        // The tail starts just after the last whole chunk and ends at endPos inclusive.
        if(distance % cnt != 0){
        	result.add(new int[]{startPos + people * cnt,endPos});
        }
		
		System.out.println("一共" + (result.size()) + "个任务");
		
		return result;
	    }

	@Override
	public final List split(JobExecContext context) {
		return null;
	}

	@Override
	public final void setup(JobExecContext context) {
	}

	@Override
	public final void cleanup(JobExecContext context) {
	}
}
