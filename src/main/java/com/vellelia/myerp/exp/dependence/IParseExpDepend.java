/*
 * Callbacks used while scanning a parsed expression for dependencies: variable and function nodes
 * are handed in, function children can be flagged, and function parameter maps are pushed and
 * popped.
 */
package com.vellelia.myerp.exp.dependence;

import com.vellelia.myerp.common.HashMapKeyIgnoreCase;
import com.vellelia.myerp.exp.ASTFunOp;
import com.vellelia.myerp.exp.ASTVar;
import com.vellelia.myerp.exp.ParseException;

public interface IParseExpDepend {
    void processVarNode(ASTVar variable) throws ParseException;

    void processFunNode(ASTFunOp function);

    ParsedExp getParsedExp();

    void setChildIsDepend(ASTFunOp function, int childIndex);

    void pushExpFunctionParas(HashMapKeyIgnoreCase paras);

    HashMapKeyIgnoreCase popExpFunctionParas();
}
