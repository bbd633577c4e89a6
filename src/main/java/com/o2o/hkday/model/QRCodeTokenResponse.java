package com.o2o.hkday.model;

/**
 * The vendor QR code token of an ordered product, as Gson reads it: {"item":{"token":...}}.
 */
public class QRCodeTokenResponse {
	private ItemEntity item;

	public ItemEntity getItem() {
		return item;
	}

	public static class ItemEntity {
		private String token;

		public String getToken() {
			return token;
		}
	}
}
