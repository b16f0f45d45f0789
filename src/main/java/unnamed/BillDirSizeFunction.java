/*
 * Returns a cached fingerprint of the bill configuration directory. It sums the byte sizes of the
 * files accepted by XmlFileFilter20, hashes the decimal total with BaseCodec3.securityHash, and
 * encodes the hash with hexBlocksToBase34.
 */
package unnamed;

import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.mid.BKMSysBase.SysFileBank;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.IMidFunctionImpl;

import java.io.File;

public final class BillDirSizeFunction implements IMidFunctionImpl {

    private static String s = "";

    private BillDirSizeFunction() {
    }

    @Override
    public final Object eval(MBillContext context, String key, Object[] paraValues) {
        // The result is cached in static s and shared by all instances. If the directory is
        // missing, s stays blank, so the next call recomputes it. key and paraValues are not used.
        if (StringUtil.isBlankOrNull(s) == true) {
            String tsc = "";
            File dir = SysFileBank.getConfigBillDirectory("");
            if (null != dir && dir.exists() == true) {
                File[] fileList = dir.listFiles(new XmlFileFilter20());
                long bfs = 0L;
                for (File file : fileList) {
                    if (file.isFile())
                        bfs += file.length();
                }
                tsc = BaseCodec3.hexBlocksToBase34(BaseCodec3.securityHash(VarUtil.toString(Long.valueOf(bfs))));
            }
            s = tsc;
        }
        return s;
    }

    public BillDirSizeFunction(byte b) {
        this();
    }
}
