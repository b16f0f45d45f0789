/*
 * Writes a search form with a text field for queryStr and a hidden pageIndex, both prefilled from
 * the current request. The form posts to the search page under the application context.
 */
package com.vellelia.myerp.web.taglib.html;

import com.vellelia.myerp.common.intf.IContext;

public class SearchTag extends AbstractSimpleTag {

   /**
    * search 标签
    * @param context
    */
   @Override
   protected void doMapTag( IContext context ) {
      try {
         Object queryParam = context.getParameter( "queryStr" );
         Object pageParam = context.getParameter( "pageIndex" );
         
         // The characters are turned back into ISO-8859-1 bytes and decoded as UTF-8, which
         // recovers UTF-8 input that was read as Latin-1. For example, "中" arrives as three
         // Latin-1 characters, maps back to its three bytes and decodes to "中".
         String queryStr = queryParam == null ? "" : new String(queryParam.toString().getBytes("ISO-8859-1"), "UTF-8");
         String pageIndex = pageParam == null ? "0" : pageParam.toString();
         String formActionUrl = context.getContextName() + "/web/search/search.jsp";
         // Forms shown on any page other than the search page open their results in a new window.
         boolean isExternal = !"/web/search/search.jsp".equals(context.getServletPath());
         
         StringBuilder html = new StringBuilder();
         
         html.append("<form id=\"searchForm\" action=\"").append(formActionUrl).append("\"").append(isExternal ? " target=\"_blank\"" : "").append(" method=\"POST\">");
         html.append("<input name=\"").append("queryStr").append("\" value=\"").append(escapeHtml(queryStr)).append("\" type=\"text\">");
         html.append("<input type=\"hidden\" id=\"pageIndex\" name=\"pageIndex\" value=\"").append(escapeHtml(pageIndex)).append("\" ");
         html.append("><input type=\"submit\" value=\"搜索\">");
         html.append("</form>");
         
         getJspContext().getOut().write( html.toString() );
      } catch( Throwable e ) {
         throw rethrow( e );
      }
   }

   // Escapes request values before they are placed into HTML attributes.
   private static String escapeHtml( String value ) {
      // Both callers pass non-null strings, since missing parameters become "" and "0"; for
      // example a"<b becomes a&quot;&lt;b.
      StringBuilder sb = new StringBuilder( value.length() );
      for( int i = 0; i < value.length(); i++ ) {
         char ch = value.charAt( i );
         switch( ch ) {
            case '&': sb.append( "&amp;" ); break;
            case '<': sb.append( "&lt;" ); break;
            case '>': sb.append( "&gt;" ); break;
            case '"': sb.append( "&quot;" ); break;
            case '\'': sb.append( "&#39;" ); break;
            default: sb.append( ch );
         }
      }
      return sb.toString();
   }

   /**
    * Rethrows checked exceptions without wrapping.
    */
   @SuppressWarnings( "unchecked" )
   private static <T extends Throwable> RuntimeException rethrow( Throwable thrown ) throws T {
      throw (T)thrown;
   }
}
