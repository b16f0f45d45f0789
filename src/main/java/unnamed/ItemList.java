package unnamed;

import java.util.ArrayList;

/**
 * The tool groups of a diagram palette: one IconItemList per table of the diagram's registry,
 * titled by the table key.
 */
public final class ItemList {
	public ArrayList groups = new ArrayList();

	public ItemList(TableRegistry diagram) {
		if (diagram != null) {
			for (int i = 0; i < diagram.tables.size(); i++) {
				String key = diagram.getKeyAt(i);
				this.groups.add(new IconItemList(key, (Object[][]) diagram.tables.get(key)));
			}
		}
	}

	public final IconItemList getItem(int index) {
		return (IconItemList) this.groups.get(index);
	}
}
