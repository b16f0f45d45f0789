/*
 * Walks a parsed expression tree and reports the function calls and variables it meets to an
 * IParseExpDepend handler, which is passed in as the visitor's data argument and shared by the
 * whole walk. The root, binary operators and both function forms only recurse into their children.
 * Constants and plain nodes are leaves and return at once. Every visit method returns null, so the
 * results are gathered only through the handler's side effects.
 */
package com.vellelia.myerp.billui.globalformula;

import com.vellelia.myerp.exception.BKException;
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
import com.vellelia.myerp.exp.dependence.IParseExpDepend;

public class ParseDependVisitor implements ParserVisitor
{

    @Override
    public Object visit(SimpleNode node, Object data)
    {
        return null;
    }

    @Override
    public Object visit(ASTRoot node, Object data) throws ParseException
    {
        node.childrenAccept(this, data);
        return null;
    }

    /**
     * Operators carry no dependency themselves, so only their operands are walked, with the same
     * handler passed down.
     */
    @Override
    public Object visit(ASTBinOp node, Object data) throws ParseException
    {
        node.childrenAccept(this, data);
        return null;
    }

    @Override
    public Object visit(ASTFunShortCircuit node, Object data) throws ParseException
    {
        node.childrenAccept(this, data);
        return null;
    }

    @Override
    public Object visit(ASTFunFixed node, Object data) throws ParseException
    {
        node.childrenAccept(this, data);
        return null;
    }

    /**
     * The handler sees a function node before its arguments, so an outer call is reported before
     * any call or variable nested inside it. Any Throwable from the handler, checked or not, is
     * passed through BKException.dealBKEx and rethrown.
     */
    @Override
    public Object visit(ASTFunOp node, Object data) throws ParseException
    {
        IParseExpDepend handleObj = (IParseExpDepend) data;
        try
        {
            handleObj.processFunNode(node);
        }
        catch (Throwable e)
        {
            throw BKException.dealBKEx(e);
        }
        node.childrenAccept(this, data);
        return null;
    }

    /**
     * Literal constants depend on nothing, so they end the walk on that branch.
     */
    @Override
    public Object visit(ASTBoolConstrant node, Object data)
    {
        return null;
    }

    @Override
    public Object visit(ASTNullConstrant node, Object data)
    {
        return null;
    }

    @Override
    public Object visit(ASTVar node, Object data) throws ParseException
    {
        // The data argument must implement IParseExpDepend or the cast throws ClassCastException.
        // The variable is reported but its children are not visited.
        IParseExpDepend handleObj = (IParseExpDepend) data;
        handleObj.processVarNode(node);
        return null;
    }

    @Override
    public Object visit(ASTNumConstrant node, Object data)
    {
        return null;
    }

    @Override
    public Object visit(ASTStrConstant node, Object data)
    {
        return null;
    }

}
