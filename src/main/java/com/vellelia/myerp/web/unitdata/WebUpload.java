package com.vellelia.myerp.web.unitdata;

/**
 * 上传文件控件类
 */
public class WebUpload extends WebFormField
{

}
