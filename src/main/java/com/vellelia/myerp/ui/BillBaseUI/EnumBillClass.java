package com.vellelia.myerp.ui.BillBaseUI;

import com.vellelia.myerp.common.datatype.VariantConvertor;

/**
 * 单据类型
 */
public enum EnumBillClass {

	/**
	 * 数据字典(-1)
	 */
	ebcDic(-1),

	/**
	 * 库存管理(0)
	 */
	ebcStock(0),

	/**
	 * 发票管理(1)
	 */
	ebcInvioce(1),

	/**
	 * 资金管理(2)
	 */
	ebcTransFunds(2),

	/**
	 * 预支单据(3)
	 */
	ebcAdvance(3),

	/**
	 * 对账单据(4)
	 */
	ebcCharge(4),

	/**
	 * 订单管理(5)
	 */
	ebcOrder(5),

	/**
	 * 价格管理(6)
	 */
	ebcPrice(6),

	/**
	 * 决策参考(7)
	 */
	ebcAnnounce(7),

	/**
	 * 知识库,reviewBL,ConsultationBL(8)
	 */
	ebcFeedback(8),

	/**
	 * 系统单据(9)
	 */
	ebcOther(9),

	/**
	 * 合同单据(20)
	 */
	ebcContract(20),

	/**
	 * 检验申请单(21)
	 */
	ebcInspection(21),

	/**
	 * 装箱单(22)
	 */
	ebcPacking(22),

	/**
	 * 报关单(23)
	 */
	ebcEntry(23),

	/**
	 * 关务信函(24)
	 */
	ebcLetter(24),

	/**
	 * 关务信托取货(25)
	 */
	ebcC_LetterofTrust(25),

	/**
	 * 关务信托送货(26)
	 */
	ebcB_LetterofTrust(26),

	/**
	 * 关务信托保管(27)
	 */
	ebcF_LetterofTrust(27),

	/**
	 * 入库单(28)
	 */
	ebcWarehousingNote(28),

	/**
	 * 自营发票(29)
	 */
	ebcBusinessInvioce(29);

	/**
	 * 枚举对应的值
	 */
	private int Value;

	/**
	 * 构造函数
	 * 
	 * @param value
	 *            枚举值
	 */
	private EnumBillClass(int value)
	{
		Value = value;
	}

	/**
	 * 获得枚举值对应的字符串
	 */
	@Override
	public String toString()
	{
		// Gives the numeric code as text, so ebcDic prints "-1"; name() still gives the constant
		// name.
		return VariantConvertor.toString(Integer.valueOf(Value));
	}

	/**
	 * 获得枚举值对应的枚举
	 * 
	 * @param value
	 *            枚举值
	 * @return 枚举
	 */
	public static EnumBillClass valueOf(int value)
	{
		// Codes are not contiguous: 10 to 19 have no constant, so valueOf(15) throws, as does any
		// other unlisted code. The search is linear over all constants.
		EnumBillClass[] aValues = values();
		for (int i = 0; i < aValues.length; i++)
		{
			if (aValues[i].getValue() == value)
			{
				return aValues[i];
			}
		}

		throw new RuntimeException("枚举EnumBillClass里没有对应枚举值" + value + "的枚举对象!");
	}

	/**
	 * 获得枚举对象对应的枚举值
	 * 
	 * @return 枚举值
	 */
	public int getValue()
	{
		return Value;
	}

}
