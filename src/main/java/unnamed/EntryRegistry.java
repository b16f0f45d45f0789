/*
 * Groups spans under a composite key made of model, end y and table key, keeps one KeyGroupInfo
 * per key, and adds each span's begin x and end x to it as a point.
 */
package unnamed;

import java.util.HashMap;

public final class EntryRegistry {
	public HashMap entries;
	
	public EntryRegistry() {
		entries = new HashMap();
	}
	
	public final void addEntry(String modelx, String formKey, String tableKey, int beginx, int beginy, int endx, int endy)
	{
		KeyGroupInfo ke  = new KeyGroupInfo(modelx, endy);
		// For example, ("m", 3, "t") gives the key "m@3@t". A repeated key reuses the stored group
		// and drops the new one, while remark and label are overwritten by the latest call.
		String mk = modelx + "@" + endy + "@" + tableKey;
		if (!entries.containsKey(mk)) {
			entries.put(mk, ke);
		}
		ke = (KeyGroupInfo) entries.get(mk);ke.remark = tableKey;
		ke.label = formKey;
		
		ke.items.add(new IntPoint(beginx, endx));
	}

}
