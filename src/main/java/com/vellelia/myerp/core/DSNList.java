/*
 * Holds one shared, lazily created list of data sources parsed from the XML that BKMSysBase
 * returns for a DSN key. getInstanceFor reloads the list only when the key or service differs,
 * ignoring case, from the cached ones, so callers get the same object refreshed in place. For each
 * child element, the DSN is its first child's value, while Description, Default and DBType are
 * attributes. Lookups by name or description scan linearly and return -1 when nothing matches.
 */
package com.vellelia.myerp.core;

import com.vellelia.myerp.common.UtilXml;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class DSNList
{
  private Node rootNode;
  private String cachedDsnKey;
  private String cachedService;
  private static DSNList instance = null;

  private DSNList() {
  }

  public static DSNList getInstance(String dsnKey)
    throws Throwable
  {
    return getInstanceFor(dsnKey, App.getGlobalEnv().getService());
  }

  public static DSNList getInstanceFor(String dsnKey, String service) {
    try {
      // Double-checked creation makes only one object; the XML is loaded in the step below.
      if (instance == null)
        synchronized (DSNList.class) {
          if (instance == null) {
            instance = new DSNList();
          }
        }
      // On the first call the cached key and service are null, so equalsIgnoreCase returns false
      // and the list is loaded.
      if ((!dsnKey.equalsIgnoreCase(instance.cachedDsnKey)) || (!service.equalsIgnoreCase(instance.cachedService)))
      {
        // The list is always fetched with App.getGlobalEnv(); the service argument only decides
        // whether to reload.
        String xmlDSNList = BKMSysBase.SysDSN_RetrieveDSNList(dsnKey, App.getGlobalEnv());
        instance.rootNode = UtilXml.getDomNode(xmlDSNList).getFirstChild();
        instance.cachedDsnKey = dsnKey;
        instance.cachedService = service;
      }
      return instance;
    } catch (Throwable ex) {
      // Checked exceptions pass out unchanged without a throws clause.
      throw sneakyThrow(ex);
    }
  }

  public int getCount() {
    return this.rootNode.getChildNodes().getLength();
  }

  public String getDescription(int i)
  {
    // -1 is the not-found index from getIndexByDSN, so an unknown DSN name yields "".
    if (i == -1) {
      return "";
    }

    NamedNodeMap attrs = this.rootNode.getChildNodes().item(i).getAttributes();
    String value = attrs.getNamedItem("Description").getNodeValue();

    return value;
  }

  public String getDefaultDescription()
  {
    for (int i = 0; i < getCount(); i++) {
      if (isDefault(i)) {
        return getDescription(i);
      }
    }

    return "";
  }

  public boolean isDefault(int i) {
    NamedNodeMap attrs = this.rootNode.getChildNodes().item(i).getAttributes();
    String value = attrs.getNamedItem("Default").getNodeValue();
    return value.equalsIgnoreCase("Y");
  }

  public String getDescription(String dsnName)
  {
    return getDescription(getIndexByDSN(dsnName));
  }

  public String getDSN(int i)
  {
    if (i == -1) {
      return "";
    }

    return this.rootNode.getChildNodes().item(i).getChildNodes().item(0).getNodeValue();
  }

  public int getDBType(int i)
  {
    int n = 0;
    NamedNodeMap attrs = this.rootNode.getChildNodes().item(i).getAttributes();
    String value = attrs.getNamedItem("DBType").getNodeValue();
    n = Integer.parseInt(value);
    return n;
  }

  public int getDBType(String dsnName)
  {
    return getDBType(getIndexByDSN(dsnName));
  }

  public final int getIndexByDSN(String dsnName) {
    for (int i = 0; i < getCount(); i++) {
      String s = getDSN(i);
      // A stored value "DSN=Main" matches both "main" and "DSN=main".
      if ((s.equalsIgnoreCase(dsnName)) || (s.equalsIgnoreCase("DSN=" + dsnName)))
        return i;
    }
    return -1;
  }

  public int getIndexByDescription(String desc) {
    for (int i = 0; i < getCount(); i++) {
      String s = getDescription(i);
      if (s.equalsIgnoreCase(desc)) {
        return i;
      }
    }

    return -1;
  }

  public static void resetInstance() {
    // The next getInstanceFor call creates a fresh object and reloads the XML.
    instance = null;
  }

  // 不声明受检异常地原样抛出
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
