/*
 * Caches MetaRight objects in two levels, first by data source name without prefix and then by
 * comma-separated role list. getMetaRight loads rights through CRights on a miss and stores them,
 * while clearMetaRight drops every entry whose role list shares a role with the given list. A
 * null, non-positive or 1 role id bypasses the cache and gets a new empty MetaRight.
 */
package unnamed;

import com.vellelia.myerp.billmeta.right.MetaRight;
import com.vellelia.myerp.billui.rights.CRights;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.intf.IMetaRightCache;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.exception.BKException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class MetaRightCache implements IMetaRightCache {
  private Map cache = new HashMap();

  private MetaRightCache() {
  }

  /**
   * Compares every pair of items, so the cost is the product of the list lengths; "3,5" and "5,7"
   * share "5" and give true.
   */
  private static boolean hasCommonItem(String firstList, String secondList) {
    String[] items1 = StringUtil.split(firstList, ",");
    String[] items2 = StringUtil.split(secondList, ",");

    for (String item1 : items1) {
      for (String item2 : items2) {
        if (item1.equals(item2)) {
          return true;
        }
      }
    }

    return false;
  }

  @Override
  public final void clearMetaRight(String key, Env env) {
    // A blank key or "1" clears nothing.
    if (StringUtil.isBlankOrNull(key) || "1".equals(key)) {
      return;
    }
    String dsnKey = env.getDSNWithNoPrefix();
    if (!this.cache.containsKey(dsnKey)) {
      return;
    }

    synchronized (this.cache) {

      if (this.cache.containsKey(dsnKey)) {
        ConcurrentMapWrapper subCache = (ConcurrentMapWrapper) this.cache.get(dsnKey);

        Iterator iterator = subCache.keySet().iterator();
        // Matches are collected first and removed after the loop, so the key set is not changed
        // while it is being iterated.
        ArrayList<String> foundMatches = new ArrayList<>();

        while (iterator.hasNext()) {
          String next = (String) iterator.next();
          if (hasCommonItem(next, key)) {
            foundMatches.add(next);
          }
        }

        for (String match : foundMatches) {
          subCache.remove(match);
        }
      }
    }
  }

  @Override
  public final MetaRight getMetaRight(Env env, boolean isForce) {

    try {
      Integer roleId = env.getRoleID();
      if (roleId != null && roleId > 0 && roleId != 1) {
        String roleList = env.getRoleList();
        String dsnKey = env.getDSNWithNoPrefix();

        // The unlocked check skips the lock once the bucket exists, and the check inside the lock
        // stops two threads from each installing a bucket.
        if (!this.cache.containsKey(dsnKey)) {
          synchronized (this.cache) {
            if (!this.cache.containsKey(dsnKey)) {
              this.cache.put(dsnKey, new ConcurrentMapWrapper((byte) 0));
            }
          }
        }

        ConcurrentMapWrapper subCache = (ConcurrentMapWrapper) this.cache.get(dsnKey);
        MetaRight foundRight;
        // On a miss the rights are loaded, stamped with the role list and stored, so later calls
        // with the same source and role list return that same instance.
        if (!subCache.containsKey(roleList)) {
          MetaRight loadedRight = CRights.getMetaRight(env, isForce);
          loadedRight.setRoleList(roleList);
          subCache.put(roleList, loadedRight);
          foundRight = loadedRight;
        } else {
          foundRight = (MetaRight) subCache.get(roleList);
        }

        return foundRight;
      } else {
        return new MetaRight();
      }
    } catch (Throwable e) {

      // Any failure, including one from CRights, is rethrown through BKException.dealEx.
      throw BKException.dealEx(e);
    }
  }

  // Accessible constructor; the marker argument is ignored.
  public MetaRightCache(byte marker) {
    this();
  }
}
