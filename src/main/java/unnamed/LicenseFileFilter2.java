package unnamed;

import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.dev.mid.MidInvokeDynamicMethod;

import java.io.File;
import java.io.FileFilter;
import java.util.List;

/**
 * Used with listFiles only for the side effect of filling the shared list.
 */
public final class LicenseFileFilter2 implements FileFilter {
    private List collected;

    // Gathers files into the list as a side effect; never accepts a file itself
    @Override
    public final boolean accept(File file) {
        try {
            MidInvokeDynamicMethod.collectJavaFiles(file, this.collected);
            return false;
        } catch (Throwable e) {
            // A failure on one file is logged so the rest of the listing continues.
            DebugUtil.error(e);
            return false;
        }
    }

    public LicenseFileFilter2(List list) {
        collected = list;
    }
}
