/*
 * Holds a public HashMap named rows that callers read and fill directly.
 */
package unnamed;

import java.util.HashMap;

public final class ValueMap {

    // 初始容量参数未使用
    public ValueMap(int initialCapacity) {
        this.rows = new HashMap();
    }

    public HashMap rows;
}
