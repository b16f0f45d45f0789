package com.vellelia.myerp.ui.BillBaseUI;

import com.vellelia.myerp.common.datatype.VariantConvertor;

/**
 * 业务类型
 */
public enum EnumBusinessType {

	/**
	 * 数据字典(-1)
	 */
	ebtDic(-1),

	/**
	 * 库存管理(0)
	 */
	ebtStock(0),

	/**
	 * 销售管理(1)
	 */
	ebtSale(1),

	/**
	 * 采购管理(2)
	 */
	ebtPurchase(2),

	/**
	 * 生产管理(3)
	 */
	ebtProduct(3),

	/**
	 * 委外管理(4)
	 */
	ebtOutsourced(4),

	/**
	 * 成本核算(5)
	 */
	ebtCost(5),

	/**
	 * 货款支付(6)
	 */
	ebtPay(6),

	/**
	 * 直运配送(7)
	 */
	ebtDropshipping(7),

	/**
	 * 计划管理(8)
	 */
	ebtPlanning(8),

	/**
	 * 系统单据(9)
	 */
	ebtOther(9),

	/**
	 * 代管库存(10)
	 */
	ebtToManage(10),

	/**
	 * 寄售库存(11)
	 */
	ebtConsignmentStock(11),

	/**
	 * 代销商品(12)
	 */
	ebtCommissionSale(12),

	/**
	 * 盘点(13)
	 */
	ebtTaking(13),

	/**
	 * 组装拆卸(14)
	 */
	ebtTransform(14),

	/**
	 * 现场管理(16)
	 */
	ebtWorkShop1(16),

	/**
	 * 人力资源(17)
	 */
	ebtHR(17),

	/**
	 * 现场管理(18)
	 */
	ebtWorkShop(18),

	/**
	 * 委外工序(19)
	 */
	ebtWorkShop_Outsourcing(19),

	/**
	 * 委外计件(20)
	 */
	ebtWorkShop_Card(20),

	/**
	 * 出口金控
	 */
	ebtExport(21),

	/**
	 * 进口金控
	 */
	ebtImport(22),

	/**
	 * 采购质检
	 */
	ebtQuality_Pur(24),

	/**
	 * 生产质检
	 */
	ebtQuality_Prd(25),

	/**
	 * 工序质检
	 */
	ebtQuality_Prc(26),

	/**
	 * 出货质检
	 */
	ebtQuality_Out(27);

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
	private EnumBusinessType(int value)
	{
		Value = value;
	}

	/**
	 * 获得枚举值对应的字符串
	 */
	@Override
	public String toString()
	{
		// Gives the numeric code as text, e.g. "10" for ebtToManage; name() still gives the
		// constant name.
		return VariantConvertor.toString(Integer.valueOf(Value));
	}

	/**
	 * 获得枚举值对应的枚举
	 * 
	 * @param value
	 *            枚举值
	 * @return 枚举
	 */
	public static EnumBusinessType valueOf(int value)
	{
		// Codes 15 and 23 have no constant. Codes 16 and 18 share one description but are separate
		// constants. Any unlisted code throws rather than returning null.
		EnumBusinessType[] aValues = values();
		for (int i = 0; i < aValues.length; i++)
		{
			if (aValues[i].Value == value)
			{
				return aValues[i];
			}
		}

		throw new RuntimeException("枚举EnumBusinessType里没有对应枚举值" + value + "的枚举对象!");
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
