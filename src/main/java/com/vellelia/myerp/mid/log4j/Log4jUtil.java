/*
 * Configures log4j once per JVM and hands out a single shared holder for the "MAP" logger. The
 * first getInstance call builds the holder, whose constructor runs configureLog4j and then starts
 * a DailyLogRotateThread given that holder. configureLog4j does nothing when
 * WEB-INF/classes/log4j.properties exists; otherwise it writes a console appender plus two
 * daily-rolling files under logs/<yyyy-MM-dd>. The static setTimer, getTimer and reconfigure
 * helpers let code holding the instance store a Timer on it and rerun the configuration.
 */
package com.vellelia.myerp.mid.log4j;

import com.vellelia.myerp.common.DateUtil;
import com.vellelia.myerp.common.SharedBundle;
import com.vellelia.myerp.common.io.FilePathIngoreCase;

import java.io.File;
import java.util.Date;
import java.util.Properties;
import java.util.Timer;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

import unnamed.DailyLogRotateThread;

public class Log4jUtil {
    private static Log4jUtil instance;
    private Timer timer;
    /**
     * Static, so the configure-and-start-thread step in the constructor happens at most once even
     * if another instance were built.
     */
    private static boolean configured = false; // 标识系统是否已经配置过log4j.properties
    private static String configFileName = "log4j.properties";
    private Log4jUtil(){
        if(!configured) { //第一次使用log4j对象时配置log4j，并启动日志维护线程
            configureLog4j();
            (new DailyLogRotateThread(this)).start();
            configured = true;
        }
    }
    private void configureLog4j() { // 如果log4j.properties文件存在,就不管了;否则创建日志目录并使用默认配置
        File propFile = new File(FilePathIngoreCase.getPath(SharedBundle.getServerPath()+File.separator+"WEB-INF"+File.separator+"classes"+File.separator+configFileName));//WEB-INF/classes 目录下的配置
        // Returns as soon as the file exists, so the defaults below apply only when it is absent.
        if(!(!propFile.exists())) return;
        Date date = new Date();
        // The folder name is fixed when this runs, so all appenders keep writing into that day's
        // folder until the method runs again.
        String logFolderPath = SharedBundle.getServerPath() + File.separator + "logs" + File.separator + DateUtil.format(date,"yyyy-MM-dd");
        File logFolder = new File(logFolderPath);
        if(!logFolder.exists()) logFolder.mkdirs();
        Properties props = new Properties();
        // No level is given, only the three appenders; each file appender filters with its own
        // Threshold.
        props.setProperty("log4j.rootLogger","stdout,D,E");
        props.setProperty("log4j.appender.stdout","org.apache.log4j.ConsoleAppender");
        props.setProperty("log4j.appender.stdout.layout","org.apache.log4j.PatternLayout");
        props.setProperty("log4j.appender.stdout.layout.ConversionPattern ","%d %p %t - %m%n");
        props.setProperty("log4j.appender.D","org.apache.log4j.DailyRollingFileAppender");
        props.setProperty("log4j.appender.D.File",logFolderPath + File.separator + "map.log");
        // The quoted dot makes each rolled file get a '.' plus the date suffix, e.g.
        // map.log.<yyyy-MM-dd>.
        props.setProperty("log4j.appender.D.DatePattern","\'.\'yyyy-MM-dd");
        props.setProperty("log4j.appender.D.Append","true");
        props.setProperty("log4j.appender.D.Threshold","DEBUG");
        props.setProperty("log4j.appender.D.layout","org.apache.log4j.PatternLayout");
        props.setProperty("log4j.appender.D.layout.ConversionPattern","[%-5p] [%d{HH:mm:ss}] %t - %m%n");
        props.setProperty("log4j.appender.E","org.apache.log4j.DailyRollingFileAppender");
        props.setProperty("log4j.appender.E.File",logFolderPath + File.separator + "error.log"); //error.log
        props.setProperty("log4j.appender.E.DatePattern","\'.\'yyyy-MM-dd");
        props.setProperty("log4j.appender.E.Append","true");
        // Only ERROR and FATAL events reach error.log, while map.log at DEBUG also receives them.
        props.setProperty("log4j.appender.E.Threshold","ERROR");
        props.setProperty("log4j.appender.E.layout","org.apache.log4j.PatternLayout");
        props.setProperty("log4j.appender.E.layout.ConversionPattern","[%-5p] [%d{HH:mm:ss}] %t - %m%n");
        PropertyConfigurator.configure(props);
    }
    public static Log4jUtil getInstance(){
        if(instance == null){
            instance = new Log4jUtil();
        }
        return instance;
    }

    public Logger getLogger(){
        // The "MAP" logger gets no appenders of its own and writes through the root appenders set
        // above.
        return Logger.getLogger("MAP");
    }

    public static Timer setTimer(Log4jUtil util, Timer timer){
        util.timer = timer;
        return timer;
    }

    public static void reconfigure(Log4jUtil util){
        util.configureLog4j();
    }

    public static Timer getTimer(Log4jUtil util){
        return util.timer;
    }
}
