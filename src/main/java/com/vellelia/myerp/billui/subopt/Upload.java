/*
 * Image upload sub-operation. doOpt reads a size limit from the login UI settings and passes it
 * with the parameter string to upload. upload logs, then forwards to ImageComponentHelper with an
 * empty path qualifier and -1 for width and height.
 */
package com.vellelia.myerp.billui.subopt;

import com.vellelia.myerp.billform.tool.ImageComponentHelper;
import com.vellelia.myerp.billmeta.Opt;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.uiopt.SubOperationContext;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.core.App;

public class Upload implements SubOpt {
    
    public Upload() {

    }

    @Override
    public void doOpt(SubOperationContext context, Opt opt) throws Throwable {
        //参数
        String paraStr = opt.getParas();
        String maxFileLength = App.getLoginUIIni("Image", "MaxFileLength");
        // A blank or non-numeric Image/MaxFileLength falls back to 1048576 bytes (1024 × 1024);
        // otherwise the configured number is the limit.
        if(StringUtil.isBlankOrNull(maxFileLength) || ! StringUtil.isNumeric(maxFileLength)){
            upload(context.getBillViewer(), paraStr, 1048576L, -1, -1);
        }else{
            upload(context.getBillViewer(), paraStr, Long.valueOf(maxFileLength), -1, -1);
        }
        
    }
    
    /**
     * 上传图片
     * 
     * @param ui 当前模块的界面
     * @param paraStr 参数
     * @param maxSize 文件大小上限
     * @param maxWidth 最大宽度
     * @param maxHeight 最大高度
     * @throws Throwable 异常
     */
    public void upload(BillViewer ui, String paraStr, long maxSize, int maxWidth, int maxHeight)
            throws Throwable {
        DebugUtil.debug("Upload子操作添加附件...");
        // The helper's result string is discarded here; doUploadByApp returns it to callers that
        // need it.
        doUploadByApp(ui, paraStr, "", maxSize, maxWidth, maxHeight);
    }

    /**
     * 通过图片组件上传
     * 
     * @param ui
     *            当前模块的界面
     * @param paraStr
     *            参数
     * @param diffPath
     *            路径区分
     * @return 图片组件返回的结果
     * @throws Throwable
     */
    public String doUploadByApp(BillViewer ui, String paraStr, String diffPath, long maxSize, int maxWidth, int maxHeight)
            throws Throwable {
		// Passes every argument through unchanged; size and dimension limits are applied inside
		// the helper.
		return ImageComponentHelper.uploadImageByApp(ui, paraStr, diffPath, maxSize, maxWidth, maxHeight);
    }
    
}
