/*
 * Renders its body only when a condition holds. The condition comes from evaluating exp through
 * the IContext, or from reading the request attribute named by var. When both are set, the
 * evaluated value is also stored under var so later tags can reuse it.
 */
package com.vellelia.myerp.web.taglib.html;

import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.intf.IContext;

import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.JspFragment;

public class IfTag extends AbstractSimpleTag {

   private String varName;

   private String expression;

   public String getVar() {
      return this.varName;
   }

   public void setVar( String varName ) {
      this.varName = varName;
   }

   public String getExp() {
      return this.expression;
   }

   public void setExp( String expression ) {
      this.expression = expression;
   }

   /**
    * 条件标签
    * @param context
    */
   @Override
   protected void doMapTag( IContext context ) {
      try {
         Object value = null;
         boolean useVar = !StringUtil.isBlankOrStrNull( this.varName );

         if( !StringUtil.isBlankOrStrNull( this.expression ) ) {
            value = context.evaluate( this.expression, "IfTag" );

            if( useVar ) {
               getJspContext().setAttribute( this.varName, value, PageContext.REQUEST_SCOPE );
            }
         } else if( useVar ) {
            value = getJspContext().getAttribute( this.varName, PageContext.REQUEST_SCOPE );
         }
         
         // Only Boolean true, or a value whose text equals "true" ignoring case, counts. So "TRUE"
         // matches, "1" or "yes" do not, and null, including a missing var attribute, is false.
         boolean isMatch = value == null ? false : (value instanceof Boolean)
            ? ((Boolean)value).booleanValue() : Boolean.valueOf( value.toString() ).booleanValue();
         
         if( isMatch ) { // 如果表达式值为真，则执行代码块
            JspFragment frag = getJspBody();
            if( frag != null ) {
               // The body is written to the current page output.
               frag.invoke( getJspContext().getOut() );
            }
         }

      } catch( Throwable e ) {
         throw rethrow( e );
      }
   }

   /**
    * Casts to the unchecked type parameter so checked exceptions leave doMapTag unwrapped; the
    * RuntimeException return type only lets callers write throw rethrow(e).
    */
   @SuppressWarnings( "unchecked" )
   private static <T extends Throwable> RuntimeException rethrow( Throwable thrown ) throws T {
      throw (T)thrown;
   }
}
