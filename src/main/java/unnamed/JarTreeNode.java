package unnamed;

import com.vellelia.myerp.billdesignapp.DesignerImageBroker;

import java.io.IOException;

import javax.swing.Icon;

/**
 * <p>
 * 描述：jar类文件节点
 */
final class JarTreeNode extends BaseEventHandler {
	private JarFileFilter filter;

	JarTreeNode(JarFileFilter filter, EventContext sender,
			DataRelationNodeInfo info) {
		super(sender, info);
		this.filter = filter;
	}

	@Override
	public final Icon getIcon() {
		// The icon is loaded on every call. If loading fails, the stack trace is printed and null
		// is returned, so the node shows no icon.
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
	public final void handleEvent(EventData eventData) {
		// A double click is passed on to the filter's owner.
		this.filter.owner.mouseDoubleClick(eventData);
	}
}
