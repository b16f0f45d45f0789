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

/**
 * Base of a designer control. Holds bounds, a parent link and a named property list.
 */
public abstract class FormControl
  implements PropertyHolder
{
  protected static final Color defaultColor = ColorUtil.parseColor("f3,f3,f3");
  protected Font titleFont = new Font("宋体", 1, 14);
  protected Font textFont = new Font("宋体", 0, 12);
  protected int x = 0;
  protected int y = 0;
  protected int width = 150;
  protected int height = 0;
  private String key = "";
  private String caption = "";
  protected int index = -1;
  private FormControl parent = null;
  private PropertyHolderImpl properties = new PropertyHolderImpl();
  /**
   * Static, so at most one control is selected across all instances.
   */
  public static FormControl selectedControl = null;
  
  public FormControl()
  {
    Object[][] arrayOfObject = { { "id", Integer.valueOf(0) }, { "key", this.key }, { "caption", this.caption } };
    

    initProperties(arrayOfObject);
  }
  
  public final void setIndex(int paramInt)
  {
    this.index = paramInt;
  }
  
  public final int getIndex()
  {
    return this.index;
  }
  
  public final void setParent(FormControl paramFormControl)
  {
    this.parent = paramFormControl;
  }
  
  public final FormControl getParent()
  {
    return this.parent;
  }
  
  public boolean contains(Point paramPoint)
  {
    // All edges are inclusive. A control at x 0 with width 150 accepts x from 0 to 150.
    return (paramPoint.x >= this.x) && (paramPoint.x <= this.x + this.width) && (paramPoint.y >= this.y) && (paramPoint.y <= this.y + this.height);
  }
  
  public final Rectangle getBounds()
  {
    return new Rectangle(this.x, this.y, this.width, this.height);
  }
  
  public final void setBounds(int paramInt1, int paramInt2, int paramInt3, int paramInt4)
  {
    this.x = paramInt1;
    this.y = paramInt2;
    this.width = paramInt3;
    this.height = paramInt4;
  }
  
  public final void setLocation(int paramInt1, int paramInt2)
  {
    this.x = paramInt1;
    this.y = paramInt2;
  }
  
  public final void setWidth(int paramInt1, int paramInt2)
  {
    this.width = paramInt1;
    this.height = 0;
  }
  
  public boolean canResize()
  {
    return false;
  }
  
  public abstract FormControl getChildAt(int paramInt1, int paramInt2);
  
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
  
  public final void setCaption(String paramString)
  {
    // The property is updated before the field. If the property is missing, only the field
    // changes.
    setPropertyValue("caption", paramString);
    this.caption = paramString;
  }
  
  public final String getKey()
  {
    return this.key;
  }
  
  public final void setKey(String paramString)
  {
    setPropertyValue("key", paramString);
    this.key = paramString;
  }
  
  /**
   * The first value registered under a name wins. The constructor has already added id, key and
   * caption, so later defaults for those names are ignored.
   */
  public final void initProperties(Object[][] paramArrayOfObject)
  {
    Object[][] arrayOfObject1 = paramArrayOfObject;int i = arrayOfObject1.length;
    for (int j = 0; j < i; j++)
    {
      Object[] arrayOfObject2;
      String str = (String)(arrayOfObject2 = arrayOfObject1[j])[0];
      Object localObject = arrayOfObject2[1];
      Property localProperty = new Property(str, localObject);
      if (!this.properties.existProperty(str)) {
        this.properties.add(localProperty);
      }
    }
  }
  
  public List getHeadProperties()
  {
    // Returns null here, so callers must handle a missing head list.
    return null;
  }
  
  public List getProperties()
  {
    return this.properties.getProperties();
  }
  
  public void setProperties(List paramList)
  {
    this.properties.setProperties(paramList);
  }
  
  public Property getProperty(String paramString)
  {
    return this.properties.getProperty(paramString);
  }
  
  public Object getPropertyValue(String paramString)
  {
    return this.properties.getPropertyValue(this, paramString);
  }
  
  public void setPropertyValue(String paramString, Object paramObject)
  {
    // Unknown names are ignored without error.
    if (getProperty(paramString) != null) {
      getProperty(paramString).setValue(paramObject);
    }
  }
  
  public boolean existProperty(String paramString)
  {
    return this.properties.existProperty(paramString);
  }
}
