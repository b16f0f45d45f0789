/*
 * Abstract base for form-designer controls: it holds a bounds rectangle, a key and a caption, a
 * parent link and a property list. Subclasses supply hit-testing of children through getChildAt.
 * The key and the caption are kept twice, in fields and as named properties, and both setters
 * write to both. Only one control at a time is marked selected, through a static field shared by
 * every instance.
 */
package unnamed;

import com.vellelia.myerp.billform.prop.Property;
import com.vellelia.myerp.billform.prop.PropertyHolder;
import com.vellelia.myerp.billform.prop.PropertyHolderImpl;
import com.vellelia.myerp.common.datatype.ColorUtil;

import java.awt.Color;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.List;

public abstract class FormControl
  implements PropertyHolder
{
  protected static final Color defaultColor = ColorUtil.parseColor("f3,f3,f3");
  /**
   * Fonts are per instance and are not shown through the property list.
   */
  protected Font titleFont = new Font("宋体", Font.BOLD, 14);
  protected Font textFont = new Font("宋体", Font.PLAIN, 12);
  protected int x = 0;
  protected int y = 0;
  protected int width = 150;
  /**
   * A height of 0 means a fresh control only covers a horizontal line in contains until setBounds
   * or setWidth gives it a height.
   */
  protected int height = 0;
  private String key = "";
  private String caption = "";
  protected int index = -1;
  private FormControl parent = null;
  private PropertyHolderImpl properties = new PropertyHolderImpl();
  /**
   * Shared across all controls, so selecting one control drops the previous selection.
   */
  public static FormControl selectedControl = null;
  
  public FormControl()
  {
    // Seeds the id, key and caption properties with the field values. Because initProperties skips
    // names that already exist, a subclass calling it later cannot override these three defaults.
    Object[][] defaults = { { "id", Integer.valueOf(0) }, { "key", this.key }, { "caption", this.caption } };
    

    initProperties(defaults);
  }
  
  public final void setIndex(int index)
  {
    this.index = index;
  }
  
  public final int getIndex()
  {
    return this.index;
  }
  
  public final void setParent(FormControl parent)
  {
    this.parent = parent;
  }
  
  public final FormControl getParent()
  {
    return this.parent;
  }
  
  public boolean contains(Point point)
  {
    // The test includes all edges: with x 10 and width 150, points at x 10 and at x 160 both count
    // as inside.
    return (point.x >= this.x) && (point.x <= this.x + this.width) && (point.y >= this.y) && (point.y <= this.y + this.height);
  }
  
  public final Rectangle getBounds()
  {
    return new Rectangle(this.x, this.y, this.width, this.height);
  }
  
  public final void setBounds(int x, int y, int width, int height)
  {
    this.x = x;
    this.y = y;
    this.width = width;
    this.height = height;
  }
  
  public final void setLocation(int x, int y)
  {
    this.x = x;
    this.y = y;
  }
  
  /**
   * Sets the height as well as the width.
   */
  public final void setWidth(int width, int height)
  {
    this.width = width;
    this.height = height;
  }
  
  public boolean canResize()
  {
    return false;
  }
  
  public abstract FormControl getChildAt(int x, int y);
  
  public static void clearSelection()
  {
    if (selectedControl != null) {
      selectedControl = null;
    }
  }
  
  public final void select()
  {
    if (selectedControl != this) {
      selectedControl = this;
    }
  }
  
  public final void setCaption(String caption)
  {
    // setPropertyValue does nothing for a name that is not registered. The field is updated in
    // every case, so the field and the property can drift apart only if the caption property were
    // missing.
    setPropertyValue("caption", caption);
    this.caption = caption;
  }
  
  public final String getKey()
  {
    return this.key;
  }
  
  public final void setKey(String key)
  {
    setPropertyValue("key", key);
    this.key = key;
  }
  
  /**
   * Each row of defaults must be a name/value pair whose first element is a String, or the cast
   * throws. If a name appears twice, the first value is kept.
   */
  public final void initProperties(Object[][] defaults)
  {
    int count = defaults.length;
    for (int j = 0; j < count; j++)
    {
      Object[] entry;
      String name = (String)(entry = defaults[j])[0];
      Object value = entry[1];
      Property property = new Property(name, value);
      if (!this.properties.existProperty(name)) {
        this.properties.add(property);
      }
    }
  }
  
  public List getHeadProperties()
  {
    return null;
  }
  
  public List getProperties()
  {
    return this.properties.getProperties();
  }
  
  public void setProperties(List properties)
  {
    this.properties.setProperties(properties);
  }
  
  public Property getProperty(String name)
  {
    return this.properties.getProperty(name);
  }
  
  public Object getPropertyValue(String name)
  {
    // Passes this control along so the holder can resolve the value against it.
    return this.properties.getPropertyValue(this, name);
  }
  
  public void setPropertyValue(String name, Object value)
  {
    if (getProperty(name) != null) {
      getProperty(name).setValue(value);
    }
  }
  
  public boolean existProperty(String name)
  {
    return this.properties.existProperty(name);
  }
}
