/*
 * Builds one MessageList from a chat message's fields, logs its msgid, stamps addtime with the
 * current time and returns it without storing or sending it.
 */
package com.chat;

import com.solrelin.cls.sCommon;
import com.solrelin.qingke.bean.MessageList;

public class ChatSendMessage {

	public static MessageList sendmsg(String type, String msgid, String channel,
			long myuid, long userId, String msg, String url, String headurl,
			int isuser, int read, int istime, double needpay, double paym,
			String link) {

		MessageList pojo = new MessageList();
		sCommon.log(msgid + "=========msgid   sendmsg");
		pojo.setMsgid(msgid);
		pojo.setChannel(channel);
		pojo.setFuid(myuid);
		pojo.setTuid(userId);
		pojo.setType(type);
		pojo.setLink("defaulted");

		// msg must be non-null, as equals is called on it; empty text is saved as "send pic".
		if (msg.equals("")) {
			pojo.setMsg("send pic");
		} else {
			pojo.setMsg(msg);
		}

		// url has the same rule, with "pic" as its fallback.
		if (url.equals("")) {
			pojo.setUrl("pic");
		} else {
			pojo.setUrl(url);
		}

		pojo.setSiTime(istime);
		pojo.setAddtime(System.currentTimeMillis());
		pojo.setRead(read);
		pojo.setNeedMoney(needpay);
		pojo.setPayMoneyTime(paym);
		pojo.setUserisCome(isuser);
		pojo.setUserUrl(headurl);
		pojo.setLink(link);
		return pojo;
	}
}
