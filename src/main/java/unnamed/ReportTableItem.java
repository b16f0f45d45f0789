/*
 * Diagram item for a report table whose icon and title prefix depend on its table type. The icons
 * are shared static fields filled through the static setters, so they must be set before any item
 * is highlighted. drawHighlight paints the icon for the item's type 4 pixels in from its corner,
 * getTitle builds prefix:label[text], and getSize always reports 1.
 */
package unnamed;

import com.vellelia.myerp.billmeta.EBillTableType;

import java.awt.Graphics2D;

import javax.swing.ImageIcon;

public final class ReportTableItem extends SizedItem {

	private static ImageIcon detailIcon = null;

	private static ImageIcon summaryIcon = null;
	
	private static ImageIcon balanceIcon = null;

	private static ImageIcon virtualIcon = null;
	
	private static ImageIcon periodIcon = null;

	private EBillTableType tableType = null;

	public ReportTableItem(EBillTableType tableType) {
		this.tableType = tableType;
	}

	public static void setDetailIcon(ImageIcon detailIcon) {
		ReportTableItem.detailIcon = detailIcon;
	}

	public static void setSummaryIcon(ImageIcon summaryIcon) {
		ReportTableItem.summaryIcon = summaryIcon;
	}

	public static void setBalanceIcon(ImageIcon balanceIcon) {
		ReportTableItem.balanceIcon = balanceIcon;
	}

	public static void setVirtualIcon(ImageIcon virtualIcon) {
		ReportTableItem.virtualIcon = virtualIcon;
	}
	
	public static void setPeriodIcon(ImageIcon periodIcon) {
		ReportTableItem.periodIcon = periodIcon;
	}

	@Override
	public final void drawHighlight(Graphics2D g) {
		// The icon is offset 4 pixels from the item's x and y, so an item at (10,20) draws its
		// icon at (14,24).
		int imgX = (this.x + 4);
		int imgY = (this.y + 4);

		ImageIcon icon = null;
		// This switch covers the same five table types as getTitle, taking each icon from the
		// static field set for that type.
		switch (this.tableType.get()) {
		case EBillTableType.ebttConstDetail:
			icon = detailIcon;
			break;
		case EBillTableType.ebttConstSum:
			icon = summaryIcon;
			break;
		case EBillTableType.ebttConstBalance:
			icon = balanceIcon;
			break;
		case EBillTableType.ebttConstDetailVirtual:
			icon = virtualIcon;
			break;
		case EBillTableType.ebttConstPeriodSum:
			icon = periodIcon;
			break;
		}
		icon.paintIcon(null, g, imgX, imgY);
	}

	@Override
	public final int getSize() {
		return 1;
	}

	@Override
	public final String getTitle() {
		String tablePrefix = "";
		// A type that matches no case leaves the prefix empty, which gives a title of the form
		// :label[text].
		switch (this.tableType.get()) {
		case EBillTableType.ebttConstDetail:
			tablePrefix = "明细迁移表";
			break;
		case EBillTableType.ebttConstSum:
			tablePrefix = "汇总迁移表";
			break;
		case EBillTableType.ebttConstBalance:
			tablePrefix = "余额迁移表";
			break;
		case EBillTableType.ebttConstDetailVirtual:
			tablePrefix = "虚拟迁移表";
			break;
		case EBillTableType.ebttConstPeriodSum:
			tablePrefix = "期间迁移表";
			break;
		}
		// label and text come from SizedItem; a detail table with label A and text B gives the
		// detail prefix followed by :A[B].
		return tablePrefix + ":" + label + "[" + text + "]";
	}
}
