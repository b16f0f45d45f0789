/*
 * Exposes the middle-tier dispatcher over RMI. Byte requests from remote clients are parsed into a
 * class name, method name, dispatch name and parameters, then run through MidDispatch inside a new
 * MBillContext. The updated parameters, the return value or the error are serialized back into the
 * reply. The object-level dispatch overloads only forward to the MidDispatch singleton.
 */
package com.vellelia.myerp.mid.dispatch;

import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.MidClassName;
import com.vellelia.myerp.common.MidMethodName;
import com.vellelia.myerp.common.intf.IContext;
import com.vellelia.myerp.common.intf.IDispatch;
import com.vellelia.myerp.common.io.CloseUtil;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.midproxy.FunctionPara;
import com.vellelia.myerp.common.midproxy.Request;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.proxy.core.MidHandler;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

public class RMIDispatch extends UnicastRemoteObject implements IDispatch, MidHandler {

    private static RMIDispatch instance = null;

    protected RMIDispatch() throws RemoteException {
        super();
    }

    /**
     * Created lazily under the class lock. If export fails, the error is logged, null is returned
     * and the next call tries again.
     */
    public synchronized static RMIDispatch getInstance() {
        if(instance == null) {
            try {
                instance = new RMIDispatch();
            } catch (RemoteException e) {
                DebugUtil.error(e);
            }
        }

        return instance;
    }

    @Override
    public Object dispatch(IContext cx, MidClassName midClassName, MidMethodName midMethodName, Object[] _objects) throws Throwable {
        return MidDispatch.instance().dispatch(cx,
                midClassName,
                midMethodName,
                _objects);
    }

    @Override
    public Object dispatch(IContext cx, MidClassName midClassName, MidMethodName midMethodName, String midDispatchName, Object[] _objects) throws Throwable {
        return MidDispatch.instance().dispatch(cx,
        		midClassName,
                midMethodName,
                midDispatchName,
                _objects);
    }

	/**
	 * 远程方法调用
	 */
	@Override
	public byte[] dispatch(byte[] byRequest) {
		return doAction(byRequest);
	}

    /* (non-Javadoc)
     * @see com.vellelia.myerp.mid.proxy.core.MidHandler#doAction(byte[])
     */
    @Override
    public byte[] doAction(byte[] byRequest) {
        Request _request = null;
        IContext cx = null;
        long t0 = System.currentTimeMillis();
        DebugUtil.debug(">midcontext start.");
        try {
            _request = new Request();
            DebugUtil.debug(">new Request()");
            _request.setEnv(new Env());
            DebugUtil.debug(">doAction() 1~4");
            _request.parserClient(byRequest);
            DebugUtil.debug(">doAction() 5");

            MidClassName midClassName = _request.getMidClassName();
            DebugUtil.debug(">doAction() 6");
            MidMethodName midMethodName = _request.getFunctionName();
            DebugUtil.debug(">doAction() 7");
            String midDispatchName = _request.getMidDispatchName();
            DebugUtil.debug(">doAction() 8");
            FunctionPara[] adFunctionPara = _request.getFunctionParaList();
            DebugUtil.debug(">doAction() 9");

            // Slots for parameters with no value and mode 0 stay null, and any other parameter
            // passes its value. Entries for non-zero modes are read back after the call, so the
            // dispatched method returns them by writing into this array.
            Object[] objParams = new Object[adFunctionPara.length];

            for(int sz = 0;sz < adFunctionPara.length;sz++) {
                if (adFunctionPara[sz].isHasValue() || adFunctionPara[sz].getMode()!=0)
                	objParams[sz] = adFunctionPara[sz].getParamValue();
            }
            DebugUtil.debug(">doAction() 10");
            cx = new MBillContext(_request.getEnv());
            Object objResult = dispatch(cx,midClassName, midMethodName,
                                                         midDispatchName, objParams);
            // The context is marked complete only after dispatch returns normally; an exception
            // skips this and goes to the error path.
            cx.setComplete();
            DebugUtil.debug(">doAction() 11");
            for(int i=0;i<adFunctionPara.length;i++) {
                if(adFunctionPara[i].getMode()!=0) {
                    adFunctionPara[i].setValue(objParams[i]);
                }
            }

            _request.setFunctionParaList(adFunctionPara);
            // The return value is serialized only when the request asked for one.
            if (_request.isReturnValue()) {
                _request.setReturnValue(objResult);
            }

            return _request.buildClient();
        }catch(Throwable ex){
            DebugUtil.error(ex);
            // On failure the error is packed into the same request and sent back. If that also
            // fails, or no request exists, the caller gets null.
            if (_request == null) return null;

                try{
                    _request.setErr(ex);
                    return _request.buildClient();
                }catch(Throwable thr2){
                    DebugUtil.error(thr2);
                }
            return null;
        }finally{
        	// Runs on every path, so the context is closed and the elapsed milliseconds are logged
        	// whether the call succeeded or not.
        	CloseUtil.close(cx);
        	DebugUtil.debug(">midcontext end.c=" + (System.currentTimeMillis() - t0));
        }
    }

    /* (non-Javadoc)
     * @see com.vellelia.myerp.mid.proxy.core.MidHandler#doAction(com.vellelia.myerp.common.intf.IContext)
     */
    @Override
    public byte[] doAction(IContext cx) {
        // The context-based entry point is not served here and always returns null.
        return null;
    }
}
