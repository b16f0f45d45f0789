/*
 * Wraps the three combo box style ints 0, 1 and 2 and converts them to and from their names.
 */
package com.vellelia.myerp.billmeta;

import com.vellelia.myerp.common.AbstractEnum;

public class EComboBoxConstants extends AbstractEnum{

	private static final long serialVersionUID = 1L;

	public static final int vtComboDropdown = 0;

    public static final int vtComboSimple = 1;
    
    public static final int vtComboDropdownList = 2;  


    public EComboBoxConstants(int aValue){
        this.set(aValue);
    }

    /**
     * Switches on the held value, so any instance holding 0, 1 or 2 prints, whether or not parse
     * made it; other values throw.
     */
    public String toString(){
        switch (this.get()) {
        case vtComboDropdown:
            return "vtComboDropdown";
        case vtComboSimple:
            return "vtComboSimple";
        case vtComboDropdownList:
            return "vtComboDropdownList";
        default:
            throw(new RuntimeException("未知类型"));
        }
    }
    
    /**
     * Returns a new instance on every call, so two results are never == and must be compared
     * through get(). Matching ignores case, and a null argument matches nothing and reaches the
     * exception.
     */
    public static EComboBoxConstants parse(String str){     
        if ("vtComboDropdown".equalsIgnoreCase(str)) {
            return new EComboBoxConstants(vtComboDropdown);
        }
        else if ("vtComboDropdownList".equalsIgnoreCase(str)) {
            return new EComboBoxConstants(vtComboDropdownList);
        }
        else if ("vtComboSimple".equalsIgnoreCase(str)) {
            return new EComboBoxConstants(vtComboSimple);
        }
        else {
            throw(new RuntimeException("未知行类型"+str));
        }
    }
    
    
}
