/*
 * Behaves as a raw ArrayList; no list method is overridden.
 */
package unnamed;

import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public final class LockedArrayList extends ArrayList
{
	public LockedArrayList()
	{
		// 创建的锁并未被保存
		new ReentrantReadWriteLock(false);
	}
}
