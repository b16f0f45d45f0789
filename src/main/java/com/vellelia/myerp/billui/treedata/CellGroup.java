package com.vellelia.myerp.billui.treedata;

/**
 * 在Grid上根据左上角和右下的区域选择范围，可以理解为为Grid处理分组区域
 */

class CellGroup {

    /** 左上角x */
    int x1;
    /** 左上角y */
    int y1;
    /** 右下角x */
    int x2;
    /** 右下角y */
    int y2;

    /**
     * 构造方法
     */
    public CellGroup() {

    }

    /**
     * 构造方法
     * 
     * @param xl 左上角x
     * @param yl 左上角y
     * @param xr 右下角x
     * @param yr 右下角y
     */
    public CellGroup(int xl, int yl, int xr, int yr) {
        this.x1 = xl;
        this.y1 = yl;
        this.x2 = xr;
        this.y2 = yr;
    }

    /**
     * 将"x1:y1:x2:y2"形式的字符串转换成CellGroup对象
     */
    public static CellGroup parse(String key) {
        // A null key gives null, not an empty group.
        CellGroup cg = null;
        if (key != null) {
            cg = new CellGroup();
            // The key needs at least four colon-separated integers, or parsing throws. Any extra
            // parts are ignored. For example, "1:2:3:4" gives x1=1, y1=2, x2=3, y2=4.
            String[] strs = key.split(":");
            cg.x1 = Integer.parseInt(strs[0]);
            cg.y1 = Integer.parseInt(strs[1]);
            cg.x2 = Integer.parseInt(strs[2]);
            cg.y2 = Integer.parseInt(strs[3]);
        }
        return cg;
    }

}
