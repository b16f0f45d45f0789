/*
 * Singleton that, while the class loads, reads invoker mappings from an XML file in the server's
 * WEB-INF/classes directory. The mappings go into two case-insensitive maps, one for context-init
 * invokers and one for context-destroy invokers. The constructor parses the main file and passes
 * its root to parseConfigElement. That method walks child elements recursively, follows
 * invokerconfig entries to further files in the same directory, and records each invoker under its
 * parent section. The maps are filled once and the getters expose them directly. configDirectory
 * is static state: the constructor sets it, and it is read while included files are followed.
 */
package unnamed;

import com.vellelia.myerp.billmeta.dom.XMLPropertyBag;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.HashMapKeyIgnoreCase;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.io.FilePathIngoreCase;
import com.vellelia.myerp.exception.BKException;
import com.vellelia.myerp.mid.cache.SPM;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * 上下文事件执行器配置类
 */
public final class ContextEventInvokerConfig {

  private static String configFileName = "map-contexteventinvoker-config.xml";
  /**
   * Empty until the constructor assigns it; included file names are appended to it, so it must be
   * set before parseConfigElement runs.
   */
  private static String configDirectory = "";

  /**
   * Tag names below are matched with equalsIgnoreCase, so their case in the XML does not matter.
   */
  private static String extraConfigsTag = "extraconfigs";
  private static String contextInitInvokersTag = "context_init_invokers";
  private static String contextDestroyInvokersTag = "context_destroy_invokers";
  private static String invokerConfigTag = "invokerconfig";
  private static String configNameAttr = "configname";
  private static String invokerTag = "invoker";
  private static String nameAttr = "name";
  private static String classNameAttr = "classname";

  /**
   * Built during class initialization, so the first use of the class triggers the file read; an
   * exception from the constructor escapes from that initialization.
   */
  public static ContextEventInvokerConfig INSTANCE = new ContextEventInvokerConfig();

  /**
   * Keys are the invoker name attributes and values are the classname attributes.
   */
  private HashMapKeyIgnoreCase initInvokers = new HashMapKeyIgnoreCase();
  private HashMapKeyIgnoreCase destroyInvokers = new HashMapKeyIgnoreCase();

  public final HashMapKeyIgnoreCase getInitInvokers() {
    return initInvokers;
  }

  public final HashMapKeyIgnoreCase getDestroyInvokers() {
    return destroyInvokers;
  }

  private ContextEventInvokerConfig() {
    try {
      // The trailing separator lets a bare file name be appended directly, both here and for
      // included files.
      configDirectory = SPM.getServerPath() + File.separator + "WEB-INF" + File.separator + "classes" + File.separator;
      String configFileNameFullPath = configDirectory + configFileName;
      File configFile = new File(FilePathIngoreCase.getPath(configFileNameFullPath));
      if (configFile.exists()) {
        DocumentBuilder builder = null;
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        try {
          // External general and parameter entities are switched off before the builder is
          // created; if the factory rejects a feature, the ParserConfigurationException goes
          // through BKException.dealEx.
          factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
          factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
          builder = factory.newDocumentBuilder();
        } catch (ParserConfigurationException e) {
          throw BKException.dealEx(e);
        }
        Document document = builder.parse(new FileInputStream(configFile));
        Element root = document.getDocumentElement();
        parseConfigElement(root, false);
      } else {
        // When the main file is missing, only an error is logged and parseConfigElement never
        // runs, so both maps stay empty and lack even the default entries.
        DebugUtil.error("加载map-wcontexteventinvoker-config.xml时， 文件：" + configFileNameFullPath + "不存在。");
      }
    } catch (Throwable e) {
      throw BKException.dealEx(e);
    }
  }

  /**
   * Recursive: called for the root, for extraconfigs, context_init_invokers and
   * context_destroy_invokers children, and for each included file. redundancy is false for the
   * main file and true for included files.
   */
  private void parseConfigElement(Element element, boolean redundancy) throws IOException, SAXException {
    // 初始化注册默认的执行器
    initInvokers.put("com.vellelia.myerp.mid.ScheduledTask", "com.vellelia.myerp.mid.Scheduled.MidTaskInvoker");
    // These two puts run at the start of every call, including each nested section and each
    // included file, so every later call writes the default class back under these two keys.
    destroyInvokers.put("com.vellelia.myerp.mid.UnScheduledTask", "com.vellelia.myerp.mid.Scheduled.MidTaskInvoker");

    NodeList nodeLst = element.getChildNodes();
    for (int i = 0, size = nodeLst.getLength(); i < size; i++) {
      Node node = nodeLst.item(i);
      if (node instanceof Element) {
        String currNodeName = node.getNodeName();
        // extraconfigs, context_init_invokers and context_destroy_invokers are descended into.
        if (currNodeName.equalsIgnoreCase(extraConfigsTag) || currNodeName.equalsIgnoreCase(contextInitInvokersTag)
            || currNodeName.equalsIgnoreCase(contextDestroyInvokersTag)) {
          // Sections recurse with the same redundancy flag, so the invokers inside them keep the
          // flag of the file they came from.
          parseConfigElement((Element) node, redundancy);
        } else if (currNodeName.equalsIgnoreCase(invokerConfigTag)) {
          Element configElement = (Element) node;
          // An absent or blank configname is skipped silently; a name that does not resolve to an
          // existing non-directory file only logs an error.
          String configName = XMLPropertyBag.readAttribute(configElement, configNameAttr, (String) null);
          if (!StringUtil.isBlankOrNull(configName)) {
            String configNameFullPath = configDirectory + configName;
            File configFile = new File(FilePathIngoreCase.getPath(configNameFullPath));
            if (configFile.exists() && !configFile.isDirectory()) {
              DocumentBuilder builder = null;
              DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
              try {
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                builder = factory.newDocumentBuilder();
              } catch (ParserConfigurationException e) {
                throw BKException.dealEx(e);
              }
              Document document = builder.parse(new FileInputStream(configFile));
              Element root = document.getDocumentElement();
              // Included files are parsed with redundancy true, so their invokers replace entries
              // already present; an included file may itself hold further invokerconfig elements.
              parseConfigElement(root, true);
            } else {
              DebugUtil.error("加载map-contexteventinvoker-config.xml时， 文件：" + configNameFullPath + "不存在。");
            }
          }
        } else if (currNodeName.equalsIgnoreCase(invokerTag)) {
          // An invoker counts only when its direct parent is context_init_invokers or
          // context_destroy_invokers; invoker elements anywhere else are ignored.
          if (node.getParentNode().getNodeName().equalsIgnoreCase(contextInitInvokersTag)) {
            putInvokerEntry((Element) node, initInvokers, redundancy);
          } else if (node.getParentNode().getNodeName().equalsIgnoreCase(contextDestroyInvokersTag)) {
            putInvokerEntry((Element) node, destroyInvokers, redundancy);
          }
        }
      }
    }
  }

  /**
   * 添加一个执行器
   * 
   * @param classEle
   * @param htInvokers
   * @param redundancy
   */
  private static void putInvokerEntry(Element classEle, HashMapKeyIgnoreCase htInvokers, boolean redundancy) {
    String invokerType = XMLPropertyBag.readAttribute(classEle, nameAttr, (String) null);
    String invokerClassName = XMLPropertyBag.readAttribute(classEle, classNameAttr, (String) null);
    // && binds tighter than ||, so when redundancy is true the entry is always put, even with a
    // blank name. Otherwise it is put only when the name is non-blank and its upper-cased form is
    // not yet a key. Example: if the main file lists name A twice, the first class is kept; if an
    // included file then lists A, its class replaces it.
    if (!StringUtil.isBlankOrNull(invokerType) && !htInvokers.containsKey(invokerType.toUpperCase()) || redundancy) {
      htInvokers.put(invokerType, invokerClassName);
    }
  }

}
