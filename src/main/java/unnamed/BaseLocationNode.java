/*
 * Abstract expression node that takes its text from its location object and sends clone() to the
 * subclass's copyNode(), so every copy comes from the subclass.
 */
package unnamed;

import com.vellelia.myerp.billui.globalformula.ILocationNode;
import com.vellelia.myerp.exp.SimpleNode;

/**
 * 表达式节点基类
 */
public abstract class BaseLocationNode extends SimpleNode implements ILocationNode {

  /**
	 * 构造函数
	 */
  public BaseLocationNode() {
    // Passes 0 to the SimpleNode constructor.
    super(0);
  }

  /**
   * 获取当前节点的文本表达式
   * 
   * @return 当前节点的文本表达式
   */
  @Override
  public String getText() {
    return this.getLocation().getText();
  }

  /**
   * 复制当前节点
   * 
   * @return 当前节点的拷贝
   */
  public abstract BaseLocationNode copyNode();

  /**
   * 复制当前节点
   * 
   * @return 当前节点的拷贝
   */
  @Override
  public Object clone() {
    return this.copyNode();
  }
}
