package unnamed;

import java.util.ArrayList;

/**
 * Class merely stores a list of items
 */
public final class ItemHolder {

    public ArrayList items = new ArrayList();

}
