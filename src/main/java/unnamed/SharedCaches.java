package unnamed;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Holds three concurrent maps, keyed by key, name and id, plus one read-write lock shared by their
 * users.
 */
final class SharedCaches {
   final Map cacheByKey = new ConcurrentHashMap();
   final Map cacheByName = new ConcurrentHashMap();
   final Map cacheById = new ConcurrentHashMap();
   ReadWriteLock rwLock = new ReentrantReadWriteLock();

   private SharedCaches(DictItemCache cache) {
   }

   SharedCaches(DictItemCache cache, byte unused) {
      this(cache);
   }
}
