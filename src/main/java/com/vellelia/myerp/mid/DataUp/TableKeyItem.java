/*
 * Holds a table key with an optional parameter and bill type ID, and joins them with "|" into a
 * meta key and a parameter suffix.
 */
package com.vellelia.myerp.mid.DataUp;

class TableKeyItem {
    public TableKeyItem(String initTableKey, String initParameter, String initBillTypeID) {
        tableKey = initTableKey;
        billTypeID = initBillTypeID;
        parameter = initParameter;
    }

    public String tableKey = "";
    public String billTypeID = "";
    public String parameter = "";

    public String getParameter() {
        // Parameter "P" with bill type "7" gives "|P|7", no bill type gives "|P", and an empty
        // parameter gives "" whatever the bill type; null fields throw NullPointerException.
        if (parameter.isEmpty()) {
            return "";
        }

        if (billTypeID.isEmpty()) {
            return "|" + parameter;
        } else {
            return "|" + parameter + "|" + billTypeID;
        }
    }

    public String getMetaKey() {
        if (billTypeID.isEmpty()) {
            return tableKey;
        } else {
            // Table "T" with bill type "7" gives "T|7".
            return tableKey + "|" + billTypeID;
        }
    }
}
