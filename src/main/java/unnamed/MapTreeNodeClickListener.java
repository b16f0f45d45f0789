package unnamed;

import com.vellelia.myerp.datamap.ui.MapDataViewer;
import com.vellelia.myerp.presentation.structtree.NodeListener;

final public class MapTreeNodeClickListener implements NodeListener {
	private MapDataViewer dataViewer;

	public MapTreeNodeClickListener(MapDataViewer dataView) {
		dataViewer = dataView;

	}

	@Override
	final public void nodeClicked(DiagramBox node, int clickCount) {
		// a double click on a node with a parent opens its data

		if (clickCount == 2 ) {
			if (node.parent != null){
				// Non-root nodes are assumed to be TableIndexName; any other type throws
				// ClassCastException here.
				TableIndexName item = (TableIndexName) node;
				dataViewer.openData(item.caption, item.index);
			}
			
		}
	}
}
