/*
 * Serializable cache entry for one dictionary table. It holds a key and a column map whose keys
 * ignore case. The map is created once for each instance, and getCols returns it directly, so
 * callers fill it in place.
 */
package unnamed;

import com.vellelia.myerp.common.intf.IDicCacheTable;

/**
 * 字典表缓存数据
 */
public final class DicCacheTable implements IDicCacheTable, java.io.Serializable
{
    private java.lang.String key;

    private com.vellelia.myerp.common.LinkedHashMapKeyIgnoreCase cols = new com.vellelia.myerp.common.LinkedHashMapKeyIgnoreCase();


    /**
     * Package-private, so instances are created only within this package; the key starts out null.
     */
    DicCacheTable()
    {
    }


    public final com.vellelia.myerp.common.LinkedHashMapKeyIgnoreCase getCols()
    {
        return cols;
    }

    public final void setKey(java.lang.String key)
    {
        this.key = key;
    }

    public final java.lang.String getKey()
    {
        return key;
    }

    public final java.lang.String toString()
    {
        return key + "," + cols.toString();
    }


}
