/*
 * Holds the four BoundedRangeModel numbers and the adjusting flag as plain fields, starting at
 * value 0, extent 0 and a range of 0 to 100. Setters store their arguments as given, so minimum <=
 * value <= value + extent <= maximum holds only if callers keep it. Listeners are neither stored
 * nor notified, so views see changes only when they read the model again.
 */
package unnamed;

import javax.swing.BoundedRangeModel;
import javax.swing.event.ChangeListener;

final class RangeModel implements BoundedRangeModel
{
    private int value;
    private int extent;
    private int minimum;
    private int maximum;
    private boolean valueIsAdjusting;
    
    /**
     * The owner argument is not stored.
     */
    RangeModel(final ProgressBarUnitType owner) {
        this.value = 0;
        this.extent = 0;
        this.minimum = 0;
        this.maximum = 100;
        this.valueIsAdjusting = false;
    }
    
    @Override
    public final int getMinimum() {
        return this.minimum;
    }
    
    @Override
    public final void setMinimum(final int minimum) {
        this.minimum = minimum;
    }
    
    @Override
    public final int getMaximum() {
        return this.maximum;
    }
    
    @Override
    public final void setMaximum(final int maximum) {
        this.maximum = maximum;
    }
    
    @Override
    public final int getValue() {
        return this.value;
    }
    
    @Override
    public final void setValue(final int value) {
        this.value = value;
    }
    
    @Override
    public final void setValueIsAdjusting(final boolean valueIsAdjusting) {
        this.valueIsAdjusting = valueIsAdjusting;
    }
    
    @Override
    public final boolean getValueIsAdjusting() {
        return this.valueIsAdjusting;
    }
    
    @Override
    public final int getExtent() {
        return this.extent;
    }
    
    @Override
    public final void setExtent(final int extent) {
        this.extent = extent;
    }
    
    /**
     * Sets all five properties at once, with no clamping and no change event.
     */
    @Override
    public final void setRangeProperties(final int value, final int extent, final int min, final int max, final boolean adj) {
        this.value = value;
        this.extent = extent;
        this.minimum = min;
        this.maximum = max;
        this.valueIsAdjusting = adj;
    }
    
    @Override
    public final void addChangeListener(final ChangeListener x) {
    }
    
    @Override
    public final void removeChangeListener(final ChangeListener x) {
    }
}
