/*
 * Filters on a dictionary field using an operator code from 1 to 7, in two ways. toBoolean tests
 * one dictionary row in memory, and getSQLFilter renders the same condition as SQL against the
 * field's database column. The codes map to 1 >=, 2 =, 3 <=, 4 >, 5 !=, 6 < and 7 like or wildcard
 * match. Any other code makes toBoolean return false and getSQLFilter throw.
 */
package unnamed;

import com.vellelia.myerp.common.CommonUtils;
import com.vellelia.myerp.exception.BKException;
import com.vellelia.myerp.itemservice.DicFilterClause;
import com.vellelia.myerp.itemservice.IDictionary;

final class DicFieldFilter implements DicFilterClause {
    /**
     * Uses the filter value and field key given at construction.
     */
    public final boolean toBoolean(IDictionary dic, int k) {
        return this.toBoolean(dic, k, this.filterValue, this.fieldKey);
    }

    /**
     * Compares the row's value for fieldKey against filterBaseValue with CommonUtils.compare. Any
     * failure is rethrown as whatever BKException.dealEx returns.
     */
    public final boolean toBoolean(IDictionary dic, int k, Object filterBaseValue, String fieldKey) {
        boolean r = true;

        try {
            Object leftValue;
            switch (this.operator) {
                case 1:
                    if (CommonUtils.compare((leftValue = dic.getFieldValue(k, fieldKey)), filterBaseValue) >= 0) {
                        return true;
                    }

                    return false;
                // Equality is the only operator that reads the control value instead of the field
                // value.
                case 2:
                    if (CommonUtils.compare(dic.getCtlValue(k, fieldKey), filterBaseValue) != 0) {
                        return false;
                    }

                    return true;
                case 3:
                    if (CommonUtils.compare((leftValue = dic.getFieldValue(k, fieldKey)), filterBaseValue) <= 0) {
                        return true;
                    }

                    return false;
                case 4:
                    // Code 4 passes only on a positive compare result and code 6 only on a
                    // negative one; a zero result fails both.
                    if (CommonUtils.compare((leftValue = dic.getFieldValue(k, fieldKey)), filterBaseValue) <= 0) {
                        return false;
                    }

                    return true;
                case 5:
                    if (CommonUtils.compare((leftValue = dic.getFieldValue(k, fieldKey)), filterBaseValue) == 0) {
                        return false;
                    }

                    return true;
                case 6:
                    if (CommonUtils.compare((leftValue = dic.getFieldValue(k, fieldKey)), filterBaseValue) >= 0) {
                        return false;
                    }

                    return true;
                case 7:
                    // The wildcard match applies only to String values. A null or non-string value
                    // leaves r true, so such rows pass.
                    leftValue = dic.getFieldValue(k, fieldKey);

                    if (leftValue != null) {
                        if (leftValue instanceof String) {
                            r = CommonUtils.WildcardMatch((String) leftValue, (String) filterBaseValue);
                        }
                    }

                    return r;
                default:
                    return false;
            }
        } catch (Throwable ex) {
            throw BKException.dealEx(ex);
        }
    }

    private int operator;
    private Object filterValue;
    private String fieldKey;
    private IDictionary dictionary;

    DicFieldFilter(IDictionary dic, String colKey, Object filterBaseValue, int op) {
        this.dictionary = dic;
        this.fieldKey = colKey;
        this.filterValue = filterBaseValue;
        this.operator = op;
    }

    /**
     * The column name comes from the dictionary's meta table rather than from the key. For
     * example, code 2 with value O'Neil on a column named NAME gives NAME = 'O''Neil'.
     */
    public final String getSQLFilter() {
        StringBuilder bld = new StringBuilder();
        bld.append(this.dictionary.getMetaTable().MetaFields.Item(this.fieldKey).DBColumnName);

        switch (this.operator) {
            case 1:
                bld.append(" >= ");

                break;
            case 2:
                bld.append(" = ");

                break;
            case 3:
                bld.append(" <= ");

                break;
            case 4:
                bld.append(" > ");

                break;
            case 5:
                bld.append(" != ");

                break;
            case 6:
                bld.append(" < ");

                break;
            case 7:
                bld.append(" like ");

                break;
            default:
                throw new RuntimeException("未知符号");
        }

        appendSQLValue(bld, this.filterValue);
        return bld.toString();
    }

    /**
     * Numbers and booleans are written bare; anything else is single-quoted with embedded quotes
     * doubled. A null value throws NullPointerException.
     */
    private static void appendSQLValue(StringBuilder bld, Object value) {
        if ((value instanceof Number) || (value instanceof Boolean)) {
            bld.append(value.toString());
        } else {
            bld.append('\'').append(value.toString().replace("'", "''")).append('\'');
        }
    }
}
