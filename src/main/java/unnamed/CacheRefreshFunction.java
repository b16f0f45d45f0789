/*
 * A middle-tier function that, whenever it is evaluated, clears the cached MD5 entries, resets the
 * bill metadata and reloads the server file IDs. It ignores its name and arguments and always
 * returns true.
 */
package unnamed;

import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.BillMidLib.MBillMetaData;
import com.vellelia.myerp.mid.BillMidLib.MidFunction;
import com.vellelia.myerp.mid.IMidFunctionImpl;
import com.vellelia.myerp.mid.cache.SPM;

public final class CacheRefreshFunction implements IMidFunctionImpl {
    private CacheRefreshFunction(MidFunction function) {
    }

    @Override
    public final Object eval(MBillContext context, String name, Object[] args) {
        SPM.clearAllMD5ByKey();
        MBillMetaData.resetMetaData();
        SPM.loadServerFileIDs();
        return true;
    }

    /**
     * The byte argument is unused and serves only to select this public overload.
     */
    public CacheRefreshFunction(MidFunction function, byte ignored) {
        this(function);
    }
}
