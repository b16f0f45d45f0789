/*
 * Server-side function that returns the email address of the operator whose ID is given as the
 * first parameter.
 */
package unnamed;

import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.common.email.EmailManager;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.IMidFunctionImpl;
import com.vellelia.myerp.mid.email.EMailFormula;

/**
 * 获取操作员邮箱地址
 */

public final class EmailByOperatorFunction implements IMidFunctionImpl{
    
	private EmailByOperatorFunction(EMailFormula _function) {
		
	}

	public EmailByOperatorFunction(EMailFormula _function, byte unused) {
		this(_function);
	}
	
	/**
	 * Reads parameters[0] without a length check, so at least one argument is required.
	 * EmailManager receives the current environment's operator ID as well as the requested one.
	 */
	public final Object eval(MBillContext billContext, String key, Object[] parameters){
		//入参 操作员ID
		String sOperatorID = VarUtil.toString(parameters[0]);
		//获取环境对象
		Env env = billContext.getEnv();
		//取值
		String eMail = EmailManager.getEmailByOperator(env.getOperatorID(), sOperatorID);
		return eMail;
	}
}
