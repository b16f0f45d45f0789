package unnamed;

import com.vellelia.myerp.common.DateUtil;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.common.io.CloseUtil;
import com.vellelia.myerp.common.io.FileUtil;
import com.vellelia.myerp.mid.BKMSysBase.SysAutoNumber;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.IMidFunctionImpl;
import com.vellelia.myerp.mid.web.WebFormula;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.sql.PreparedStatement;

public final class SaveFileToDbFunction implements IMidFunctionImpl
{
	private SaveFileToDbFunction(WebFormula webFormula){}
	
	public final Object eval(MBillContext ctx, String funcName, Object[] args) throws Throwable 
    {
        File attachment = new File("" + args[0]);
        int id = VarUtil.toInt(args[1]);
        if(!attachment.exists())
        	return false;
        else
        	return SaveFileToDbFunction.saveAttachment(ctx, attachment, ""+args[0], id);        	
    }

	// 保存附件并删除原文件，返回附件ID；ID为0时新申请一个
	private static int saveAttachment(MBillContext ctx, File attachment, String attachmentName, int id) throws Throwable
	{
		MBillContext newCtx = null;
		PreparedStatement ps = null;
		ByteArrayInputStream in = null;
		try
		{ 
			/** 新建上下文 **/
			newCtx = new MBillContext(ctx);
			/** 读取附件内容 **/
			byte[] fileData = FileUtil.readFile(attachment);
			if(id == 0)
			{
				/** 取一个ID **/
				id = SysAutoNumber.requestID(newCtx, "SCM_ATTACHMENTS", 1);
			}
			ps = newCtx.getDBM().getConnection().prepareStatement("insert into SCM_ATTACHMENTS(id," +
					"filename,filesize,filedate,filedata)" +
					" values(?,?,?,?,?)");
			ps.setInt(1, id);
			ps.setString(2, attachmentName);						
			ps.setInt(3, (int)attachment.length());
			ps.setDate(4, new DateUtil().getSqlDate());

			in = new ByteArrayInputStream(fileData);
			ps.setBinaryStream(5, in, fileData == null ?0:fileData.length);
			ps.executeUpdate();
			
			/** 提交 **/
			newCtx.setComplete();
			/** 清除临时文件 */
			attachment.delete();			
			return id;
		}
		finally
		{
			CloseUtil.close(in);
			CloseUtil.close(ps);		
			CloseUtil.close(newCtx);
		}
	}

	public SaveFileToDbFunction(WebFormula webFormula, byte b)
	{
		this(webFormula);
	}
}
