package unnamed;

import java.util.HashMap;
import java.util.Map;

/**
 * Limits of the dongles found, by dongle type. Nothing registers a dongle here, so get finds none
 * and the callers treat the user limits as exceeded.
 */
final class DogRegistry {
	private static final Map<Integer, DogInfo> dogs = new HashMap<Integer, DogInfo>();

	private DogRegistry() {
	}

	/** The limits of the dongle type, or null when no such dongle was found. */
	static DogInfo get(int dogType) {
		synchronized (dogs) {
			return dogs.get(Integer.valueOf(dogType));
		}
	}
}
