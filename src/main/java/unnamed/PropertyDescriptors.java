/*
 * Holds four shared PropertyDescriptor instances, for the id, nodeTypeString, key and caption
 * properties, created once when the class is first initialized and reused by every caller.
 */
package unnamed;

import com.vellelia.myerp.billform.prop.PropertyDescriptor;

public final class PropertyDescriptors
{
    public static PropertyDescriptor idDescriptor;
    public static PropertyDescriptor nodeTypeDescriptor;
    public static PropertyDescriptor keyDescriptor;
    public static PropertyDescriptor captionDescriptor;
    
    static {
        // id and node type get false as the sixth argument, key and caption get true; the
        // remaining arguments apart from name and caption are the same for all four.
        PropertyDescriptors.idDescriptor = new PropertyDescriptor("id", "\u5e8f\u53f7", 0, null, "true", false, null, "common");
        PropertyDescriptors.nodeTypeDescriptor = new PropertyDescriptor("nodeTypeString", "\u8282\u70b9\u7c7b\u578b", 0, null, "true", false, null, "common");
        PropertyDescriptors.keyDescriptor = new PropertyDescriptor("key", "\u6807\u8bc6", 0, null, "true", true, null, "common");
        PropertyDescriptors.captionDescriptor = new PropertyDescriptor("caption", "\u540d\u79f0", 0, null, "true", true, null, "common");
    }
}
