/*
 * Links a target location to the locations it depends on, with a visited marker that callers set
 * and test by integer value.
 */
package com.vellelia.myerp.exp.dependence;

import com.vellelia.myerp.billmeta.BillMetaField;

import unnamed.LocationSet;

public interface IDependence {
    ILocation getTarget();

    void addDependItem(ILocation item);

    void addDependItem(BillMetaField field, int index);

    void addDependItem(BillMetaField field);

    boolean isVisited(int value);

    void setVisited(int value);

    LocationSet getDependItems();

    void clearDependItems();
}
