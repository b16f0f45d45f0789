package unnamed;

import java.util.Comparator;

/**
 * Orders diagram elements by ascending layer index; the graph model argument is not kept.
 */
public final class LayerComparator implements Comparator {
	public LayerComparator(GraphModel paramGraphModel) {
	}

	public final int compare(Object paramObject1, Object paramObject2) {
		DiagramElement localDiagramElement1 = (DiagramElement) paramObject1;
		DiagramElement localDiagramElement2 = (DiagramElement) paramObject2;
		int i = localDiagramElement1.getLayerIndex();
		int j = localDiagramElement2.getLayerIndex();
		return i - j;
	}
}
