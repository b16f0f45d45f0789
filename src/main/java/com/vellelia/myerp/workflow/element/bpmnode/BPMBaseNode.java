/*
 * Base for BPM diagram nodes that delegate their behaviour to an inner workflow FlowNode. Key,
 * caption, the General property list and the sub-node list are read from or forwarded to the inner
 * node. A separate head property list holds InnerType, the code of the inner node's type. Changing
 * InnerType through setPropertyValue builds a new inner node through NodeCreateFactory and carries
 * over matching property values, key and caption. Drawing runs the superclass draw, then the
 * subclass frame, the centred caption, the selection frame, and a run icon chosen from the inner
 * node's mark flag.
 */
package com.vellelia.myerp.workflow.element.bpmnode;

import com.vellelia.myerp.billform.exgraph.base.IElementClientSite;
import com.vellelia.myerp.billform.exgraph.base.IElementDrawAspect;
import com.vellelia.myerp.billform.prop.Property;
import com.vellelia.myerp.billform.prop.PropertyDescriptor;
import com.vellelia.myerp.workflow.element.GroupingFlag;
import com.vellelia.myerp.workflow.element.NodeCreateFactory;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import unnamed.NameValuePair;
import unnamed.DiagramElement;
import unnamed.FlowNode;

/**
 * BPM基本节点，内部包含有WF类型的Node用于功能的实现
 */
public abstract class BPMBaseNode extends FlowNode {
  /**
   * Holds head property descriptors keyed by property name; the constructor registers only
   * InnerType.
   */
  private HashMap headDescriptors = new HashMap();
  protected List<Property> headProperties = null;
  /**
   * This initializer runs before the constructor body and before any subclass field initializers,
   * so createInnerNode implementations must not depend on their own instance fields.
   */
  protected FlowNode innerNode = createInnerNode();

  public BPMBaseNode(IElementClientSite clientSite) {
    super(clientSite);
    // 同步属性caption和key
    if (this.innerNode != null) {
      this.innerNode.setKey(this.key);
      this.innerNode.setCaption(this.caption);
    }

    // InnerType is always at index 0 of this list: subclasses set it through
    // headProperties.get(0), and initHeadProperties only appends after it.
    this.headProperties = new ArrayList();
    // The combo items come from the subclass's getComboBoxItem, which is called here during
    // construction.
    PropertyDescriptor innerType =
        new PropertyDescriptor("InnerType", "节点功能实现", Integer.valueOf(10), null, "true", true,
            getComboBoxItem(), "implementation");
    this.headDescriptors.put("InnerType", innerType);
    // -1 means no explicit type; setPropertyValue treats -1 or null as a request to rebuild the
    // default inner node.
    Property p = new Property("InnerType", Integer.valueOf(-1));
    this.headProperties.add(p);
  }

  public PropertyDescriptor getHeadDescriptor(String keyName) {
    return (PropertyDescriptor) this.headDescriptors.get(keyName);
  }

  public abstract NameValuePair[] getComboBoxItem();

  /**
   * Each row is {name, value} and is appended in order. A name already present is added again, and
   * getProperty then returns the earlier entry.
   */
  public void initHeadProperties(Object[][] variantHeadProperties) {
    for (Object[] e : variantHeadProperties) {
      Object objs[] = e;
      String name = (String) objs[0];
      Object value = objs[1];
      Property p = new Property(name, value);
      this.headProperties.add(p);
    }
  }

  /**
   * 获取“Head”标签下面属性列表
   */
  @Override
  public List getHeadProperties() {
    return this.headProperties;
  }

  /**
   * 创建新的内嵌节点
   */
  protected abstract FlowNode createInnerNode();

  /**
   * 存在属性则返回true，不存在则返回false
   * 
   * @param propertyName
   */
  @Override
  public boolean existProperty(String propertyName) {
    // Covers both the inner node's General properties and the head properties, because it goes
    // through getProperty.
    Object property = this.getProperty(propertyName);
    if (property != null) {
      return true;
    }
    return false;
  }

  /**
   * 得到“General”标签下面具体的属性对象。匹配到第一个赋值
   * 
   * @param propertyName
   */
  @Override
  public Property getProperty(String propertyName) {
    // The inner node's General list is searched before the head list, so a same-named inner
    // property shadows a head property. With no inner node only the head list is searched; null
    // means neither list has the name.
    Property finded = null;
    if (this.getProperties() != null) {
      for (Iterator iter = this.getProperties().iterator(); iter.hasNext();) {
        Property p = (Property) iter.next();
        String name = p.name;
        if (name.equals(propertyName)) {
          finded = p;
          break;
        }
      }
    }
    if (finded == null && this.getHeadProperties() != null) {
      for (Iterator iter = this.getHeadProperties().iterator(); iter.hasNext();) {
        Property p = (Property) iter.next();
        String name = p.name;
        if (name.equals(propertyName)) {
          finded = p;
          break;
        }
      }
    }
    return finded;
  }

  /**
   * 更新指定属性的Value值
   */
  @Override
  public void setPropertyValue(String propName,Object propValue) {
    
    // The inner node is swapped first; the generic update at the end of the method then records
    // the new code on the InnerType property.
    if (propName.equals("InnerType")) {
      // 设置InnerNode
      Property curType = this.getProperty(propName);
      Object oldValue = curType.value;
      // A non-null value must be an Integer. Null or -1 restores the subclass default inner node
      // without copying the old node's values, key or caption.
      if (propValue == null || -1 == ((Integer) propValue).intValue()) {
        FlowNode innerNode = this.createInnerNode();
        this.updateInnerNode(innerNode);
      } else {
        // Only a changed code rebuilds the node; choosing the current code again keeps the
        // existing inner node and its values. Example: changing from 2 to 14 replaces a WFTaskNode
        // with a WFDataMapNode.
        if (oldValue == null || !oldValue.equals(propValue)) {
          FlowNode innerNode = this.innerNode;
          // Key and caption start empty and are overwritten from the old node below. An unknown
          // code yields null, which leaves this node without an inner node.
          FlowNode newInnerNode = NodeCreateFactory.getNodeByType(this.clientSite, ((Integer) propValue).intValue(), "", "");
          this.updateInnerNode(newInnerNode);
          FlowNode newNode = this.innerNode;
          if (innerNode != null && newNode != null) { // null的时候不向下执行
            // 同步属性值
            for (Iterator iter = newNode.getProperties().iterator(); iter.hasNext();) {
              Property newPro = (Property) iter.next();
              for (Iterator iterator = innerNode.getProperties().iterator(); iterator.hasNext();) {
                Property oldPro = (Property) iterator.next();
                if (oldPro.name.equals(newPro.name)) {
                  newPro.setValue(oldPro.value);
                  break;
                }
              }
            }
            // 设置原来的key和caption
            newNode.setKey(innerNode.getKey());
            newNode.setCaption(innerNode.getCaption());
          }
        }
      }
    }
    // key and caption are stored on this node and also forwarded to the inner node, which getKey
    // and getCaption read.
    if (propName.equals("key")) {
      this.key = (String) propValue;
      if (this.innerNode != null) {
        this.innerNode.setKey(this.key);
      }
    }
    if (propName.equals("caption")) {
      this.caption = (String) propValue;
      if (this.innerNode != null) {
        this.innerNode.setCaption(this.caption);
      }
    }
    // Finds the property by name, inner General list first and then head list, and sets its value;
    // names found in neither list are ignored.
    if (this.getProperty(propName) != null) {
      this.getProperty(propName).setValue(propValue);
    }
  }

  /**
   * 节点标题
   */
  @Override
  public String getCaption() {
    // While an inner node exists, the caption stored on this node is not returned.
    String caption = null;
    if (this.innerNode != null) {
      caption = this.innerNode.getCaption();
    } else {
      caption = super.getCaption();
    }
    return caption;
  }

  /**
   * 设置节点标题
   */
  @Override
  public void setCaption(String caption) {
    // Writes to both nodes so the caption stays correct whether or not an inner node is present
    // later.
    super.setCaption(caption);
    if (this.innerNode != null) {
      this.innerNode.setCaption(caption);
    }
  }

  /**
   * 节点ID
   */
  @Override
  public String getKey() {
    String key = null;
    if (this.innerNode != null) {
      key = this.innerNode.getKey();
    } else {
      key = super.getKey();
    }
    return key;
  }

  /**
   * 设置节点ID
   */
  @Override
  public void setKey(String key) {
    super.setKey(key);
    if (this.innerNode != null) {
      this.innerNode.setKey(key);
    }
  }

  /**
   * 获取“General”标签下面属性列表
   */
  @Override
  public List getProperties() {
    // Returns null without an inner node; getProperty then searches only the head list.
    List properties = null;
    if (this.innerNode != null) {
      properties = this.innerNode.getProperties();
    }
    return properties;
  }

  /**
   * 绘制边框
   */
  protected abstract void drawFrame(Graphics2D g, boolean anotherBGColor, int offsetX, int offsetY);

  /**
   * 文字落在矩形中心
   */
  public void drawCaption(Graphics2D g, boolean anotherBGColor, int offsetX, int offsetY) {

    // 绘制文字时关闭抗锯齿
    g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);

    // Reads getCaption, so the inner node's caption is shown while an inner node exists.
    String caption = this.getCaption();
    // Horizontal centring uses (width - advance) / 2 and the baseline uses (height + ascent) / 2.
    // Example: width 100, height 40, advance 30 and ascent 12 give an x offset of 35 and a
    // baseline 26 below the top.
    if (caption != null && !caption.isEmpty()) {
      Color oldColor = g.getColor();
      Font oldFont = g.getFont();
      int x = this.x + offsetX;
      int y = this.y + offsetY;
      int width = this.width;
      int height = this.height;

      g.setColor(textColor);
      FontRenderContext fc = g.getFontRenderContext();
      TextLayout tl = new TextLayout(caption, oldFont, fc);
      tl.draw(g, x + (width - tl.getAdvance()) / (float) 2, y + (height + tl.getAscent()) / (float) 2);
      g.setColor(oldColor);
    }

    // Antialiasing is turned on again afterwards rather than restored to its earlier setting.
    g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
  }

  @Override
  public void draw(Graphics gd, boolean anotherBGColor, boolean isDefBGColor, IElementDrawAspect aspect, int offsetX,
      int offsetY) {
    // Order matters: the frame is painted first so that the caption, selection frame and run icon
    // appear on top of it.
    super.draw(gd, anotherBGColor, isDefBGColor, aspect, offsetX, offsetY);
    Graphics2D g = (Graphics2D) gd;
    this.drawFrame(g, anotherBGColor, offsetX, offsetY);
    this.drawCaption(g, anotherBGColor, offsetX, offsetY);
    this.drawSelectFrame(gd, anotherBGColor, isDefBGColor, aspect, offsetX, offsetY);
    int nMark = 0;
    if (this.innerNode != null) {
      nMark = this.innerNode.getMarkFlag();
    }
    if (nMark != 0) {
      // 运行标记：在右上角绘制运行图标
      if ((nMark & 1) != 0) {
        int px = x + offsetX + width - 16;
        int py = y + offsetY;
        gd.drawImage(RUN_IMAGE, px, py, 16, 16, null);
      }
    }
  }

  @Override
  public boolean isSystemElement() {
    return false;
  }

  public abstract String getFacadeInfo();

  public abstract BPMBaseNode newInstance();

  @Override
  public boolean isInplaceEditable() {
    return true;
  }

  @Override
  public int getGroupingFlag() {
    return GroupingFlag.Node;
  }

  /**
   * Only the first non-null call takes effect; later calls are ignored once the run image is set.
   */
  public static void setRunImage(Image runImage) {
    if (RUN_IMAGE == null)
      RUN_IMAGE = runImage;
  }

  /**
   * The InnerType update may build and fill a factory node for the new code, but updateInnerNode
   * then replaces it, so the given node ends up as the inner node. A null node leaves InnerType
   * unchanged.
   */
  public void setInnerNode(FlowNode innerNode) {
    if (innerNode != null) {
      this.setPropertyValue("InnerType", innerNode.getSecondrayType());
    }
    updateInnerNode(innerNode);
  }

  public void updateInnerNode(FlowNode innerNode) {
    this.innerNode = innerNode;
  }

  public DiagramElement getInnerNode() {
    return this.innerNode;
  }

  /**
   * These sub-node operations forward to the inner node and require it to be non-null.
   */
  @Override
  public void clearSubNodeList() {
    this.innerNode.clearSubNodeList();
  }

  @Override
  public ArrayList getSubNodeList() {
    return this.innerNode.getSubNodeList();
  }

  @Override
  public void addSubNode(FlowNode subNode) {
    this.innerNode.addSubNode(subNode);
  }

  @Override
  public void setSubNodeList(ArrayList subNodeList) {
    this.innerNode.setSubNodeList(subNodeList);
  }
}
