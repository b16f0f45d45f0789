/*
 * Client-side formula function that uploads one local file as an attachment to a bill. eval takes
 * four arguments and checks the bill index against two comma-separated lists read through
 * SearchIniConfig. It then normalizes the file path and hands it to the attachment manager
 * obtained from Factories.
 */
package unnamed;

import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.function.IUIFunctionImpl;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.common.intf.Factories;
import com.vellelia.myerp.common.intf.IAttachmentMgr;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.soa.AttachmentFlag;
import com.vellelia.myerp.ui.web.WebFormula;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** 
 * @注释 添加附件函数 
 */
public final class AddAttachmentFunction implements IUIFunctionImpl {

	public AddAttachmentFunction(WebFormula formula) {
	}
	
	@Override
	public final Object eval(BillViewer bv, String name, Object[] params) throws Throwable {
		// Exactly four arguments are expected: bill index, bill caption, file path and a convert
		// flag. Any other count throws the exception at the end.
		if (params.length == 4) {
			// 1.获取客户端参数
			String index = VarUtil.toString(params[0]);
			String billCaption = VarUtil.toString(params[1]);
			String filePath = VarUtil.toString(params[2]);
			boolean isConvert = VarUtil.toBoolean(params[3]);
			// 2.判定单据是否允许上传文件
			String attachList = SearchIniConfig.getIniValue("AttachIndex", "Bill");
			// Matching is exact on each comma-split piece, so with a list of "1001,1002" the index
			// "1002" matches but " 1002" with a leading space does not.
			List attachmentSupportBills = Arrays.asList(attachList.split(","));
			String billIndexList = SearchIniConfig.getIniValue("BillIndex", "Bill");
			List billIndexSupport = Arrays.asList(billIndexList.split(","));
			// The index must appear in both lists. Otherwise nothing is uploaded, but true is
			// still returned.
			if (billIndexSupport.contains(index) && attachmentSupportBills.contains(index)) {
				// 3.调用接口上传附件
				Env env = bv.getEnv();
				List filePaths = new ArrayList();
				if(!"".equals(filePath)){
					// 转换路径格式(路径分割符由反斜杠换成正斜杠)
					String newFilePath = filePath.replaceAll("\\\\", "/");
					filePaths.add(newFilePath);
					IAttachmentMgr attMgr = Factories.createAttachmentMgr(null);
					// When no manager is available, the upload is skipped silently and true is
					// still returned.
					if (attMgr != null) {
						attMgr.invokeAddAttachments(env, billCaption, index, null, filePaths, isConvert, AttachmentFlag.MIXTURE, null);
					}
				}
			}
			return true;
		}

		throw new RuntimeException("参数个数不正确！");
	}
}
