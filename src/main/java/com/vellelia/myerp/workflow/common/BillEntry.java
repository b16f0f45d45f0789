/*
 * Pairs a bill key with an optional entry key and keeps a combined string, "bill" or "bill|entry".
 * Only that combined string drives equals, hashCode and toString. The constructor builds it from
 * the parts; splitBillEntry goes the other way.
 */
package com.vellelia.myerp.workflow.common;

public class BillEntry {
	public String billKey = null;
	public String entryKey = null;
	
	private String billEntry = null;
	
	private BillEntry() {

	}
	
	public BillEntry(String _billKey, String _entryKey){
		billKey = _billKey;
		entryKey = _entryKey;
		
		if (entryKey == null || entryKey.isEmpty()) {
			// A null or empty entry key makes the combined form the bare bill key, with no
			// separator.
			billEntry = billKey;
		}else{
			billEntry = billKey + "|" + entryKey;
		}
	}
	
	public static BillEntry splitBillEntry(String _billEntry)
	{
		BillEntry billEntry = new BillEntry();
		billEntry.billEntry = _billEntry;
		
	
		int index = _billEntry.indexOf('|');
		
		// Only the first '|' splits, so "SO|Line" gives "SO" and "Line". Because index must be
		// above 0, a string that starts with '|' stays whole as the bill key.
		if(index > 0)
		{
			billEntry.billKey = _billEntry.substring(0, index);
			billEntry.entryKey = _billEntry.substring(index + 1);
		}else{
			billEntry.billKey = _billEntry;
		}
		
		return billEntry;
	}


	public String getBillEntry() {
		return billEntry;
	}
	
	/**
	 * Changes only the combined string, not billKey or entryKey, so equals may then disagree with
	 * the parts.
	 */
	public void setBillEntry(String _key) {
		billEntry = _key;
	}
	
	@Override
	public boolean equals(Object other){
        if(other instanceof BillEntry){
        	BillEntry that = (BillEntry)other;
            return this.billEntry.equalsIgnoreCase(that.billEntry);
        }else{
            return false;
        }
    }
	
	@Override
	public int hashCode(){
		if (billEntry == null) {
			return 0;
		}
		int h = 0;
		for (int i = 0; i < billEntry.length(); ) {
			int cp = billEntry.codePointAt(i);
			// Folds each code point through upper case and then lower case, so strings that are
			// equal under equalsIgnoreCase get the same hash.
			h = 31 * h + Character.toLowerCase(Character.toUpperCase(cp));
			i += Character.charCount(cp);
		}
		return h;
	}
	
	@Override
	public String toString(){
		return billEntry;
	}
}
