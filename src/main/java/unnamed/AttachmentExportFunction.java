/*
 * Exports every attachment row stored under one bill to the server's file system. eval takes a
 * bill id and a target directory from its two arguments. It queries the attachment table for that
 * bill and writes each row's binary stream to priorPath/attachmentId/fileName. Before each write,
 * isInsideDir compares canonical paths. A name that resolves outside its per-attachment folder
 * stops the export with an IOException, and files already written stay in place.
 */
package unnamed;

import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.common.io.FileUtil;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.IMidFunctionImpl;
import com.vellelia.myerp.mid.email.EMailFormula;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

//附件导出公式  两个参数 ，一个附件表的 bill id 号  ，还有一个  就是  存储的 路径
public final class AttachmentExportFunction implements IMidFunctionImpl {
    /**
     * The formula argument is ignored and no state is kept, so eval depends only on its context
     * and arguments.
     */
    private AttachmentExportFunction(EMailFormula obj) {
    }

    @Override
    public final Object eval(MBillContext ctx, String funName, Object[] values) throws Throwable {
        // Converted to int before it is concatenated into the SQL text below, so only a number
        // reaches the query.
        int parentBillId = VarUtil.toInt(values[0]);//父节点的id  就是附件类型表的 billid
        String priorPath = VarUtil.toString(values[1]);//新的路径存储路径
        	String spliter=File.separator;
        	// The three selected columns are read by position below: 1 is the id, 2 the file name,
        	// 3 the binary content.
        	String fileSql = "select fujianId, fujianming, fujianliu from SCM_fujianHead where BillID = " + parentBillId;
            BKRowSet rs = ctx.getDBM().getResultSet(fileSql);
            while (rs.bkNext()) {
                int atachid = rs.bkGetInt(1);
                String attName = rs.bkGetString(2);
                InputStream is = rs.bkGetBinaryStream(3);
                // Example: priorPath "/exp", id 7 and name "a.pdf" give attDir "/exp/7" and
                // newPath "/exp/7/a.pdf".
                String attDir = new StringBuilder(priorPath).append(spliter).append(atachid).toString();
                String newPath = new StringBuilder(attDir).append(spliter).append(attName).toString();
                File newFile = new File(newPath);
                if (!isInsideDir(new File(attDir), newFile)) {
                    throw new IOException("附件名称无效: " + attName);
                }
                //在服务器端创建和写文件   新的路径 字节流
                FileUtil.writeFile(is, newFile);
            }    
        // Also returns true when the bill has no attachment rows.
        return true;
    }

    public AttachmentExportFunction(EMailFormula obj, byte marker) {
        this(obj);
    }

    private static boolean isInsideDir(File dir, File file) throws IOException {
        String dirPath = dir.getCanonicalPath();
        // The trailing separator stops "/exp/7" from matching a sibling such as "/exp/70/a.pdf".
        if (!dirPath.endsWith(File.separator)) {
            dirPath = dirPath + File.separator;
        }
        return file.getCanonicalPath().startsWith(dirPath);
    }

    }
