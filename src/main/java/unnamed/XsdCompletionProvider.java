/*
 * Supplies XML editor completions from an XSD schema. Each load method clears the one default
 * provider and refills it with the child elements, attributes or enumeration values that XSDReader
 * reports for a tag. Only one set is held at a time, so the load that ran last decides what
 * completion offers. An unknown tag or attribute leaves the list empty, and errors from the schema
 * reader are rethrown unchanged through sneakyThrow.
 */
package unnamed;

import com.vellelia.myerp.common.XSDAttribute;
import com.vellelia.myerp.common.XSDNode;
import com.vellelia.myerp.common.XSDReader;

import java.util.Iterator;
import java.util.LinkedHashMap;

import org.fife.ui.autocomplete.LanguageAwareCompletionProvider;

public final class XsdCompletionProvider extends LanguageAwareCompletionProvider
{
  /**
   * A shared instance is created when the class loads; the public constructor still allows others
   * to be made.
   */
  public static final XsdCompletionProvider instance = new XsdCompletionProvider();
  private org.fife.ui.autocomplete.DefaultCompletionProvider defaultProvider = new org.fife.ui.autocomplete.DefaultCompletionProvider();

  public XsdCompletionProvider() {
    this.defaultProvider.setListCellRenderer(new FunctionCompletionRenderer());

    setDefaultCompletionProvider(this.defaultProvider);
  }

  public final void loadChildElements(String nodeTagName)
  {
    try {
      this.defaultProvider.clear();
      XSDNode node = XSDReader.instance.getXSDNode(nodeTagName);
      if (node == null)
        return;
      LinkedHashMap<String, ?> childEleMap = node.getChildEleMap();
      for (String childTag : childEleMap.keySet()) {
      String childDescription = (String)childEleMap.get(childTag);

      XSDNode childNode = XSDReader.instance.getXSDNode(childTag);
      // Each child tag is looked up again. A child with its own child elements gets type 1 and a
      // leaf gets 2, while enumeration values use 3 and attributes use the constructor without a
      // type.
      int type = 1;
      if (childNode.getChildEleMap().size() == 0)
        type = 2;
      this.defaultProvider.addCompletion(new CodeCompletionItem(this.defaultProvider, 
          childTag, childTag, childDescription, 
          type));
      }
    } catch (Throwable t) {
      // sneakyThrow never returns normally; the throw here only ends the catch block.
      throw sneakyThrow(t);
    }
  }
  
  public final void loadAttributes(String nodeTagName) {
    try {
      this.defaultProvider.clear();
      XSDNode node = XSDReader.instance.getXSDNode(nodeTagName);
      if (node == null)
        return;
      LinkedHashMap childEleMap = node.getAttribute();
      for (Iterator iterator = childEleMap.values().iterator(); iterator.hasNext(); ) { XSDAttribute childNode = (XSDAttribute)iterator.next();
        this.defaultProvider.addCompletion(
          new CodeCompletionItem(this.defaultProvider, 
          childNode.name, childNode.name, childNode.description));
      }
    } catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  public final void loadEnumValues(String name, String attrName) {
    try {
      this.defaultProvider.clear();
      XSDNode node = XSDReader.instance.getXSDNode(name);
      if (node == null)
        return;
      // The attribute is found by exact name in the node's attribute map.
      XSDAttribute attr = node.getAttribute().get(attrName);
      if (attr == null)
        return;
      LinkedHashMap<String, ?> enumMap = attr.enumValueMap;
      for (String value : enumMap.keySet()) {
        this.defaultProvider.addCompletion(
          new CodeCompletionItem(this.defaultProvider, 
          value, value, 
          (String)enumMap.get(value), 3));
      }
    } catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  // Rethrows any exception from the XSD reader unchanged, checked ones included.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
