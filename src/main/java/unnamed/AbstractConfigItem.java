package unnamed;

import org.w3c.dom.Element;

/**
 * 可读写XML的配置项抽象基类
 */
public abstract class AbstractConfigItem {

  /**
   * Public and true by default, so it can be changed without setEnabled.
   */
  public boolean enabled = true;

  // ========公共方法========

  /**
   * 获取子节点类型名称
   * 
   * @return
   */
  public abstract String getKind();

  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  /**
   * 获取显示名称
   * 
   * @return
   */
  public abstract String getDisplayName();

  /**
   * 读取当前节点的数据项以及子节点
   * 
   * @param itemRoot
   */
  public abstract void readXml(Element itemRoot);

  /**
   * 生成当前节点及子节点的内容
   * 
   * @param itemRoot
   */
  public abstract void writeXml(Element itemRoot);

  /**
   * 判断是否同一个配置Item对象
   * 
   * @param item
   * @return
   */
  public abstract boolean isSameAs(AbstractConfigItem item);

}
