/*
 * Holds one VIP notice line for the chat: sender id and name, a VipLevel payload, a timestamp, a
 * sequence number and a self flag, all fixed at construction. ChatAdapter turns it into text
 * through VipNoticeMessage. The read flag starts false and nothing here changes it.
 */
package com.lorrovio.lib.widget.chat;

import com.lorrovio.lib.CacheStore.Protocol;

public final class ChatItem {
	private long userId;
	private String userName;
	private Protocol.VipLevel payload;
	private long timestamp;
	private long seqNo;
	private boolean self;
	private boolean read;

	public ChatItem(long userId, String userName, Protocol.VipLevel payload, long timestamp, long seqNo, boolean self) {
		this.userId = userId;
		this.userName = userName;
		this.payload = payload;
		this.timestamp = timestamp;
		this.seqNo = seqNo;
		this.self = self;
		this.read = false;
	}

	public final long getUserId() {
		return userId;
	}

	public final String getUserName() {
		return userName;
	}

	public final Protocol.VipLevel getPayload() {
		return payload;
	}

	public final long getTimestamp() {
		return timestamp;
	}

	public final long getSeqNo() {
		return seqNo;
	}

	public final boolean isSelf() {
		return self;
	}

	public final boolean isRead() {
		return read;
	}
}
