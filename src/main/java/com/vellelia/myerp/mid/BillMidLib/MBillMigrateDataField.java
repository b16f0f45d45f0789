/*
 * Describes a migrate field whose source is a formula rather than a fixed column, and turns that
 * formula into a SQL expression. When the formula is exactly the key of a field in the metadata
 * table, the constructor sets SourceFld and Source, and genSQLPart simply returns that column
 * name. Otherwise genSQLPart parses the formula and a visitor writes SQL into a shared
 * StringBuilder. Only arithmetic and comparison operators, if/and/or, numbers, strings and field
 * variables are accepted; every other node kind raises a BKError. All variables in one formula
 * must map to columns of the same database table.
 */
package com.vellelia.myerp.mid.BillMidLib;

import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaMgtField;
import com.vellelia.myerp.exception.BKError;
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
import com.vellelia.myerp.exp.Exp;
import com.vellelia.myerp.exp.ParseException;
import com.vellelia.myerp.exp.Parser;
import com.vellelia.myerp.exp.ParserVisitor;
import com.vellelia.myerp.exp.SimpleNode;

import java.io.StringReader;

class MBillMigrateDataField extends MBillMigrateField {

    private static final long serialVersionUID = 1L;

    public final String formula;
    private final BillMetaLinkedTable metaTable;
    private String fieldAlias;


    /**
     * The superclass gets no source field or source text. Both are filled below only when the
     * formula matches a field key, so metaTable must not be null here.
     */
    public MBillMigrateDataField(BillMetaMgtField mgtFld, BillMetaField targetFld, String target,
                                 boolean isNegativeData, String formula, BillMetaLinkedTable metaTable) {
        super(mgtFld, null, null, targetFld, target, isNegativeData);

        this.formula = formula;
        this.metaTable = metaTable;

        SourceFld = metaTable.MetaFields.Item(formula);

        if (SourceFld != null) {
            Source = SourceFld.getDBColumnName();
        }
    }

    /**
     * fieldAlias is only stored and returned by this class; it is null until setFieldAlias is
     * called.
     */
    public String getFieldAlias() {
        return fieldAlias;
    }

    public void setFieldAlias(String fieldAlias) {
        this.fieldAlias = fieldAlias;
    }

    public String genSQLPart() throws Throwable {
        if (SourceFld == null) {
            return parseFormula2SQLPart(formula, this.metaTable);
        } else {
            return Source;
        }
    }

    /**
     * A null metaTable makes variables pass through as written rather than being resolved to
     * column names.
     */
    public static String parseFormula2SQLPart(String formula, BillMetaLinkedTable metaTable) throws Throwable {
        String preDealt = Exp.preDealOuter(formula);
        Parser parser = new Parser(new StringReader(preDealt));

        ASTRoot root = (ASTRoot) parser.Start();

        ParserVisitor visitor = new ParserVisitor() {
            // Starts at -1 and takes the table index of the first variable met. Every later
            // variable must have that same index.
            private int tableIndex = -1;

            @Override
            public Object visit(SimpleNode node, Object data) throws ParseException {

                return null;
            }

            @Override
            public Object visit(ASTRoot node, Object data) throws ParseException {
                node.childrenAccept(this, data);
                return data;
            }

            @Override
            public Object visit(ASTBinOp node, Object data) throws ParseException {

                String supportBins = "+,-,*,/,>,<,>=,<=,<>";
                String bin = node.getText();

                // The operator is accepted when its text occurs in the comma-separated list,
                // checked with a substring search.
                if (supportBins.indexOf(bin) < 0) {
                    throw new BKError("迁移数据表达式只支持+,-,*,/,>,<,>=,<=,<>运算符," + bin + "这个运行符不支持.");
                }

                StringBuilder sb = (StringBuilder) data;

                // A single-child "-" is a unary minus and is written without parentheses.
                if ("-".equals(bin) && node.jjtGetNumChildren() == 1) {
                    sb.append("-");
                    node.childrenAccept(this, data);
                } else {
                    // Each binary operation is fully parenthesised, so SQL precedence cannot
                    // regroup it. For example, "a-b" with a null metaTable becomes "(a-b)".
                    sb.append("(");
                    node.jjtGetChild(0).jjtAccept(this, data);
                    sb.append(bin);
                    node.jjtGetChild(1).jjtAccept(this, data);
                    sb.append(")");
                }
                return data;
            }

            @Override
            public Object visit(ASTFunShortCircuit node, Object data) throws ParseException {

                String fun = node.getText();
                StringBuilder sb = (StringBuilder) data;

                // if(c,x,y) becomes "(case when c then x else y end)". and/or join any number of
                // children with the SQL keyword inside one pair of parentheses.
                if (fun.equalsIgnoreCase("if")) {
                    sb.append("(");
                    sb.append("case when ");
                    node.jjtGetChild(0).jjtAccept(this, data);
                    sb.append(" then ");
                    node.jjtGetChild(1).jjtAccept(this, data);
                    sb.append(" else ");
                    node.jjtGetChild(2).jjtAccept(this, data);
                    sb.append(" end");
                    sb.append(")");
                } else if (fun.equalsIgnoreCase("and")) {
                    sb.append("(");
                    node.jjtGetChild(0).jjtAccept(this, data);
                    for (int i = 1; i < node.jjtGetNumChildren(); i++) {
                        sb.append(" and ");
                        node.jjtGetChild(i).jjtAccept(this, data);
                    }
                    sb.append(")");
                } else if (fun.equalsIgnoreCase("or")) {
                    sb.append("(");
                    node.jjtGetChild(0).jjtAccept(this, data);
                    for (int i = 1; i < node.jjtGetNumChildren(); i++) {
                        sb.append(" or ");
                        node.jjtGetChild(i).jjtAccept(this, data);
                    }
                    sb.append(")");
                } else {
                    throw new BKError("迁移数据表达式只支持if, and, or三个函数,函数" + fun + "不支持.");
                }
                return null;
            }

            @Override
            public Object visit(ASTFunFixed node, Object data) throws ParseException {

                String fun = node.getText();
                throw new BKError("迁移数据表达式只支持if, and, or三个函数,函数" + fun + "不支持.");
            }

            @Override
            public Object visit(ASTFunOp node, Object data) throws ParseException {
                String fun = node.getText();
                throw new BKError("迁移数据表达式只支持if, and, or三个函数,函数" + fun + "不支持.");
            }

            @Override
            public Object visit(ASTBoolConstrant node, Object data) throws ParseException {

                throw new BKError("迁移数据表达式不支持bool常量.");
            }

            @Override
            public Object visit(ASTNullConstrant node, Object data) throws ParseException {

                throw new BKError("迁移数据表达式不支持null常量.");
            }

            @Override
            public Object visit(ASTVar node, Object data) throws ParseException {

                String var = node.getText();
                StringBuilder sb = (StringBuilder) data;

                if (metaTable == null) {
                    sb.append(var);
                } else {
                    // ItemNotNull is used for the lookup, so an unknown variable fails there
                    // instead of producing text.
                    BillMetaField field = metaTable.MetaFields.ItemNotNull(var);
                    int fieldTableIndex = field.getDBLocation();
                    if (tableIndex == -1 || tableIndex == fieldTableIndex) {
                        tableIndex = fieldTableIndex;
                        sb.append(field.getDBColumnName());
                    } else {
                        throw new BKError("迁移数据表达式中引用的字段必须在一张数据库表中,请检查配置.");
                    }
                }

                return sb;
            }

            @Override
            public Object visit(ASTNumConstrant node, Object data) throws ParseException {
                StringBuilder sb = (StringBuilder) data;
                sb.append(node.getText());

                return sb;
            }

            @Override
            public Object visit(ASTStrConstant node, Object data) throws ParseException {
                StringBuilder sb = (StringBuilder) data;
                // The constant text is placed between single quotes exactly as parsed.
                sb.append("'").append(node.getText()).append("'");

                return sb;
            }
        };

        StringBuilder buffer = new StringBuilder();
        // Starting at the root, the visitor appends into the builder passed in and returns that
        // same builder.
        buffer = (StringBuilder) visitor.visit(root, buffer);

        return buffer.toString();
    }
}
