/*
 * Emits a script that builds first, previous, next and last page buttons for the bill document's
 * table at dblocation and appends them inside the element whose id is form. Page numbers are
 * zero-based. The current page comes from ContextUtil and sits in a hidden input named by
 * ContextUtil's key for this table, so submitting the form posts the chosen page.
 */
package com.vellelia.myerp.web.taglib.html;

import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.common.ContextUtil;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.intf.IContext;

import javax.servlet.jsp.PageContext;
import lombok.SneakyThrows;

public class PageTag extends AbstractSimpleTag {

   private int dblocation;

   private String form;

   public int getDblocation() {
      return this.dblocation;
   }

   public void setDblocation(final int delocation) {
      this.dblocation = delocation;
   }

   public String getForm() {
      return this.form;
   }

   public void setForm(final String form) {
      this.form = form;
   }

   /**
    * 分页标签
    * 
    * @param context
    */
   @Override
   @SneakyThrows
   public void doMapTag(IContext context) {
      if (!StringUtil.isBlankOrNull(this.dblocation)) {
         BillDocument billDoc = context.getBillDoc();
         billDoc.setTableIndex(this.dblocation);

         // Publishes the selected table index for other tags.
         getJspContext().setAttribute("CURRDBLOCATION", this.dblocation, PageContext.REQUEST_SCOPE);

		int totalPage = billDoc.getPageCount(dblocation).intValue();
		// An empty result counts as one page, so the last index, totalPage - 1, is 0 rather than
		// -1.
		if (totalPage ==  0)
			totalPage = 1;

		String currPageKey = ContextUtil.getJSPTagCurrPageKey(context, this.dblocation);
		int currPage = ContextUtil.getJSPTagCurrPage(context, this.dblocation);
		String gotoPageFuncName = "gotoPage_" + billDoc.getMetaKey();
		StringBuilder html = new StringBuilder();
		html.append("<script>");
		// The function, named after the bill's meta key, only changes the hidden value. 0 goes to
		// the first page, while 1 and -1 step with clamping to totalPage - 1 and 0. Any other
		// argument, including none, goes to the last page.
		html.append("function ").append(gotoPageFuncName).append("(n){");
		html.append("try{");
		html.append("var o=document.getElementById('").append(currPageKey).append("');");
		html.append("var v=parseInt(o.value);");
		html.append("if (n==0){o.value=0;}");
		html.append("else if(n==1){o.value=Math.min(v+1,").append(totalPage - 1).append(");}");
		html.append("else if(n==-1){o.value=Math.max(v-1,0);}");
		html.append("else {o.value=").append(totalPage - 1).append(";}");
		html.append("}catch(E){alert(E.message);}");
		html.append("}");
		html.append("var oNewNode = document.createElement('DIV');");
		html.append("document.getElementById('").append(form).append("').appendChild(oNewNode);");
		// The markup sits inside a single-quoted JavaScript string, so it uses only double quotes.
		html.append("oNewNode.innerHTML='");
		html.append("<input type=\"hidden\" id=\"").append(currPageKey).append("\" name=\"").append(currPageKey).append("\" value=").append(currPage).append(" />");
		html.append("<input type=\"submit\" value=\"首页\" ").append((currPage == 0) ? "disabled" : "").append(" onclick=\"").append(gotoPageFuncName).append("(0);\" />");
		html.append("<input type=\"submit\" value=\"上一页\" ").append((currPage == 0) ? "disabled" : "").append(" onclick=\"").append(gotoPageFuncName).append("(-1);\" />");
		// With totalPage 5 and currPage 4, next and last are disabled. These are submit buttons,
		// so the form posts after onclick sets the value.
		html.append("<input type=\"submit\" value=\"下一页\" ").append((currPage == totalPage - 1) ? "disabled" : "").append(" onclick=\"").append(gotoPageFuncName).append("(1);\" />");
		html.append("<input type=\"submit\" value=\"尾页\" ").append((currPage == totalPage - 1) ? "disabled" : "").append(" onclick=\"").append(gotoPageFuncName).append("();\" />");
		html.append("';");
		html.append("</script>");

		getJspContext().getOut().write(html.toString());
      }
   }
}
