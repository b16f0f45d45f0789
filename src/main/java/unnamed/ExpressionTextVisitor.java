/*
 * Rebuilds an expression's text from its parse tree into the StringBuffer passed as data. Each
 * leaf writes a comma before itself unless first is set, then clears it, so sibling arguments come
 * out comma-separated. Function nodes write their name and parentheses around their children and
 * set first beforehand, so the first argument gets no comma. Binary operators set first before
 * each operand, so no comma falls between operand and operator. Example: f(a, b+1) yields
 * f(a,b+1). The flag is instance state, so one visitor must not walk two trees at once.
 */
package unnamed;

import com.vellelia.myerp.exp.ASTBinOp;
import com.vellelia.myerp.exp.ASTBoolConstrant;
import com.vellelia.myerp.exp.ASTFunFixed;
import com.vellelia.myerp.exp.ASTFunOp;
import com.vellelia.myerp.exp.ASTFunShortCircuit;
import com.vellelia.myerp.exp.ASTNullConstrant;
import com.vellelia.myerp.exp.ASTNumConstrant;
import com.vellelia.myerp.exp.ASTRoot;
import com.vellelia.myerp.exp.ASTStrConstant;
import com.vellelia.myerp.exp.ASTVar;
import com.vellelia.myerp.exp.ParseException;
import com.vellelia.myerp.exp.ParserVisitor;
import com.vellelia.myerp.exp.SimpleNode;

public final class ExpressionTextVisitor implements ParserVisitor {
   /**
    * True means the next item written starts an argument list and needs no leading comma.
    */
   private Boolean first = true;

   /**
    * Nodes of any unlisted kind write nothing and return null instead of the buffer.
    */
   public final Object visit(SimpleNode node, Object data) {
      return null;
   }

   /**
    * Resets the flag so that a reused visitor does not begin with a comma; returns the buffer it
    * received.
    */
   public final Object visit(ASTRoot node, Object data) throws ParseException {
      this.first = true;
      node.childrenAccept(this, data);
      return data;
   }

   public final Object visit(ASTBinOp node, Object data) throws ParseException {
      StringBuffer buf = (StringBuffer)data;
      if (!this.first) {
         buf.append(",");
      }

      this.first = true;
      int childNum = node.jjtGetNumChildren();
      // With a single child, only the operator text and that child are written, because childNum -
      // 1 then selects child 0.
      if (childNum == 2) {
         node.jjtGetChild(0).jjtAccept(this, data);
      }

      buf.append(node.getText());
      // Set again after the operator so the right operand is not preceded by a comma.
      this.first = true;
      node.jjtGetChild(childNum - 1).jjtAccept(this, data);
      return data;
   }

   public final Object visit(ASTBoolConstrant node, Object data) {
      StringBuffer buf = (StringBuffer)data;
      if (!this.first) {
         buf.append(",");
      }

      this.first = false;
      buf.append(node.getText());
      return data;
   }

   public final Object visit(ASTNullConstrant node, Object data) {
      StringBuffer buf = (StringBuffer)data;
      if (!this.first) {
         buf.append(",");
      }

      this.first = false;
      // A null literal is always written as NULL rather than as node text.
      buf.append("NULL");
      return data;
   }

   public final Object visit(ASTVar node, Object data) {
      StringBuffer buf = (StringBuffer)data;
      if (!this.first) {
         buf.append(",");
      }

      this.first = false;
      buf.append(node.getText());
      return data;
   }

   public final Object visit(ASTNumConstrant node, Object data) {
      StringBuffer buf = (StringBuffer)data;
      if (!this.first) {
         buf.append(",");
      }

      this.first = false;
      buf.append(node.getText());
      return data;
   }

   public final Object visit(ASTStrConstant node, Object data) {
      StringBuffer buf = (StringBuffer)data;
      if (!this.first) {
         buf.append(",");
      }

      this.first = false;
      buf.append(node.getText());
      return data;
   }

   public final Object visit(ASTFunOp node, Object data) throws ParseException {
      StringBuffer buf = (StringBuffer)data;
      if (!this.first) {
         buf.append(",");
      }

      buf.append(node.getText());
      buf.append("(");
      this.first = true;
      Object result = node.childrenAccept(this, data);
      buf = (StringBuffer)result;
      buf.append(")");
      // After the closing parenthesis the whole call counts as one written item, so a following
      // sibling gets a comma.
      this.first = false;
      return data;
   }

   /**
    * Output has the same shape as ASTFunOp: name, then children in parentheses.
    */
   public final Object visit(ASTFunShortCircuit node, Object data) throws ParseException {
      StringBuffer buf = (StringBuffer)data;
      if (!this.first) {
         buf.append(",");
      }

      buf.append(node.getText());
      buf.append("(");
      this.first = true;
      Object result = node.childrenAccept(this, data);
      buf = (StringBuffer)result;
      buf.append(")");
      this.first = false;
      return data;
   }

   public final Object visit(ASTFunFixed node, Object data) throws ParseException {
      StringBuffer buf = (StringBuffer)data;
      if (!this.first) {
         buf.append(",");
      }

      buf.append(node.getText());
      buf.append("(");
      this.first = true;
      Object result = node.childrenAccept(this, data);
      buf = (StringBuffer)result;
      buf.append(")");
      this.first = false;
      return data;
   }
}
