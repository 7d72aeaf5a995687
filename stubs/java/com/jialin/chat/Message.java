// Stands in for the jialin chat views (com.jialin.chat.Message): a small stand-in, not the library.
// One chat line. The "from" user is the other party and the "to" user is this user, as the app fills them;
// isSend tells whether this user wrote it.
package com.jialin.chat;

import java.util.Date;

public class Message {
	private final String fromUserAvatar, toUserAvatar, content;
	private final boolean isSend;

	public Message(Integer type, Integer state, String fromUserName, String fromUserAvatar, String toUserName,
			String toUserAvatar, String content, Boolean isSend, Boolean sendSucces, Date time) {
		this.fromUserAvatar = fromUserAvatar;
		this.toUserAvatar = toUserAvatar;
		this.content = content;
		this.isSend = isSend;
	}

	public String getFromUserAvatar() {
		return fromUserAvatar;
	}

	public String getToUserAvatar() {
		return toUserAvatar;
	}

	public String getContent() {
		return content;
	}

	public boolean getIsSend() {
		return isSend;
	}
}
