/*
 * Holds a public item list that starts empty; the constructor argument is not stored.
 */
package unnamed;

import com.vellelia.myerp.itemservice.BKDictionarys;

import java.util.ArrayList;

public final class DictionaryCache {
	public ArrayList items = new ArrayList();

	public DictionaryCache(BKDictionarys item) {
	}
}
