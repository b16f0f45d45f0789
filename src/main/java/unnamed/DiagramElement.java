package unnamed;

import com.vellelia.myerp.billform.exgraph.base.IElementClientSite;
import com.vellelia.myerp.billform.exgraph.base.IElementDrawAspect;
import com.vellelia.myerp.billform.prop.Property;
import com.vellelia.myerp.billform.prop.PropertyHolder;
import com.vellelia.myerp.billform.prop.PropertyHolderImpl;
import com.vellelia.myerp.common.datatype.ColorUtil;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.List;

/**
 * 图元基类
 */
public abstract class DiagramElement implements PropertyHolder {
    public final static int NODE = 0;
    public final static int LINK = 1;
    public final static int SYSTEM = 2;
    /** 选中框线颜色 */
    protected final static Color selectColor = ColorUtil.parseColor("00,f0,ff");
    /** 非选中时图元边框颜色 */
    protected final static Color borderColor = ColorUtil.parseColor("88,ad,df");
    /** 非选中时图元文字颜色 */
    protected static Color textColor = ColorUtil.parseColor("2f,46,64");
    /** 图元唯一标识 */
    protected String key = "";
    /** 图元标题 */
    protected String caption = "";
    /** 父图元 */
    protected DiagramElement parent = null;
    /** 客户端接口 */
    protected IElementClientSite clientSite = null;
    /** 图元所在层 */
    private int layerIndex = 0;
    /** 扩展属性集合 */
    protected PropertyHolderImpl properties = new PropertyHolderImpl();

    /** 图元尺寸属性 */
    protected int height = 100;
    protected int width = 100;
    protected int x = 0;
    protected int y = 0;
    /** 默认可见属性 */
    protected boolean visible = true;
    /** 当前鼠标hover到的图元 */
    public static DiagramElement hoverElement = null;
    
    /**
     * Stays -1 until setTempFlag is called.
     */
    private int tempFlag = -1;

    /**
     * 构造方法
     */
    public DiagramElement(IElementClientSite client) {
        this.clientSite = client;
        // Seeds id 0 and the current key and caption. initProperties does not overwrite entries
        // that already exist.
        Object[][] o = {{"id", 0}, {"key", key},
                        {"caption", caption}};
        this.initProperties(o);
    }

    /**
     * 设置客户端指针
     *
     * @param client
     */
    public void setClientsite(IElementClientSite client) {
        this.clientSite = client;
    }

    /**
     * 获得父图元
     *
     * @return 父图元
     */
    public DiagramElement getParent() {
        return this.parent;
    }

    /**
     * 设置图元所在层
     *
     * @param layer
     *            层级
     */
    public void setLayerAt(int layer) {
        this.layerIndex = layer;
    }

    /**
     * 获得图元所在层
     *
     * @return 图元当前层级
     */
    public int getLayerIndex() {
        return this.layerIndex;
    }

    /**
     * 该图元是否为泳道图元
     *
     * @return 泳道图元返回true，否则返回false
     */
    public boolean isSwimLine() {
        return false;
    }

    /**
     * 设置图元父图元
     *
     * @param ele
     *            图元的父图元
     */
    public void setParent(DiagramElement ele) {
        this.parent = ele;
    }

    /**
     * 图元是否另一个图元的祖先图元
     *
     * @param ele
     *            子图元
     * @return 是另一个图元的祖先图元返回true，否则返回false
     */
    public boolean isAncestorOf(DiagramElement ele) {
        // The walk starts at ele's parent, so an element is never its own ancestor. ele must not
        // be null, and a cycle in the parent chain would loop forever.
        DiagramElement p = ele.getParent();
        boolean isAncestorOf = false;
        while (p != null) {
            if (p == this) {
                isAncestorOf = true;
                break;
            }
            p = p.getParent();
        }
        return isAncestorOf;
    }

    /**
     * 获得图元ID。
     *
     * @return 图元ID
     */
    public int getID() {
        // The id property must hold an Integer, as the constructor seeds it.
        return ((Integer) this.getPropertyValue("id")).intValue();
    }

    /**
     * 设置图元ID。
     *
     * @param id
     *            图元ID
     */
    public void setID(int id) {
        this.setPropertyValue("id", id);
    }

    /**
     * 获得图元标题
     *
     * @return 图元标题
     */
    public String getCaption() {
        return this.caption;
    }

    /**
     * 设置图元标题
     *
     * @param text
     *            图元标题
     */
    public void setCaption(String text) {
        this.setPropertyValue("caption", text);
        this.caption = text;
    }

    /**
     * 获得图元的key
     *
     * @return 图元key
     */
    public String getKey() {
        return this.key;
    }

    /**
     * 设置图元的key
     *
     * @param key
     *            图元key
     */
    public void setKey(String key) {
        this.setPropertyValue("key", key);
        this.key = key;
    }

    /**
     * 初始化图元属性，当前图元实例有效
     *
     * @param name
     *            属性名称
     * @param value
     *            属性值
     */
    public void initNewProperty(String name, Object value) {
        // Unlike initProperties, this adds without checking, so a name can end up in the holder
        // twice.
        properties.add(new Property(name, value));
    }

    /**
     * 初始化图元属性，已存在的属性不覆盖
     *
     * @param property
     */
    public void initProperties(Object[][] property) {
        Object[] p = null;
        for (int i = 0, size = property.length; i < size; i++) {
            p = property[i];
            String name = (String) p[0];
            Object value = p[1];
            Property pr = new Property(name, value);
            // A name that already exists keeps its value. A later row with the same name in the
            // array is skipped too.
            boolean exist = properties.existProperty(name);
            if (!exist)
                properties.add(pr);
        }
    }

    /**
     * 删除指定的属性
     *
     * @param name
     *            属性名
     */
    public void removeProperty(String name) {
        properties.removeProperty(name);
    }

    /**
     * 设置属性名的显示名。
     *
     * @param orign
     *            属性名
     * @param caption
     *            属性的显示名
     */
    public void setLocalPropertyCaption(String orign, String caption) {
        properties.setLocalPropertyCaption(orign, caption);
    }

    public List getHeadProperties() {
        return null;
    }

    /**
     * 获得图元属性列表。
     */
    public List getProperties() {
        return this.properties.getProperties();
    }

    /**
     * 设置新的属性列表 Description:
     *
     * @param list
     */
    public void setProperties(List list) {
        this.properties.setProperties(list);
    }

    /**
     * 获得属性
     *
     * @param name
     *            属性名
     * @return 指定的属性
     */
    public Property getProperty(String name) {
        return this.properties.getProperty(name);
    }

    /**
     * 获得图元当前属性的值，将当前图元作为参数传给属性容器取值。
     *
     * @param key
     *            属性名
     * @return 指定属性的值
     */
    public Object getPropertyValue(String key) {
        // Passes this element to the holder, so computed values can depend on the element.
        return this.properties.getPropertyValue(this, key);
    }

    /**
     * 设置指定属性的值。
     *
     * @param propName
     *            属性名
     * @param value
     *            属性值
     */
    public void setPropertyValue(String propName, Object value) {
        // key and caption are also held in fields, and their value must be a String. The field is
        // updated even when no property of that name exists. Any other unknown name is ignored.
        if (propName.equals("key"))
            this.key = (String) value;
        if (propName.equals("caption"))
            this.caption = (String) value;
        if (this.getProperty(propName) != null)
            this.getProperty(propName).setValue(value);
    }

    /**
     * 判断图元是否具有指定的属性。
     *
     * @param propName
     *            属性名
     * @return 当前图元包含指定属性名返回true，否则返回false
     */
    public boolean existProperty(String propName) {
        return properties.existProperty(propName);
    }

    /**
     * 返回图元的主类型。 Description:
     *
     * @return
     */
    public abstract int getPrimaryType();

    /**
     * 返回图元的次级类型。 Description:
     *
     * @return 图元次级类型
     */
    public abstract int getSecondrayType();

    /**
     * 返回当前图元是否是系统图元。 Description:
     *
     * @return 表示当前图元为系统图元返回true，否则返回false。
     */
    public abstract boolean isSystemElement();

    /**
     * 返回图元是否可以被连接。 Description:
     *
     * @return 表示图元可连接返回true，否则返回false。
     */
    public abstract boolean isLinkable();

    /**
     * 设置图元高度。 Description:
     *
     * @param height
     */
    public void setHeight(int height) {
        // Ignored when the element is not resizable.
        if (this.isResizable()) this.height = height;
    }

    /**
     * 获得图元高度。 Description:
     *
     * @return 图元高度
     */
    public int getHeight() {
        return this.height;
    }

    /**
     * 设置图元宽度。 Description:
     *
     * @param width
     */
    public void setWidth(int width) {
        // Ignored when the element is not resizable.
        if (this.isResizable()) this.width = width;
    }

    /**
     * 获得图元宽度。 Description:
     *
     * @return 图元宽度
     */
    public int getWidth() {
        return this.width;
    }

    /**
     * 设置图元x坐标。 Description:
     *
     * @param x
     */
    public void setX(int x) {
        this.x = x;
    }

    /**
     * 获得图元x坐标。 Description:
     *
     * @return 图元x坐标。
     */
    public int getX() {
        return this.x;
    }

    /**
     * 设置图元y坐标 Description:
     *
     * @param y
     */
    public void setY(int y) {
        this.y = y;
    }

    /**
     * 获得图元y坐标。 Description:
     *
     * @return 图元y坐标。
     */
    public int getY() {
        return this.y;
    }

    /**
     * 设置图元坐标和尺寸。 Description:
     *
     * @param x
     * @param y
     * @param w
     * @param h
     */
    public void setBounds(int x, int y, int w, int h) {
        // Unlike setWidth and setHeight, this ignores isResizable.
        this.x = x;
        this.y = y;
        this.width = w;
        this.height = h;
    }

    /**
     * 移动图元位置 Description:
     *
     * @param x
     *            x坐标的增量
     * @param y
     *            y坐标的增量
     */
    public void offset(int x, int y) {
        // The arguments are deltas, not a new position.
        this.x += x;
        this.y += y;
    }

    /**
     * 设置图元是否可见。 Description:
     *
     * @param _visible
     */
    public void setVisible(boolean _visible) {
        this.visible = _visible;
    }

    /**
     * 获得图元当前是否可见。 Description:
     *
     * @return 表示当前图元可见返回true，否则返回false。
     */
    public boolean isVisible() {
        return this.visible;
    }

    /**
     * 获得指定位置坐标的图元。 Description:
     *
     * @param mx
     *            x坐标
     * @param my
     *            y坐标
     * @param xoffset
     * @param yoffset
     */
    public DiagramElement hitTest(int mx, int my, int xoffset, int yoffset) {
        // The base element reports no hit at any point.
        return null;
    }

    /**
     * 判断某个坐标位置是否指向本图元。 Description:
     *
     * @param mx
     *            x坐标
     * @param my
     *            y坐标
     * @param xoffset
     * @param yoffset
     * @return 表示指定位置指向当前图元返回true，否则返回false。
     */
    public boolean ptInElement(int mx, int my, int xoffset, int yoffset) {
        // The hit area reaches 2 px past the left and top edges and 3 px past the right and bottom
        // edges. For example, with x 10, width 100 and offset 0, mx from 8 to 113 hits.
        int x1 = this.x + xoffset;
        int y1 = this.y + yoffset;
        if (x1 - 2 <= mx && x1 + this.width + 4 > mx
            && y1 - 2 <= my && y1 + this.height + 4 > my)
            return true;
        else
            return false;
    }

    /**
     * 当鼠标移过一个图元时的处理。 Description:
     *
     * @param oldObject
     *            之前指向的图元
     */
    public void mouseEnter(DiagramElement oldObject) {
    }

    /**
     * 离开图元时的处理。 Description:
     *
     * @param newObject
     */
    public void mouseLeave(DiagramElement newObject) {
    }

    /**
     * 释放图元指向。
     */
    public static void releaseHover() {
        if (DiagramElement.hoverElement != null) {
            // The element is notified with null before the shared hover is cleared.
            DiagramElement.hoverElement.mouseLeave(null);
            DiagramElement.hoverElement = null;
        }
    }

    /**
     * 设置当前图元被指向。 Description:
     */
    public void setHover() {
        // hoverElement is static, so one element is hovered across all diagrams. The old element
        // gets mouseLeave(this) before this element gets mouseEnter(old).
        if (DiagramElement.hoverElement != this) {
            DiagramElement old = DiagramElement.hoverElement;
            if (DiagramElement.hoverElement != null) {
                DiagramElement.hoverElement.mouseLeave(this);
            }
            DiagramElement.hoverElement = this;
            this.mouseEnter(old);
        }
    }

    /**
     * 图元绘制。
     *
     * @param g
     *            绘图容器
     * @param isSelected
     *            选中标志
     * @param focus
     *            焦点标志
     * @param aspect
     * @param x
     *            x坐标
     * @param y
     *            y坐标
     */
    public abstract void draw(Graphics g, boolean isSelected, boolean focus,
                              IElementDrawAspect aspect, int x, int y);

    /**
     * 图元被指向时的绘制。 Description:
     *
     * @param g
     *            绘图容器
     * @param focus
     *            焦点标志
     * @param aspect
     * @param ox
     * @param oy
     */
    public abstract void drawHover(Graphics g, boolean focus,
                                   IElementDrawAspect aspect, int ox, int oy);

    /**
     * 绘制图元选中态的边框。 Description:
     *
     * @param g
     * @param isSelect
     * @param focus
     * @param aspect
     * @param ox
     * @param oy
     */
    public void drawSelectFrame(Graphics g, boolean isSelect, boolean focus,
                                IElementDrawAspect aspect, int ox, int oy) {
    }

    /**
     * 获得图元边框底部坐标。
     *
     * @return 图元边框的底部坐标值
     */
    public abstract int getBottom();

    /**
     * 获得图元边框右侧坐标。 Description:
     *
     * @return 图元边框的右侧坐标值
     */
    public abstract int getRight();

    /**
     * 返回是否需要在设计态中直接编辑标题。 Description:
     *
     * @return 允许标题直接编辑返回true，否则返回false。
     */
    public abstract boolean isInplaceEditable();

    /**
     * 图元是否需要操作锚点。 Description:
     *
     * @return 表示需要操作锚点返回true，否则返回false。
     */
    public abstract boolean isNeedOptAnchor();

    /**
     * 是否需要图元内部的操作按钮。 Description:
     *
     * @return 需要返回true，否则返回false。
     */
    public boolean isNeedSubOptButton() { return false; }

    /**
     * 判断是否可被用户改变大小。 Description:
     *
     * @return 表示可被调整大小返回true，否则返回false。
     */
    public boolean isResizable() { return true; }

    /**
     * 图元重绘。 Description:
     */
    public void repaint() {
        // Without a client site, nothing is repainted.
        if (clientSite != null)
            clientSite.repaint();
    }

    /**
     * 按偏移设置直接编辑区域的矩形。 Description:
     *
     * @param rect
     *            要设置的矩形
     */
    public void prepareInplaceEditorRect(Rectangle rect, int ox, int oy) {
        // The editor rect is inset 2 px on every side. For example, x 10, width 100 and ox 0 give
        // x 12 and width 96. A width or height under 4 gives a negative size.
        rect.setBounds(x + ox + 2, y + oy + 2, width - 4, height - 4);
    }
    
    /**
     * 获得图元的分组标识。
     *
     * @return 图元的分组标识
     */
    public abstract int getGroupingFlag();

    /**
     * 获得图元的直接编辑区域。
     *
     * @return 默认返回图元本体大小。
     */
    public Rectangle getInplaceRect() { return new Rectangle(x, y, width, height); }
    
    /**
     * 获取图元的扩展属性容器。
     *
     * @return 扩展属性容器实例，默认为null。
     */
    public PropertyHolder getAppendPropertyHolder() { return null; }
    
    /**
     * 设置绘制用临时标志。
     *
     * @param flag 标志值
     */
    public void setTempFlag(int flag) { tempFlag = flag; }
    
    /**
     * 获取绘制用临时标志。
     *
     * @return 对应绘制的TempFlag
     */
    public int getTempFlag() { return tempFlag; }
    
}
