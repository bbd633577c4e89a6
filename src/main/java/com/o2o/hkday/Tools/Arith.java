package com.o2o.hkday.Tools;

import java.math.BigDecimal;

/**
 * Exact decimal arithmetic for prices: float operands are taken by their decimal text, so
 * 0.1f + 0.2f gives 0.3f rather than a binary rounding error.
 */
public class Arith {

	public static float add(float v1, float v2) {
		BigDecimal b1 = new BigDecimal(Float.toString(v1));
		BigDecimal b2 = new BigDecimal(Float.toString(v2));
		return b1.add(b2).floatValue();
	}
}
