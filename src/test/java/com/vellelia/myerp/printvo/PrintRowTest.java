package com.vellelia.myerp.printvo;

import static org.junit.jupiter.api.Assertions.*;

import java.time.Duration;

import org.junit.jupiter.api.Test;

/**
 * A print row's height fitted to the text of its cells before the page is laid out.
 */
class PrintRowTest {

	private static PrintCell cell(int width, int overText, String text) {
		PrintCell cell = new PrintCell();
		cell.setCellwidth(width);
		cell.setCellHeight(30);
		cell.getFormat().setBackcolor("255,255,255");
		cell.getFormat().setTextcolor("0,0,0");
		cell.getData().setOverText(overText);
		cell.setPrintText(text);
		return cell;
	}

	private static PrintRow row(PrintCell... cells) {
		PrintRow row = new PrintRow();
		row.setRowheight(30);
		for (PrintCell c : cells) {
			row.addCell(c);
		}
		return row;
	}

	@Test
	void rowGrowsToTheWrappedTextOfItsCells() {
		String longText = "Delivery to the north warehouse, gate 3, before noon; call the buyer first. "
				+ "Pack the goods on pallets and keep them dry during transport.";

		// a cell that may wrap (OverText 2) makes the row tall enough for its lines
		PrintRow wrapped = row(cell(200, 0, "No."), cell(200, 2, longText));
		assertEquals(0, wrapped.autoCalcHeight(null, null));
		int grown = wrapped.getRowheight();
		assertTrue(grown > 60, "row of height 30 should grow to several lines, got " + grown);
		assertEquals(30, wrapped.getPrintHeight());

		// a wider cell needs fewer lines
		PrintRow wide = row(cell(800, 2, longText));
		wide.autoCalcHeight(null, null);
		assertTrue(wide.getRowheight() < grown, wide.getRowheight() + " < " + grown);

		// OverText 3 grows the row the same way and is reported back
		PrintRow reported = row(cell(200, 3, longText));
		assertEquals(3, reported.autoCalcHeight(null, null));
		assertEquals(grown, reported.getRowheight().intValue());

		// cells that may not wrap, or have nothing to print, leave the row as it is
		PrintRow fixed = row(cell(200, 0, longText), cell(200, 2, ""), cell(0, 2, longText));
		fixed.autoCalcHeight(null, null);
		assertEquals(30, fixed.getRowheight().intValue());
	}

	@Test
	void fontOfAMergedHeadWithNoHeightLeftAfterPaddingStaysAsItWas() {
		// a head cell that may shrink its font (OverText 1), merged across the row, in a row no
		// taller than the padding above and below it
		PrintCell head = cell(200, 1, "Sale order");
		PrintRow flat = row(head, cell(200, 0, ""));
		flat.setRowheight(5);
		PrintTable table = new PrintTable();
		table.addRow(flat);
		table.mergeCells(0, 0, 1, 2);
		assertTrue(head.isMergedHead(table));
		Double size = head.getFormat().getFont().getSize();

		assertTimeoutPreemptively(Duration.ofSeconds(5), () -> flat.adaptFont(null, table));
		assertEquals(size, head.getFormat().getFont().getSize());
	}

	@Test
	void copiedRowKeepsTheBreakLineRuleOfItsCells() {
		PrintCell source = cell(200, 2, "North warehouse; gate 3");
		source.getData().setBreakLineRule(";");

		PrintRow copy = row(source).clone();
		assertEquals(";", copy.getCell(0).getData().getBreakLineRule());
	}
}
