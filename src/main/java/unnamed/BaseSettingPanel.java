/*
 * A Swing panel that meets the setting-panel contract with empty load, a save that always succeeds
 * and a never-modified state, plus a helper that finds or adds a named child element.
 */
package unnamed;

import com.vellelia.myerp.uicontroldesign.setting.ISettingPanel;

import javax.swing.JPanel;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class BaseSettingPanel extends JPanel
  implements ISettingPanel
{
  public void load(Element element)
  {
  }

  public boolean save(Element element)
  {
    return true;
  }

  public boolean isModified()
  {
    return false;
  }

  /**
   * Returns the existing child when present; otherwise it attaches a new empty element, so calling
   * it twice with one name yields one child.
   */
  public static Element getOrCreateElement(Element parent, String name)
  {
    Element child = parent.element(name);
    if (child == null)
    {
      child = DocumentHelper.createElement(name);
      parent.add(child);
    }
    return child;
  }
}
