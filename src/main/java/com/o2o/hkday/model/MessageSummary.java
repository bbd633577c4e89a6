package com.o2o.hkday.model;

/**
 * One message of the user's message list, as Gson reads it.
 */
public class MessageSummary {
	private String message_id;
	private boolean is_read;
	private String title;
	private String date_added;

	public String getMessage_id() {
		return message_id;
	}

	public boolean getIs_read() {
		return is_read;
	}

	public void setIs_read(boolean is_read) {
		this.is_read = is_read;
	}

	public String getTitle() {
		return title;
	}

	public String getDate_added() {
		return date_added;
	}

	/**
	 * The whole reply of the message list route: the unread count and the messages.
	 */
	public static class ResponseBody {
		private int badge;
		private MessageSummary[] messages;

		public int getBadge() {
			return badge;
		}

		public MessageSummary[] getMessages() {
			return messages;
		}
	}
}
