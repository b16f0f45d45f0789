/*
 * Property holder for a process that hands storage and lookup to a PropertyHolderImpl. It starts
 * with three properties: id, key and caption. Reads and writes of values pass this holder to the
 * delegate along with the name.
 */
package unnamed;

import com.vellelia.myerp.billform.prop.Property;
import com.vellelia.myerp.billform.prop.PropertyHolder;
import com.vellelia.myerp.billform.prop.PropertyHolderImpl;

import java.util.List;

public final class ProcessPropertyHolder implements PropertyHolder {
    private PropertyHolderImpl propertyHolder = new PropertyHolderImpl();
    public int index = 0;

    public ProcessPropertyHolder() {
        // Defaults: id -1, an empty key, and a fixed caption text.
        this.addProperty("id", -1);
        this.addProperty("key", "");
        this.addProperty("caption", "流程名称");
    }

    private void addProperty(String name, Object value) {
        this.propertyHolder.add(new Property(name, value));
    }

    @Override
    public final List getHeadProperties() {
        // Returns null rather than an empty list, so callers must check for null.
        return null;
    }

    @Override
    public final List getProperties() {
        return this.propertyHolder.getProperties();
    }

    @Override
    public final void setProperties(List properties) {
        this.propertyHolder.setProperties(properties);
    }

    @Override
    public final Property getProperty(String name) {
        return this.propertyHolder.getProperty(name);
    }

    @Override
    public final Object getPropertyValue(String name) {
        return this.propertyHolder.getPropertyValue(this, name);
    }

    @Override
    public final void setPropertyValue(String name, Object value) {
        this.propertyHolder.setPropertyValue(this, name, value);
    }

    @Override
    public final boolean existProperty(String name) {
        return this.propertyHolder.existProperty(name);
    }
}
