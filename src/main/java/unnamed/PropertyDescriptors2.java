/*
 * Holds shared PropertyDescriptor instances for bill key, map relation key, alignment and
 * sub-diagram properties, built once in the static block with options from ComboOptions.
 * findDescriptor looks keys up in descriptorMap, a NodeKeyMap, rather than in these fields.
 */
package unnamed;

import com.vellelia.myerp.billform.prop.PropertyDescriptor;

import java.util.HashMap;

public final class PropertyDescriptors2 {
	static PropertyDescriptor billKey;
	

	static PropertyDescriptor mapRelationKey;
	static PropertyDescriptor horzAlign;
	static PropertyDescriptor vertAlign;
	static PropertyDescriptor packageSubDiagram;

	static {
		boolean visible = true;
		

        billKey = new PropertyDescriptor("BillKey","单据标识",10,null,"", visible, ComboOptions.getBillItems(),"control");
        mapRelationKey = new PropertyDescriptor("MapRelationKey","映射关系标识",10,null,"", visible, ComboOptions.getMapRelationItems(),"control");

        
        horzAlign = new PropertyDescriptor("HorzAlign","水平对齐方式",10,null,"left",visible,ComboOptions.horizontalAlignItems,"ui");
        vertAlign = new PropertyDescriptor("VertAlign","垂直对齐方式",10,null,"top",visible,ComboOptions.verticalAlignItems,"ui");
        
        // Unlike the others this one is hidden, has no options and defaults to the text false.
        packageSubDiagram = new PropertyDescriptor("PackageSubDiagram","包子图集合",11,null,"false",false,null,"control");
	}
	
    /**
     * Initialized after the static block above, because static initializers run in textual order.
     */
    private static HashMap descriptorMap = new NodeKeyMap();
    
    public static PropertyDescriptor findDescriptor(String key) {
    	return (PropertyDescriptor) descriptorMap.get(key);
    }
}
