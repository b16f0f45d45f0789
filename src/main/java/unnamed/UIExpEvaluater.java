/*
 * Evaluates UI expressions and resolves function calls against a table of IBaseUIFunction objects
 * keyed by lowercased name, running them against a shared UIExpContext. The constructor sets
 * itself as the context's evaluator, so the most recently built evaluator on a context becomes
 * that context's evaluator. newContext builds a child on the same context that shares the parent's
 * function table but carries its own function parameters.
 */
package unnamed;

import com.vellelia.myerp.billui.expdef.IBaseUIFunction;
import com.vellelia.myerp.billui.expdef.UIExpContext;
import com.vellelia.myerp.common.HashMapKeyIgnoreCase;
import com.vellelia.myerp.common.IExpEvaluate;
import com.vellelia.myerp.exception.BKException;
import com.vellelia.myerp.exp.Exp;
import com.vellelia.myerp.exp.ExpEvaluater;
import com.vellelia.myerp.exp.IExpContext;

public class UIExpEvaluater extends ExpEvaluater implements IExpEvaluate{
	private HashMapKeyIgnoreCase functions = null;
	private UIExpContext context = null;
	
	/**
	 * Runs at the end of the constructor, after functions has been created, so an override can
	 * call registerFunction from it.
	 */
	public void registerUIFunctions() {
		
	}
	public UIExpEvaluater(UIExpContext context) {
		super();
		this.context = context;
		this.context.setExpEvaluate(this);
		this.functions = new HashMapKeyIgnoreCase();
		this.registerUIFunctions();
	}
	
	public IExpContext newContext(HashMapKeyIgnoreCase functionParas){
		// Building the child makes it the context's evaluator, in place of this one.
		UIExpEvaluater eval = new UIExpEvaluater(context);
		eval.expFunctionParas = functionParas;
		// The child uses the parent's map instance, so functions registered through either
		// evaluator are visible to both.
		eval.functions = this.functions;
		return eval;
	}
	public synchronized void registerFunction(IBaseUIFunction func) {
		       if(func != null && func.getNames() != null) {
		            String[] names;
		            int length = (names = func.getNames()).length;
		            for(int i = 0; i < length; ++i) {
		                String s = names[i];
		                // Each name is stored lowercased; registering the same name again replaces
		                // the earlier function.
		                this.functions.put(s.toLowerCase(), func);
		            }
		        }
	}
	public Object evaluate(String exp, String hintText) {
		 try {	 
	            Object e = Exp.getInstance().eval(this, exp);
	            return e;
	        } catch (Throwable ex) {
	            ex.printStackTrace();
	            // Any failure, including an Error, is printed and then wrapped with the hint text
	            // and the expression source.
	            throw new BKException(hintText + ",表达式" + exp + "计算错误", ex);
	        }
	}
	public Object functionEval(String func, Object[] paras) throws Throwable {
		 if(this.functions == null) {
	            return null;
	        } else {
	            IBaseUIFunction f = (IBaseUIFunction)this.functions.get(func);
	            // An unknown function name returns null instead of throwing.
	            return f != null?f.eval(this.context, func, paras):null;
	        }
	}
	public void clear() {
	        super.clear();
	        // Only the context reference is dropped; the function table stays.
	        this.context = null;
	}
}
