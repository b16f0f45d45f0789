package com.vellelia.myerp.mid.proxy.core;

import com.vellelia.myerp.common.SharedBundle;
import com.vellelia.myerp.common.midproxy.Env;

import java.io.File;

import org.mortbay.jetty.Server;
import org.mortbay.jetty.webapp.WebAppContext;

/**
 * Runs the middle tier in an embedded Jetty: the web application in the given directory
 * (default src/main/webapp) on context /yigo, port jetty.port (default 8089). Jetty 6 is not one
 * of the containers MapContextListener reads the port from, so the server path and Env's server
 * and service are set here before the context starts.
 */
public final class MidSrvMain {

    public static void main(String[] args) throws Exception {
        Server server = start(Integer.getInteger("jetty.port", 8089).intValue(),
                args.length > 0 ? args[0] : "src" + File.separator + "main" + File.separator + "webapp");
        if (server == null) {
            System.exit(1);
        }
        server.join();
    }

    /** Starts the web application; null when its context fails to start (Jetty would go on serving 503). */
    public static Server start(int port, String webapp) throws Exception {
        String webappPath = new File(webapp).getCanonicalPath();
        SharedBundle.setServerPath(webappPath);
        Env.setGServer("localhost:" + port);
        Env.setGService("yigo");

        Server server = new Server(port);
        WebAppContext context;
        (context = new WebAppContext()).setDescriptor(webappPath + File.separator + "WEB-INF" + File.separator + "web.xml");
        context.setResourceBase(webappPath);
        context.setContextPath("/yigo");
        // The application's classes and core.properties come from the class path of this JVM.
        context.setParentLoaderPriority(true);
        // The JSP engine compiles pages against that class path too.
        context.setAttribute("org.apache.catalina.jsp_classpath", System.getProperty("java.class.path"));
        server.setHandler(context);
        server.start();
        if (context.getUnavailableException() != null) {
            server.stop();
            return null;
        }
        return server;
    }
}
