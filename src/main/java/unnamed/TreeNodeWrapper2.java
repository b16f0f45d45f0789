/*
 * Menu tree node that passes its mouse events to a FormCatalogNode and labels itself with its
 * NamedItem2's text and key.
 */
package unnamed;

/**
 * 
 * <p>Title: MyERP</p>
 * <p>Description: 窗体目录树节点类型</p>
 */
final class TreeNodeWrapper2 extends TreeNodeBase 
{
	private FormCatalogNode listener;
	
	/**
	 * 构造函数
	 */
	TreeNodeWrapper2(FormCatalogNode listener, MenuTree2 tree, NamedItem2 usrObject) 
	{
		super(tree, usrObject);
		
		this.listener=listener;
	}

	/**
	 * 处理鼠标事件
	 */
	public final void handleEvent(MouseEventTarget e) 
	{
		listener.onMouseClicked(e);			
	}
 
	/**
	 * 返回显示 文本
	 * @return 显示的文本
	 */
	public final String toString() 
	{
		NamedItem2 itemObject = (NamedItem2) getUserObject(); // 节点对象

		// For example, text Sales with key 3 displays as "Sales(3)".
		return itemObject.getText() + "(" + itemObject.getKey() + ")";	
	}
}
