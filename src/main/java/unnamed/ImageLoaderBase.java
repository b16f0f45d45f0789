package unnamed;

import com.vellelia.myerp.core.ImageLoader;

import javax.swing.Icon;

/**
 * Dictionary tree icons shared by ImageLoader, loaded once from the server image folder.
 */
public class ImageLoaderBase {
	private static transient Icon EMPTY_ICON = null;
	private static transient Icon NODE_ICON = null;

	public static Icon getEmptyIcon() {
		if (EMPTY_ICON == null) {
			EMPTY_ICON = ImageLoader.getResourceImage("empty.gif");
		}
		return EMPTY_ICON;
	}

	public static Icon getNodeIcon() {
		if (NODE_ICON == null) {
			NODE_ICON = ImageLoader.getResourceImage("node.gif");
		}
		return NODE_ICON;
	}
}
