/*
 * Reads one source row's values by key, tests formulas on it, and flags invalid rows.
 */
package com.vellelia.myerp.datamap.trans.base.impl;

import java.sql.SQLException;

public interface IMapSourceRowProvider {
    Object getValue(String key) throws SQLException;

    boolean evaluateCondition(String formula);

    boolean isRowInvaild();
}
