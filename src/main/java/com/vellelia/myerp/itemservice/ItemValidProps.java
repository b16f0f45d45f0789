/*
 * Collects, per item key, the property keys that bill metadata refers to, and converts them to and
 * from one INI section. getItemValidPropKeys walks the metadata tables whose type has UI. It
 * records the prop key of each item-property field and the prop key named in GETPROP(field,prop)
 * triggers on item-ID fields, passing every key through addValidPropKey to keep the lists unique
 * regardless of case. writeToString writes the map as an [ItemValidPropKeys] section with one
 * itemKey=prop1,prop2 line per item, and readFromString loads such a section back.
 * getValidPropKeys returns the stored list object itself, or null for an unknown item.
 */
package com.vellelia.myerp.itemservice;

import com.vellelia.myerp.billmeta.BillMetaData;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaTable;
import com.vellelia.myerp.billmeta.EBillTableType;
import com.vellelia.myerp.billmeta.TBillFieldTrigger;
import com.vellelia.myerp.common.EBillFieldType;
import com.vellelia.myerp.common.HashMapKeyIgnoreCase;
import com.vellelia.myerp.common.IniReader;
import com.vellelia.myerp.common.KeyIngoreCase;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class ItemValidProps {
    public static ItemValidProps instance = null;
    
    private HashMapKeyIgnoreCase validPropMap;
    
    public ItemValidProps() {
        validPropMap = new HashMapKeyIgnoreCase();
    }

    private void addValidPropKey(String itemKey, String validPropKey){
        // A key containing a comma is dropped, because writeToString joins keys with commas and
        // readFromString would split it into two keys.
        if((validPropKey == null) || (validPropKey.indexOf(',') >= 0)) return;
        List propKeyList = (List)validPropMap.get(itemKey);
        if(propKeyList == null){
            propKeyList = new ArrayList();
            validPropMap.put(itemKey, propKeyList);
        }
        for(Iterator iter = propKeyList.iterator(); iter.hasNext();){
            String existedPropKey = (String)iter.next();
            // The comparison ignores case, so the first spelling stored is kept and later
            // spellings are skipped.
            if(validPropKey.equalsIgnoreCase(existedPropKey)) return; // existed
        }
        propKeyList.add(validPropKey.intern());
    }
    
    public void getItemValidPropKeys(BillMetaData metaData){
        for(Iterator iterator = metaData.MetaTables.values().iterator(); iterator.hasNext();){
            BillMetaTable metaTable = (BillMetaTable)iterator.next();
            if(!EBillTableType.IsTableTypeHasUI(metaTable.TableType)) continue;
            BillMetaLinkedTable metaLinkedTable = metaTable.getLinkedTable();
            for(Iterator fieldIter = metaLinkedTable.MetaFields.values().iterator(); fieldIter.hasNext();){
                BillMetaField metaField = (BillMetaField)fieldIter.next();
                if(metaField.FieldType == EBillFieldType.ebftItemProp){
                    String itemKey = metaField.getItemKey();
                    if(itemKey != null){
                        addValidPropKey(itemKey, metaField.getItemPropKey());
                    }
                } else if(metaField.FieldType == EBillFieldType.ebftItemID){
                    String itemKey = metaField.getItemKey();
                    if(itemKey != null){
                        // With field Key "Cust", the trigger "GETPROP(Cust,Name)" yields "Name".
                        // The prefix match ignores case, but the trigger must end in ")", so
                        // "GETPROP(Cust,Name)+1" is skipped. "GETPROP(Cust,A,B)" yields "A,B",
                        // which addValidPropKey then rejects for its comma.
                        String prefix = "GETPROP(" + metaField.Key + ',';
                        if(metaField.Triggers != null){
                            for(int i=0, length=metaField.Triggers.length; i<length; ++i){
                                TBillFieldTrigger trigger = metaField.Triggers[i];
                                String trigExp = trigger.Trigger;
                                if(StringUtils.startsWithIgnoreCase(trigExp, prefix) && trigExp.endsWith(")")){
                                    String propKey = trigExp.substring(prefix.length(), trigExp.length() - 1);
                                    addValidPropKey(itemKey, propKey);
                                }
                            }
                        }
                    }
                }
            } 
            
        }
    }
    
    public final List getValidPropKeys(String itemKey){
        return (List)validPropMap.get(itemKey);
    }
    
    @Override
    public String toString() {
        return writeToString();
    }

    /**
     * Line order follows the map's iteration order. An item with an empty list still writes a
     * "key=" line.
     */
    public String writeToString() {
        StringBuilder sb = new StringBuilder(1024);
        
        //写一个段落
        sb.append("[ItemValidPropKeys]").append('\n');

        //写这个段落的所有项
        for(Iterator iterator = validPropMap.entrySet().iterator(); iterator.hasNext();){
            Map.Entry entry = (Map.Entry)iterator.next();
            KeyIngoreCase keyValue = (KeyIngoreCase)entry.getKey();
            sb.append(keyValue.getKey()).append('=');
            List validPropKeys = (List)entry.getValue();
            boolean isFirst = true;
            for(Iterator keyIter = validPropKeys.iterator(); keyIter.hasNext();){
                String propKey = (String)keyIter.next();
                if(isFirst) isFirst = false;
                else sb.append(",");
                sb.append(propKey);
            }
            sb.append('\n');
        }
        
        return sb.toString();
    }

    /**
     * Decodes the string with the platform default charset. put replaces any list already held for
     * an item key and keeps other keys. Values are split on commas without de-duplication or
     * interning, so "A=x,y" gives the list [x, y], while an empty value gives a list holding one
     * empty string.
     */
    public void readFromString(String validProps) throws Throwable {
        byte[] data = validProps.getBytes();
        IniReader iniReader = new IniReader(data);
        ArrayList propKeys = iniReader.getKeys("ItemValidPropKeys");
        for(Iterator iter = propKeys.iterator(); iter.hasNext();){
            String itemKey = (String)iter.next();
            String propKeysInfo = iniReader.getValue("ItemValidPropKeys", itemKey);
            String[] arPropKeys = propKeysInfo.split(",");
            List validPropKeys = new ArrayList(arPropKeys.length);
            for(int i=0, length = arPropKeys.length; i<length; ++i){
                String validPropKey = arPropKeys[i];
                validPropKeys.add(validPropKey);
            }
            validPropMap.put(itemKey, validPropKeys);
        }
    }
}
