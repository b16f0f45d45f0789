package unnamed;

import com.vellelia.myerp.common.DateUtil;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.common.io.CloseUtil;
import com.vellelia.myerp.common.io.FileUtil;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.IMidFunctionImpl;
import com.vellelia.myerp.mid.web.WebFormula;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;

/**
 * 附件上传函数
 * 本地路径，编号
 */
public final class UpdateFileToDbFunction implements IMidFunctionImpl {

	private UpdateFileToDbFunction(WebFormula webFormula) {
		super();
	}

	@Override
	public final Object eval(MBillContext context, String functionName,
			Object[] args) throws Throwable {
		File file = new File(""+args[0]);
	    int attachmentID = VarUtil.toInt(args[1]);
		if (!file.exists()) {
			return false;
		}
		return uploadFile(context, file, ""+args[0], attachmentID);
	}

	private static int uploadFile(MBillContext context, File file, String fileName,int AttachmentID) 
			throws Throwable {
		MBillContext newContext = null;
		PreparedStatement ps = null;
		ByteArrayInputStream bais = null;
		byte[] fileData;
		try {
			newContext = new MBillContext(context);
			fileData = FileUtil.readFile(file);
			Connection conn = newContext.getDBM().getConnection();
			ps = conn.prepareStatement("Update SCM_ATTACHMENTS set filedata=?,filename=?,filesize=?,filedate=? where id=?");
			bais = new ByteArrayInputStream(fileData);
			ps.setBinaryStream(1, bais, (fileData == null ? 0 : fileData.length)); // 写文件
			ps.setString(2, fileName);
			ps.setInt(3, (int) file.length());
			ps.setDate(4, new DateUtil().getSqlDate());
			ps.setInt(5, AttachmentID);
			ps.executeUpdate();
			newContext.setComplete();
			file.delete();
			return AttachmentID;
		} finally {
			CloseUtil.close(bais);
			CloseUtil.close(ps);
			CloseUtil.close(newContext);
		}
	}

	public UpdateFileToDbFunction(WebFormula webFormula, byte marker) {
		this(webFormula);
	}
}
