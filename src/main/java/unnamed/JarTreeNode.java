/*
 * Tree node for a jar file, shown with the jar icon in both the branch and leaf states.
 */
package unnamed;

import com.vellelia.myerp.billdesignapp.DesignerImageBroker;

import java.io.IOException;

import javax.swing.Icon;

/**
 * <p>
 * 描述：jar类文件节点
 */
final class JarTreeNode extends TreeNodeBase {
	private JarFileFilter filter;

	/**
	 * The filter supplies the owner whose handler receives this node's mouse events.
	 */
	JarTreeNode(JarFileFilter filter, MenuTree2 sender,
			NamedItem2 info) {
		super(sender, info);
		this.filter = filter;
	}

	@Override
	public final Icon getIcon() {
		try {
			return DesignerImageBroker.loadImage("jar.png");
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	public final Icon getLeafIcon() {
		return getIcon();
	}

	@Override
	public final void handleEvent(MouseEventTarget eventData) {
		// Mouse events go to the owner's handler for non-source nodes (its right-click menu).
		JavaSourceTreeNode.handleResourceMouseEvent(this.filter.owner, eventData);
	}
}
