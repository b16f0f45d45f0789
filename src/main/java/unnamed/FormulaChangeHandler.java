/*
 * Rewrites formula text inside a stored value by passing each string through an
 * IRelationFormulaChange. Each replace method casts original to the shape it expects: a string
 * array, BillMetaFilters, or an array of key/value pairs. It stores the rewritten copy in result
 * and returns whether any string changed. The original value is never modified.
 */
package unnamed;

import com.vellelia.myerp.billmeta.BillMetaFilters;
import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.uicontroldesign.bill.formula.IRelationFormulaChange;

import java.util.ArrayList;

public final class FormulaChangeHandler {

    Object original;
    /**
     * Null until a replace method runs; replaceInFilters and replaceInPairs leave it unchanged
     * when they return early.
     */
    Object result;
    int index;
    private IRelationFormulaChange replacer;

    public FormulaChangeHandler(final Object value, final int index, final IRelationFormulaChange relationFormulaChange) {
        this.original = null;
        this.result = null;
        this.index = -1;
        this.original = value;
        this.index = index;
        this.replacer = relationFormulaChange;
    }

    boolean replaceInArray(final String oldValue, final String newValue) {
        boolean changed = false;
        // One RefParameter is reused for every element, and its value is read right after each
        // successful replace.
        final RefParameter refParameter = new RefParameter();
        final String[] array = (String[])this.original;
        final String[] result = new String[array.length];
        for (int i = 0; i < array.length; ++i) {
            if (this.replacer.replace(array[i], oldValue, newValue, refParameter)) {
                result[i] = (String)refParameter.getValue();
                changed = true;
            }
            else {
                result[i] = array[i];
            }
        }
        this.result = result;
        return changed;
    }

    boolean replaceInFilters(final String oldValue, final String newValue) {
        boolean changed = false;
        final RefParameter refParameter = new RefParameter();
        final BillMetaFilters billMetaFilters = (BillMetaFilters)this.original;
        // With missing or empty keys, returns false and leaves result as it was.
        if (billMetaFilters.Key == null || billMetaFilters.Key.size() == 0) {
            return false;
        }
        final BillMetaFilters newFilters = new BillMetaFilters();
        newFilters.Key = new ArrayList<String>();
        newFilters.Filter = new ArrayList<String>();
        newFilters.NullFilter = new ArrayList<String>();
        // Key and Filter are read at the same index, so Filter needs at least as many entries as
        // Key.
        for (int i = 0; i < billMetaFilters.Key.size(); ++i) {
            if (this.replaceOne(billMetaFilters.Key.get(i), oldValue, newValue, refParameter, newFilters.Key)) {
                changed = true;
            }
            if (this.replaceOne(billMetaFilters.Filter.get(i), oldValue, newValue, refParameter, newFilters.Filter)) {
                changed = true;
            }
            if (billMetaFilters.NullFilter != null && this.replaceOne(billMetaFilters.NullFilter.get(i), oldValue, newValue, refParameter, newFilters.NullFilter)) {
                changed = true;
            }
        }
        // The returned flag reflects replacements only; entries later dropped as blank do not set
        // it.
        this.result = removeBlankFilters(newFilters);
        return changed;
    }

    /**
     * Drops every entry whose key or filter is blank. Example: Key [a, "", c] with Filter [x, y,
     * ""] marks indices 1 and 2, leaving Key [a] and Filter [x].
     */
    private static BillMetaFilters removeBlankFilters(final BillMetaFilters billMetaFilters) {
        final ArrayList<Integer> list = new ArrayList<Integer>();
        for (int i = 0; i < billMetaFilters.Key.size(); ++i) {
            if (StringUtil.isBlankOrNull(billMetaFilters.Key.get(i)) || StringUtil.isBlankOrNull(billMetaFilters.Filter.get(i))) {
                list.add(i);
            }
        }
        // Removing from the highest index down keeps the lower recorded indices valid. Because
        // intValue is a primitive int, List.remove(int) removes by position, not by value.
        for (int j = list.size() - 1; j >= 0; --j) {
            final int intValue = list.get(j);
            billMetaFilters.Key.remove(intValue);
            billMetaFilters.Filter.remove(intValue);
            // NullFilter stays empty when the source filters had none
            if (intValue < billMetaFilters.NullFilter.size()) {
                billMetaFilters.NullFilter.remove(intValue);
            }
        }
        return billMetaFilters;
    }

    /**
     * Appends either the replacer's output or the untouched text, so list gains exactly one entry
     * per call.
     */
    private boolean replaceOne(final String text, final String oldValue, final String newValue, final RefParameter refParameter, final ArrayList list) {
        boolean replaced = false;
        if (this.replacer.replace(text, oldValue, newValue, refParameter)) {
            list.add(refParameter.getValue());
            replaced = true;
        }
        else {
            list.add(text);
        }
        return replaced;
    }

    /**
     * Treats the array as pairs: even indices are copied unchanged and only odd ones go through
     * the replacer, so {"k1","f1","k2","f2"} can rewrite only f1 and f2.
     */
    boolean replaceInPairs(final String oldValue, final String newValue) {
        boolean changed = false;
        final RefParameter refParameter = new RefParameter();
        final String[] array = (String[])this.original;
        final String[] result = new String[array.length];
        // With fewer than two elements, returns false without setting result.
        if (array == null || array.length < 2) {
            return false;
        }
        for (int i = 0; i < array.length; i += 2) {
            result[i] = array[i];
            if (this.replacer.replace(array[i + 1], oldValue, newValue, refParameter)) {
                result[i + 1] = (String)refParameter.getValue();
                changed = true;
            }
            else {
                result[i + 1] = array[i + 1];
            }
        }
        this.result = result;
        return changed;
    }

    /**
     * Null text gives null; otherwise String.split drops trailing empty strings, so "a,b,," split
     * on "," gives [a, b].
     */
    public static String[] splitText(final String text, final String regex) {
        if (text == null) {
            return null;
        }
        return text.split(regex);
    }

    /**
     * Joins the non-blank parts with separator, skipping null or blank ones; {a, "", b} with "," gives
     * "a,b". If every part is blank the result is empty.
     */
    public static String joinText(final String[] array, final String separator) {
        String str = "";
        for (final String part : array) {
            if (!StringUtil.isBlankOrNull(part)) {
                str = str + separator + part;
            }
        }
        if (str.length() > 0) {
            // Each part was prefixed with separator, so the leading separator is cut off here.
            str = str.substring(separator.length());
        }
        return str;
    }
}
