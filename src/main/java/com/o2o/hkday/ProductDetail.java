package com.o2o.hkday;

/**
 * The single-product screen under the name ShopProductFragment uses; it also holds the count of
 * product table rows that ProductViewHolder resets.
 */
public class ProductDetail extends Productdetail {
	public static int producttable_count;
}
