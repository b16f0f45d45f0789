/*
 * Gives the file upload template its image locations. The upload root is an Images folder under
 * the server config path, created if it is missing. Relative paths are joined from up to three
 * optional parts and are rejected if, once normalised, they would point outside that folder.
 */
package unnamed;

import com.vellelia.myerp.common.PathUtil;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.web.WebFormula;
import com.vellelia.myerp.mid.web.util.FileUploadTemplate;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;

final class ImageUploadTemplate extends FileUploadTemplate{

    private UploadFunction owner;

    ImageUploadTemplate(UploadFunction function) {
        this.owner = function;
    }

    @Override
    protected String getUploadDir(MBillContext mctx) {
        try {
            Env oEnv = mctx.getEnv();
            String oBaseDir = WebFormula.getServerConfigPath(owner.formula);
            File rootPath = PathUtil.createAttFile(oEnv, oBaseDir, "Images", "");
            String path = rootPath.getAbsolutePath();
            File fileFolder = new File(path);
            if(!fileFolder.exists()) {
                fileFolder.mkdirs();
            }
            // The returned directory always ends in a separator.
            path = path + File.separator;
            return path;
        } catch (Throwable throwable) {
            // Rethrows the original exception unchanged, including checked ones, without declaring
            // it.
            throw rethrow(throwable);
        }
    }

    @Override
    protected String getRelativePath(Object... params) {
        // Fixed positions: 0 is the file name, 1 the directory and 2 the sub-directory. Blank
        // parts are skipped. Fewer than three params throws ArrayIndexOutOfBoundsException.
        String fileName =  VarUtil.toString(params[0]);
        String trueDir = VarUtil.toString(params[1]);
        String directoryName = VarUtil.toString(params[2]);
        String path = "";
        if (!StringUtil.isBlankOrNull(trueDir)) {
            path += trueDir + File.separator;
        }
        if (!StringUtil.isBlankOrNull(directoryName)) {
            path += directoryName + File.separator ;
        }
        if (!StringUtil.isBlankOrNull(fileName)) {
            path += fileName;
        }
        // Example: docs, x and a.png give docs/x/a.png. A directory of "../.." is rejected.
        checkInsideUploadDir(path);
        return path;
    }

    // 相对路径必须位于上传目录之内
    private static void checkInsideUploadDir(String relativePath) {
        // A normalised path is rejected if it is absolute, has a root, or begins with "..". For
        // example, a/../b becomes b and is accepted, while a/../../b becomes ../b and is rejected.
        Path normalized = Paths.get(relativePath).normalize();
        if (normalized.isAbsolute() || normalized.getRoot() != null || normalized.startsWith("..")) {
            throw new IllegalArgumentException("Invalid upload path: " + relativePath);
        }
    }

    // 以非受检方式抛出任意异常
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
