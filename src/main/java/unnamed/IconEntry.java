package unnamed;

import javax.swing.ImageIcon;

/**
 * This class merely stores an index, a level, a label and an icon.
 */
public final class IconEntry {

    public int index = -1;
    public int level = -1;
    public String label = "";
    public ImageIcon icon = null;

    /**
     * Constructor
     * @param in Integer index
     * @param il Integer level
     * @param id String label
     * @param ii ImageIcon icon
     */
    public IconEntry(int in, int il, String id, ImageIcon ii) {
	index = in;
	level = il;
	label = id;
	icon = ii;  
    }
    
}
