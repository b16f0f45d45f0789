/*
 * Keeps property descriptors as static fields and hands them out by name from propertyMap. The
 * four final descriptors are fixed, while the non-final ones can be reassigned from within the
 * package.
 */
package unnamed;

import com.vellelia.myerp.billform.prop.PropertyDescriptor;

import java.util.HashMap;

public final class PropertyRegistry
{
    static final PropertyDescriptor showTypeProperty = new PropertyDescriptor("ShowType", "显示方式", Integer.valueOf(10), null, "", true, ChoiceOptions.layerTypeOptions, "control");

    static final PropertyDescriptor primaryProperty = new PropertyDescriptor("IsPrimary", "是否关键项", Integer.valueOf(10), null, "", true, ChoiceOptions.boolOptions, "control");

    static final PropertyDescriptor forFilterProperty = new PropertyDescriptor("IsForFilter", "是否用于过滤", Integer.valueOf(10), null, "", true, ChoiceOptions.boolOptions, "control");

    /**
     * This is the only descriptor built with a PropertyDialogFactory; the others pass null in that
     * position.
     */
    static final PropertyDescriptor filterProperty = new PropertyDescriptor("Filter", "过滤条件", Integer.valueOf(12), new PropertyDialogFactory(), "", true, null, "control");

    static PropertyDescriptor trgNodeProperty = new PropertyDescriptor("TrgNode", "目标节点", Integer.valueOf(0), null, "true", false, null, "common");

    static PropertyDescriptor brokenLineProperty = new PropertyDescriptor("BrokenLine", "是否折线", Integer.valueOf(10), null, "true", false, ChoiceOptions.boolOptions, "control");

    static PropertyDescriptor positionProperty = new PropertyDescriptor("Position", "位置", Integer.valueOf(0), null, "true", false, null, "common");

    /**
     * Declared after the descriptors, so static initialisation order creates them before this map
     * is built.
     */
    private static HashMap propertyMap = new PropertyDescriptorMap();

    public static PropertyDescriptor getProperty(String name)
    {
        // Returns the entry stored under the name, cast to PropertyDescriptor.
        return (PropertyDescriptor)propertyMap.get(name);
    }

}
