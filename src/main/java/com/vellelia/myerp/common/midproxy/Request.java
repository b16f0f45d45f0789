/*
 * Builds and carries a mid-layer client-to-server request, handing nearly all state, parameter,
 * return-value and serialization work to a RequestImpl obtained from the shared static FACTORY.
 * Each constructor creates the impl before writing to it, then fills in the target class and
 * method, the Env, the return-Env flag and the send flag. request() copies the meta table keys
 * shown by the global viewer manager into the impl's Env and then lets the impl carry out the
 * call.
 */
package com.vellelia.myerp.common.midproxy;

import com.vellelia.myerp.billui.IBillViewerMgr;
import com.vellelia.myerp.common.MidClassName;
import com.vellelia.myerp.common.MidMethodName;
import com.vellelia.myerp.core.App;

import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * 客户端请求-服务端响应模式的请求类，具体工作委托给 RequestImpl；
 *
 */
public class Request {

    public static RequestType TYPE = RequestType.DEFAULT;
    /**
     * Shared by all requests; replacing it only affects requests whose impl is created afterwards,
     * since an existing request keeps the impl it already holds.
     */
    public static RequestFactory FACTORY = new RequestFactory();

    protected RequestImpl requestImpl;

    /**
     * 根据调用参数构建一个Mid层请求实例并完成初始化
     *
     */
    public Request(String className, String methodName, String dispclientClassName, Env env) {
        // Same as the five-argument form with isReturnEnv set to false.
        this(className, methodName, dispclientClassName, env, false);
    }// 传递Env方式的构造函数

    public Request(String className, String methodName, String dispclientClassName, Env env, boolean isReturnEnv) {
        // The name strings are resolved to MidClassName and MidMethodName here; the dispatch name
        // can only be stored on the next line because Java requires the this(...) call to come
        // first, and requestImpl does not exist until it returns.
        this(MidClassName.get(className), MidMethodName.get(methodName), env, isReturnEnv);
        this.requestImpl.midDispatch = dispclientClassName;
    }


    public Request(MidClassName clientClass, MidMethodName funcName, Env env) {
        // Same as the four-argument form with isReturnEnv set to false.
        this(clientClass, funcName, env, false);
    }// 传递Env方式的构造函数

    public Request(MidClassName clientClass, MidMethodName funcName, Env env, boolean isReturnEnv) {

        // Must run before the assignments and setters below, all of which write into requestImpl.
        this.createImpl();

        this.requestImpl.midClassName = clientClass;
        this.requestImpl.functionName = funcName;

        this.setEnv(env);
        this.setReturnEnv(isReturnEnv);
        // Only the Env-taking constructors set the send flag; the no-argument constructor leaves
        // it at whatever the impl starts with.
        this.setSend(true);
    }

    /**
     * Env, target and send flag must be supplied through the setters before the request is used.
     */
    public Request() {
        this.createImpl();
    }// 不传递Env方式的构造函数

    protected void createImpl() {

        // The null check keeps an impl that already exists, so a second call does not discard
        // fields set on it.
        if (this.requestImpl == null) {
            this.requestImpl = Request.FACTORY.createImpl();
        }
    }

    public boolean isHasErr() {
        return this.requestImpl.isHasErr();
    }

    public void setHasErr(boolean hasErr) {
        this.requestImpl.setHasErr(hasErr);
    }

    public byte getCompressMode() {
        return this.requestImpl.getCompressMode();
    }

    public void setCompressMode(byte compressMode) {
        this.requestImpl.setCompressMode(compressMode);
    }

    public boolean isServerResponse() {
        return this.requestImpl.isServerResponse();
    }

    public Env getEnv() {
        return this.requestImpl.getEnv();
    }

    public boolean returnEnv() {
        return this.requestImpl.returnEnv();
    }

    public void setEnv(Env env) {
        this.requestImpl.setEnv(env);
    }

    public void setErrNumber(int number) {
        this.requestImpl.setErrNumber(number);
    }

    public void setErrSource(String source) {
        this.requestImpl.setErrSource(source);
    }

    public void setErrDes(byte[] desBytes) {
        this.requestImpl.setErrDes(desBytes);
    }

    public void setErr(Throwable ex) {
        this.requestImpl.setErr(ex);
    }

    public void setFunctionParaList(FunctionPara[] arrPara) {
        this.requestImpl.setFunctionParaList(arrPara);
    }

    public void setSend(boolean isSend) {
        this.requestImpl.setSend(isSend);
    }

    public MidMethodName getFunctionName() {

        return this.requestImpl.getFunctionName();
    }

    public MidClassName getMidClassName() {

        return this.requestImpl.getMidClassName();
    }

    public String getMidDispatchName() {

        return this.requestImpl.getMidDispatchName();
    }

    public void setServer(String server) {
        this.requestImpl.setServer(server);
    }

    public String getServer() {
        return this.requestImpl.getServer();
    }

    /**
     * Does not forward to the impl, so getService() is unaffected by this call.
     */
    public void setService(String s) {

    }

    public String getService() {
        return this.requestImpl.getService();
    }

    public FunctionPara getParaReturn() {
        return this.requestImpl.getParaReturn();
    }

    public FunctionPara[] getParas() {
        return this.requestImpl.getParas();
    }

    public boolean isReturnEnv() {
        return this.requestImpl.isReturnEnv();
    }

    public boolean isSend() {
        return this.requestImpl.isSend();
    }

    public Object getReturnValue() {
        return this.requestImpl.getReturnValue();
    }


    public boolean isReturnValue() {
        return this.requestImpl.isReturnValue();
    }

    public void setReturnValue(Object obj) {
        this.requestImpl.setReturnValue(obj);
    }

    public void setReturnEnv(boolean is) {
        this.requestImpl.setReturnEnv(is);
    }

    public void addReturnString() {
        this.requestImpl.addReturnString();
    }

    public void addReturnInt() {
        this.requestImpl.addReturnInt();
    }

    public void addReturnBoolean() {
        this.requestImpl.addReturnBoolean();
    }

    public void addReturnObject() {
        this.requestImpl.addReturnObject();
    }

    public void addReturnArray() {
        this.requestImpl.addReturnArray();
    }

    public void addParaObject(int order, FunctionPara inObj) {
        this.requestImpl.addParaObject(order, inObj);
    }

    public void addPara(int type, Object para) {
        this.requestImpl.addPara(type, para);
    }

    public void addPara(int type, Object para, byte compressMode) {
        this.requestImpl.addPara(type, para, compressMode);
    }

    /**
     * Reads back the parameter stored at the given position, matching the order used in
     * addParaObject.
     */
    public Object getParaValue(int order) {
        return this.requestImpl.getParaValue(order);
    }

    /**
     * The build and parser methods pass the byte buffers straight through; their format is decided
     * entirely by the impl.
     */
    public byte[] buildServer() throws Throwable {
        return this.requestImpl.buildServer();
    }

    public void parserServer(byte[] buffer) throws Throwable {

        this.requestImpl.parserServer(buffer);
    }

    public byte[] buildClient() throws Throwable {
        return this.requestImpl.buildClient();
    }

    public void parserClient(byte[] buffer) throws Throwable {
        this.requestImpl.parserClient(buffer);
    }

    public FunctionPara[] getFunctionParaList() {
        return this.requestImpl.getFunctionParaList();
    }

    /**
     * Sends the request through the impl after attaching the UI's visible meta table keys to the
     * Env.
     */
    public void request() {
        IBillViewerMgr viewerMgr = App.getGlobalViewerMgr();
        // Without a global viewer manager the Env is sent unchanged.
        if (viewerMgr != null) {
            String[] metaTableList = viewerMgr.getShowMetaTableKeys();
            // getEnv() is dereferenced here, so an Env has to be in place before request() is
            // called whenever a viewer manager exists.
            this.requestImpl.getEnv().setShowMetaTableKeys(metaTableList);
        }
        this.requestImpl.request();
    }

    /**
     * The open connection and the request bytes go to the impl, which reads and returns the
     * response body as bytes.
     */
    public byte[] getResponseBytes(HttpURLConnection cnn, byte[] buffer) throws Throwable {

        return this.requestImpl.getResponseBytes(cnn, buffer);
    }

    /**
     * Like getResponseBytes but returns the body as a stream.
     */
    public InputStream getResponse(HttpURLConnection cnn, byte[] buffer) throws Throwable {
        return this.requestImpl.getResponse(cnn, buffer);
    }

    @Override
    public String toString() {

        // The text comes entirely from the impl.
        return this.requestImpl.toString();
    }


}
