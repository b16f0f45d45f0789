/*
 * Orders diagram elements by ascending layer index, so lower layers sort first.
 */
package unnamed;

import java.util.Comparator;

public final class LayerComparator implements Comparator {
	public LayerComparator(GraphModel graphModel) {
	}

	public final int compare(Object o1, Object o2) {
		DiagramElement element1 = (DiagramElement) o1;
		DiagramElement element2 = (DiagramElement) o2;
		int layer1 = element1.getLayerIndex();
		int layer2 = element2.getLayerIndex();
		// A negative result puts element1 first.
		return layer1 - layer2;
	}
}
