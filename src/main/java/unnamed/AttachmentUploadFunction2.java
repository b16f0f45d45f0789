/*
 * Stores the file named by the first argument as a row in SCM_ATTACHMENTS and then deletes it from
 * disk. eval checks that the file exists and hands it to saveAttachment. That method reads the
 * bytes, takes a new id from the auto-number service, and binds id, name, size and today's date.
 * It then writes the content as an Oracle temporary BLOB or as a byte stream, depending on the
 * database type. The statement, stream and BLOB are closed in a finally block, and any Throwable
 * is rethrown unchecked.
 */
package unnamed;

import com.vellelia.myerp.billmeta.EnumDBType;
import com.vellelia.myerp.common.DateUtil;
import com.vellelia.myerp.common.io.CloseUtil;
import com.vellelia.myerp.common.io.FileUtil;
import com.vellelia.myerp.mid.BKMSysBase.SysAutoNumber;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.BillMidLib.MidFunction;
import com.vellelia.myerp.mid.IMidFunctionImpl;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.sql.PreparedStatement;

import oracle.sql.BLOB;

public final class AttachmentUploadFunction2 implements IMidFunctionImpl {
	private AttachmentUploadFunction2(MidFunction midFunction) {
	}

	@Override
	public final Object eval(MBillContext ctx, String opKey, Object[] args) {
		boolean result = false;
		// The argument becomes a path by string concatenation, so a null argument turns into the
		// path "null" and fails the existence check.
		File file = new File("" + args[0]);
		if (!file.exists()) {
			return false;
		}
		result = saveAttachment(ctx, file, "" + args[0]);
		return result;
	}

	private static boolean saveAttachment(MBillContext ctx, File file, String fileName) {
		try {
			PreparedStatement ps = null;
			InputStream is = null;
			BLOB blob = null;
			try {
				byte[] data = FileUtil.readFile(file);
				ps = ctx.getDBM().getConnection().prepareStatement(
						"insert into SCM_ATTACHMENTS(id,filename,filesize,filedate,filedata) values(?,?,?,?,?)");
				int atId = SysAutoNumber.requestID(ctx, "SCM_ATTACHMENTS", 1);
				ps.setInt(1, atId);
				ps.setString(2, fileName);
				ps.setInt(3, (int) file.length());
				java.sql.Date date = new DateUtil().getSqlDate();
				ps.setDate(4, date);

				if (ctx.getDBM().getDBType() == EnumDBType.edbtOracle_V) {
					// 将byte数组文件的数据写到blob中
					blob = BLOB.createTemporary(ps.getConnection(), true, 1);
					if (data != null) {
						blob.putBytes(1L, data);
					} else {
						// When readFile yields null, an empty BLOB is written so the data column
						// still receives a value.
						blob.putBytes(1L, "".getBytes());
					}
					ps.setBlob(5, blob);
					ps.executeUpdate();
				} else {
					// 将二进制直接用输入流写入
					if (data != null) {
						is = new ByteArrayInputStream(data);
					} else {
						is = new ByteArrayInputStream("".getBytes());
					}
					// The stream length comes from available(), which for a ByteArrayInputStream
					// is the full array length.
					ps.setBinaryStream(5, is, is.available());
					ps.executeUpdate();
				}

				// eval reports whether deleting the source file succeeded; the row is already
				// inserted even if deletion returns false.
				return file.delete();

			} finally {
				CloseUtil.close(is);
				if (blob != null) {
					try {
						blob.close();
					} catch (Throwable e) {
						e.printStackTrace();
					}
				}
				CloseUtil.close(ps);
			}
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	public AttachmentUploadFunction2(com.vellelia.myerp.mid.BillMidLib.MidFunction midFunction, byte marker) {
		this(midFunction);
	}

	// 不声明受检异常地重新抛出
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
