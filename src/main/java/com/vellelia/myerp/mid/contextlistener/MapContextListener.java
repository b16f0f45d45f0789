/*
 * Servlet listener that starts up and shuts down the application. At startup it first tries to
 * read the local server address and service path from Tomcat or Jetty internals and store them in
 * Env. It then runs a fixed sequence: constants, database, listeners, interfaces, XML-to-BMC
 * configuration, dynamic compilation, license tables, table creation and data import, full web
 * init, and last the init invokers. Some steps stop startup by throwing, while others only log
 * their errors. At shutdown it runs each configured destroy invoker in its own context, marks that
 * context complete or failed, and closes it.
 */
package com.vellelia.myerp.mid.contextlistener;

import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.HashMapKeyIgnoreCase;
import com.vellelia.myerp.common.io.CloseUtil;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.dev.mid.MidInvokeDynamicMethod;
import com.vellelia.myerp.exception.BKException;
import com.vellelia.myerp.initializedata.InitializeData;
import com.vellelia.myerp.mid.BillMidLib.IMapContext;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.ConfigXMLtoBMC;
import com.vellelia.myerp.mid.DatabaseTableCreator;
import com.vellelia.myerp.mid.license.YigoLicenseUtil;
import com.vellelia.myerp.mid.web.util.WebContext;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Iterator;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import unnamed.ContextEventInvokerConfig;
import unnamed.MapContextLoader;
import unnamed.OsChecker;

public class MapContextListener implements ServletContextListener {
  /**
   * Each destroy invoker gets its own context, and a failure in one is only printed, so the loop
   * still runs the remaining invokers.
   */
  public void contextDestroyed(ServletContextEvent event) {
    HashMapKeyIgnoreCase invokerClasses = ContextEventInvokerConfig.INSTANCE.getDestroyInvokers();
    for (Iterator iterator = invokerClasses.getKeys().iterator(); iterator.hasNext(); ) {
      String key = (String)iterator.next();
      String className = (String)invokerClasses.get(key);
      // When the invoker comes back null, an error naming the class as not found is logged, but a
      // context is still created and then closed for that entry.
      IMapContextDestroyInvoker invoker = MapContextLoader.createDestroyInvoker(className);
      IMapContext context = null;
      try {
        context = MapContextLoader.createContext();
        if (invoker != null) {
          try {
            invoker.doDestroy(context);
            // The context is marked complete only when doDestroy returns normally; a thrown error
            // marks it failed instead.
            context.setComplete();
          } catch (Throwable throwable) {
            try {
              context.setFail();
            } catch (Throwable failError) {
              failError.printStackTrace();
            } 
            throwable.printStackTrace();
          } 
          continue;
        } 
        DebugUtil.error("MapContextListener 加载 class [" + className + "]时错误，未找到此类。");
        continue;
      } finally {
        // Runs on every path through the loop body, so each continue happens only after the
        // context is closed.
        CloseUtil.close(context);
      } 
    } 
    DebugUtil.debug("Yigo contextDestroyed!");
  }
  
  /**
   * Address detection is best effort: any error is printed and the static initialization still
   * runs. Only Tomcat's facade class and Jetty's context class are recognised, so other containers
   * leave Env unset.
   */
  public void contextInitialized(ServletContextEvent event) {
    try {
      ServletContext servletContext = event.getServletContext();
      String canonicalName = servletContext.getClass().getCanonicalName();
      if (canonicalName.equals("org.apache.catalina.core.ApplicationContextFacade")) {
        // Reads the context path and the HTTP/1.1 connector port from Tomcat's internals via reflection
        ClassLoader classLoader = servletContext.getClass().getClassLoader();
        // Walks facade, ApplicationContext, StandardContext, StandardHost, StandardEngine and
        // StandardService to reach the connector list, opening each private field by reflection
        // first.
        Field contextField = classLoader.loadClass("org.apache.catalina.core.ApplicationContextFacade").getDeclaredField("context");
        contextField.setAccessible(true);
        Object applicationContext = contextField.get(servletContext);
        contextField = classLoader.loadClass("org.apache.catalina.core.ApplicationContext").getDeclaredField("context");
        contextField.setAccessible(true);
        Object standardContext = contextField.get(applicationContext);
        Method getParentMethod = classLoader.loadClass("org.apache.catalina.core.StandardContext").getMethod("getParent", new Class[0]);
        Method getterMethod = classLoader.loadClass("org.apache.catalina.core.StandardContext").getMethod("getPath", new Class[0]);
        // substring(1) drops the leading slash, so a context path "/erp" gives the service path
        // "erp".
        String servicePath = getterMethod.invoke(standardContext, new Object[0]).toString().substring(1);
        Object standardHost = getParentMethod.invoke(standardContext, new Object[0]);
        getterMethod = classLoader.loadClass("org.apache.catalina.core.StandardHost").getMethod("getParent", new Class[0]);
        Object standardEngine = getterMethod.invoke(standardHost, new Object[0]);
        Method serviceMethod = classLoader.loadClass("org.apache.catalina.core.StandardEngine").getMethod("getService", new Class[0]);
        Object standardService = serviceMethod.invoke(standardEngine, new Object[0]);
        serviceMethod = classLoader.loadClass("org.apache.catalina.core.StandardService").getMethod("findConnectors", new Class[0]);
        Object[] connectors = (Object[])serviceMethod.invoke(standardService, new Object[0]);
        Method getProtocolMethod = classLoader.loadClass("org.apache.catalina.connector.Connector").getMethod("getProtocol", new Class[0]);
        // Stays 0 when no HTTP/1.1 connector exists, which gives the server address "localhost:0".
        int port = 0;
        for (Object connector : connectors) {
          // Only the first connector whose protocol is exactly "HTTP/1.1" is used; connectors with
          // other protocols are skipped.
          if ("HTTP/1.1".equals(getProtocolMethod.invoke(connector, new Object[0]))) {
            Method getPortMethod = classLoader.loadClass("org.apache.catalina.connector.Connector").getMethod("getPort", new Class[0]);
            port = ((Integer)getPortMethod.invoke(connector, new Object[0])).intValue();
            break;
          } 
        } 
        Env.setGServer("localhost:" + port);
        Env.setGService(servicePath);
      } else if (canonicalName.equals("org.eclipse.jetty.webapp.WebAppContext.Context")) {
        String contextName = servletContext.getServletContextName();
        String servicePath = contextName.substring(1);
        // The Jetty port comes from the jetty.port system property; when that property is unset,
        // parseInt throws and the catch below prints the error, so Env stays unset.
        int port = Integer.parseInt(System.getProperty("jetty.port"));
        Env.setGServer("localhost:" + port);
        Env.setGService(servicePath);
      } 
    } catch (Throwable throwable) {
      throwable.printStackTrace();
    } 
    contextInitialized();
  }
  
  /**
   * Static entry point for the startup sequence, which runs without a servlet event. Errors in the
   * first block, a compile result other than "success", and license table errors all stop startup.
   * XML conversion, table creation and data import only log their errors, and startup carries on.
   */
  public static void contextInitialized() {
    DebugUtil.debug("Yigo contextInitialized!");
    try {
      WebContext.initConstant();
      WebContext.initDatabase();
      WebContext.doInitAppListener();
      WebContext.doInitYigoIntf();
      OsChecker.checkWindowsOs();
    } catch (Throwable throwable) {
      // The throwable is rethrown as the BKException returned by dealEx, which aborts startup
      // before any later step runs.
      BKException exception = BKException.dealEx(throwable);
      throw exception;
    } 
    try {
      ConfigXMLtoBMC.configXMLtoBMC();
    } catch (Throwable throwable) {
      DebugUtil.error("配置从xml格式转化为bmc格式出错", throwable);
    } 
    // Any result other than the string "success" becomes the message of a RuntimeException that
    // stops startup.
    String result = MidInvokeDynamicMethod.compiler();
    if (!result.equals("success"))
      throw new RuntimeException(result); 
    try {
      YigoLicenseUtil.buildProductTableKeys();
    } catch (Throwable throwable) {
      BKException exception = BKException.dealEx(throwable);
      throw exception;
    } 
    MBillContext context = null;
    try {
      // Table creation and data import share this one context, and each catches its own errors, so
      // a failed table creation still lets the import run.
      context = (MBillContext)MapContextLoader.createContext();
      try {
        (new DatabaseTableCreator()).createTable(context);
      } catch (Throwable throwable) {
        DebugUtil.error("根据配置初始化建表失败", throwable);
      } 
      try {
        InitializeData.xml2db(context);
      } catch (Throwable throwable) {
        DebugUtil.error("初始化数据导入出错", throwable);
      } 
    } finally {
      try {
        // setComplete is called even when a step failed, because those failures were only logged;
        // its own errors are swallowed so the close below still runs.
        context.setComplete();
      } catch (Throwable throwable) {}
      CloseUtil.close(context);
    } 
    // Full web init and the init invokers run only after the tables and initial data steps have
    // finished.
    WebContext.init(false);
    MapContextLoader.invokeInitInvokers();
    DebugUtil.debug("Yigo initialized!");
  }
}
