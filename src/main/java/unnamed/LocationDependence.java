/*
 * Records one dependency: a target location and the set of locations it depends on. The set is
 * created when the first field is added and holds the locations that the formula manager's
 * dependency item manager resolves from BillMetaField objects. A visit mark lets graph traversals
 * tag nodes with a pass number.
 */
package unnamed;

import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billui.globalformula.GlobalFormulaManager;
import com.vellelia.myerp.exp.dependence.IDependence;
import com.vellelia.myerp.exp.dependence.ILocation;

/**
 * 代表一个依赖
 * 
 */
public final class LocationDependence implements IDependence {

    private ILocation location;
    private LocationSet dependItems;
    /**
     * Stays -1 until setVisited is first called. A new pass number makes all earlier marks read as
     * unvisited without a reset: after setVisited(3), isVisited(3) is true and isVisited(4) is
     * false.
     */
    private int visitMark = -1;
    private final GlobalFormulaManager formulaManager;

    public LocationDependence(GlobalFormulaManager formulaManager, ILocation target) {
        this.formulaManager = formulaManager;
        this.location = target;
    }

    public final ILocation getTarget() {
        return this.location;
    }

    public final LocationSet getDependItems() {
        return this.dependItems;
    }

    public final void addDependItem(BillMetaField field, int propertyChangeCaseID) {
        if (this.dependItems == null) {
            this.dependItems = new LocationSet();
        }
        this.dependItems.addLocation(this.formulaManager.getDependItemManager().getFieldAtRowItem(field, propertyChangeCaseID));
    }

    public final void addDependItem(BillMetaField field) {
        if (this.dependItems == null) {
            this.dependItems = new LocationSet();
        }
        this.dependItems.addLocation(this.formulaManager.getDependItemManager().fieldLocation(field));
    }

    public final void clearDependItems() {
        // After this, getDependItems returns null until another field is added.
        this.dependItems = null;
    }

    public final void addDependItem(ILocation location) {
    }

    @Override
    public final String toString() {
        return this.location + "  depend  " + this.dependItems;
    }

    public final boolean isVisited(int visit) {
        if (this.visitMark == visit) {
            return true;
        }
        return false;
    }

    public final void setVisited(int visit) {
        this.visitMark = visit;
    }
}
