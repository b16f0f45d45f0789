/*
 * Renames a variable inside every formula of a bill form and records each rewrite so it can be
 * undone and redone. The constructor gets the formula containers from a FormulaMetaCollector and
 * visits every formula index in each one. String formulas go through replace, and other formula
 * objects are wrapped in an ExpressionFormula. Each rewrite is stored as an index with its old and
 * new value, grouped per container. undo and redo then write the old or new values back through
 * the container.
 */
package unnamed;

import com.vellelia.myerp.billdesign.bill.formula.IMetaDataFormulaContainer;
import com.vellelia.myerp.billdesign.bill.formula.IRelationFormulaChange;
import com.vellelia.myerp.billform.BillForm;
import com.vellelia.myerp.billui.common.ExpressionParser;
import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.StringUtil;

import java.util.ArrayList;
import java.util.Iterator;

import lombok.SneakyThrows;

public final class FormulaRelationChange implements IRelationFormulaChange {
    /**
     * Holds one FormulaList per container that had at least one rewritten formula. It stays null
     * until the first rewrite, and isEmpty treats null and an empty list the same way.
     */
    private ArrayList changes;

    public FormulaRelationChange(BillForm billForm, String oldName, String newName) {
        this.changes = null;
        FormulaMetaCollector collector = new FormulaMetaCollector(billForm);
        Iterator iterator = collector.metaDataFormulaIterator();
        // One RefParameter is shared by every string formula. replace writes the rewritten text
        // into it, so its value must be read right after a true result, before the next call
        // overwrites it.
        RefParameter value = new RefParameter();
        while (iterator.hasNext()) {
            // Reset for each container so a container gets at most one FormulaList, and only once
            // one of its formulas actually changes.
            FormulaList list = null;
            IMetaDataFormulaContainer container = (IMetaDataFormulaContainer) iterator.next();
            Iterator indexIterator = container.formulaIterator();
            while (indexIterator.hasNext()) {
                int index = (Integer) indexIterator.next();
                Object formulaObject = container.getFormulaObject(index);
                if (formulaObject != null) {
                    try {
                        boolean result;
                        if (formulaObject instanceof String) {
                            result = this.replace((String) formulaObject, oldName, newName, value);
                            if (result) {
                                if (this.changes == null) {
                                    this.changes = new ArrayList();
                                }

                                if (list == null) {
                                    list = new FormulaList(container);
                                    this.changes.add(list);
                                }

                                // Keeps both the original string and the rewritten one, so undo
                                // and redo can switch between them by index.
                                list.add(new FormulaValueChange(index, formulaObject, value.getValue()));
                            }
                        } else {
                            // For non-string formulas, the wrapper's kind picks the replacement: 4
                            // runs replaceOperands, 7 runs replaceCalls, and any other value runs
                            // replaceExpression.
                            ExpressionFormula formula = new ExpressionFormula(formulaObject, index, this);
                            switch (formula.kind) {
                                case 4:
                                    result = formula.replaceOperands(oldName, newName);
                                    break;
                                case 7:
                                    result = formula.replaceCalls(oldName, newName);
                                    break;
                                default:
                                    result = formula.replaceExpression(oldName, newName);
                                    break;
                            }

                            if (result) {
                                if (this.changes == null) {
                                    this.changes = new ArrayList();
                                }

                                if (list == null) {
                                    list = new FormulaList(container);
                                    this.changes.add(list);
                                }

                                list.add(new FormulaValueChange(index, formula.value, formula.newValue));
                            }
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }
        }

    }

    public final boolean isEmpty() {
        return this.changes == null || this.changes.size() == 0;
    }

    /**
     * Writes back the original values. It returns false without touching any container when
     * nothing was recorded.
     */
    public final boolean undo() {
        if (this.isEmpty()) {
            return false;
        } else {
            return this.applyChanges(false);
        }
    }

    /**
     * Writes back the rewritten values, with the same empty guard as undo.
     */
    public final boolean redo() {
        if (this.isEmpty()) {
            return false;
        } else {
            return this.applyChanges(true);
        }
    }

    /**
     * Walks the lists in the order they were collected and writes either the new or the old value
     * into the container at each stored index. It returns true once every entry is written.
     */
    private boolean applyChanges(boolean isRedo) {
        Iterator listIt = this.changes.iterator();
        while (listIt.hasNext()) {
            FormulaList list = (FormulaList) listIt.next();
            IMetaDataFormulaContainer container = list.container;
            Iterator changeIt = null;
            if (list.items != null) {
                changeIt = list.items.iterator();
            }

            while (changeIt.hasNext()) {
                FormulaValueChange change = (FormulaValueChange) changeIt.next();
                Object value = isRedo ? change.newValue : change.oldValue;
                container.setFormulaObject(change.index, value);
            }
        }

        return true;
    }

    @Override
    @SneakyThrows
    public final boolean replace(String value, String oldName, String newName, RefParameter outValueChanged) {
        // Null or blank text is reported as unchanged without calling the parser, so
        // outValueChanged is left untouched.
        if (StringUtil.isBlankOrNull(value)) {
            return false;
        } else {
            boolean result = ExpressionParser.replaceVariable(value, oldName, newName, outValueChanged);
            return result;
        }
    }
}
