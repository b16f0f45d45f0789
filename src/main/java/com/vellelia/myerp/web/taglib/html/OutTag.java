/*
 * Writes one value into the page output: the request attribute named by var when var is set,
 * otherwise the result of evaluating exp through the IContext. With neither set it writes nothing.
 */
package com.vellelia.myerp.web.taglib.html;

import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.intf.IContext;

import javax.servlet.jsp.PageContext;

public class OutTag extends AbstractSimpleTag {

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
    * 输出标签
    * @param context
    */
   @Override
   protected void doMapTag( IContext context ) {
      try {
         if( !StringUtil.isBlankOrStrNull( this.varName ) ) {
            Object value = getJspContext().getAttribute( this.varName, PageContext.REQUEST_SCOPE );
            // Concatenation turns a missing attribute into the text "null" instead of throwing.
            getJspContext().getOut().write( value + "" );
         } else if( !StringUtil.isBlankOrStrNull( this.expression ) ) {
            Object value = context.evaluate( this.expression, "OutTag" );
            getJspContext().getOut().write( value + "" );
         }

      } catch( Throwable e ) {
         throw rethrow( e );
      }
   }

   /**
    * Lets checked exceptions out of doMapTag unwrapped.
    */
   @SuppressWarnings( "unchecked" )
   private static <T extends Throwable> RuntimeException rethrow( Throwable thrown ) throws T {
      throw (T)thrown;
   }
}
