/*
 * Resolves the requested attachment name under the server's "AttachMent" folder and rejects any
 * name whose canonical path escapes that folder. It then downloads the file into that local path
 * through the attachment manager and passes the local file to the web command writer. It returns
 * true once done.
 */
package unnamed;

import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.function.IUIFunctionImpl;
import com.vellelia.myerp.common.PathUtil;
import com.vellelia.myerp.common.SharedBundle;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.common.intf.Factories;
import com.vellelia.myerp.common.intf.IAttachmentMgr;
import com.vellelia.myerp.common.io.FileUtil;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.web.AttachmentUtil;
import com.vellelia.myerp.ui.web.WebFormula;

import java.io.File;

public final class AttachmentDownloadFunction2 implements IUIFunctionImpl {
    public AttachmentDownloadFunction2(WebFormula webFormula) {
    }

    @Override
    public final Object eval(BillViewer billViewer, String fdKey, Object[] params) throws Throwable {
        Env env = billViewer.getEnv();
        // The first parameter is the attachment name relative to the attachment folder, so params
        // must hold at least one element.
        String attachFile = VarUtil.toString(params[0]);
        File file = PathUtil.createAttFile(env, SharedBundle.getServerConfigPath(), File.separator + "AttachMent", "");
        String path = file.getAbsolutePath() + File.separator + attachFile;
        File localFile = new File(path);
        // Runs before any download or write, so a name like "../x" throws here and nothing is
        // fetched or stored outside the folder.
        if (!isInsideFolder(file, localFile)) {
            throw new IllegalArgumentException("Invalid attachment path: " + attachFile);
        }
        IAttachmentMgr mgr = Factories.createAttachmentMgr(null);
        // With no manager, nothing is downloaded, but the web command is still written for
        // whatever file is already at that path.
        if (mgr != null) {
            byte[] bytes = mgr.downloadFile(env, path);
            FileUtil.writeFile(bytes, localFile);
        }

        AttachmentUtil.writeWebCommand(localFile);
        return true;
    }

    /**
     * Compares canonical paths, which resolves ".." and links first. The separator is appended so
     * that a sibling such as "/srv/AttachMent2/a" does not match a base of "/srv/AttachMent".
     */
    private static boolean isInsideFolder(File folder, File child) throws java.io.IOException {
        String base = folder.getCanonicalPath();
        String target = child.getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return target.startsWith(prefix);
    }

}
