/*
 * Expression-tree visitor that reads only function nodes. The first DicValue call it meets
 * supplies the text of its first child as the dictionary's caption field. Every other callback
 * does nothing, and both getters return null.
 */
package unnamed;

import com.vellelia.myerp.common.HashMapKeyIgnoreCase;
import com.vellelia.myerp.exp.ASTFunOp;
import com.vellelia.myerp.exp.ASTVar;
import com.vellelia.myerp.exp.dependence.IParseExpDepend;
import com.vellelia.myerp.exp.dependence.ParsedExp;
import com.vellelia.myerp.itemservice.Dictionary;

public final class DicValueDependFinder implements IParseExpDepend
{
  private Dictionary dictionary;

  public DicValueDependFinder(Dictionary dic)
  {
    this.dictionary = dic;
  }

  @Override
  public final void processVarNode(ASTVar astVar)
  {
  }

  @Override
  public final void processFunNode(ASTFunOp funOp)
  {
     // Once a caption field is set, including one set before parsing began, no later call changes
     // it, so the first match wins.
     if (Dictionary.getCaptionField(this.dictionary) != null) return;
       // The function name is compared case-insensitively, so "dicvalue" also matches.
       if (funOp.getText().equalsIgnoreCase("DicValue"))
       {
         Dictionary.setCaptionField(this.dictionary, funOp.jjtGetChild(0).getText());
       }
  }

  @Override
  public final void setChildIsDepend(ASTFunOp funOp, int childIndx)
  {
  }

  @Override
  public final void pushExpFunctionParas(HashMapKeyIgnoreCase paras)
  {
  }

  @Override
  public final HashMapKeyIgnoreCase popExpFunctionParas()
  {
    return null;
  }
  
  @Override
  public final ParsedExp getParsedExp()
  {
    return null;
  }  
}
