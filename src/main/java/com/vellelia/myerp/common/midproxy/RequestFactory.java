/*
 * Chooses an HTTP or HTTPS RequestImpl from one static protocol setting shared by every factory.
 */
package com.vellelia.myerp.common.midproxy;

/**
 *
 *根据协议设置，创建 http 或 https 的 RequestImpl 实现类
 *
 */
public class RequestFactory {

    /**
     * 默认值为HTTP; 若设置为HTTPS则启用https
     */
    private static String protocol = "http";

    public static void setProtocol(String protocol) {

        // The check ignores case, so "HTTPS" is accepted and stored as given; any other value
        // throws and the old value remains.
        if (!protocol.equalsIgnoreCase("http") && !protocol.equalsIgnoreCase("https")) {
            throw new RuntimeException("protocol 设置错误：" + protocol);
        } else {
            RequestFactory.protocol = protocol;
        }
    }

    public RequestImpl createImpl() {

        // Any value that is not "https" in some case, for example "HTTP", yields HttpRequestImpl.
        if (protocol.equalsIgnoreCase("https")) {
            return new HttpsRequestImpl();
        } else
            return new HttpRequestImpl();
    }
}
