/*
 * Location node that holds its own copy of the given ILocation, made through clone2. copyNode and
 * clone both build a new holder from the stored location, so each copy calls clone2 on it again
 * instead of reusing it.
 */
package unnamed;

import com.vellelia.myerp.exp.dependence.ILocation;

public final class LocationHolder extends BaseLocationNode
{
    private ILocation location;

    LocationHolder(final ILocation locationInfo) {
        this.location = locationInfo.clone2();
    }

    @Override
    public final ILocation getLocation() {
        return this.location;
    }

    private LocationHolder duplicate() {
        return new LocationHolder(this.location);
    }

    @Override
    public final BaseLocationNode copyNode() {
        return duplicate();
    }

    @Override
    public final Object clone() {
        return duplicate();
    }
}
