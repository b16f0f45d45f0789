/*
 * Evaluates each expression participator's content and converts the result into user IDs. The two
 * decode methods differ only in the evaluator: the bill context's expression engine or the
 * workflow's formula evaluator.
 */
package com.vellelia.myerp.workflow.engine.participator.item;

import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.workflow.engine.participator.ParticipatorDC;
import com.vellelia.myerp.workflow.mid.base.MWorkflowExecContext;
import com.vellelia.myerp.workflow.mid.function.MWorkflowFormula;
import com.vellelia.myerp.workflow.model.attribute.Participator;

import java.util.ArrayList;

public class PI4Formula  extends AbstractParticipatorDecodeItem {

	@Override
	public String getDicKey() {
		return ParticipatorDC.FORMULA_KEY;
	}

	@Override
	public ArrayList decode(MBillContext context) {
		try {
			ArrayList<Integer> ids = new ArrayList<Integer>();
			for (Object o : this.participators) {
				Participator today = (Participator)o;
				Object result = context.getMidExp().evaluate(today.getContent(), "");
				// A list result adds each element, so a list of 4 and 9 adds both; any other
				// non-null value is converted as one ID.
				if(result != null){
					if (result instanceof ArrayList) {
						for(Object i: (java.util.ArrayList) result)
							ids.add(VariantConvertor.toInt(i));
					} else {
						ids.add(VariantConvertor.toInt(result));//假设计算结果是一个Int
					}
				} else {
					// A null result is only logged and contributes nothing, so one empty formula
					// does not stop the others.
					DebugUtil.debug("参与者公式‘" + today.getContent() + "’未能计算出可用的结果！");
				}
			}

			return ids;
		} catch (Throwable e) {
			// Evaluation and conversion errors are rethrown as they are, ending the whole decode.
			throw rethrow(e);
		}
	}
	
	@Override
	public ArrayList decode(MWorkflowExecContext exeContext) {
		try {
			// The evaluator is fetched once and reused for every participator in this item.
			MWorkflowFormula midExp = exeContext.getWorkflowMidExp();
			ArrayList<Integer> ids = new ArrayList<Integer>();
			for (Object o : this.participators) {
				Participator today = (Participator)o;
				Object result = midExp.evaluate(today.getContent(), "");
				if(result != null){
					if (result instanceof ArrayList) {
						for(Object i: (java.util.ArrayList) result)
							ids.add(VariantConvertor.toInt(i));
					} else {
						ids.add(VariantConvertor.toInt(result));//假设计算结果是一个Int
					}
				} else {
					DebugUtil.debug("参与者公式‘" + today.getContent() + "’未能计算出可用的结果！");
				}
			}

			return ids;
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}

	// 不经包装地重新抛出受检异常
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
