/*
 * Opens another bill. The display options come from up to six comma-separated parameters, in this
 * order: modal flag, allowed operations, embed-in-parent, max/min buttons, condition UI, taskbar.
 * Each option keeps its default when its position is missing or holds a different word.
 */
package com.vellelia.myerp.billui.subopt;

import com.vellelia.myerp.billmeta.Opt;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.uiopt.SubOperationContext;

//打开另一张单据
//如果指定了前台参数,要考虑有无指定方式（模态、非模态），指定直接关联（嵌入到上层BillView中），最大化、最小化按钮是否显示
public class ShowBill implements SubOpt {

	@Override
	public void doOpt(SubOperationContext context, Opt opt) throws Throwable {
		
		BillViewer ui = context.getBillViewer();
		
		//bModel:true -模态打开；false—非模态打开
		//bShowInnerParent:true-打开另一张单据，嵌入到上级BillView中;false-默认打开，可最小化;
		//bShowMaxMinButton:true-有最大化最小化按钮;false-无最大化最小化按钮;
		//bConditionUI:true--全是不可编辑控件（全是Label）;false--全是编辑控件;
		//bOnTaskBar:true-单据在任务栏显示;false-单据在任务栏不显示;
		String para=opt.getParas();
		
		boolean bModel=false;
		boolean bShowInnerParent=false;
		boolean bShowMaxMinButton=true;
		boolean bConditionUI=false;
		boolean bOnTaskBar=false;
		// A null parameter string skips parsing, and the viewer's own modal and embed settings are
		// used.
		if(para!=null){
			String sValidOptsPara="";
			String paras[]=para.split(",");
			// A single "Modal" sets modal mode. Any other single value is taken as the
			// allowed-operations text. With two or more values, paras[1] is always the operations
			// text.
			if(paras.length==1){
				if("Modal".equalsIgnoreCase(paras[0]))//模态打开
				{
					bModel=true;
				} else {
					//看看需不需要加载可用的功能操作。
					sValidOptsPara=paras[0];
				}
			}else if(paras.length>1){
				if("Modal".equalsIgnoreCase(paras[0])){//模态打开
					bModel=true;
				}
				sValidOptsPara=paras[1];
			}
			if(paras.length>2){//嵌入到上层BillView中
				if("ShowInnerParent".equalsIgnoreCase(paras[2])){
					bShowInnerParent=true;
				}
			}
			
			if(paras.length > 3) {//是否存在最大化最小化按钮
				// Any value at position 3 other than "bShowMaxMinButton", compared
				// case-insensitively, removes the buttons.
				if(! "bShowMaxMinButton".equalsIgnoreCase(paras[3])) {
					bShowMaxMinButton = false; 
				}
			}
			
			//bConditionUI:true--全是不可编辑控件（全是Label）;false--全是编辑控件;
			if(paras.length>4){//bConditionUI
				if("bConditionUI".equalsIgnoreCase(paras[4])){
					bConditionUI=true;
				}
			}
			
			if(paras.length>5){//bOnTaskBar
				if("bOnTaskBar".equalsIgnoreCase(paras[5])){
					bOnTaskBar=true;
				}
			}
			// An empty operations text leaves the viewer's existing msVaildOpts unchanged.
			if(sValidOptsPara.length()>0){
				context.getBillViewer().msVaildOpts=sValidOptsPara;
			}
			// A parameter string of only commas, such as ",", splits to zero elements. In that
			// case the viewer's stored modal setting is used.
			ui.showBill(paras.length>0 ? bModel:ui.isMbModal(), paras.length>2 ? bShowInnerParent:ui.isMbShowInnerParent(), bShowMaxMinButton,bConditionUI,bOnTaskBar);
			
		} else {
			ui.showBill(ui.isMbModal(), ui.isMbShowInnerParent(), bShowMaxMinButton,bConditionUI,bOnTaskBar);
		}
	}
}
