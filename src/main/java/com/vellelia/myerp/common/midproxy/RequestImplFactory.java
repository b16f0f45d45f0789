/*
 * Chooses the RequestImpl subclass for a call, either from the prefix of an explicit address or
 * from the global Request.TYPE setting. Loading the class installs a URL stream handler factory,
 * which the JVM accepts only once per process, so a failure there is logged and does not stop
 * class loading. It also provides the shared resource bundle and expands file paths into URL
 * arrays.
 */
package com.vellelia.myerp.common.midproxy;

import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.SharedBundle;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.ResourceBundle;

import unnamed.UrlHandlerFactory;

public class RequestImplFactory {
    /**
     * Guards the one-time factory install; it is set to true after the install attempt.
     */
    private static boolean initialized = false;

    /**
     * Initialize the factory.
     */
    static {
        try {
            initURLHandler();
        } catch (Throwable ex) {
            // Only the message is logged, so the class still loads even if a factory was already
            // installed elsewhere in the JVM.
            DebugUtil.error(ex.getMessage());
        }
    }

    private static ArrayList collectURLs(File file) throws IOException {
        ArrayList list = new ArrayList();
        // Recursion descends into directories and adds only files, so a folder d holding a.jar and
        // sub/b.jar yields two URLs and none for the folders themselves.
        if (file.isDirectory()) {
            for (String name : file.list()) {
                String path = file.getCanonicalPath() + File.separator + name;
                list.addAll(collectURLs(new File(path)));
            }
        } else {
            list.add(file.toURI().toURL());
        }
        return list;
    }


    /**
     * Installs the URL stream handler factory once.
     */
    public static final void initURLHandler() {
        if (!initialized) {
            synchronized (RequestImplFactory.class) {
                // Checked again inside the lock so that two threads racing past the first test
                // cannot both call setURLStreamHandlerFactory.
                if (!initialized) {
                    URL.setURLStreamHandlerFactory(new UrlHandlerFactory());
                }
            }
        }
        initialized = true;
    }

    /**
     * 创建一个特定的RequestImpl
     *
     * @param address RequestImpl的URl.
     * @return 指定的RequestImpl
     */
    public static final RequestImpl createRequestImpl(final String address) {
        // Prefixes are matched in order and case-sensitively. Any address that matches none of
        // them, including "https:", gets a LocalRequestImpl that ignores the address.
        if (address.startsWith("http:")) {
            return new HttpRequestImpl() {
                private String baseUrl = address;

                @Override
                protected final String getURL() {
                    return baseUrl + "/srv.do?";
                }
            };
        } else if (address.startsWith("rmi:")) {
            return new RMIRequestImpl() {
                private String url = address;

                @Override
                protected final String getURL() {
                    return url;
                }
            };
        } else if (address.startsWith("tcp:") || address.startsWith("bio:") || address.startsWith("file:")) {
            return new BIORequestImpl() {
                private String url = address;

                @Override
                protected final String getURL() {
                    return url;
                }
            };
        } else {
            return new LocalRequestImpl();
        }
    }

    /**
     * 创建一个RequestImpl。
     *
     * @return RequestImpl。
     */
    public static final RequestImpl createRequestImpl() {
        RequestImpl impl;
        // Remote types take their server and service from the global defaults; a LocalRequestImpl
        // gets neither, so its getters fall back through Env at lookup time.
        if (Request.TYPE == RequestType.HTTP) {
            impl = new HttpRequestImpl();
            impl.setServer(Env.getGServer());
            impl.setService(Env.getGService());
            return impl;
        }
        if (Request.TYPE == RequestType.RMI) {
            impl = new RMIRequestImpl();
            impl.setServer(Env.getGServer());
            impl.setService(Env.getGService());
            return impl;
        }
        if (Request.TYPE == RequestType.BIO) {
            impl = new BIORequestImpl();
            impl.setServer(Env.getGServer());
            impl.setService(Env.getGService());
            return impl;
        }
        return impl = new LocalRequestImpl();
    }

    /**
     * 获取共享的ResourceBundle。
     */
    public static ResourceBundle getResourceBundle() {
        return SharedBundle.getBundle();
    }

    /**
     * 将字符串理解成文件路径，并将得到的URL数组返回。
     *
     * @param paths 字符串组数
     * @return URL数组
     * @throws IOException 出错。
     */
    public static URL[] toURLs(String[] paths) throws IOException {
        ArrayList list = new ArrayList();
        for (String path : paths) {
            list.addAll(collectURLs(new File(path)));
        }
        // Entries from every path are concatenated in argument order; a directory contributes all
        // files beneath it.
        return (URL[]) list.toArray(new URL[0]);
    }

}
