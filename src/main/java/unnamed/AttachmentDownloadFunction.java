/*
 * Server function that sends one stored attachment to the client as raw bytes. It reads an id from
 * the first parameter and selects the matching scm_attachments row. It then copies that row's
 * filedata column to the context output stream in 8 KB chunks, flushes the stream and closes it.
 * Any error is swallowed, so the function returns the stream in every case.
 */
package unnamed;

import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.common.io.CloseUtil;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.IMidFunctionImpl;
import com.vellelia.myerp.mid.web.WebFormula;

import java.io.InputStream;
import java.io.OutputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * 附件下载
 */
public final class AttachmentDownloadFunction implements IMidFunctionImpl {
	private AttachmentDownloadFunction(WebFormula webFormula) {
	}

	@Override
	public final Object eval(MBillContext context, String funcName, Object[] parameters) throws Throwable {
		// The status is set before any bytes are written to the stream.
		context.setStatus(200);
		// 文件将原样输出给客户端
		OutputStream os = context.getOutputStream();

		InputStream in = null;
		PreparedStatement ps = null;
		try {

			int topViewPan1Id = VarUtil.toInt(parameters[0]);
			ps = context.getDBM().getConnection().prepareStatement("select * from scm_attachments where id=?");
			ps.setInt(1, topViewPan1Id);
			ResultSet res = ps.executeQuery();

			while (res.next()) {
				in = res.getBinaryStream("filedata");
				byte[] buff = new byte[1024 * 8];
				int len = 0;
				while ((len = in.read(buff, 0, buff.length)) != -1) {
					os.write(buff, 0, len);
				}
				os.flush();
				os.close();
			}
		} catch (Throwable e) {// 出错时不做处理
		} finally {
			CloseUtil.close(in);
			CloseUtil.close(ps);
		}
		return os;
	}

	// 供外部创建实例，第二个参数不使用
	public AttachmentDownloadFunction(WebFormula webFormula, byte marker) {
		this(webFormula);
	}

}
