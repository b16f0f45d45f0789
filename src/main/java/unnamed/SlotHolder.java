/*
 * A shared singleton that stores two untyped values addressed by index 0 or 1. setSlot ignores any
 * other index, and getSlot returns null for it.
 */
package unnamed;

public final class SlotHolder {
	private Object slot1 = null;
	private Object slot2 = null;
	public static final SlotHolder INSTANCE=new SlotHolder();
	public final void setSlot(int slot,Object obj) {
	    switch(slot) {
	      case 0:
	        this.slot1=obj;
	        break;
	      case 1:
	        this.slot2=obj;
	        break;
	    }
	}
	
	public final Object getSlot(int slot) {
	    Object rt=null;
	    switch(slot) {
	      case 0:
	        rt=this.slot1;
	        break;
	      case 1:
	        rt=this.slot2;
	        break;
	    }
	    return rt;
	}
	
}
