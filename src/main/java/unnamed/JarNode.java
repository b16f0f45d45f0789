/*
 * A tree node for an extension-library JAR file: it shows the same jar icon whether closed or open
 * and passes mouse events to the shared Java source handler.
 */
package unnamed;

import com.vellelia.myerp.billdesignapp.DesignerImageBroker;

import java.io.IOException;

import javax.swing.Icon;

/**
 * 扩展类库JAR文件
 */
@SuppressWarnings("nls")
final class JarNode extends TreeNodeBase {
	/** 扩展类库JAR根节点 */
	private JarFileFilterWithFlag owner;

	/**
	 * 构造器
	 * 
	 * @param owner
	 *            扩展类库JAR根节点
	 * @param tree
	 *            菜单树
	 * @param descriptor
	 *            节点数据
	 */
	JarNode(JarFileFilterWithFlag owner, MenuTree2 tree, NamedItem2 descriptor) {
		super(tree, descriptor);
		this.owner = owner;
	}

	/**
	 * 获取[扩展类库JAR文件]节点图标
	 * 
	 * @return [扩展类库JAR文件] 节点图标
	 */
	@Override
	public final Icon getIcon() {
		Icon icon = null;
		try {
			// The image is loaded again on every call rather than cached; if loading fails, the
			// stack trace is printed and null is returned as the icon.
			icon = DesignerImageBroker.loadImage("jar.png");
		} catch (IOException exp) {
			exp.printStackTrace();
		}

		return icon;
	}

	@Override
	public final Icon getOpenIcon() {
		return this.getIcon();
	}

	// jar 节点 - 处理鼠标事件
	@Override
	public final void handleMouseEvent(final MouseEventTarget mouseEvent) {
		// The handler gets the owner of the JAR root node, so both this.owner and its owner must
		// be set before any mouse event arrives.
		JavaSourceTreeNode.handleSourceMouseEvent(this.owner.owner, mouseEvent);
	}
}
