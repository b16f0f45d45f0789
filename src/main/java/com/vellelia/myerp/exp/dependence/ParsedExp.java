/*
 * Parses an expression string into a bound syntax tree and keeps side indexes over it: lists of
 * field-location nodes and location nodes, plus a list of dependences. Binding goes through
 * ExpTreeBinder with this instance, and collectNode and replaceNode keep the two node lists in
 * step with the tree. Formula trees parsed for function nodes are cached per function text, and
 * clone rebinds the main tree and every cached formula tree to the new instance. Queries read the
 * lists or walk the tree: containsField, getFields, getDependence and hasFunction.
 */
package com.vellelia.myerp.exp.dependence;

import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billui.globalformula.ILocationNode;
import com.vellelia.myerp.exp.ASTFunFixed;
import com.vellelia.myerp.exp.ASTFunOp;
import com.vellelia.myerp.exp.ASTFunShortCircuit;
import com.vellelia.myerp.exp.ASTRoot;
import com.vellelia.myerp.exp.Exp;
import com.vellelia.myerp.exp.Node;
import com.vellelia.myerp.exp.ParseException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import unnamed.RowLocation;
import unnamed.ExpTreeBinder;
import unnamed.MetaFieldLocation;
import unnamed.ExpressionPrinter;

public class ParsedExp {
    /**
     * Both node lists stay null until collectNode first adds to them.
     */
    public ArrayList locationNodes;
    public ArrayList fieldNodes;
    public ArrayList dependences = new ArrayList();
    public ASTRoot root;
    public String expression;
    /**
     * Keyed by function node text; stays null until the first getFormulaRoot call.
     */
    private HashMap formulaRoots;

    public ParsedExp(String expression) {
        try {
            this.expression = expression;
            // The parser hands back a node whose parent is the ASTRoot, and that root is what gets
            // bound.
            Node node = Exp.getParseNode(expression);

            ASTRoot astRoot = (ASTRoot) node.jjtGetParent();

            this.root = ExpTreeBinder.bind(astRoot, this);
        } catch (Throwable thrown) {
            // Any failure, checked or not, escapes unwrapped; rethrow's return type only lets the
            // call sit in a throw statement so the constructor compiles.
            throw rethrow(thrown);
        }
    }

    private ParsedExp() {
    }

    @Override
    public String toString() {
        ExpressionPrinter printer = new ExpressionPrinter();
        StringBuffer sb = new StringBuffer();

        // If printing throws, the trace is printed and sb is still the empty buffer, so the result
        // holds only the dependences part.
        try {
            sb = (StringBuffer) printer.visit(this.root, sb);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        sb.append("\t\t").append("realDepends: ").append(this.dependences);

        return sb.toString();
    }

    public ASTRoot getFormulaRoot(ASTFunOp function, String formula) throws ParseException {
        if (this.formulaRoots == null) {
            this.formulaRoots = new HashMap();
        }

        String key = function.getText();

        // The formula is parsed only on the first call for a given function text; later calls with
        // the same text return the cached root even if a different formula string is passed.
        if (!this.formulaRoots.containsKey(key)) {
            Node node = Exp.getParseNode(formula);

            ASTRoot astRoot = (ASTRoot) node.jjtGetParent();

            ASTRoot root = ExpTreeBinder.bind(astRoot, this);

            this.formulaRoots.put(key, root);
        }

        return (ASTRoot) this.formulaRoots.get(key);
    }

    @Override
    public ParsedExp clone() {
        // The private constructor skips parsing; dependences starts as a fresh empty list because
        // clone does not copy it, and both node lists start null.
        ParsedExp res = new ParsedExp();
        res.expression = this.expression;

        res.root = ExpTreeBinder.bind(this.root, res);

        if (this.formulaRoots != null) {
            res.formulaRoots = new HashMap();

            for (Iterator it = this.formulaRoots.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry entry = (Map.Entry) it.next();

                ASTRoot node = ExpTreeBinder.bind((ASTRoot) entry.getValue(), res);

                res.formulaRoots.put(entry.getKey(), node);
            }
        }

        return res;
    }

    /**
     * A node implementing both types is added to both lists.
     */
    public final void collectNode(Node node) {
        if ((node instanceof MetaFieldLocation)) {
            if (this.fieldNodes == null) {
                this.fieldNodes = new ArrayList();
            }
            this.fieldNodes.add((MetaFieldLocation) node);
        }
        if ((node instanceof ILocationNode)) {
            if (this.locationNodes == null) {
                this.locationNodes = new ArrayList();
            }
            this.locationNodes.add((ILocationNode) node);
        }
    }

    public final boolean containsField(BillMetaField filed) {
        if (filed == null) {
            return false;
        }

        // Matching relies on the field's equals.
        if (this.fieldNodes != null) {
            for (MetaFieldLocation field : (ArrayList<MetaFieldLocation>) this.fieldNodes) {
                if (field.getMetaField().equals(filed)) {
                    return true;
                }
            }
        }

        return false;
    }

    public final List getFields() {
        // Returns null rather than an empty list when no field node was ever collected.
        if (this.fieldNodes == null) {
            return null;
        }

        int count = this.fieldNodes.size();

        List fields = new ArrayList();

        for (int i = 0; i < count; i++) {
            BillMetaField tempField = ((MetaFieldLocation) this.fieldNodes.get(i)).getMetaField();

            // Duplicates are dropped with contains, keeping first-seen order: two nodes for field
            // A and one for B give [A, B].
            if (!fields.contains(tempField))
                fields.add(tempField);
        }
        return fields;
    }

    public final void replaceNode(Node parent, Node current, Node node) {
        if ((current instanceof MetaFieldLocation) && (this.fieldNodes != null)) {
            // List remove drops only the first equal element.
            this.fieldNodes.remove((MetaFieldLocation) current);
        }
        if ((current instanceof ILocationNode) && (this.locationNodes != null)) {
            this.locationNodes.remove((ILocationNode) current);
        }
        parent.replaceChild(current, node);

        // The replacement is indexed only after it has been placed in the tree.
        collectNode(node);
    }

    public final void addDependence(IDependence newDependence) {
        ILocation target = newDependence.getTarget();

        // Removes every existing dependence whose target equals the new one's before appending, so
        // each target keeps at most one dependence and the latest wins.
        Iterator it = this.dependences.iterator();
        while (it.hasNext()) {
            IDependence dependence = (IDependence) it.next();

            ILocation t = dependence.getTarget();

            if (t.equals(target))
                it.remove();
        }
        this.dependences.add(newDependence);
    }

    public final IDependence getDependence(BillMetaField field, int rowIndex) {
        if (this.dependences == null) {
            return null;
        }
        // Only RowLocation targets are compared; null targets are skipped and the first match in
        // insertion order is returned.
        for (IDependence dependence : (ArrayList<IDependence>) this.dependences) {
            ILocation target = dependence.getTarget();

            if (target == null) {
                continue;
            }

            if ((target instanceof RowLocation)) {
                RowLocation location = (RowLocation) target;
                if ((location.field.equals(field)) && (location.getRowIndex() == rowIndex)) {
                    return dependence;
                }
            }
        }

        return null;
    }

    public final boolean hasFunction(String functionName) {
        if (functionName == null) {
            return false;
        }
        return hasFunctionNode(this.root, functionName);
    }

    /**
     * Depth-first pre-order search; names compare case-insensitively and only fixed, operator and
     * short-circuit function nodes are checked.
     */
    private boolean hasFunctionNode(Node node, String functionName) {
        if (node == null) {
            return false;
        }

        if (((node instanceof ASTFunFixed)) || ((node instanceof ASTFunOp)) || ((node instanceof ASTFunShortCircuit))) {
            String funcName = node.getText();
            if (functionName.equalsIgnoreCase(funcName)) {
                return true;
            }
        }
        for (int i = 0, n = node.jjtGetNumChildren(); i < n; i++) {
            if (hasFunctionNode(node.jjtGetChild(i), functionName)) {
                return true;
            }
        }

        return false;
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
