/*
 * Lists the business types used in costing, each with a fixed integer code, and converts between a
 * code and its constant. The codes skip 7 and 8.
 */
package com.vellelia.myerp.ui.VelleliaERACost;

import com.vellelia.myerp.common.datatype.VariantConvertor;

/**
 * 成本的业务类型枚举
 * 
 */
public enum BussinesType {
    /**
     * 入库
     */
    Stock(0),
    /**
     * 销售退货
     */
    Sales(1),
    /**
     * 委外成品入库
     */
    Order(2),
    /**
     * 生产订单入库
     */
    Produce(3),
    /**
     * 外协订单入库
     */
    SubContact(4),
    /**
     * 结转成本
     */
    Cost(5),
    /**
     * 其它出的零售价格调整
     */
    Price(6),
    /**
     * 其他
     */
    Other(9), ToManage(10),
    /**
     * 寄存物料-发货寄存仓库
     */
    ConsignmentStock(11),
    /**
     * 代销结算
     */
    CommissionSale(12),
    /**
     * 领用
     */
    Taking(13),
    /**
     * 拆装单
     */
    Transform(14);
    
    private int Value;
    
    /**
     * 构造函数
     * 
     * @param value
     *            枚举对应的值
     */
    BussinesType(int value) {
        this.Value = value;
    }
    
    /**
     * 将枚举类转换为字符串
     * 
     * @return 这个枚举类表示的字符串
     */
    @Override
    public String toString() {
        // Yields the text of the numeric code through VariantConvertor, not the constant's name,
        // so Stock prints its code, not "Stock"; use name() for the name.
        return VariantConvertor.toString(Integer.valueOf(Value));
    }
    
    /**
     * 将指定的枚举值转换为枚举对象
     * 
     * @param value
     *            枚举值
     * @return 枚举对象
     */
    public static BussinesType valueOf(int value) {
        BussinesType[] aValues = BussinesType.values();
        // Scans the constants in order; a code that no constant has, such as 7, throws
        // RuntimeException instead of returning null.
        for (int i = 0; i < aValues.length; i += 1) {
            if (aValues[i].Value == value) {
                return aValues[i];
            }
        }
        throw new RuntimeException("枚举BussinesType里没有对应枚举值" + value + "的枚举对象!");
    }
    
    /**
     * 获取枚举对象对应的值
     * 
     * @return 枚举对象对应的值
     */
    public int getValue() {
        return this.Value;
    }
    
}
