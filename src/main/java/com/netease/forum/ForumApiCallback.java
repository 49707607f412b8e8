/*
 * Host-supplied hook asked for a ticket, answering later through onSuccess or onFail.
 */
package com.netease.forum;

public interface ForumApiCallback {
	/**
	 * 请求ticket
	 * @param callback 回调
	 */
	public void onRequestTicket(OnTicketGotCallback callback);

	interface OnTicketGotCallback {
		public void onSuccess(String ticket);
		public void onFail();
	}
}
