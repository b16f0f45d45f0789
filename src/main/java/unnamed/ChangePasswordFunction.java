/*
 * Changes the current operator's password from formula arguments, where args[0] is the old plain
 * password and args[1] the new one. Both pass through PasswordEncryptor. The new one is written
 * only when a gp_operator row matches the operator ID and the encrypted old password, and the
 * result is true for a write and false for no match.
 */
package unnamed;

import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.exception.BKException;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.BillMidLib.PasswordEncryptor;
import com.vellelia.myerp.mid.IMidFunctionImpl;
import com.vellelia.myerp.mid.oa.OAFormula;

public final class ChangePasswordFunction implements IMidFunctionImpl {

	private ChangePasswordFunction(OAFormula formula) {
		super();
	}

	public ChangePasswordFunction(OAFormula formula, byte marker) {
		this(formula);
	}

	public Object eval(MBillContext midContext, String formulaKey, Object[] args) {
		// Concatenation turns a null argument into the text null; fewer than two arguments throw
		// before the try block is reached.
		String oldPwd = "" + args[0];
		String newPwd = "" + args[1];
		try {
			int operatorID = midContext.getEnv().getOperatorID();
			oldPwd = PasswordEncryptor.encryptPWD(oldPwd);
			int count = VarUtil.toInt(midContext.evaluate("DBQuery({count},{select count(ID) as count from gp_operator where ID= " + operatorID
					+ " and password='" + oldPwd + "'})", ""));
			if (count > 0) {
				newPwd = PasswordEncryptor.encryptPWD(newPwd);
				midContext.evaluate("DBSql({Update GP_Operator Set PassWord= '" + newPwd + "' where ID= " + operatorID + "})", "");
				return true;
			}
			return false;
		} catch (Throwable e) {
			throw BKException.dealEx(e);
		}

	}

}
