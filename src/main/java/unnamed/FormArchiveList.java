/*
 * Holds a public list that starts empty; the constructor ignores the archive it is given.
 */
package unnamed;

import com.vellelia.myerp.billui.BillFormArchive;

import java.util.ArrayList;

public final class FormArchiveList {
	public ArrayList items = new ArrayList();
	
	public FormArchiveList(BillFormArchive archive) {
	}
}
