/*
 * Serves remote function calls over HTTP. handleRequest checks the referer against a configured
 * prefix list, runs one-time license and trial-mode setup on the first accepted request, then
 * evaluates a mid-tier expression taken from request parameters or from an RFC XML body.
 * Parameters reach the expression through the context as rfc_p__ entries, and buildCallExp
 * rewrites the expression into a call with MidPara(paraN) arguments. The static RFC_LISTENER holds
 * the context for the length of each request and handles any failure; without a listener the error
 * message is written back. The listener context and the web-call flag are cleared in finally.
 */
package com.vellelia.myerp.mid.proxy.core;

import com.vellelia.myerp.billform.factory.BillFormFactory;
import com.vellelia.myerp.billui.BillUIAppConfig;
import com.vellelia.myerp.common.ByteUtil;
import com.vellelia.myerp.common.ContextUtil;
import com.vellelia.myerp.common.DataConstant;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.SharedBundle;
import com.vellelia.myerp.common.StopWatch;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.common.intf.IContext;
import com.vellelia.myerp.common.io.CloseUtil;
import com.vellelia.myerp.mid.BKMSysBase.SysLoginV8;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.rfc.Para;
import com.vellelia.myerp.rfc.Rfc;

import java.io.InputStream;
import java.io.StringReader;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.exolab.castor.xml.Unmarshaller;

import unnamed.BillContextPool;
import unnamed.SerializedFormState;
import unnamed.DogLicense;
import unnamed.LicenseChecker18;
import unnamed.WebUnsupportedElementFactory;

public class MidSrvRFC extends MidSrvCore {
	// 是否初始化
	private volatile boolean initialized = true;

	/**
	 * Referer prefixes, loaded lazily on the first request from the local property whitelist and
	 * split on ';'. An empty list disables the check.
	 */
	private List whitelist = null;

	// 与外部系统对接的监听器
	public static MidSrvRFCListener RFC_LISTENER = null;

	/**
	 * 创建RFC对象
	 */
	public static Rfc createRFC(String p_rfcData) throws Throwable {
		// Castor parses the XML text into an Rfc, and the reader is closed in finally whether or
		// not parsing throws.
		StringReader reader = null;
		try {
			reader = new StringReader(p_rfcData);
			return (Rfc) Unmarshaller.unmarshal(Rfc.class, reader);
		} finally {
			CloseUtil.close(reader);
		}
	}

	/**
	 * 按类型名将文本内容转换为对应的值
	 */
	public static Object convertVar(String p_type, String p_content) {
		// Type names match case-insensitively. Date and DateTime expect epoch milliseconds, so "0"
		// gives the epoch instant, and any other type name yields null.
		if ("String".equalsIgnoreCase(p_type)) {
			return p_content;
		} else if ("Integer".equalsIgnoreCase(p_type)) {
			return VarUtil.toInt(p_content);
		} else if ("Double".equalsIgnoreCase(p_type)) {
			return VarUtil.toDouble(p_content);
		} else if ("BigDecimal".equalsIgnoreCase(p_type)) {
			return VarUtil.toBigDecimal(p_content);
		} else if ("Date".equalsIgnoreCase(p_type)) {
			return new java.util.Date(VarUtil.toLong(p_content));
		} else if ("DateTime".equalsIgnoreCase(p_type)) {
			return new java.sql.Timestamp(VarUtil.toLong(p_content));
		}

		return null;
	}

	/**
	 * 读取CONTEXT中的数据流
	 */
	private static byte[] readRequestBody(IContext p_context) {
		// Reads the whole request body into bytes and closes the stream afterwards; checked
		// exceptions escape unwrapped through rethrow.
		InputStream stream = null;
		try {
			stream = p_context.getInputStream();
			return ByteUtil.getBytes(stream);
		} catch (Throwable e) {
			throw rethrow(e);
		} finally {
			CloseUtil.close(stream);
		}
	}

	@Override
	protected final void handleRequest(HttpServletRequest p_request, HttpServletResponse p_response) {
		boolean status = true;
		MidSrvRFC pthis = this;
		String refer = p_request.getHeader("referer");

		// Loaded once: a blank property gives an empty list, and "x;y" gives the prefixes x and y.
		if (pthis.whitelist == null) {
			String url = SharedBundle.getLocalProperties("whitelist", "");
			if (StringUtil.isBlankOrNull(url)) {
				pthis.whitelist = new ArrayList();
			} else {
				String[] array = url.split(";");
				pthis.whitelist = Arrays.asList(array);
			}
		}

		// With prefixes configured, the referer must start with one of them. A missing referer or
		// no match ends the request with nothing written and no context created.
		if (pthis.whitelist.size() != 0) {
			status = false;
			for (Iterator itr = pthis.whitelist.iterator(); itr.hasNext();) {
				String str = (String) itr.next();
				if (refer != null && refer.startsWith(str)) {
					status = true;
					break;
				}
			}
		}

		if (!status) {
			return;
		}

		DataConstant.isWebCall.set(true);

		StopWatch watch = new StopWatch(true, true);
		MBillContext context = null;
		byte[] data = null;
		String callExp = "";
		try {
			context = new BillContextPool(p_request, p_response);

			// One-time setup. status is still true at this point and is reused to hold the license
			// result.
			if (pthis.initialized) {
				LicenseChecker18.checkOnNanoTime(context);

				// 替换表单工厂
				SerializedFormState license = null;
				// Without the dog file, status stays true. With it, a missing config or both flags
				// false swaps in WebUnsupportedElementFactory.
				if (DogLicense.isDogFilePresent()) {
					license = DogLicense.getConfigSafe();
					if (license == null) {
						status = false;
					} else {
						status = license.hasParent || license.seventhFlag;
					}
				}
				if (!status) {
					BillFormFactory.setInstance(new WebUnsupportedElementFactory());
				}

				// 设置试用版本标志
				int isStartOrTry = 0;
				// A failure from checkRegisterStatus is swallowed and leaves 0, so TrialMode is on
				// only when it returns 1.
				try {
					isStartOrTry = SysLoginV8.checkRegisterStatus(context);
				} catch (Throwable e1) {
				}
				BillUIAppConfig.TrialMode = isStartOrTry == 1;
				
				pthis.initialized = false;
			}

			// Dispatch order: __opt wins, then __exp, then __webCall; with none of them, the
			// request body is read as RFC XML.
			String __opt = VarUtil.toString(context.getParameter("__opt"));
			callExp = VarUtil.toString(context.getParameter("__exp"));
			String __webCall = VarUtil.toString(context.getParameter("__webCall"));

			setListenerContext(context);

			DebugUtil.debug(">rfc.remotehost=" + context.getRemoteHost());

			if (!StringUtil.isBlankOrStrNull(__opt)) {
				__opt = URLDecoder.decode(__opt, "UTF-8");
				DebugUtil.debug(">rfc.opt=" + __opt);

				// An __opt value that matches none of these writes nothing, but the context is
				// still completed.
				if ("getallmenu".equalsIgnoreCase(__opt)) {
					context.write(new MidRfcMenuOpt(context, false).getAllMenuByOperator());
				} else if ("getalltblkeys".equalsIgnoreCase(__opt)) {
					// Concatenating with "" turns a missing parameter into "null", which makes
					// Integer.valueOf throw; the catch below then reports the error.
					String str1 = "" + context.getParameter("__roleid");
					String str2 = "" + context.getParameter("__corpid");
					context.getEnv().setRoleID(Integer.valueOf(str1));
					context.getEnv().setCorpID(Integer.valueOf(str2));
					context.write("" + new MidRfcMenuOpt(context).getAllMenuKeysByRole(Double.valueOf(str1).intValue()));
				} else if ("getnrcommands".equalsIgnoreCase(__opt)) {
					String str1 = "" + context.getParameter("__roleid");
					String str2 = "" + context.getParameter("__corpid");
					context.getEnv().setRoleID(Integer.valueOf(str1));
					context.getEnv().setCorpID(Integer.valueOf(str2));
					context.write("" + new MidRfcMenuOpt(context).getNRCmdKeysByRole(Double.valueOf(str1).intValue()));
				} else if ("resetConfig".equalsIgnoreCase(__opt)) {
					context.write(context.getMidExp().evaluate("resetConfig()", "") + "");
				} else if ("ResetCoreProperties".equalsIgnoreCase(__opt)) {
					context.write(String.valueOf(context.getMidExp().evaluate("ResetCoreProperties()", "")));
				} else if ("convertBIConfig".equalsIgnoreCase(__opt)) {
					context.write(String.valueOf(context.getMidExp().evaluate("convertBIConfig()", "")));
				}
			} else if (!StringUtil.isBlankOrStrNull(callExp)) {
				StopWatch watch1 = new StopWatch(true, true);
				callExp = URLDecoder.decode(callExp, "UTF-8");

				// The __exp text is rewritten by buildCallExp only when DataConstant.SAFECALL is
				// set; otherwise it is evaluated exactly as decoded.
				if (DataConstant.SAFECALL) {
					callExp = buildCallExp(callExp, 0);
				}

				watch1.stop(true, "$rfc1.createExp", false);
				watch1.begin();

				Object obj = context.getMidExp().evaluate(callExp, "rfc exp processing");

				DebugUtil.debug(">> rfc.result=" + obj);

				watch1.stop(true, "$rfc1.evaluateExp", false);
				watch1.begin();

				// __out=1 writes the result; any other value writes "1" as a plain
				// acknowledgement.
				if ("1".equals(context.getParameter("__out"))) {
					context.write(obj);
				} else {
					context.write("1");
				}

				watch1.stop(true, "$rfc1.write", false);
			} else if (!StringUtil.isBlankOrStrNull(__webCall)) {
				StopWatch watch1 = new StopWatch(true, true);
				// Unlike __exp, the __webCall value is not URL-decoded, and it is always rewritten
				// by buildCallExp.
				callExp = __webCall;

				int __webParaCount = VarUtil.toInt(context.getParameter("__webParaCount"));
				String para = null;
				String key = null;
				// Copies para0..paraN-1 into rfc_p__para0.. so that the MidPara(paraN) arguments
				// built below can find them. Blank values are stored as null.
				for (int index = 0; index < __webParaCount; index++) {
					key = "para" + index;

					para = VarUtil.toString(context.getParameter(key));

					if (StringUtil.isBlankOrNull(para)) {
						context.setParameter("rfc_p__" + key, null);
					} else {
						context.setParameter("rfc_p__" + key, para);
					}
				}

				callExp = buildCallExp(callExp, __webParaCount);

				watch1.stop(true, "$rfc2.createCall", false);
				watch1.begin();

				Object obj = context.getMidExp().evaluate(callExp, "RFC Process");

				DebugUtil.debug(">> rfc.result=" + obj);

				watch1.stop(true, "$rfc2.evaluateCall", false);
				watch1.begin();

				if ("1".equals(context.getParameter("__out"))) {
					context.write(obj);
				} else {
					context.write("1");
				}

				watch1.stop(true, "$rfc2.write", false);
			} else {
				data = readRequestBody(context);
				if (data == null) {
					throw new RuntimeException("rfc data lost.");
				}

				// for debug...
				if ("1".equals(context.getParameter("__debug"))) {
					context.write("<rfc>" + "<exp><![CDATA[rfc_savedict(rfc_p(temp))]]></exp>" + "<paras>"
							+ "<para name=\"temp\" type=\"String\"><![CDATA[<Area><NAME>This is test rfc 1.</NAME><CODE>222</CODE></Area><Area><NAME>This is test rfc 2.</NAME><CODE>444</CODE></Area>]]></para>"
							+ "</paras>" + "</rfc>");
				} else if ("2".equals(context.getParameter("__debug"))) {
					context.write(context.getContextName());
				} else {
					StopWatch watch1 = new StopWatch(true, true);
					// The body is decoded with the platform default charset. A blank body falls
					// back to the xml parameter, and the text is URL-decoded before parsing.
					String rfcData = new String(data);
					// 请求体为空时，从xml参数读取
					if (StringUtil.isBlankOrNull(rfcData)) {
						rfcData = VarUtil.toString(context.getParameter("xml"));
					}

					rfcData = URLDecoder.decode(rfcData, "UTF-8");

					Rfc rfc = createRFC(rfcData);
					int index = 0;
					String paraName = null;
					Object paraValue = null;

					// Each para is stored as rfc_p__<name> after type conversion, and index counts
					// the paras so buildCallExp emits one MidPara argument per para. For example,
					// two paras give exp(MidPara(para0),MidPara(para1)).
					for (Iterator iter = rfc.getParas().iteratePara(); iter.hasNext();) {
						Para para = (Para) iter.next();
						paraName = para.getName();
						paraValue = convertVar(para.getType(), para.getContent());
						context.setParameter("rfc_p__" + paraName, paraValue);

						index++;
					}

					callExp = rfc.getExp().getContent();
					callExp = buildCallExp(callExp, index);

					watch1.stop(true, "$rfc.createRFC", false);
					watch1.begin();

					Object obj = context.getMidExp().evaluate(callExp, "RFC Process");

					DebugUtil.debug(">> rfc.result=" + obj);

					watch1.stop(true, "$rfc.evaluateExp", false);
					watch1.begin();

					if ("1".equals(context.getParameter("__out"))) {
						context.write(obj);
					} else {
						context.write("1");
					}

					watch1.stop(true, "$rfc.write", false);
				}
			}

			context.setComplete();
		} catch (Throwable p_e) {
			// Marking the failure is isolated so that an error there does not stop the error
			// report below.
			try {
				if (context != null) {
					context.setFail();
				}
			} catch (Throwable p_e1) {
				p_e1.printStackTrace();
			}

			try {
				DebugUtil.error(p_e);

				// The listener gets the raw body, which is null unless the body branch read it,
				// and callExp as it stood when the failure happened.
				if (RFC_LISTENER != null) {
					RFC_LISTENER.dealThrowable(context, p_e, data, callExp);
				} else {
					context.write(p_e.getMessage());
				}
			} catch (Throwable p_e1) {
				p_e1.printStackTrace();
			}
		} finally {
			// Runs after success or failure, and clears the listener context and the web-call flag
			// so they do not carry over into a later request.
			CloseUtil.close(context);

			try {
				setListenerContext(null);
			} catch (Throwable e) {
				e.printStackTrace();
			}

			DataConstant.isWebCall.remove();
		}

		watch.stop(true, ">rfc perform", false);
	}

	/**
	 * 将表达式改写为以 MidPara(paraN) 为参数的函数调用
	 */
	private static String buildCallExp(String p_exp, int p_paraCount) {
		// When ContextUtil.ignoreCheck(p_exp, true) is true, the expression passes through
		// unchanged. Otherwise everything from the first '(' is dropped and replaced by the
		// generated argument list: "foo(x)" with count 2 becomes
		// foo(MidPara(para0),MidPara(para1)), and count 0 gives foo().
		if (ContextUtil.ignoreCheck(p_exp, true)) {
			return p_exp;
		}

		if (p_exp.indexOf("(") >= 0) {
			p_exp = p_exp.substring(0, p_exp.indexOf("("));
		}

		StringBuffer callExp = new StringBuffer(p_exp);
		callExp.append("(");
		for (int index = 0; index < p_paraCount; index++) {
			if (index > 0) {
				callExp.append(",");
			}
			callExp.append("MidPara(para").append(index).append(")");
		}
		callExp.append(")");
		return callExp.toString();
	}

	/**
	 * Does nothing when no listener is registered. Listener exceptions, checked ones included,
	 * propagate to the caller.
	 */
	private static void setListenerContext(MBillContext p_context) {
		try {
			if (RFC_LISTENER != null) {
				RFC_LISTENER.setContext(p_context);
			}
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}

	// 不经包装地抛出受检异常
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable p_thrown) throws T {
		// T is inferred as RuntimeException at each call site, so a checked Throwable is thrown
		// without wrapping. The RuntimeException return type only lets callers write throw
		// rethrow(e).
		throw (T) p_thrown;
	}
}
