/*
 * Loads translation tables for one language and translates text through them. The constructor
 * reads Common.xml into languageMaps, once under the empty key and once per additional meta key,
 * then reads allmenu.xml into menuMap; errors there are only logged. translate uses menuMap alone
 * and loads it on first use if the constructor stopped before setting it.
 */
package unnamed;

import com.vellelia.myerp.billmeta.BillMetaData;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.HashMapKeyIgnoreCase;
import com.vellelia.myerp.common.UtilXml;
import com.vellelia.myerp.core.MultiLanguage;
import com.vellelia.myerp.exception.BKException;

import java.io.File;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class LanguageMapping {
   public HashMapKeyIgnoreCase commonMap;
   public HashMapKeyIgnoreCase languageMaps;
   private HashMapKeyIgnoreCase menuMap;
   public String language = null;
   public final MultiLanguage multiLanguage;

   public LanguageMapping(MultiLanguage multiLanguage, String language) {
      this.multiLanguage = multiLanguage;
      this.commonMap = new HashMapKeyIgnoreCase();
      this.languageMaps = new HashMapKeyIgnoreCase();
      this.menuMap = null;
      this.language = null;
      this.language = language;

      try {
         this.loadCommon();
         this.loadMenu();
      } catch (Throwable e) {
         DebugUtil.error(e);
      }

   }

   private void loadMenu() throws Throwable {
      // Files live under Module/SCM/Language/<language>/ and are read through MultiLanguage.
      // Missing or empty menu data gives an empty map, so menuMap is non-null after any successful
      // call.
      String path = File.separator + "Module" + File.separator + "SCM" + File.separator + "Language" + File.separator + this.language + File.separator + "allmenu.xml";
      byte[] bytes;
      if ((bytes = MultiLanguage.readLanguageBytes(this.multiLanguage, "", path)) != null && bytes.length != 0) {
         this.menuMap = parseLangMap(UtilXml.getDomNode(bytes));
      } else {
         this.menuMap = new HashMapKeyIgnoreCase();
      }

   }

   /**
    * Takes the first element child of node as the root and maps each element under it from its
    * SrcLang attribute to its TrgLang attribute; non-element nodes such as whitespace text are
    * skipped. A null node gives an empty map, while a node with no children leaves root null and
    * throws.
    */
   public static HashMapKeyIgnoreCase parseLangMap(Node node) {
      HashMapKeyIgnoreCase map = new HashMapKeyIgnoreCase();
      if (node != null) {
         NodeList children;
         int count = (children = node.getChildNodes()).getLength();
         Node root = null;

         // stops at the first element child
         for (int i = 0; i < count && !((root = children.item(i)) instanceof Element); ++i) {
         }

         NodeList entries;
         int entryCount = (entries = root.getChildNodes()).getLength();

         for (int i = 0; i < entryCount; ++i) {
            Node entry;
            if ((entry = entries.item(i)) instanceof Element) {
               Element element;
               map.put((element = (Element) entry).getAttribute("SrcLang"), element.getAttribute("TrgLang"));
            }
         }
      }

      return map;
   }

   private void loadCommon() throws Throwable {
      String path = File.separator + "Module" + File.separator + "SCM" + File.separator + "Language" + File.separator + this.language + File.separator + "Common.xml";
      byte[] bytes;
      HashMapKeyIgnoreCase map;
      if ((bytes = MultiLanguage.readLanguageBytes(this.multiLanguage, "", path)) != null && bytes.length > 0) {
         map = parseLangMap(UtilXml.getDomNode(bytes));
         // The base table goes under the empty key. A missing file is only logged with its path,
         // so the other meta keys still load.
         this.languageMaps.put("", map);
      } else {
         DebugUtil.debug(path + "文件不存在!");
      }

      for (String metaKey : BillMetaData.getInstanceNoCheck().additionalMetaMap.keySet()) {
         if ((bytes = MultiLanguage.readLanguageBytes(this.multiLanguage, metaKey, path)) != null && bytes.length > 0) {
            map = parseLangMap(UtilXml.getDomNode(bytes));
            this.languageMaps.put(metaKey, map);
         } else {
            DebugUtil.debug(path + "文件不存在!");
         }
      }

   }

   /**
    * Null gives an empty string, and text with no entry in the menu map comes back unchanged. The
    * second null check inside the lock keeps two threads from both loading the menu.
    */
   public final String translate(String text) {
      if (text == null) {
         return "";
      } else {
         if (this.menuMap == null) {
            synchronized (this) {
               if (this.menuMap == null) {
                  try {
                     this.loadMenu();
                  } catch (Throwable e) {
                     throw BKException.dealEx(e);
                  }
               }
            }
         }

         return this.menuMap.containsKey(text) ? (String) this.menuMap.get(text) : text;
      }
   }
}
