/*
 * Turns a BigDecimal amount into the uppercase Chinese form used on financial documents. The yuan
 * part is split into four-digit groups from the lowest, and convertGroupToChinese spells each
 * group. toChineseAmount joins the groups with 万 and 亿 and adds 零 where needed, then appends 角 and
 * 分 for the rounded cents. For example, 1234.56 becomes 壹仟贰佰叁拾肆圆伍角陆分.
 */
package unnamed;

import java.math.BigDecimal;

public final class ChineseCurrencyConverter {

	private static String[] digits = { "零", "壹", "贰", "叁", "肆", "伍", "陆", "柒", "捌", "玖" };

	ChineseCurrencyConverter() {
	}

	/**
	 * 根据BigDecimal值，返回中文大写数字。
	 * 
	 * @param decimalAmount 该参数为要转换的中文大写的值
	 * @return 转换后的中文大写值
	 */
	public static String toChineseAmount(BigDecimal decimalAmount) {
		// Magnitudes up to and including 1E15 pass, and a null amount throws NullPointerException
		// here.
		if (decimalAmount.abs().compareTo(new BigDecimal(1E15)) > 0) {
			throw new RuntimeException("参数值超出允许范围 (-999999999999999.99 ～ 999999999999999.99)！");
		}

		boolean negative = false;

		// 负数？
		if (decimalAmount.signum() < 0) {
			// 变成正数
			decimalAmount = decimalAmount.negate();

			// 设置是负数
			negative = true;
		}

		// 转换成整数
		BigDecimal number = decimalAmount.movePointRight(2).setScale(0, BigDecimal.ROUND_HALF_UP);

		// 元角分舍入到分，取尾数
		long tail = number.longValue();

		// 分位
		int fenInt = (int) (tail % 10);
		// 角位
		int jiaoInt = (int) ((tail / 10) % 10);

		// 元位
		long partPart = tail / 100;

		// 计算各部分所需要的值。 为避免溢出，因此把部分值定义成十进制10000之内的数（4位）。所以定义一个数组 20位
		int[] partPartArray = new int[20];
		// 位数
		int partPartCount = 0;

		// 分解
		for (int i = 0; partPart != 0; i++) {
			// 保存
			partPartArray[i] = (int) (partPart % 10000);

			// 位数计数
			partPartCount++;

			// 继续分解
			partPart /= 10000;
		}

		// 有整数位吗
		boolean toBeZeroIfDigitsCountNotEnough = true;

		// 结果字符串
		String result = "";

		// 处理“元”前面部分
		for (int i = 0; i < partPartCount; i++) {
			// 每4位转换成中文
			String partPartChinese = convertGroupToChinese(partPartArray[i]);

			// The flag records whether the latest even-indexed group was empty, and the next,
			// odd-indexed group reads it to decide on a 零.
			if (i % 2 == 0) {
				// 调整“零”行驶的状态
				toBeZeroIfDigitsCountNotEnough = "".equals(partPartChinese) ? true : false;
			}

			// 不是第一个要加类别
			if (i != 0) {
				// Even groups above the first carry 亿, and 亿零 is used when the 万 group just below
				// holds 1 to 999.
				if (i % 2 == 0) {
					// 取下“亿，或者其它”量级
					int k = i - 1;
					// 是前一位（千）有数字；或是没有（0或者过大）
					if (partPartArray[k] == 0 || partPartArray[k] >= 1000) {
						partPartChinese = partPartChinese + "亿";
					}
					// 否则是“...亿零...”
					else {
						partPartChinese = partPartChinese + "亿零";
					}
				}
				// 万位为空时补零
				else if ("".equals(partPartChinese) && !toBeZeroIfDigitsCountNotEnough) {
					// For 100000005 the groups are [5, 0, 1]; the empty 万 group puts 零 before 伍
					// here, giving 壹亿零伍圆整.
					result = "零" + result;
				}
				// 否则不是万位空，否则就是万位非空
				else {
					// 计算设别“万”后面零的情况
					int k = i - 1;

					// 当本量级（不含本量级）小于1000（就是千前面位有必须零）
					if (partPartArray[k] > 0 && partPartArray[k] < 1000) {
						// 是千前面位有必须零
						result = "零" + result;
					}

					// 低于此量级为小于1000（就是千前面位有必须零）
					else if (partPartArray[k] < 1000 && partPartArray[k] != 0) {
						result = "零" + result;
					}

					// For 10005 the groups are [5, 1]; the lower group is under 1000, so 零 was
					// prefixed above, and 壹万 now gives 壹万零伍, while an empty group gets no 万.
					if (!"".equals(partPartChinese)) {
						partPartChinese = partPartChinese + "万";
					}
				}
			}

			// 保存数据，不包括该位是0的情况
			result = partPartChinese + result;
		}

		// 整的情况
		if (result.length() > 0) {
			result = result + "圆";
		}
		// 不足1，则直接设置成0圆
		else {
			// An amount with no nonzero yuan group, zero included, gets 零圆, so 0 gives 零圆整.
			result = result + "零圆";
		}

		if (fenInt == 0 && jiaoInt == 0) {
			result = result + "整";
		}
		// 分等于0的时候
		else if (fenInt == 0) {
			result = result + digits[jiaoInt] + "角整";
		}
		// 角等于0
		else if (jiaoInt == 0) {
			// A zero 角 before a nonzero 分 is written as 零, so 0.05 gives 零圆零伍分.
			result = result + "零" + digits[fenInt] + "分";
		}
		// 全部有值
		else {
			result = result + digits[jiaoInt] + "角" + digits[fenInt] + "分";
		}

		if (negative) {
			result = "负" + result;
		}

		return result;
	}

	/**
	 * 将一个 10000 以内的数字转换成中文。
	 * 
	 * @param number 该参数为要转换的整数
	 * @return 转换后的中文字符串
	 */
	private static String convertGroupToChinese(int number) {
		if (number < 0 || number > 10000) {
			throw new IllegalArgumentException("参数必须是大于等于 0，小于 10000 的整数！");
		}

		String[] units = { "", "拾", "佰", "仟" };

		String numberStr = new Integer(number).toString();

		int numberStrLen = numberStr.length();

		// 辅助数字
		int currentNum = number;
		// 把中文结果也建成一个字符串，以后就知道该输出什么了----这样可以控制不让零写得太多
		String chineseNumber = "";

		// 由于整除的原因，逐次下降一个至零
		int pos = 0;

		// 标识“零”输出过没有
		boolean alreadyZero = true;

		// Digits are read from the lowest, and stopping once currentNum reaches zero drops leading
		// zeros, so 0 returns an empty string.
		while (pos < numberStrLen && currentNum != 0) {
			// 单个字输出
			int singleInt = currentNum % 10;

			if (singleInt == 0) {
				// alreadyZero starts true, so trailing zeros add nothing and a run of inner zeros
				// adds a single 零: 1005 gives 壹仟零伍 and 1000 gives 壹仟.
				if (!alreadyZero) {
					// 补零
					chineseNumber = "零" + chineseNumber;
				}

				alreadyZero = true;
			}
			// 非零字输出
			else {
				// 非零字
				chineseNumber = digits[singleInt] + units[pos] + chineseNumber;

				alreadyZero = false;
			}

			// 把最低为（千、百、拾、圆）去掉
			currentNum = currentNum / 10;

			pos++;
		}

		return chineseNumber;
	}

}
