/*
 * Adapts the stub's logging and dispatch hooks for the middle tier. Every public log method
 * prefixes its message with a fixed tag and forwards it to one shared log4j logger, and the first
 * message each instance logs is preceded by a start line carrying the instance's creation time.
 * Debug, test and call-record output is written only when DataConstant.ISDEBUG is set. getDispatch
 * chooses between an RMI dispatcher and the in-process MidDispatch by request type, and request
 * contexts come from WebContext.
 */
package com.vellelia.myerp.mid.web.util;

import com.vellelia.myerp.common.DataConstant;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.intf.IContext;
import com.vellelia.myerp.common.intf.IDispatch;
import com.vellelia.myerp.common.intf.IStubAdapter;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.midproxy.Request;
import com.vellelia.myerp.common.midproxy.RequestType;
import com.vellelia.myerp.mid.dispatch.MidDispatch;
import com.vellelia.myerp.mid.log4j.Log4jUtil;

import java.rmi.Naming;
import java.util.Date;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.log4j.Logger;

public class MidUIStub extends IStubAdapter {
    /**
     * Captured when the instance is built, so the start line shows when this object was created,
     * not when it first logged.
     */
    private String info = "starttime:" + new Date();
    /**
     * Becomes true after the first printVersion call, which stops this instance from writing the
     * start line again.
     */
    private boolean flag = false;

    protected final static Logger log4j = Log4jUtil.getInstance().getLogger();

    /**
     * Debug output is written at log4j info level, so it appears whenever info is enabled; the
     * ISDEBUG checks in the public methods are what gate it.
     */
    protected void logDebug(Object obj, Throwable err) {
        log4j.info(obj, err);
    }

    protected void logDebug(Object obj) {
        log4j.info(obj);
    }

    protected void logInfo(Object obj, Throwable err) {
        log4j.info(obj, err);
    }

    protected void logInfo(Object obj) {
        log4j.info(obj);
    }

    protected void logWarn(Object obj, Throwable err) {
        log4j.warn(obj, err);
    }

    protected void logWarn(Object obj) {
        log4j.warn(obj);
    }

    protected void logError(Object obj, Throwable err) {
        log4j.error(obj, err);
    }

    protected void logError(Object obj) {
        log4j.error(obj);
    }

    /**
     * Called at the top of each public log method that gets past its ISDEBUG check.
     */
    protected void printVersion() {
        if (!this.flag) {
            String tmp = "(Yigo), " + this.info;
            this.logInfo(tmp);
        }
        this.flag = true;
    }

    @Override
    public void error(Object s, Throwable err) {
        this.printVersion();
        // Unlike info and debug, error and warn have no JSON check, so their messages are always
        // converted with VariantConvertor.
        StringBuffer sb = new StringBuffer();
        sb.append("(Yigo), ");
        sb.append(VariantConvertor.toString(s));
        String tmp = sb.toString();
        this.logError(tmp, err);
    }

    @Override
    public void error(Object s) {
        this.printVersion();
        StringBuffer sb = new StringBuffer();
        sb.append("(Yigo), ");
        sb.append(VariantConvertor.toString(s));
        String tmp = sb.toString();
        this.logError(tmp);
    }

    @Override
    public void warn(Object s, Throwable err) {
        this.printVersion();
        StringBuffer sb = new StringBuffer();
        sb.append("(Yigo), ");
        sb.append(VariantConvertor.toString(s));
        String tmp = sb.toString();
        this.logWarn(tmp, err);
    }

    @Override
    public void warn(Object s) {
        this.printVersion();
        StringBuffer sb = new StringBuffer();
        sb.append("(Yigo), ");
        sb.append(VariantConvertor.toString(s));
        String tmp = sb.toString();
        this.logWarn(tmp);
    }

    @Override
    public void info(Object s, Throwable err) {
        this.printVersion();
        StringBuffer sb = new StringBuffer();
        sb.append("(Yigo), ");
        String str = "";
        // JSON arrays and objects are logged by class name only, so their contents never reach the
        // log.
        if ((s instanceof JSONArray) || (s instanceof JSONObject)) {
            str = s.getClass().getName();
        } else {
            str = VariantConvertor.toString(s);
        }
        sb.append(str);
        String tmp = sb.toString();
        this.logInfo(tmp, err);
    }

    @Override
    public void info(Object s) {
        this.printVersion();
        StringBuffer sb = new StringBuffer();
        sb.append("(Yigo), ");
        String str = "";
        if ((s instanceof JSONArray) || (s instanceof JSONObject)) {
            str = s.getClass().getName();
        } else {
            str = VariantConvertor.toString(s);
        }
        sb.append(str);
        String tmp = sb.toString();
        this.logInfo(tmp);
    }

    @Override
    public void debug(Object s, Throwable err) {
        // Returns before printVersion, so a suppressed debug call does not use up the one-time
        // start line.
        if (!DataConstant.ISDEBUG) {
            return;
        }
        this.printVersion();
        StringBuffer sb = new StringBuffer();
        sb.append("(Yigo), ");
        String str = "";
        if ((s instanceof JSONArray) || (s instanceof JSONObject)) {
            str = s.getClass().getName();
        } else {
            str = VariantConvertor.toString(s);
        }
        sb.append(str);
        String tmp = sb.toString();
        this.logDebug(tmp, err);
    }

    @Override
    public void debug(Object s) {
        if (!DataConstant.ISDEBUG) {
            return;
        }
        this.printVersion();
        StringBuffer sb = new StringBuffer();
        sb.append("(Yigo), ");
        String str = "";
        if ((s instanceof JSONArray) || (s instanceof JSONObject)) {
            str = s.getClass().getName();
        } else {
            str = VariantConvertor.toString(s);
        }
        sb.append(str);
        String tmp = sb.toString();
        this.logDebug(tmp);
    }

    @Override
    public void testInfo(Object s) {
        if (!DataConstant.ISDEBUG) {
            return;
        }
        this.printVersion();
        StringBuffer sb = new StringBuffer();
        sb.append("(Yigo), ");
        sb.append(VariantConvertor.toString(s));
        String tmp = sb.toString();
        this.logInfo(tmp);
    }

    @Override
    public void recordCall(int sendSize, int receiveSize, long l, long time) {
        // Builds one debug line from the two sizes and l, and writes nothing unless ISDEBUG is
        // set.
        if (!DataConstant.ISDEBUG) {
            return;
        }

        this.printVersion();
        StringBuffer sb = new StringBuffer();
        sb.append("(Yigo), ");
        sb.append("MidRequestCall: sendSize=");
        sb.append(sendSize);
        sb.append(" ,receiveSize=");
        sb.append(receiveSize);
        sb.append(", l").append(l);
        String tmp = sb.toString();
        this.logDebug(tmp);
    }

    @Override
    public IDispatch getDispatch() throws Throwable {
        if (Request.TYPE == RequestType.RMI) {
            StringBuffer buf = new StringBuffer();
            buf.append("rmi://");
            buf.append(Env.getGServer());
            buf.append("/");
            buf.append(Env.getGService());

            // 获取RMI远程调度对象
            IDispatch remote = (IDispatch) Naming.lookup(buf.toString());
            return remote;
        } else {
            return MidDispatch.instance();
        }
    }

    @Override
    public IContext getRequestContext(Env env) throws Throwable {
        // Delegates to WebContext.getRequestContext with the same Env.
        return WebContext.getRequestContext(env);
    }

}
