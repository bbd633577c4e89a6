package com.o2o.hkday.model;

/**
 * One message in full, as Gson reads it.
 */
public class MessageDetail {
	private String title;
	private String content;

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	/**
	 * The whole reply of the message detail route: {"message":{...}}.
	 */
	public static class Response {
		private MessageDetail message;

		public MessageDetail getMessage() {
			return message;
		}
	}
}
