/*
 * Pairs a history command text with its date; toString yields only the text, so the date is left
 * out of the string form.
 */
package unnamed;

import com.vellelia.myerp.workflow.uiclient.oldui.HistoryInstanceCommandPane;

import java.util.Date;

public final class HistoryEntry {

    private String text = "";
	public Date date = null;
	
    public HistoryEntry(HistoryInstanceCommandPane owner, String command, Date date) {
        this.text = command;
        this.date = date;
    }
    
    @Override
    public final String toString() {
        return this.text;
    }
}
