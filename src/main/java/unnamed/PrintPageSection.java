/*
 * Collects the print rows of one page region and keeps a running height total. addRow appends a
 * row and adds its height to totalHeight, while getRowsHeight recomputes the sum from rows.
 * filterByRegion copies the rows of one region type into a new section marked with page and region
 * -1, and countRowsByRegion counts those rows.
 */
package unnamed;

import com.vellelia.myerp.printvo.PrintRow;

import java.util.ArrayList;
import java.util.Iterator;

public final class PrintPageSection {
	public int totalHeight = 0;

	public int regionType = 0;

	public boolean finished = false;

	public ArrayList rows = new ArrayList();

	public int pageIndex = -1;

	public PrintPageSection(int pageIndex, int regionType) {
		super();

		this.pageIndex = pageIndex;

		this.regionType = regionType;

	}

	public final void addRow(PrintRow row) {

		rows.add(row);

		// totalHeight changes only here, so rows added to the list directly are counted by
		// getRowsHeight but not by this field.
		totalHeight += row.getRowheight().intValue();

	}

	public final PrintRow getRow(int rowIndex) {

		return (PrintRow) rows.get(rowIndex);

	}

	public final int getRowsHeight() {

		int totalHeight = 0;

		for (Iterator iterator = rows.iterator(); iterator.hasNext();) {

			PrintRow row = (PrintRow) iterator.next();

			totalHeight += row.getRowheight().intValue();

		}

		return totalHeight;

	}

	public final PrintPageSection filterByRegion(int rType) {

		// -1 marks a section tied to no page or region.
		PrintPageSection region = new PrintPageSection(-1, -1);

		for (Iterator iterator = rows.iterator(); iterator.hasNext();) {

			PrintRow row = (PrintRow) iterator.next();

			if (row.getRegiontype() == rType) {

				region.addRow(row);

			}

		}

		return region;

	}

	public final int countRowsByRegion(int rType) {

		int rCount = 0;

		for (Iterator iterator = rows.iterator(); iterator.hasNext();) {

			PrintRow row = (PrintRow) iterator.next();

			if (row.getRegiontype() == rType) {

				rCount++;

			}

		}

		return rCount;

	}

}
