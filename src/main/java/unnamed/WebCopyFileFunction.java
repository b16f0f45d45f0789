package unnamed;

import com.vellelia.myerp.common.PathUtil;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.common.io.FileUtil;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.IMidFunctionImpl;
import com.vellelia.myerp.mid.web.WebFormula;
import com.vellelia.myerp.mid.web.util.FileUploadTemplate;

import java.io.File;

/**
 * @注释 复制附件函数Function
 */
public final class WebCopyFileFunction implements IMidFunctionImpl {
    private WebCopyFileFunction(WebFormula webFormula) {
    }

    @Override
    public final Object eval(MBillContext billContext, String functionName, Object[] args) throws Throwable {
        String attachmentName = VarUtil.toString(args[0]);  // 目的附件名称
        String destPath = VarUtil.toString(args[1]);    // 目的地址

        // 1.判断传入参数是否合理
        if (StringUtil.isBlankOrStrNull(destPath) || StringUtil.isBlankOrStrNull(attachmentName)) {
            return "";
        }
        if (!isPlainFileName(attachmentName)) {
            return "";
        }

        // 2.执行后缀校验
        if (args.length > 2) {
            String lastString = FileUploadTemplate.getFileFormatSuffix(VarUtil.toString(args[2]));
            FileUploadTemplate.valieteFileFormat(attachmentName, lastString);
        }

        // 3.获取临时附件目录
        String filePath = PathUtil.createTmpFile(billContext.getEnv(), "AttachMent", "").getAbsolutePath();

        // 不同目录，进行覆盖
        if (!filePath.equalsIgnoreCase(destPath)) {
            File attachmentFile = new File(filePath + attachmentName);
            // 目的地址文件
            destPath = destPath + attachmentName;
            File target = new File(destPath);

            // 复制到目的路径
            FileUtil.CopyFile(attachmentFile, target);

            // 删除中转附件
            attachmentFile.delete();
        } else {
            destPath = filePath + attachmentName;
        }
        // 返回目的地址
        return destPath;
    }

    public WebCopyFileFunction(WebFormula webFormula, byte b) {
        this(webFormula);
    }

    private static boolean isPlainFileName(String name) {
        if (name.indexOf('/') >= 0 || name.indexOf('\\') >= 0 || name.indexOf('\0') >= 0) {
            return false;
        }
        return !".".equals(name) && !"..".equals(name) && name.equals(new File(name).getName());
    }
}
