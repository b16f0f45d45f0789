/*
 * A node for a migration table whose icon and title depend on its EBillTableType. Five table kinds
 * each map to one of five icons, stored in static fields that all nodes share and that are set
 * through the static setters. drawHighlight paints the chosen icon 4 pixels in from the node's x
 * and y. getTitle builds a kind label, then ":", the label, and the text in brackets. getLength
 * returns 1.
 */
package unnamed;

import com.vellelia.myerp.billmeta.EBillTableType;

import java.awt.Graphics2D;

import javax.swing.ImageIcon;

public final class MigrationTableNode extends LengthBase
{

    private static ImageIcon detailIcon = null;
    private static ImageIcon summaryIcon = null;
    private static ImageIcon balanceIcon = null;
    private static ImageIcon virtualIcon = null;
    private static ImageIcon periodIcon = null;

    private EBillTableType tableType = null;

    public MigrationTableNode(EBillTableType type){
        this.tableType = type;
    }

    public static void setDetailIcon(ImageIcon icon){
        detailIcon = icon;
    }

    public static void setSummaryIcon(ImageIcon icon){
        summaryIcon = icon;
    }

    public static void setBalanceIcon(ImageIcon icon){
        balanceIcon = icon;
    }

    public static void setVirtualIcon(ImageIcon icon){
        virtualIcon = icon;
    }

    public static void setPeriodIcon(ImageIcon icon){
        periodIcon = icon;
    }

    @Override
    public final void drawHighlight(Graphics2D g2){
        int x = this.x + 4;
        int y = this.y + 4;
        ImageIcon imageIcon = null;
        // Detail, sum, balance, virtual detail and period sum each choose their own icon. Any
        // other type leaves imageIcon null, and so does an icon whose setter was never called.
        switch(this.tableType.get()){
            case EBillTableType.ebttConstDetail:
                imageIcon = detailIcon;
                break;
            case EBillTableType.ebttConstSum:
                imageIcon = summaryIcon;
                break;
            case EBillTableType.ebttConstBalance:
                imageIcon = balanceIcon;
                break;
            case EBillTableType.ebttConstDetailVirtual:
                imageIcon = virtualIcon;
                break;
            case EBillTableType.ebttConstPeriodSum:
                imageIcon = periodIcon;
                break;
        }
        // A null component is passed, so the icon paints straight into g2 at the inset position.
        imageIcon.paintIcon(null, g2, x, y);
    }

    @Override
    public final int getLength(){
        return 1;
    }

    @Override
    public final String getTitle(){
        String title = "";

        // Uses the same five cases as drawHighlight. A type outside them leaves the kind label
        // empty, so label "A" and text "B" give ":A[B]".
        switch(this.tableType.get()){
            case EBillTableType.ebttConstDetail:
                title = "明细迁移表";
                break;
            case EBillTableType.ebttConstSum:
                title = "汇总迁移表";
                break;
            case EBillTableType.ebttConstBalance:
                title = "余额迁移表";
                break;
            case EBillTableType.ebttConstDetailVirtual:
                title = "虚拟迁移表";
                break;
            case EBillTableType.ebttConstPeriodSum:
                title = "期间迁移表";
                break;
        }

        title += ":";
        title += this.label;
        title += "[";
        title += this.text;
        title += "]";

        return title;
    }
}
