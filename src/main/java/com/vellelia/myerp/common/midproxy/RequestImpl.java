/*
 * Builds and parses the binary frames of a call to a middle-tier method, and sends them over HTTP.
 * The caller sets the target class and method names, the Env and up to sixteen typed parameters.
 * buildServer writes these into a frame that parserClient reads on the receiving side. The
 * receiver then fills in results and errors, and buildClient writes a reply that parserServer
 * reads back into the same fields. Every frame starts with the bytes b, o, k, e, and pZip and
 * pUnZip compress and restore the body according to compressMode. Subclasses implement request(),
 * using getConnection and getResponseBytes for the HTTP POST.
 */
package com.vellelia.myerp.common.midproxy;

import com.vellelia.myerp.billmeta.SerializeUtil;
import com.vellelia.myerp.common.BKStringBuffer;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.MidClassName;
import com.vellelia.myerp.common.MidMethodName;
import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.Utils;
import com.vellelia.myerp.common.ZipUtil;
import com.vellelia.myerp.common.datatype.BKDate;
import com.vellelia.myerp.common.datatype.BKVariant;
import com.vellelia.myerp.common.io.CloseUtil;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.exception.BKException;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.URL;
import java.net.URLConnection;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;

import java.util.Base64;

/**
 * One instance holds one call's state on both sides of the exchange, so the same fields are
 * written by one build method and overwritten by the matching parser.
 */
public abstract class RequestImpl {

    /**
     * Caps the index accepted by addParaObject; the parsers bound their counts by paras.length
     * instead, which differs once setFunctionParaList has swapped the array.
     */
    private static final int INT_MAX_PARA_COUNT = 16; // 最大参数个数
    /**
     * Static, so every instance shares it; it switches getURL, useProxy and setAuth together
     * between the fixed proxy route and the configured server.
     */
    private static boolean usePxoyFlag = false; // 是否使用代理
    protected String midDispatch = ""; // 分发类名称
    protected MidClassName midClassName; // 中间层类名称
    protected MidMethodName functionName; // 中间层方法名称
    protected Env env; // 环境变量
    private boolean returnEnv; // 是否返回环境
    private String server; // 服务器地址
    private String service; // 服务的基址
    private boolean send; // 是否发送请求
    /**
     * Both parsers overwrite this with the byte read from the incoming frame, so a reply normally
     * carries the mode the request used.
     */
    private byte compressMode = 1; //是否压缩 0 不压缩，1 压缩，2 超过1024字节时压缩
    protected boolean hasErr; //客户端出错
    protected int errNumber; //服务器记录的此方法的错误编号
    protected String errSource;
    protected byte[] errDes;
    /**
     * Number of slots serialized, counted from index 0; it can exceed the number of non-null slots
     * when addParaObject left gaps.
     */
    protected int paraCount;
    protected FunctionPara[] paras = new FunctionPara[INT_MAX_PARA_COUNT]; //函数参数（最大16个参数）
    protected FunctionPara paraReturn; //函数返回值

    /**
     * 返回错误是否发生。
     *
     * @return true 发生错误。false 无错误发生。
     */
    boolean isHasErr() {
        return hasErr;
    }

    /**
     * 设置错误发生
     *
     * @param hasErr true 发生错误。false 无错误发生。
     */
    void setHasErr(boolean hasErr) {
        this.hasErr = hasErr;
    }

    /**
     * 压缩模式。
     *
     * @return 0 不压缩；1 压缩；2 超过1024字节时压缩。
     */
    byte getCompressMode() {
        return compressMode;
    }

    /**
     * 设置压缩模式。
     *
     * @param compressMode (byte)0 不压缩；(byte)1 压缩；(byte)2 超过1024字节时压缩。
     */
    void setCompressMode(byte compressMode) {
        this.compressMode = compressMode;
    }

    /**
     * 服务器是否回应。
     *
     * @return true 回应。false 未回应。
     */
    boolean isServerResponse() {
        return isServerResponse;
    }

    /**
     * 服务器是否回应。
     */
    protected boolean isServerResponse = false;

    /**
     * 设置环境变量。
     *
     * @param env 环境变量。
     */
    void setEnv(Env env) {
        this.env = env;
    }

    /**
     * 获取环境变量。
     *
     * @return 环境变量。
     */
    Env getEnv() {
        return env;
    }

    /**
     * 返回环境变量。
     *
     * @return true 返回环境变量。false 不返回环境变量。
     */
    boolean returnEnv() {
        return returnEnv;
    }

    /**
     * 设置错误编号
     *
     * @param errNumber 错误编号
     */
    void setErrNumber(int errNumber) {
        this.errNumber = errNumber;
    }

    /**
     * 设置错误源 。
     *
     * @param errSource 错误源
     */
    void setErrSource(String errSource) {
        this.errSource = errSource;
    }

    /**
     * 设置错误描述 。
     *
     * @param errDes 错误描述
     */
    void setErrDes(byte[] errDes) {
        this.errDes = errDes;
    }

    /**
     * 设置错误
     */
    void setErr(Throwable ex) {
        setErrNumber(Utils.getErrNum(ex));
        setErrSource("Throwable");
        setErrDes(Utils.exception2Bytes(ex));
    }

    /**
     * 设置所有参数。
     *
     * @param fps 所有参数
     */
    void setFunctionParaList(FunctionPara[] fps) {
        paras = fps;
        paraCount = fps.length;
    }

    /**
     * 设置send。
     *
     * @param send send
     */
    void setSend(boolean send) {
        this.send = send;
    }

    /**
     * 发送请求。
     *
     * @return true 发送。false 不发送。
     */
    boolean isSend() {
        return send;
    }

    /**
     * 中间层类名称。
     *
     * @return 中间层类名称
     */
    MidClassName getMidClassName() {
        return midClassName;
    }

    /**
     * 中间层方法名称。
     *
     * @return 中间层方法名称
     */
    MidMethodName getFunctionName() {
        return functionName;
    }

    /**
     * 中间层分发器类名称。
     *
     * @return 中间层分发器类名称
     */
    String getMidDispatchName() {
        return midDispatch;
    }

    /**
     * 中间层服务器名称。
     *
     * @param serverName 中间层服务器名称
     */
    public void setServer(String serverName) {
        this.server = serverName;
    }

    /**
     * 中间层服务器名称。
     *
     * @return 中间层服务器名称
     */
    String getServer() {
        // Lookup order is this object's own server, then the attached Env's, then the global
        // default; a blank or null value falls through to the next source.
        if (!StringUtil.isBlankOrNull(server)) {
            return server;
        }
        if (env != null) {
            return env.getServer();
        } else {
            return Env.getGServer();
        }
    }

    /**
     * 基址。
     *
     * @param serviceName 基址
     */
    public void setService(String serviceName) {
        this.service = serviceName;
    }

    /**
     * 基址。
     *
     * @return 基址
     */
    String getService() {
        // Same three-step fallback as getServer: own value, then Env, then the global default.
        if (!StringUtil.isBlankOrNull(service)) {
            return service;
        }
        if (env != null) {
            return env.getService();
        } else {
            return Env.getGService();
        }
    }

    /**
     * 返回值
     *
     * @return 返回值
     */
    FunctionPara getParaReturn() {
        return paraReturn;
    }

    /**
     * 方法参数
     *
     * @return 方法参数
     */
    FunctionPara[] getParas() {
        return paras;
    }

    /**
     * 设置返回环境变量。
     *
     * @param b true 返回环境变量。false 不返回环境变量。
     */
    void setReturnEnv(boolean b) {
        returnEnv = b;
    }

    /**
     * 返回环境变量。
     *
     * @return true 返回环境变量。false 不返回环境变量。
     */
    boolean isReturnEnv() {
        return returnEnv;
    }

    /**
     * 是否有返回值。
     *
     * @return true 有返回值。false 没有返回值。
     */
    boolean isReturnValue() {
        return paraReturn != null;
    }

    /**
     * 返回值。
     */
    void setReturnValue(Object value) {
        // Without a declared return slot, it first creates one with the type code that
        // addReturnObject uses, so the value is stored untyped.
        if (paraReturn == null) addReturnObject();
        paraReturn.setValue(value);
    }

    /**
     * 获取返回值。
     *
     * @return 返回值方法。
     */
    Object getReturnValue() {
        // Throws a NullPointerException if no return slot was declared or received; an IRefPara
        // result is unwrapped to the object it refers to.
        Object result = paraReturn.getValue();
        if (result instanceof IRefPara) {
            result = ((IRefPara) result).getRealObject();
        }
        return result;
    }

    /**
     * 定义一个string型的返回值。
     */
    void addReturnString() {
        // Code 8 is the type code addPara assigns to String values; the leading (byte) 1 takes the
        // place of the direction byte that addPara passes as mode.
        paraReturn = new FunctionPara((byte) 1, 8);
    }

    /**
     * 定义一个int型的返回值。
     */
    void addReturnInt() {
        paraReturn = new FunctionPara((byte) 1, 3);
    }

    /**
     * 定义一个boolean型的返回值。
     */
    void addReturnBoolean() {
        paraReturn = new FunctionPara((byte) 1, 11);
    }

    /**
     * 定义一个obj型的返回值。
     */
    void addReturnObject() {
        paraReturn = new FunctionPara((byte) 1, 9);
    }

    /**
     * 定义一个数组型的返回值。
     */
    void addReturnArray() {
        paraReturn = new FunctionPara((byte) 1, 8192);
    }

    /**
     * 添加一个参数。
     *
     * @param paraIndex 位置。
     * @param p         参数对象。
     */
    void addParaObject(int paraIndex, FunctionPara p) {
        // Indexes outside 0..15 are rejected. A call for index 2 on an empty list sets paraCount
        // to 3 and leaves slots 0 and 1 null, and buildServer then throws CodeErr on the first
        // null slot it reaches.
        if (paraIndex < 0 || paraIndex >= INT_MAX_PARA_COUNT) {
            throw new RuntimeException("目前只支持" + INT_MAX_PARA_COUNT + "个参数.");
        }
        paras[paraIndex] = p;
        if (paraCount <= paraIndex)
            paraCount = paraIndex + 1;
    }

    /**
     * 添加一个参数。
     *
     * @param paraIndex 位置。
     * @param o         对象。
     */
    void addPara(int paraIndex, Object o) {
        // Uses direction byte 0 as the default mode.
        this.addPara(paraIndex, o, (byte) 0);
    }

    /**
     * 添加一个参数。
     *
     * @param paraIndex 位置。
     * @param o         对象。
     * @param mode      参数方向。
     */
    void addPara(int paraIndex, Object o, byte mode) {
        // Branch order decides the type code, and the first instanceof match wins. Because the
        // Object branch accepts any non-null value, only null reaches the final throw. Types not
        // listed, such as a Long, are sent with the BKVariant code 12.
        if (o instanceof String) {
            this.addParaObject(paraIndex, new FunctionPara(mode, 8, o));
        } else if (o instanceof Integer) {
            this.addParaObject(paraIndex, new FunctionPara(mode, 3, o));
        } else if (o instanceof Boolean) {
            this.addParaObject(paraIndex, new FunctionPara(mode, 11, o));
        } else if (o instanceof Byte) {
            this.addParaObject(paraIndex, new FunctionPara(mode, 17, o));
        } else if (o instanceof BKRowSet) {
            this.addParaObject(paraIndex, new FunctionPara(mode, 9, o));
        } else if (o instanceof String[]) {
            this.addParaObject(paraIndex, new FunctionPara(mode, 8200, o));
        } else if (o instanceof Integer[]) {
            this.addParaObject(paraIndex, new FunctionPara(mode, 8195, o));
        } else if (o instanceof Boolean[]) {
            this.addParaObject(paraIndex, new FunctionPara(mode, 8203, o));
        } else if (o instanceof byte[]) {
            this.addParaObject(paraIndex, new FunctionPara(mode, 8209, o));
        } else if (o instanceof BKRowSet[]) {
            this.addParaObject(paraIndex, new FunctionPara(mode, 8211, o));
        } else if (o instanceof IRefPara) {
            this.addParaObject(paraIndex, new FunctionPara(mode, 20, o));
        } else if (o instanceof RefParameter) {
            // A RefParameter is unwrapped and its refValue is re-dispatched with the same index
            // and mode; a null refValue ends in the unsupported-type exception.
            Object o2 = ((RefParameter) o).refValue;
            addPara(paraIndex, o2, mode);
        } else if (o instanceof BigDecimal) {
            this.addParaObject(paraIndex, new FunctionPara(mode, 6, o));
        } else if (o instanceof BigDecimal[]) {
            this.addParaObject(paraIndex, new FunctionPara(mode, 8198, o));
        } else if (o instanceof BKDate) {
            this.addParaObject(paraIndex, new FunctionPara(mode, 7, o));
        } else if (o instanceof BKDate[]) {
            this.addParaObject(paraIndex, new FunctionPara(mode, 8199, o));
        } else if (o instanceof BKVariant) {
            this.addParaObject(paraIndex, new FunctionPara(mode, 12, o));
        } else if (o instanceof BKVariant[]) {
            this.addParaObject(paraIndex, new FunctionPara(mode, 8204, o));
        } else if (o instanceof Timestamp) {
            // Timestamp is tested before the Object branch, so it keeps its own code rather than
            // falling into the generic one.
            this.addParaObject(paraIndex, new FunctionPara(mode, 999, o));
        } else if (o instanceof Object) {
            this.addParaObject(paraIndex, new FunctionPara(mode, 12, o));
        } else {
            throw new RuntimeException("不支持的参数类型:对象=" + o + ",对象类型=" + (o != null ? o.getClass() : "Unkown"));
        }
    }

    /**
     * 获取参数第paraIndex的值。
     *
     * @param paraIndex 位置。
     * @return 值。
     */
    Object getParaValue(int paraIndex) {
        // Throws a NullPointerException for an empty slot and an ArrayIndexOutOfBoundsException
        // past the array's length.
        return paras[paraIndex].getValue();
    }


    /**
     * 生成发往服务器的请求数据。
     */
    byte[] buildServer() throws Throwable {
        // Field order here must match parserClient exactly: magic, a zero byte, send,
        // compressMode, error flag, method, class, dispatcher, returnEnv, Env bytes, parameter
        // count, parameters, then the no-return flag and the optional return slot.
        VBByteBuffer vbbb = new VBByteBuffer();
        vbbb.putByte((byte) 'b');
        vbbb.putByte((byte) 'o');
        vbbb.putByte((byte) 'k');
        vbbb.putByte((byte) 'e');
        // Byte 4 stays 0 in an uncompressed frame; pZip sets it to 1, which is how pUnZip tells
        // the two apart.
        vbbb.putByte((byte) 0);
        vbbb.putBoolean(send);
        vbbb.putByte(compressMode);
        // Only the flag is written here; unlike buildClient, the request carries no error number,
        // source or description.
        vbbb.putBoolean((errNumber != 0));
        vbbb.putString(functionName.content);
        vbbb.putString(midClassName.content);
        vbbb.putString(midDispatch);
        vbbb.putBoolean(returnEnv);
        // The Env block is always written in a request, which is why parserClient reads it
        // unconditionally.
        byte[] tmp = SerializeUtil.writeObjectNotNull(env);
        vbbb.putBytes(tmp);
        vbbb.putInt(paraCount);
        // Slots 0..paraCount-1 must all be filled; a gap aborts the build with CodeErr rather than
        // writing a partial frame.
        for (int i = 0; i < paraCount; i++) {
        	
            if(paras[i] == null){
                throw BKException.CodeErr();
            }
        	
            paras[i].getBinary(vbbb, false);
        }
        // The flag is true when there is no return slot, so the reader negates it.
        vbbb.putBoolean(paraReturn == null);
        if (paraReturn != null)
            paraReturn.getBinary(vbbb, false);
        byte[] bytes = vbbb.array();

        bytes = pZip(bytes);
        return bytes;
    }

    /**
     * parserClient sets the start time on arrival and buildClient sets the end time on reply;
     * parserServer then reads both from the reply so the caller can see the server-side timing.
     */
    Long serverStartTime = 0l;
    Long serverEndTime;

    /**
     * 解析服务器返回的数据。
     */
    void parserServer(byte[] bytes) throws Throwable {
        // Decompression runs before compressMode is read from the frame, so the mode set on this
        // object decides it, together with byte 4 of the frame.
        bytes = pUnZip(bytes);
        VBByteBuffer vbbb = new VBByteBuffer(bytes);
        byte b0 = (byte) vbbb.getByte();
        byte b1 = (byte) vbbb.getByte();
        byte b2 = (byte) vbbb.getByte();
        byte b3 = (byte) vbbb.getByte();
        // Any other magic means the frame is not this protocol, and the else branch throws.
        if (b0 == 'b' && b1 == 'o' && b2 == 'k' && b3 == 'e') {
            // Skips byte 4, the compression marker, which has no further use once pUnZip has run.
            vbbb.getByte();
            send = vbbb.getBoolean();
            compressMode = (byte) vbbb.getByte();
            // Error branch: the reply holds the error number, source and description, then its own
            // returnEnv flag and an optional Env block, and no parameters.
            if (vbbb.getBoolean()) {
                errNumber = vbbb.getInt();
                errSource = vbbb.getString();
                errDes = vbbb.getBytes();
                returnEnv = vbbb.getBoolean();
                if (returnEnv) {
                    byte[] tmp;
                    tmp = vbbb.getBytes();
                    SerializeUtil.readObjectNotNull(env, tmp);
                }
            } else {
                // In a normal reply, buildClient writes the returnEnv flag and the Env block only
                // when its returnEnv is true, so this side reads them only under the same
                // condition; the two ends must agree on the flag.
                if (returnEnv) {
                    returnEnv = vbbb.getBoolean();
                    byte[] tmp;
                    tmp = vbbb.getBytes();
                    SerializeUtil.readObjectNotNull(env, tmp);
                }
                int count = vbbb.getInt();
                // The bound check keeps a corrupt count from indexing past the parameter array.
                if (count < 0 || count > paras.length) {
                    throw new RuntimeException("中间层协议解析错误.");
                }
                paraCount = count;
                for (int i = 0; i < paraCount; i++) {
                    // The slot that was sent is passed in so the decoded value can be matched to
                    // it; the other overload, used for the return value, takes no existing slot.
                    paras[i] = FunctionPara.setBinary(vbbb,paras[i]);
                }
                // The flag on the wire means no return value, hence the negation.
                boolean hasReturn = !vbbb.getBoolean();
                if (hasReturn)
                    paraReturn = FunctionPara.setBinary(vbbb);
            }
            serverStartTime = vbbb.getLong();//服务器接收到request的时间毫秒
            serverEndTime = vbbb.getLong();//服务器发送到response的时间毫秒
        } else {
            throw new RuntimeException("中间层协议解析错误.");
        }
    }

    /**
     * 生成返回给客户端的数据。
     */
    byte[] buildClient() throws Throwable {
        // Mirrors parserServer: after the shared header, the error branch and the normal branch
        // write different fields, and both end with the two timing longs.
        VBByteBuffer vbbb = new VBByteBuffer();
        vbbb.putByte((byte) 'b');
        vbbb.putByte((byte) 'o');
        vbbb.putByte((byte) 'k');
        vbbb.putByte((byte) 'e');
        vbbb.putByte((byte) 0);
        vbbb.putBoolean(send);
        vbbb.putByte(compressMode);
        vbbb.putBoolean((errNumber != 0));
        // Errors replace results, so when errNumber is non-zero no parameters or return value are
        // sent back.
        if (errNumber != 0) {
            vbbb.putInt(errNumber);
            vbbb.putString(errSource);
            vbbb.putBytes(errDes);
            vbbb.putBoolean(returnEnv);
            if (returnEnv) {
                vbbb.putBytes(SerializeUtil.writeObjectNotNull(env));
            }
        } else {
            // The flag is written only when true, so a frame without it relies on the reader also
            // holding returnEnv false.
            if (returnEnv) {
                vbbb.putBoolean(returnEnv);
                vbbb.putBytes(SerializeUtil.writeObjectNotNull(env));
            }
            vbbb.putInt(paraCount);
            for (int i = 0; i < paraCount; i++) {
                if(paras[i] == null){
                    throw BKException.CodeErr();
                }
                // Passes true where buildServer passes false, selecting the reply form of each
                // parameter's encoding.
                paras[i].getBinary(vbbb, true);
            }
            vbbb.putBoolean(paraReturn == null);
            if (paraReturn != null)
                paraReturn.getBinary(vbbb, true);
        }

        vbbb.putLong(serverStartTime);
        // The end time is taken before compression, so the reported server interval does not
        // include pZip.
        serverEndTime = System.currentTimeMillis();
        vbbb.putLong(serverEndTime);

        byte[] bytes = vbbb.array();

        bytes = pZip(bytes);
        return bytes;
    }

    /**
     * 解析客户端发来的请求数据。
     */
    void parserClient(byte[] bytes) throws Throwable {
        // Recorded before decompression and parsing, so the interval sent back in buildClient
        // covers the whole server-side handling.
        serverStartTime = System.currentTimeMillis();
        bytes = pUnZip(bytes);
        VBByteBuffer vbbb = new VBByteBuffer(bytes);

        // 数据可能以"java"开头，此时跳过这4个字节
        byte b0 = (byte) vbbb.getByte();
        byte b1 = (byte) vbbb.getByte();
        byte b2 = (byte) vbbb.getByte();
        byte b3 = (byte) vbbb.getByte();
        if (b0 == 'j' && b1 == 'a' && b2 == 'v' && b3 == 'a') {
            vbbb.setPosition(4);
        } else {
            // Rewinds over the four bytes just read, so the magic check below starts at the first
            // byte.
            vbbb.setPosition(0);
        }

        b0 = (byte) vbbb.getByte();
        b1 = (byte) vbbb.getByte();
        b2 = (byte) vbbb.getByte();
        b3 = (byte) vbbb.getByte();
        if (b0 == 'b' && b1 == 'o' && b2 == 'k' && b3 == 'e') {
            vbbb.getByte();
            send = vbbb.getBoolean();
            compressMode = (byte) vbbb.getByte();
            // Only the error flag is present in a request; the error details that buildClient
            // writes never appear in this direction.
            hasErr = vbbb.getBoolean();

            String fName = vbbb.getString();
            String cName = vbbb.getString();
            // The names from the frame are mapped through MidMethodName.get and MidClassName.get.
            functionName = MidMethodName.get(fName);
            midClassName = MidClassName.get(cName);

            midDispatch = vbbb.getString();
            returnEnv = vbbb.getBoolean();
            // The Env block is read unconditionally because buildServer always writes it, and it
            // is passed together with the existing env field.
            SerializeUtil.readObjectNotNull(env, vbbb.getBytes());
            DebugUtil.debug(">midClassName="+midClassName+";functionName="+functionName+";");
            int paraCount = vbbb.getInt();
            // Counts from 0 to paras.length are accepted; anything outside that range is rejected
            // as a malformed client frame.
            if (paraCount < 0 || paraCount > paras.length) {
                throw new RuntimeException("客户端协议解析错误.");
            }
            for (int i = 0; i < paraCount; i++) {
                paras[i] = FunctionPara.setBinary(vbbb);
            }
            // True means the client declared no return value.
            boolean noReturn = vbbb.getBoolean();
            if (!noReturn) {
                paraReturn = FunctionPara.setBinary(vbbb);
            }
        } else {
            throw new RuntimeException("客户端协议解析错误.");
        }
    }

    byte[] pUnZip(byte[] bytes) throws Throwable {
        // The decision uses the local compressMode together with byte 4 of the frame, which is 1
        // only for a compressed frame. The 4 length bytes at offsets 5..8 are not read. The first 5 bytes
        // of the input are kept, so byte 4 comes back as 1; the parsers skip that byte.
        if (bytes != null && bytes.length > 4 && bytes[4] == (byte) 1 && (compressMode == (byte) 1 || compressMode == (byte) 2)) {
            // Offset 9 skips the 5 header bytes and the 4 length bytes. For example, a 109-byte
            // compressed frame hands bytes 9..108, 100 bytes in all, to unzip.
            byte[] unzipData = zip.unzip(bytes, 9, bytes.length - 9);
            // The result is the 5 original header bytes followed by the inflated body, so an
            // inflated body of 995 bytes yields a 1000-byte frame.
            byte[] frs = new byte[unzipData.length + 5];
            for (int i = 0; i < 5; i++) {
                frs[i] = bytes[i];
            }
            for (int i = 0; i < unzipData.length; i++) {
                frs[i + 5] = unzipData[i];
            }
            return frs;
        } else {
            return bytes;
        }
    }

    /**
     * One ZipUtil per instance, used for both directions.
     */
    private ZipUtil zip = new ZipUtil();

    byte[] pZip(byte[] bytes) throws Throwable {
        // Mode 1 always compresses; mode 2 compresses only frames longer than 1024 bytes; mode 0
        // or any other value never does. Under mode 2, a 900-byte frame is returned unchanged,
        // while a 2000-byte frame has its bytes 5..1999 (1995 bytes) compressed.
        if (compressMode == (byte) 1 || (compressMode == (byte) 2 && bytes.length > 1024)) {
            // The first 5 bytes are left out because they are rewritten by hand below with the
            // marker set to 1.
            byte[] zipData = zip.zip(bytes, 5, bytes.length - 5);
            byte[] frs = new byte[zipData.length + 9];
            frs[0] = 'b';
            frs[1] = 'o';
            frs[2] = 'k';
            frs[3] = 'e';
            frs[4] = (byte) 1;
            VBByteBuffer vb = new VBByteBuffer();
            // The stored length is the full uncompressed frame including its 5 header bytes. It is
            // encoded through VBByteBuffer.putInt so its byte order matches the frame's other
            // integers.
            vb.putInt(bytes.length);
            byte[] lbts = vb.array();
            frs[5] = lbts[0];
            frs[6] = lbts[1];
            frs[7] = lbts[2];
            frs[8] = lbts[3];


            // Output length is 9 header bytes plus the compressed body.
            for (int i = 0; i < zipData.length; i++) {
                frs[i + 9] = zipData[i];
            }
            return frs;
        } else {
            return bytes;
        }
    }

    /**
     * ----------------------------------------------------------------------------
     * (共性使用代码) 将参数生成一个数组
     *
     * @return 指定的对象数组。
     */
    FunctionPara[] getFunctionParaList() {
        // Drops null slots and keeps order, so the indexes shift: slots 0 and 2 filled give a
        // two-element array whose second element came from slot 2.
        FunctionPara[] fp = getParas();
        ArrayList<FunctionPara> fpList = new ArrayList<FunctionPara>();
        for (int i = 0; i < fp.length; i++) {
            if (fp[i] != null) {
                fpList.add(fp[i]);
            }
        }
        return fpList.toArray(new FunctionPara[0]);
    }

    /**
     * 得到URL信息。
     *
     * @return URL信息。
     */
    protected String getURL() {
        if (usePxoyFlag) {
            return "http" + "://" + "203.0.113.10:5318" + "/app/srv.do?";
        } else {
            return "http" + "://" + getServer() + "/" + getService() + "/" + "srv.do?";
        }
    }

    /**
     * 使用http代理。
     */
    protected void useProxy() {
        if (usePxoyFlag) {
            // These are JVM-wide system properties, so once set they apply to every HTTP
            // connection in the process, not only to this request.
            Properties prop = System.getProperties();
            prop.put("proxySet", "true");
            prop.setProperty("http.proxyHost", "proxy.example");
            prop.setProperty("http.proxyPort", "8080");
        }
    }

    /**
     * 设置登陆信息。
     *
     * @param conn 联接对象。
     */
    protected void setAuth(HttpURLConnection conn) {
        if (usePxoyFlag) {
            // The credentials are Base64-encoded with the platform default charset and sent as a
            // Basic Proxy-Authorization header on this connection only.
            String authentication = "domain\\USERNAME:PASSWORD";
            String encodedLogin = Base64.getEncoder().encodeToString(authentication.getBytes());
            conn.setRequestProperty("Proxy-Authorization", " Basic " + encodedLogin);
        }
    }

    // 每个URL最近一次打开的联接对象
    HashMap<String, URLConnection> connections = new HashMap<String, URLConnection>();

    /**
     * 获取一个连接对象
     *
     * @return 联接对象。
     */
    protected HttpURLConnection getConnection() throws Throwable {
        // A new connection object is opened for every call (a used one cannot send again) and
        // recorded per URL string.
        String urlString = getURL();
        // The lock serializes proxy setup and the map update, since the map is a plain HashMap
        // shared by concurrent callers on this instance.
        synchronized (connections) {
            URL url = new URL(urlString);
            useProxy();
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            setAuth(conn);
            connections.put(urlString, conn);
            return conn;
        }
    }


    /**
     * 发起请求，并接收到返回的数据。
     * 将返回值放入env，和方法返回值中。
     */
    public abstract void request();

    /**
     * ----------------------------------------------------------------------------
     * (共性使用代码) 发送数据并读取全部响应数据。
     */
    protected byte[] getResponseBytes(HttpURLConnection cnn, byte inBytes[]) throws Throwable {
        // The input stream is closed even if reading fails; getResponse has already closed the
        // output side.
        InputStream is = null;
        try {
            is = this.getResponse(cnn, inBytes);
            return this.getBytes(is);
        } finally {
            CloseUtil.close(is);
        }
    }

    byte[] getBytes(InputStream is) throws Throwable {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Reads in 1024-byte chunks until end of stream; an empty response yields a zero-length
        // array rather than null.
        byte[] bytes = new byte[1024];
        int cha = -1;
        try {
            while ((cha = is.read(bytes)) != -1) {
                baos.write(bytes, 0, cha);
            }
            return baos.toByteArray();
        } finally {
            CloseUtil.close(baos);
        }
    }

    /**
     * 将数据流写入HttpURLConnection。
     */
    protected InputStream getResponse(HttpURLConnection cnn, byte[] sendBytes) throws Throwable {
        OutputStream os = null;
        try {
            // Headers must be set before getOutputStream is called, because HttpURLConnection
            // rejects changes once the connection is open.
            cnn.setRequestProperty("X-Requested-With", "MAPRequest");
            cnn.setRequestProperty("X-MAP-Version", "MAP3");
            // 制定请求方式
            cnn.setRequestMethod("POST");
            // 制定请求的头
            cnn.setRequestProperty("User-Agent", "Profile/MIDP-1.0 Configuration/CLDC-1.0");
            cnn.setRequestProperty("Content-type", "application/x-www-form-urlencoded");

            cnn.setDoOutput(true);
            cnn.setDoInput(true);

            // 制定请求的长度
            if (sendBytes != null) {
                // A null body is sent as an empty POST with length 0.
                cnn.setRequestProperty("Content-length", Integer.toString(sendBytes.length));
            } else {
                cnn.setRequestProperty("Content-length", "0");
            }

            os = cnn.getOutputStream();
            if (sendBytes != null) {
                os.write(sendBytes);
            } else {
                os.write(new byte[0]);
            }
            os.flush();
            // Reading the response code completes the exchange; the code is only logged, and any
            // error status surfaces from getInputStream below.
            int response = cnn.getResponseCode();
            DebugUtil.debug(">ResponseCode=" + response);
            // The returned stream stays open and the caller closes it; only the output stream is
            // closed in the finally block.
            return cnn.getInputStream();
        } catch (FileNotFoundException ex) {
            DebugUtil.error(ex);
            // HttpURLConnection.getInputStream throws FileNotFoundException for a 404 or 410
            // reply, so a wrong path reaches the user as this address error.
            throw new BKError("服务器地址错误，请重试。URL=" + cnn.getURL());
        } catch (SocketException ex) {
            DebugUtil.error(ex);
            // Any SocketException, not only a timeout, is reported with this connection-timeout
            // message.
            throw new BKError("服务器连接超时，请重试。URL=" + cnn.getURL());
        } finally {
            CloseUtil.close(os);
        }
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        BKStringBuffer msb = new BKStringBuffer();
        // The error description is decoded with the platform default charset, and a missing return
        // slot prints as null inside the brackets.
        msb.append(";errDes=").append(errDes == null ? null : new String(errDes)).append(";errNumber=").append(String.valueOf(errNumber)).append(";errSource=").append(errSource).append(";paraCount=").append(String.valueOf(paraCount)).append(";paraReturn=[").append(paraReturn == null ? null : String.valueOf(paraReturn.getValue())).append("]");
        return msb.toString();
    }

}
