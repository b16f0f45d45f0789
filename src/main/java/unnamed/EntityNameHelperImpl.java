/*
 * Converts field, table and bill names between capitalised and decapitalised forms. Field and bill
 * names only change their first character, through commons-lang. Table names get a special rule
 * for the first underscore. Each converted table name is cached per direction in a map that is
 * created lazily, and later calls return the cached entry.
 */
package unnamed;

import com.vellelia.myerp.common.HashMapKeyIgnoreCase;
import com.vellelia.myerp.uicontroldesign.tool.IEntityNameHelper;

import org.apache.commons.lang.StringUtils;

public final class EntityNameHelperImpl implements IEntityNameHelper {

    /**
     * Filled lazily by capitalizeTableName; maps the given table name to its converted form, so
     * each name is computed once per instance.
     */
    private HashMapKeyIgnoreCase capitalizedTableNames;

    private HashMapKeyIgnoreCase decapitalizedTableNames;

    /**
     * StringUtils.capitalize only upper-cases the first character and returns null for null and ""
     * for "".
     */
    @Override
    public final String capitalizeFieldName(String fieldKey) {
        //这里强制使用首字母大写
        return StringUtils.capitalize(fieldKey);
    }

    @Override
    public final String decapitalizeFieldName(String fieldKey) {
        return StringUtils.uncapitalize(fieldKey);
    }

    @Override
    public final String capitalizeTableName(String tableName) {
        if (capitalizedTableNames == null) {
            capitalizedTableNames = new HashMapKeyIgnoreCase();
        }

        // If the first underscore is past index 0, the prefix before it is upper-cased and only
        // the character after it is capitalised, e.g. "sal_order" gives "SAL_Order". Later
        // underscores are untouched, so "a_b_c" gives "A_B_c".
        if (capitalizedTableNames.containsKey(tableName) == false) {
            String capitalizedName = tableName;
            int pos = capitalizedName.indexOf("_");
            int length = capitalizedName.length();
            StringBuilder builder = new StringBuilder(length);
            if (pos > 0) {
                builder.append(capitalizedName.substring(0, pos).toUpperCase()).append("_");
                // A trailing underscore has nothing after it, so "sal_" gives "SAL_".
                if (pos < length - 1) {
                    builder.append(capitalizedName.substring(pos + 1, pos + 2).toUpperCase()).append(
                            capitalizedName.substring(pos + 2));
                }
                capitalizedName = builder.toString();
            } else {
                capitalizedName = StringUtils.capitalize(capitalizedName);
            }
            capitalizedTableNames.put(tableName, capitalizedName);
        }

        // Returns whatever the map holds for this key, which may have been stored by an earlier
        // call.
        return (String) capitalizedTableNames.get(tableName);
    }

    @Override
    public final String decapitalizeTableName(String tableName) {
        if (decapitalizedTableNames == null) {
            decapitalizedTableNames = new HashMapKeyIgnoreCase();
        }

        // Mirror of the capitalising rule: the prefix is lower-cased and one character after the
        // first underscore is lowered, e.g. "SAL_ORDER" gives "sal_oRDER".
        if (decapitalizedTableNames.containsKey(tableName) == false) {
            String decapitalizedName = tableName;
            int pos = decapitalizedName.indexOf("_");
            int length = decapitalizedName.length();
            StringBuilder builder = new StringBuilder(length);
            if (pos > 0) {
                builder.append(decapitalizedName.substring(0, pos).toLowerCase()).append("_");
                if (pos < length - 1) {
                    builder.append(decapitalizedName.substring(pos + 1, pos + 2).toLowerCase()).append(
                            decapitalizedName.substring(pos + 2));
                }
                decapitalizedName = builder.toString();
            } else {
                decapitalizedName = StringUtils.uncapitalize(decapitalizedName);
            }
            decapitalizedTableNames.put(tableName, decapitalizedName);
        }

        return (String) decapitalizedTableNames.get(tableName);
    }

    @Override
    public final String capitalizeBillName(String billName) {
        return StringUtils.capitalize(billName);
    }

    @Override
    public final String decapitalizeBillName(String billName) {
        return StringUtils.uncapitalize(billName);
    }
}
