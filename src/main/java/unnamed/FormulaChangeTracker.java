/*
 * Finds every formula in a bill form that uses a given variable and records how it would read with
 * the variable renamed, without changing anything until asked. The constructor walks each formula
 * container from FormulaMetaCollector2 and each formula index in it. Text formulas are rewritten
 * through replace, and other formula objects through a FormulaChangeHandler. Each changed formula
 * becomes a FormulaValueChange holding its index, old value and new value, grouped in one
 * FormulaCollector per container. apply writes the new values into the containers and rollback
 * writes the old ones back.
 */
package unnamed;

import com.vellelia.myerp.billform.BillForm;
import com.vellelia.myerp.billui.common.ExpressionParser;
import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.uicontroldesign.bill.formula.IMetaDataFormulaContainer;
import com.vellelia.myerp.uicontroldesign.bill.formula.IRelationFormulaChange;

import java.util.ArrayList;
import java.util.Iterator;

public final class FormulaChangeTracker implements IRelationFormulaChange {
    /**
     * Stays null until the first change is found, so isEmpty treats null and an empty list alike.
     */
    private ArrayList changes = null;

    public FormulaChangeTracker(BillForm form, String oldName, String newName) {
        FormulaMetaCollector2 metaCollector = new FormulaMetaCollector2(form);
        Iterator metaDataFormulaIterator = metaCollector.metaDataFormulaIterator();
        // One RefParameter is reused for every text formula; its value is read right after a
        // successful replace, before the next formula overwrites it.
        RefParameter parameter = new RefParameter();

        while(true) {
            while(metaDataFormulaIterator.hasNext()) {
                IMetaDataFormulaContainer container;
                Iterator formulaIterator = (container = (IMetaDataFormulaContainer)metaDataFormulaIterator.next()).formulaIterator();
                // Reset for each container and created only when that container has a changed
                // formula, so containers with no match never enter changes.
                FormulaCollector collector = null;

                while(formulaIterator.hasNext()) {
                    int index = (Integer)formulaIterator.next();
                    Object formulaObject;
                    // Indexes whose formula object is null are skipped.
                    if ((formulaObject = container.getFormulaObject(index)) != null) {
                        try {
                            boolean changed;
                            if (formulaObject instanceof String) {
                                if (this.replace((String)formulaObject, oldName, newName, parameter)) {
                                    changed = true;
                                } else {
                                    changed = false;
                                }

                                if (changed) {
                                    if (this.changes == null) {
                                        this.changes = new ArrayList();
                                    }

                                    if (collector == null) {
                                        collector = new FormulaCollector(container);
                                        this.changes.add(collector);
                                    }

                                    collector.addFormula(new FormulaValueChange(index, formulaObject, parameter.getValue()));
                                }
                            } else {
                                FormulaChangeHandler handler = new FormulaChangeHandler(formulaObject, index, this);
                                // The handler's index picks the search: 4 replaces inside pairs, 7
                                // inside filters, any other value treats the object as an array.
                                switch(handler.index) {
                                    case 4:
                                        changed = handler.replaceInPairs(oldName, newName);
                                        break;
                                    case 7:
                                        changed = handler.replaceInFilters(oldName, newName);
                                        break;
                                    default:
                                        changed = handler.replaceInArray(oldName, newName);
                                }

                                if (changed) {
                                    if (this.changes == null) {
                                        this.changes = new ArrayList();
                                    }

                                    if (collector == null) {
                                        collector = new FormulaCollector(container);
                                        this.changes.add(collector);
                                    }

                                    // The handler supplies both the untouched original object and
                                    // the rewritten result.
                                    collector.addFormula(new FormulaValueChange(index, handler.original, handler.result));
                                }
                            }
                        } catch(Throwable e) {
                            // Any failure, including one rethrown by replace, is printed and skips
                            // only this formula; the scan goes on with the next index.
                            e.printStackTrace();
                        }
                    }
                }
            }

            return;
        }
    }

    public final boolean isEmpty() {
        return this.changes != null && this.changes.size() != 0 ? false : true;
    }

    /**
     * Returns false and writes nothing when no change was found; otherwise writes back every
     * recorded old value.
     */
    public final boolean rollback() {
        return this.isEmpty() ? false : this.applyFormulas(false);
    }

    public final boolean apply() {
        return this.isEmpty() ? false : this.applyFormulas(true);
    }

    /**
     * Walks the collectors in the order their containers were found, and within each the formulas
     * in the order found, setting each index to its new or old value; returns true once it has
     * run.
     */
    private boolean applyFormulas(final boolean useNewValue) {
        Iterator collectorIterator = this.changes.iterator();

        while(collectorIterator.hasNext()) {
            FormulaCollector collector = (FormulaCollector)collectorIterator.next();
            IMetaDataFormulaContainer container = collector.container;
            Iterator formulaIterator = null;
            if (collector.formulas != null) {
                formulaIterator = collector.formulas.iterator();
            }

            while(formulaIterator.hasNext()) {
                FormulaValueChange formula = (FormulaValueChange)formulaIterator.next();
                Object value;
                if (useNewValue) {
                    value = formula.newValue;
                } else {
                    value = formula.oldValue;
                }

                container.setFormulaObject(formula.index, value);
            }
        }

        return true;
    }

    /**
     * 将公式中的变量替换
     * @param formula 公式
     * @param oldName 旧变量名
     * @param newName 新变量名
     * @param replaced 替换后的公式
     * @return 是否替换过
     */
    @Override
    public final boolean replace(final String formula, final String oldName, final String newName, final RefParameter replaced) {
        try {
            // A null or blank formula counts as unchanged and is never parsed.
            if (StringUtil.isBlankOrNull(formula)) {
                return false;
            } else {
                return ExpressionParser.replaceVariable(formula, oldName, newName, replaced);
            }
        } catch (final Throwable e) {
            // The parser's failure leaves as its original type, not wrapped; the constructor's
            // catch still confines it to one formula.
            throw sneakyThrow(e);
        }
    }

    // 不包装地重新抛出受检异常
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
