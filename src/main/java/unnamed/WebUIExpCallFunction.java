/*
 * Formula function that evaluates one or more expressions in a bill viewer found by client id and
 * UI object id. The arguments are the viewer id, the expression, an optional multi-formula flag
 * and an optional separator that defaults to "#"; with the flag set, each piece is evaluated and
 * the results are joined with the separator.
 */
package unnamed;

import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.IMidFunctionImpl;
import com.vellelia.myerp.mid.web.WebFormula;
import com.vellelia.myerp.mid.web.billui.WebBillViewerContainer;

public final class WebUIExpCallFunction implements IMidFunctionImpl
{
	@Override
	public Object eval(MBillContext context, String fName, Object[] args) throws Throwable
	{

		/***********
		 * 参数1:界面Id 参数2:公式 参数3:是否包含多个公式 参数4:多个公式间的分隔符
		 */
		Boolean isLength = false;
		String notes = "#";
		// Fewer than two arguments returns null.
		if (args.length < 2)
		{
			return null;
		}
		
		String m_clientId = context.getEnv().getClientID();
		String uiObjectId = VarUtil.toString(args[0]);

		// The text "null" or an empty id returns null.
		if (uiObjectId.equals("null")||uiObjectId.length()==0)
		{
			return null;
		}

		
		String expression = VarUtil.toString(args[1]);

		/*
		 * 获取单据界面
		 */
		BillViewer viewer = (BillViewer) WebBillViewerContainer.findViewer(m_clientId, uiObjectId);
		// This text is passed as the second argument to every evaluate call.
		String ww = "执行" +viewer+ "中公式";
		
		/****************************
		 * 如果不为空获取参数3
		 ***************************/
		if (args.length > 2)
		{
			isLength = VarUtil.toBoolean(args[2]);
		}

		/****************************************
		 * 如果不为空获取参数4 默认以"#"拼接
		 *************************************/
		if (args.length > 3)
		{
			notes = VarUtil.toString(args[3]);
		}

		/********************************************************
		 * 如果包含多个公式，逐个求值并以分隔符拼接
		 *******************************************************/
		if (isLength)
		{
			// split reads the separator as a regular expression, and a positive limit keeps
			// trailing empty pieces, e.g. "a#b" with "#" gives two pieces.
			String[] strs = expression.split(notes, expression.length());
			if (strs.length <= 0)
			{
				return null;
			}

			String valueStr = "";
			for (String str : strs)
			{
				Object a = viewer.evaluate(str, ww);
				// A null result adds nothing, but its separator is still appended.
				valueStr += a == null ? "" : a.toString();
				valueStr += notes;
			}
			/*******************************
			 * 去除最后多余的分隔符
			 ******************************/
			return valueStr.toString().substring(0, valueStr.toString().lastIndexOf(notes));
		}
		else
		{
			Object a = viewer.evaluate(expression, ww);
			return a;
		}
	}

	private WebUIExpCallFunction(WebFormula formula)
	{
	}

	/**
	 * The byte argument only picks this public overload; the formula is not kept.
	 */
	public WebUIExpCallFunction(WebFormula formula, byte b)
	{
		this(formula);
	}

}
