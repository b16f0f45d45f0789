/*
 * Evaluates the short-circuiting functions if, and, or, switch and newThread, visiting only the
 * argument nodes the result needs. Function names match case-insensitively, and any other name
 * raises ParseException(0). Each argument is evaluated through the given ParserVisitor with the
 * same data. When an argument yields a DelayExp, evaluation stops and that DelayExp is returned
 * with its node replaced by an ASTFunShortCircuit. That node's first child is the delayed node and
 * its other children are the arguments not yet evaluated, so the pending work stays attached to
 * it.
 */
package unnamed;

import com.vellelia.myerp.exp.ASTFunShortCircuit;
import com.vellelia.myerp.exp.DelayExp;
import com.vellelia.myerp.exp.Exp;
import com.vellelia.myerp.exp.Node;
import com.vellelia.myerp.exp.ParseException;
import com.vellelia.myerp.exp.ParserVisitor;
import com.vellelia.myerp.exp.SimpleNode;
import com.vellelia.myerp.exp.TypeConvert;

import java.awt.EventQueue;

public final class ExpressionFunctionEvaluator {

	private ExpressionFunctionEvaluator() {

	}
	
	public static Object evaluate(SimpleNode functionName, ParserVisitor astVisitor, Object data)
			throws ParseException {
		String name = functionName.text;
		
		// 参数求值返回DelayExp时，把剩余参数包装成短路节点，延后求值。
		Object result;

		// if：第一个参数为true则执行第二个参数，否则执行第三个参数。
		if ("if".equalsIgnoreCase(name)) {
			// if needs exactly three arguments: a condition, a then-branch and an else-branch. Any
			// other count raises ParseException(1).
			if (functionName.jjtGetNumChildren() == 3) {
				result = functionName.children[0].jjtAccept(astVisitor, data);

				// Only the branches are still pending, so the short-circuit node holds the delayed
				// condition followed by both branches.
				if (result instanceof DelayExp) {
					DelayExp de = (DelayExp) result;

					ASTFunShortCircuit sComp = new ASTFunShortCircuit(0);
					sComp.text = functionName.text;
					sComp.children = new Node[3];
					sComp.children[0] = de.node;
					sComp.children[1] = functionName.children[1];
					sComp.children[2] = functionName.children[2];
					
					de.node = sComp;
					
					return de;
				}
				
				// 这里进行boolean处理
				boolean running = TypeConvert.getBoolean(result);

				// Only the chosen branch is visited, and the other is never evaluated.
				if (running)
					return functionName.children[1].jjtAccept(astVisitor, data);
				else
					return functionName.children[2].jjtAccept(astVisitor, data);
			} else
				throw new ParseException(1);
		} else if ("and".equalsIgnoreCase(name)) {
			int count = functionName.jjtGetNumChildren();
			
			// A call with no arguments is rejected instead of yielding true.
			if (count == 0)
				throw new ParseException(1);
			
			for (int i = 0; i < count; i++) {
				result = functionName.children[i].jjtAccept(astVisitor, data);
				if (result instanceof DelayExp) {
					DelayExp de = (DelayExp) result;
					
					ASTFunShortCircuit sComp = new ASTFunShortCircuit(0);
					sComp.text = functionName.text;
					
					// Arguments before i already converted to true and are dropped. For example,
					// count 4 with a delay at i = 1 gives children: the delayed node, argument 2
					// and argument 3.
					sComp.children = new Node[count - i];
					sComp.children[0] = de.node;
					
					for (int j = 1; j < count - i; j++) {
						sComp.children[j] = functionName.children[j + i];
					}
					
					de.node = sComp;
					
					return de;
				} else {
					// 这里进行boolean处理
					boolean running = TypeConvert.getBoolean(result);
					// The first false argument ends the call, and later arguments are never
					// visited.
					if (!running)
						return false;
				}
			}
			
			// This is reached only when every argument converted to true.
			return true;
		} else if ("or".equalsIgnoreCase(name)) {
			int count = functionName.jjtGetNumChildren();
			
			if (count == 0)
				throw new ParseException(1);
			
			for (int i = 0; i < count; i++) {
				result = functionName.children[i].jjtAccept(astVisitor, data);
				// Same resumption layout as in and; the arguments dropped here all converted to
				// false.
				if (result instanceof DelayExp) {
					DelayExp de = (DelayExp) result;
					
					ASTFunShortCircuit sComp = new ASTFunShortCircuit(0);
					sComp.text = functionName.text;
					
					sComp.children = new Node[count - i];
					sComp.children[0] = de.node;
					
					for (int j = 1; j < count - i; j++) {
						sComp.children[j] = functionName.children[j + i];
					}
					
					de.node = sComp;
					
					return de;
				} else {
					// 这里进行boolean处理
					boolean running = TypeConvert.getBoolean(result);
					// The first true argument wins, and the rest are not visited.
					if (running)
						return true;
				}
			}
			
			return false;
		} else if ("switch".equalsIgnoreCase(name)) {
			// 参数两两成对：条件为true则执行其后的参数，否则检查下一对；
			// 没有满足的条件时返回空值。
			int count = functionName.jjtGetNumChildren();
			// Arguments come in condition/value pairs. Zero arguments pass this check and yield
			// the null value.
			if (count % 2 != 0)
				throw new ParseException(1);
			for (int i = 0; i < count; i += 2) {
				result = functionName.children[i].jjtAccept(astVisitor, data);
				// The slice starting at i keeps the pending condition's own value as the second
				// child. Because of this, the pairs in the short-circuit node stay aligned as
				// condition, value.
				if (result instanceof DelayExp) {
					DelayExp de = (DelayExp) result;
					
					ASTFunShortCircuit sComp = new ASTFunShortCircuit(0);
					sComp.text = functionName.text;
					
					sComp.children = new Node[count - i];
					sComp.children[0] = de.node;
					
					for (int j = 1; j < count - i; j++) {
						sComp.children[j] = functionName.children[j + i];
					}
					
					de.node = sComp;
					
					return de;
				} else {
					// 这里进行boolean处理
					boolean running = TypeConvert.getBoolean(result);
					if (running)
						return functionName.children[i + 1].jjtAccept(astVisitor, data);
				}
			}
			
			// This is reached when no condition held or when no pairs were given.
			return Exp.getNull();
		} else if ("newThread".equalsIgnoreCase(name)) {
			int count = functionName.jjtGetNumChildren();
			if (count == 0)
				throw new ParseException(1);

			// Queues a ChildVisitTask for this node, visitor and data on the AWT event queue and
			// returns true at once, without waiting for it.
			EventQueue.invokeLater(new ChildVisitTask(functionName, astVisitor, data));
			
			return true;
		} 		
		// 不支持的函数名
		throw new ParseException(0);
	}
}
