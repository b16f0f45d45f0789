package unnamed;

import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.IMidFunctionImpl;
import com.vellelia.myerp.mid.email.EMailFormula;

import java.io.InputStream;

/**
 * 
 * 查询结果中指定列的二进制流（取最后一行）
 * 
 */
public final class BinaryStreamFunction implements IMidFunctionImpl {

	/**
	 * 
	 * 构造函数
	 * 
	 * @param formula 邮件表达式对象
	 */
	private BinaryStreamFunction(EMailFormula formula) {
		super();
	}

	/**
	 * 
	 * 供表达式引擎创建实例的构造函数
	 * 
	 * @param formula 邮件表达式对象
	 * @param b            未使用
	 */
	public BinaryStreamFunction(EMailFormula formula, byte b) {
		this(formula);
	}

	/**
	 * @see com.vellelia.myerp.mid.IMidFunctionImpl#eval(com.vellelia.myerp.mid.BillMidLib.MBillContext,
	 * java.lang.String, java.lang.Object[])
	 * @param ctx 业务上下文
	 * @param funcName 函数名称
	 * @param args 参数0: SQL，参数1: 列名
	 * @return 二进制流，无数据时为null
	 */
	@Override
	public final Object eval(MBillContext ctx, String funcName, Object args[])
			throws Throwable {

		InputStream stream = null;
		String sql = args[0].toString();
		String column = args[1].toString();
		BKRowSet rs = ctx.getDBM().getResultSet(sql);
		rs.bkBeforeFirst();
		while (rs.bkNext()) {
			stream = rs.bkGetBinaryStream(column);
		}

		return stream;
	}
}
