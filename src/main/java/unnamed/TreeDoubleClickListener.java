/*
 * Opens map data on a left double-click in the viewer's tree. The node under the pointer must be a
 * non-root node whose MapDataItem value has exactly one slash. The text after the slash becomes
 * the file name, and the item's code, parsed as an integer, becomes the index for openData. Any
 * error, such as a non-numeric code, goes to an error box.
 */
package unnamed;

import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.datamap.ui.MapDataViewer;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

final public class TreeDoubleClickListener extends MouseAdapter {
	private MapDataViewer viewer;

	public TreeDoubleClickListener(MapDataViewer mapDataViewer) {
		super();
		this.viewer = mapDataViewer;
	}

	@Override
	final public void mouseClicked(MouseEvent e) {
		try {
			// 如果不是双击左键
			if (e.getClickCount() != 2 || e.getButton() != MouseEvent.BUTTON1) {
					return;
			}
			
			// 取得节点
			MapDataViewer viewer = this.viewer;
			// Uses the click location, not the tree selection, so a double-click on empty space
			// gives null and is ignored.
			TreePath selectPath = viewer.tree.getPathForLocation(e.getX(), e.getY());
			if(selectPath ==null){
				return;
			}
			DefaultMutableTreeNode selectNode = (DefaultMutableTreeNode) selectPath
					.getLastPathComponent();
			// 如果不是根节点并是文件名
			if (!selectNode.isRoot()) {
				String[] parts = ((MapDataItem) selectNode
                        .getUserObject()).value.split("/");
				// A value of "dir/a.map" gives the parts ["dir", "a.map"]. Values such as "a.map"
				// or "x/y/z" are ignored, and "dir/" gives one part because split drops trailing
				// empty strings.
				if (parts.length == 2) {
					int index = Integer
							.parseInt(((MapDataItem) selectNode
                                    .getUserObject()).code);

					String fileName = VariantConvertor.toString(parts[1]);
					if ((fileName != null) && (fileName.length() > 0)) {
						viewer.openData(fileName, index);
					}
				}
			}
		} catch (Throwable ex) {
			App.showErrorBox(ex);
		}
	}
}
