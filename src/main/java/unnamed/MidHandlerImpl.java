package unnamed;

import com.vellelia.myerp.common.ByteUtil;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.MidClassName;
import com.vellelia.myerp.common.MidMethodName;
import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.intf.IContext;
import com.vellelia.myerp.common.io.CloseUtil;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.midproxy.FunctionPara;
import com.vellelia.myerp.common.midproxy.Request;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.dispatch.MidDispatch;
import com.vellelia.myerp.mid.proxy.core.MidHandler;

/**
 * 中间层请求处理：读出客户端发来的请求，交给MidDispatch分发，返回要写回客户端的字节。
 */
public class MidHandlerImpl implements MidHandler {

	/**
	 * 处理http请求，请求内容从上下文的输入流读取，上下文由调用者关闭。
	 */
	@Override
	public byte[] doAction(IContext cx) {
		byte[] byRequest;
		try {
			byRequest = ByteUtil.getBytes(cx.getInputStream());
		} catch (Throwable ex) {
			DebugUtil.error(ex);
			return null;
		}
		return handle(cx, byRequest);
	}

	/**
	 * 处理请求字节，新建上下文并在处理完后关闭。
	 */
	@Override
	public byte[] doAction(byte[] byRequest) {
		return handle(null, byRequest);
	}

	private byte[] handle(IContext cx, byte[] byRequest) {
		Request _request = null;
		boolean ownContext = cx == null;
		long t0 = System.currentTimeMillis();
		DebugUtil.debug(">midcontext start.");
		try {
			_request = new Request();
			_request.setEnv(new Env());
			_request.parserClient(byRequest);

			MidClassName midClassName = _request.getMidClassName();
			MidMethodName midMethodName = _request.getFunctionName();
			String midDispatchName = _request.getMidDispatchName();
			FunctionPara[] adFunctionPara = _request.getFunctionParaList();

			Object[] objParams = new Object[adFunctionPara.length];
			for (int sz = 0; sz < adFunctionPara.length; sz++) {
				if (adFunctionPara[sz].isHasValue() || adFunctionPara[sz].getMode() != 0)
					objParams[sz] = adFunctionPara[sz].getParamValue();
			}

			if (ownContext) {
				cx = new MBillContext(_request.getEnv());
			} else {
				cx.setEnv(_request.getEnv());
			}
			Object objResult = MidDispatch.instance().dispatch(cx, midClassName, midMethodName, midDispatchName, objParams);
			cx.setComplete();

			for (int i = 0; i < adFunctionPara.length; i++) {
				if (adFunctionPara[i].getMode() != 0) {
					adFunctionPara[i].setValue(objParams[i] instanceof RefParameter ? ((RefParameter) objParams[i]).getValue() : objParams[i]);
				}
			}

			_request.setFunctionParaList(adFunctionPara);
			if (_request.isReturnValue()) {
				_request.setReturnValue(objResult);
			}

			return _request.buildClient();
		} catch (Throwable ex) {
			DebugUtil.error(ex);
			if (_request == null) return null;

			try {
				_request.setErr(ex);
				return _request.buildClient();
			} catch (Throwable thr2) {
				DebugUtil.error(thr2);
			}
			return null;
		} finally {
			if (ownContext) {
				CloseUtil.close(cx);
			}
			DebugUtil.debug(">midcontext end.c=" + (System.currentTimeMillis() - t0));
		}
	}
}
