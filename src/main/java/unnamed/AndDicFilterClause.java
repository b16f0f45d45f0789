/*
 * Combines two filter clauses into a logical AND, both when testing a dictionary entry in memory
 * and when building an SQL condition.
 */
package unnamed;

import com.vellelia.myerp.itemservice.DicFilterClause;
import com.vellelia.myerp.itemservice.IDictionary;

final class AndDicFilterClause implements DicFilterClause {
    private DicFilterClause first = null;
    private DicFilterClause second = null;

    @Override
    public final boolean toBoolean(IDictionary dictionary, int index) {
        // Short-circuits, so when the first clause is false the second is not evaluated for this
        // index.
        if (first.toBoolean(dictionary, index) && second.toBoolean(dictionary, index)) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public final boolean toBoolean(IDictionary dictionary, int index, Object value, String key) {
        if (first.toBoolean(dictionary, index, value, key) && second.toBoolean(dictionary, index, value, key)) {
            return true;
        } else {
            return false;
        }
    }

    public AndDicFilterClause(DicFilterClause a, DicFilterClause b) {
        super();
        first = a;
        second = b;
    }

    @Override
    public final String getSQLFilter() {
        // No parentheses are added, so "a = 1" and "b = 2" give "a = 1 and b = 2".
        return first.getSQLFilter() + " and " + second.getSQLFilter();
    }
}
