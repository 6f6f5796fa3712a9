/*
 * Supplies the rows of a chat list for one conversation from a shared list of MessageList objects.
 * The rows cover text, image and notice messages, plus single- and multi-item account posts that
 * can carry a price. getItemViewType maps each message's userisCome and type string to a view-type
 * code. getView inflates the matching layout and holder for a new row, or reuses the holder stored
 * in the view's tag, and then fills it. Avatars, own images and priced posts go through helpers
 * here and in AccounsType, and the payment state is read from the sender's local database. Button
 * and image listeners capture values at bind time, so rows must be rebound through
 * notifyDataSetChanged when a message's state changes.
 */
package com.solrelin.qingke.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.chat.BubbleImageHelper;
import com.chat.MessageBitmapCache;
import com.solrelin.cls.AccounsType;
import com.solrelin.cls.ImageGetterUtil;
import com.solrelin.cls.NetUtil;
import com.solrelin.cls.TimeUtil;
import com.solrelin.cls.sCommon;
import com.solrelin.global.BaseApplication;
import com.solrelin.qingke.R;
import com.solrelin.qingke.activity.ImagePagerActivity;
import com.solrelin.qingke.activity.UserHomepage;
import com.solrelin.qingke.bean.MessageList;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PublicAccounsAdapter extends BaseAdapter {

	/**
	 * View-type codes returned by getItemViewType. Codes 1 to 3 are for this user's text, image
	 * and voice rows (userisCome 0), and codes 4 to 6 are the other side's (userisCome 1).
	 */
	public static final int MESSAGE_TYPE_MINE_TETX = 0x1;
	public static final int MESSAGE_TYPE_MINE_IMAGE = 0x2;
	public static final int MESSAGE_TYPE_MINE_AUDIO = 0x3;

	public static final int MESSAGE_TYPE_OTHER_TEXT = 0x4;
	public static final int MESSAGE_TYPE_OTHER_IMAGE = 0x5;
	public static final int MESSAGE_TYPE_OTHER_AUDIO = 0x6;

	public static final int MESSAGE_TYPE_TIME_TITLE = 0x7;

	public static final int MESSAGE_TYPE_HISTORY_DIVIDER = 0x8;
	/**
	 * Codes 9, 11 and 12 are for rows whose userisCome is neither 0 nor 1.
	 */
	public static final int MESSAGE_TYPE_TEXT_NOTICE = 0x9;
	/**
	 * -1 equals AdapterView.ITEM_VIEW_TYPE_IGNORE, so ListView does not put these rows into its
	 * recycler; getView gives them a blank View.
	 */
	public static final int MESSAGE_TYPE_INVALID = -0x1;

	public static final int MESSAGE_TYPE_PUBLIC_ACCOUNTS_ONE = 0xb;
	public static final int MESSAGE_TYPE_PUBLIC_ACCOUNTS_MORE = 0xc;

	/**
	 * Must be larger than the largest code, 12 (0xc), because ListView keeps one recycle bin per
	 * view type. A count of 13 gives bins 0 to 12.
	 */
	private static final int VIEW_TYPE_COUNT = 13;

	/**
	 * Messages shown by the list, one row each. The constructor and setters replace this reference
	 * with the caller's own list, so the caller's later changes appear here after
	 * notifyDataSetChanged.
	 */
	private List<MessageList> list = new ArrayList<MessageList>();
	private List<MessageList> list2 = new ArrayList<MessageList>();
	private Activity activity;
	private String otherName;
	/**
	 * Holds only the inner adapter built most recently for a multi-item row; each such bind
	 * creates a new one.
	 */
	private PublicAccounsContentAdapter publicAccounsContentAdapter = null;

	private List<JSONObject> listjh = new ArrayList<JSONObject>();
	private List<JSONObject> listjh2 = new ArrayList<JSONObject>();
	private LayoutInflater layout_inflater;
	/**
	 * Scratch list for the image viewer: onclickphoto puts one URL in it, starts the viewer, then
	 * clears it.
	 */
	private LinkedList<String> photolist = new LinkedList<String>();
	/**
	 * Supplies the signed-in user's headimg field and the AQuery loader that chatHeadInfo uses for
	 * avatars.
	 */
	private sCommon sc = null;
	private JSONObject uinfo;

	/**
	 * Keeps msgList itself (not a copy) as the backing list, builds the helpers used while binding
	 * rows, and logs each message's type, title and chat time.
	 */
	public PublicAccounsAdapter(Activity context, List<MessageList> msgList,
			String name) {

		list = msgList;
		this.otherName = name;
		this.activity = context;
		sc = new sCommon(context);
		layout_inflater = LayoutInflater.from(context);

		for (int i = 0; i < msgList.size(); i++) {

			sCommon.log(msgList.get(i).getType() + "===geyed111==="
					+ msgList.get(i).getOnetitle() + "======"
					+ TimeUtil.getChatTime(msgList.get(i).getAddtime()));

		}

	}

	/**
	 * Returns the live backing list, not a copy.
	 */
	public List<MessageList> getCommentInfo() {
		return list;
	}

	/**
	 * Swaps the backing list without redrawing. Callers must call notifyDataSetChanged afterwards;
	 * setmMsgList does both.
	 */
	public void setCommentInfo(List<MessageList> commentInfo) {
		this.list = commentInfo;

	}

	/**
	 * Sets the read state of the last message and redraws. The list must not be empty: with zero
	 * items the index is -1 and get throws.
	 */
	public void fun(int isred) {

		list.get(list.size() - 1).setRead(isred);

		this.notifyDataSetChanged();
	}

	/**
	 * Appends each message in order and logs its type. It does not redraw, so the caller must call
	 * notifyDataSetChanged to show the new rows.
	 */
	public void fun2(List<MessageList> s) {
		for (int i = 0; i < s.size(); i++) {

			list.add(s.get(i));
			sCommon.log(s.get(i).getType()
					+ "==============================geyeyeadsghfkjgsd222");

		}
	}

	public void setmMsgList(List<MessageList> mMsgList) {
		this.list = mMsgList;
		this.notifyDataSetChanged();
	}

	/**
	 * Appends one message without redrawing the list.
	 */
	public void upDateMsg(MessageList msg) {
		list.add(msg);

	}

	/**
	 * @param list
	 */
	public void upDateMsgByList(List<MessageList> list) {
		// The parameter shadows the field, so this.list is the backing list. A null or empty
		// argument adds nothing but still triggers a redraw.
		if (list != null && list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				this.list.add(list.get(i));
			}
		}
		this.notifyDataSetChanged();
	}

	/**
	 * 确认发送成功之后
	 */
	public void setred(String msgid) {
		// Marks each message whose id equals msgid as sent (state 0), so entries that share an id
		// are all updated, then redraws. chatIsSendSuccess treats 0 as a successful send and hides
		// both indicators.
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getMsgid().equals(msgid)) {

				list.get(i).setRead(0);
			}
		}
		this.notifyDataSetChanged();
	}

	/**
	 * Empties the backing list, which is also the caller's list, without redrawing.
	 */
	public void clearItem() {
		if (getCount() > 0) {
			list.clear();
		}
	}

	@Override
	public int getViewTypeCount() {
		return VIEW_TYPE_COUNT;
	}

	@Override
	public int getItemViewType(int position) {
		MessageList result = null;
		// Starts as MESSAGE_TYPE_INVALID, so a position past the end, a null message or an
		// unrecognised type string all yield -1.
		int viewType = MESSAGE_TYPE_INVALID;
		try {
			if (position < list.size()) {
				result = list.get(position);
				if (result != null) {
					// userisCome picks the side: 1 is the other party, 0 is this user, and
					// anything else is a notice or account post. Example: userisCome 1 with type
					// "pic" gives 5 (MESSAGE_TYPE_OTHER_IMAGE), which getView inflates as
					// chat_other_img_right.
					int comMeg = result.getUserisCome();// 1发送对方 0是自己
					String type = result.getType();
					if (comMeg == 1) {// 别人
						switch (type) {
						case "text":
							viewType = MESSAGE_TYPE_OTHER_TEXT;
							break;
						case "pic":
							viewType = MESSAGE_TYPE_OTHER_IMAGE;
							break;
						case "record":
							viewType = MESSAGE_TYPE_OTHER_AUDIO;
							break;
						}
					} else if (comMeg == 0) {// 自己
						switch (type) {
						case "text":
							viewType = MESSAGE_TYPE_MINE_TETX;
							break;
						case "pic":
							viewType = MESSAGE_TYPE_MINE_IMAGE;
							break;
						case "record":
							viewType = MESSAGE_TYPE_MINE_AUDIO;
							break;
						}

					} else {

						// Only these three strings are recognised for rows from neither side. A
						// "text" message with userisCome 2, for example, stays -1.
						switch (type) {
						case "textnotice":
							viewType = MESSAGE_TYPE_TEXT_NOTICE;
							break;
						case "public_accounts_one":
							viewType = MESSAGE_TYPE_PUBLIC_ACCOUNTS_ONE;
							break;
						case "public_accounts_more":
							viewType = MESSAGE_TYPE_PUBLIC_ACCOUNTS_MORE;
							break;
						}
					}
				}
			}
		} catch (Exception e) {
			Log.e("fff", e.getMessage());
		}
		return viewType;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an item's id changes when messages are inserted
		// before it.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// For a given row at most one holder is set, the one matching its view type; the others
		// stay null and the binding switch never reads them.
		MyTextRightViewHolder contentViewHolder = null;
		MyPicRightViewHolder imageViewHolder = null;

		OtherTextLeftViewHolder contentOtherViewHolder = null;
		OtherPicLeftViewHolder imageOtherViewHolder = null;

		NoticeViewHolder noticeViewHolder = null;

		AccountsOneViewHolder oneViewHolder = null;

		AccountsMoreViewHolder moreViewHolder = null;

		int type = getItemViewType(position);
		// A fresh row inflates the layout for its type and stores the new holder as the view's
		// tag. ListView only passes back a convertView built for the same view type, so the tag
		// cast in the else branch matches.
		if (convertView == null && layout_inflater != null) {
			switch (type) {

			case MESSAGE_TYPE_MINE_TETX:
				convertView = layout_inflater.inflate(
						R.layout.chat_my_text_letf, parent, false);

				contentViewHolder = new MyTextRightViewHolder(convertView);
				convertView.setTag(contentViewHolder);
				break;
			case MESSAGE_TYPE_MINE_IMAGE:
				convertView = layout_inflater.inflate(
						R.layout.chat_my_img_left, parent, false);

				imageViewHolder = new MyPicRightViewHolder(convertView);
				convertView.setTag(imageViewHolder);
				break;
			case MESSAGE_TYPE_OTHER_TEXT:
				convertView = layout_inflater.inflate(
						R.layout.chat_other_text_right, parent, false);

				contentOtherViewHolder = new OtherTextLeftViewHolder(
						convertView);
				convertView.setTag(contentOtherViewHolder);
				break;
			case MESSAGE_TYPE_OTHER_IMAGE:
				convertView = layout_inflater
						.inflate(R.layout.chat_other_img_right, parent, false);

				imageOtherViewHolder = new OtherPicLeftViewHolder(convertView);
				convertView.setTag(imageOtherViewHolder);
				break;
			case MESSAGE_TYPE_TEXT_NOTICE:
				convertView = layout_inflater.inflate(R.layout.mp_text_notice,
						parent, false);

				noticeViewHolder = new NoticeViewHolder(convertView);
				convertView.setTag(noticeViewHolder);
				break;
			case MESSAGE_TYPE_PUBLIC_ACCOUNTS_ONE:
				convertView = layout_inflater.inflate(
						R.layout.item_public_accounts_one, parent, false);
				oneViewHolder = new AccountsOneViewHolder(convertView);
				convertView.setTag(oneViewHolder);
				break;
			case MESSAGE_TYPE_PUBLIC_ACCOUNTS_MORE:
				convertView = layout_inflater.inflate(
						R.layout.item_public_accounts, parent, false);
				moreViewHolder = new AccountsMoreViewHolder(convertView);

				convertView.setTag(moreViewHolder);
				break;
			// The voice types (3 and 6) and -1 have no layout here. They get a blank View with no
			// holder, and the binding switch below skips them too.
			default:
				convertView = new View(activity);
				break;
			}
		} else {
			// Reuses the holder stored when the row was inflated. A failed cast only prints the
			// stack trace and leaves the holder null.
			switch (type) {
			case MESSAGE_TYPE_MINE_TETX:

				try {
					contentViewHolder = (MyTextRightViewHolder) convertView
							.getTag();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case MESSAGE_TYPE_MINE_IMAGE:
				try {
					imageViewHolder = (MyPicRightViewHolder) convertView
							.getTag();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case MESSAGE_TYPE_OTHER_TEXT:

				try {
					contentOtherViewHolder = (OtherTextLeftViewHolder) convertView
							.getTag();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case MESSAGE_TYPE_OTHER_IMAGE:

				try {
					imageOtherViewHolder = (OtherPicLeftViewHolder) convertView
							.getTag();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case MESSAGE_TYPE_TEXT_NOTICE:

				try {
					noticeViewHolder = (NoticeViewHolder) convertView.getTag();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case MESSAGE_TYPE_PUBLIC_ACCOUNTS_ONE:
				try {
					oneViewHolder = (AccountsOneViewHolder) convertView
							.getTag();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case MESSAGE_TYPE_PUBLIC_ACCOUNTS_MORE:
				try {
					moreViewHolder = (AccountsMoreViewHolder) convertView
							.getTag();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		}
		sCommon.log(list.get(position).getType()+"真正的值 是是 搜索是======="+TimeUtil.getChatTime(list.get(position).getAddtime())+"==="+list.get(position).getOnetitle());
		// The binding pass runs for reused views too, because a recycled view still shows the
		// message it held before.
		switch (type) {

		// Only this user's text rows show the send state, through the spinner and the failure
		// icon.
		case MESSAGE_TYPE_MINE_TETX:// 我的消息
			// 加载文字

			chatIsSendSuccess(contentViewHolder.my_text_loading,
					contentViewHolder.not_text__send_left, list.get(position)
							.getRead());

			chatTimeInfo(contentViewHolder.my_text_time_left, TimeUtil
					.getChatTime(list.get(position).getAddtime()), list.get(
					position).getSiTime());

			// With the flag true, chatHeadInfo ignores the URL argument and loads the signed-in
			// user's stored headimg instead.
			chatHeadInfo(contentViewHolder.my_text_head_left, true, "");// 我的头像

			// Own messages open the profile of fuid; the other side's messages open the profile of
			// tuid.
			onclickhead(contentViewHolder.my_text_head_left, list.get(position)
					.getFuid());

			// The trimmed text goes through ImageGetterUtil.getEmojText before it is displayed.
			contentViewHolder.my_text_content_left.setText(ImageGetterUtil
					.getEmojText(activity,
							contentViewHolder.my_text_content_left, list.get(
									position).getMsg().trim()));

			break;
		case MESSAGE_TYPE_MINE_IMAGE:// 加载图片
			chatTimeInfo(imageViewHolder.chat_img_time_left, TimeUtil
					.getChatTime(list.get(position).getAddtime()), list.get(
					position).getSiTime());
			chatHeadInfo(imageViewHolder.chat_img_head_left, true, "");
			onclickhead(imageViewHolder.chat_img_head_left, list.get(position)
					.getFuid());

			// Own images go through chatImgInfo, which picks the local cache or a download and
			// draws a bubble frame. The other side's image below is loaded directly by AQuery
			// instead.
			chatImgInfo(imageViewHolder,
					list.get(position).getUrl(),
					list.get(position).getRead(), list.get(position)
							.getUserisCome());

			onclickphoto(imageViewHolder.chat_img_photo_left, list.get(position)
					.getFuid(), list.get(position).getMsgid(), list
					.get(position).getUrl());

			break;
		case MESSAGE_TYPE_OTHER_TEXT:// 加载文字

			chatTimeInfo(contentOtherViewHolder.chat_text_time_right, TimeUtil
					.getChatTime(list.get(position).getAddtime()), list.get(
					position).getSiTime());
			chatHeadInfo(contentOtherViewHolder.chat_text_head_right, false,
					list.get(position).getUserUrl());

			onclickhead(contentOtherViewHolder.chat_text_head_right, list
					.get(position).getTuid());
			contentOtherViewHolder.chat_text_content_right
					.setText(ImageGetterUtil.getEmojText(activity,
							contentOtherViewHolder.chat_text_content_right,
							list.get(position).getMsg().trim()));
			break;
		case MESSAGE_TYPE_OTHER_IMAGE:// 加载图片

			chatTimeInfo(imageOtherViewHolder.chat_img_time_right, TimeUtil
					.getChatTime(list.get(position).getAddtime()), list.get(
					position).getSiTime());
			chatHeadInfo(imageOtherViewHolder.chat_img_head_right, false, list
					.get(position).getUserUrl());

			onclickhead(imageOtherViewHolder.chat_img_head_right, list.get(
					position).getTuid());

			AQuery otheraq = new AQuery(activity);
			// Uses the same URL suffix as chatImgInfo, with memory and file caching on and
			// default_message_image as the fallback.
			otheraq.id(imageOtherViewHolder.chat_img_photo_right)
					.image(list.get(position).getUrl()
							+ "@0e_300w_300h_0c_0i_0o_1x.jpg", true, true, 0,
							R.drawable.default_message_image);

			onclickphoto(imageOtherViewHolder.chat_img_photo_right, list.get(
					position).getTuid(), list.get(position).getMsgid(), list
					.get(position).getUrl());

			break;
		case MESSAGE_TYPE_TEXT_NOTICE:

			// Notice rows show the raw message text with no emoji conversion.
			noticeViewHolder.noticepointmsg
					.setText(list.get(position).getMsg());
			break;
		case MESSAGE_TYPE_PUBLIC_ACCOUNTS_ONE:
			// AQuery bound to this row view, which AccounsType uses to load content into the row.
			AQuery oneaq = new AQuery(convertView);
			oneViewHolder.onedatetime.setText(TimeUtil.getChatTime(list.get(
					position).getAddtime()));

			// Reads the row's payment state by message id from the local database of the sender,
			// chosen by the decimal string of fuid, and narrows the long result to int. State -1
			// shows the expired texts and -2 the refused ones. Only state 0 makes the buttons act
			// (see openMsg).
			int paytime = (int) BaseApplication.getDB(
					Integer.parseInt("" + list.get(position).getFuid()),
					activity).selectSendChatSu(list.get(position).getMsgid());
			sCommon.log("单条 公众账号0000===================" + paytime
					+ "==================" + list.get(position).getNeedMoney()
					+ "===" + TimeUtil.getChatTime(list.get(position).getAddtime()));
			oneViewHolder.time_tv.setText(TimeUtil.getTimeMp(list.get(position)
					.getAddtime()));
			// Only rows with needMoney above 0 show the pay bar and go through the state switch.
			// Free rows are drawn as state 1 with the bar hidden.
			if (list.get(position).getNeedMoney() > 0) {

				oneViewHolder.onepay_ll.setVisibility(View.VISIBLE);

				// A state other than the four handled here leaves the row's views as they were
				// from their last binding.
				switch (paytime) {
				case 0:
					AccounsType.oneViewHolderType(activity, oneaq, 0,
							list.get(position).getLink(),
							oneViewHolder.bg_rl,
							oneViewHolder.bg_rl2, oneViewHolder.text_tv,
							oneViewHolder.bottom_rl, oneViewHolder.title_tv,
							oneViewHolder.oneget_pay,
							oneViewHolder.onecolse_pay, oneViewHolder.title,
							oneViewHolder.content_tv, oneViewHolder.first_rl);
					// These are set after oneViewHolderType runs, so they replace whatever it
					// wrote to content_tv and title_tv. The price is formatted by
					// sCommon.formatDecimal and wrapped with otherName into a bracketed notice.
					oneViewHolder.content_tv.setText("收钱打开后可见详情");
					oneViewHolder.title_tv.setText("[ "
							+ otherName
							+ " 向你发送一条价值为"
							+ sCommon.formatDecimal(list.get(position)
									.getNeedMoney()) + "元的消息 ]");

					break;
				case 1:
					AccounsType.oneViewHolderType(activity, oneaq, 1,
							list.get(position).getLink(),
							oneViewHolder.bg_rl,
							oneViewHolder.bg_rl2, oneViewHolder.text_tv,
							oneViewHolder.bottom_rl, oneViewHolder.title_tv,
							oneViewHolder.oneget_pay,
							oneViewHolder.onecolse_pay, oneViewHolder.title,
							oneViewHolder.content_tv, oneViewHolder.first_rl);

					break;
				case -1:
					AccounsType.oneViewHolderType(activity, oneaq, -1,
							list.get(position).getLink(),
							oneViewHolder.bg_rl,
							oneViewHolder.bg_rl2, oneViewHolder.text_tv,
							oneViewHolder.bottom_rl, oneViewHolder.title_tv,
							oneViewHolder.oneget_pay,
							oneViewHolder.onecolse_pay, oneViewHolder.title,
							oneViewHolder.content_tv, oneViewHolder.first_rl);
					// Same price notice as state 0, with an extra line marking the message
					// expired; the refused case below follows the same pattern.
					oneViewHolder.content_tv.setText("已经过期不能打开");

					oneViewHolder.title_tv.setText("[ "
							+ otherName
							+ " 向你发送一条价值为"
							+ sCommon.formatDecimal(list.get(position)
									.getNeedMoney()) + "元的消息 ]\n消息已经过期");
					break;
				case -2:
					AccounsType.oneViewHolderType(activity, oneaq, -2,
							list.get(position).getLink(),
							oneViewHolder.bg_rl,
							oneViewHolder.bg_rl2, oneViewHolder.text_tv,
							oneViewHolder.bottom_rl, oneViewHolder.title_tv,
							oneViewHolder.oneget_pay,
							oneViewHolder.onecolse_pay, oneViewHolder.title,
							oneViewHolder.content_tv, oneViewHolder.first_rl);

					oneViewHolder.content_tv.setText("已经拒绝不能打开");

					oneViewHolder.title_tv.setText("[ "
							+ otherName
							+ " 向你发送一条价值为"
							+ sCommon.formatDecimal(list.get(position)
									.getNeedMoney()) + "元的消息 ]\n消息已经拒绝");
					break;

				}

				// The link column holds a JSON array, and the "link" string of its first element
				// becomes the URL that openMsg stores. A JSONException skips binding both buttons.
				// Both buttons are bound for every handled state, but they only act when the state
				// was 0.
				try {
					openMsg(
							oneViewHolder.oneget_pay,
							list.get(position).getMsgid(),
							paytime,
							new JSONArray(list.get(position).getLink())
									.optJSONObject(0).optString("link"));
					colseMsg(oneViewHolder.onecolse_pay, list.get(position)
							.getMsgid(), paytime);
				} catch (JSONException e) {
					e.printStackTrace();
				}

			} else {
				AccounsType.oneViewHolderType(activity, oneaq, 1,
						list.get(position).getLink(),
						oneViewHolder.bg_rl,
						oneViewHolder.bg_rl2, oneViewHolder.text_tv,
						oneViewHolder.bottom_rl, oneViewHolder.title_tv,
						oneViewHolder.oneget_pay, oneViewHolder.onecolse_pay,
						oneViewHolder.title, oneViewHolder.content_tv,
						oneViewHolder.first_rl);
				oneViewHolder.onepay_ll.setVisibility(View.GONE);
			}

			break;
		case MESSAGE_TYPE_PUBLIC_ACCOUNTS_MORE:
			AQuery moreaq = new AQuery(convertView);
			sCommon.log(list.get(position).getOnetitle()+"===多条公众账号7777===========" + TimeUtil.getTime(list.get(position).getAddtime())
					+ "======" + list.get(position).getType());

			moreViewHolder.moredatetime.setText(TimeUtil.getChatTime(list.get(
					position).getAddtime()));

			// Same sender-database lookup as for single-item rows, keyed by this row's message id.
			int paytime2 = (int) BaseApplication
					.getDB(Integer.parseInt("" + list.get(position).getFuid()),
							activity)
					.selectSendChatSu(list.get(position).getMsgid());
			sCommon.log("多条公众账号444================"
					+ TimeUtil.getChatTime(list.get(position).getAddtime())
					+ "===" + list.get(position).getNeedMoney() + "==="
					+ paytime2 + "===" + list.get(position).getOnetitle()
					+ list.get(position).getItemlist().size());
			// Log line reads list.get(0), not this position, for its picture field.
			if (list.get(position).getNeedMoney() > 0) {// 收了钱
				sCommon.log("多条公众账号6666================"
						+ list.get(0).getOnepic() + "==="
						+ TimeUtil.getChatTime(list.get(position).getAddtime())
						+ "====" + paytime2);

				switch (paytime2) {
				case 0:
					// Here the price notice is set before moreViewHolderType runs, the reverse of
					// the single-item order.
					moreViewHolder.title_tv.setText("[ "
							+ otherName
							+ " 向你发送一条价值为"
							+ sCommon.formatDecimal(list.get(position)
									.getNeedMoney()) + "元的消息 ]");
					AccounsType.moreViewHolderType(activity, moreaq, 0,
							list.get(position).getOnepic(), list.get(position)
									.getOnetitle(),
							list.get(position).getOnelink(),
							moreViewHolder.title_tv, moreViewHolder.time_tv,
							moreViewHolder.content_tv,
							moreViewHolder.bottom_rl, moreViewHolder.item_list,
							moreViewHolder.text_tv, moreViewHolder.bg_rl2,
							moreViewHolder.bg_rl, moreViewHolder.morepay_ll,
							moreViewHolder.title, moreViewHolder.one_ll,
							moreViewHolder.moreget_pay,
							moreViewHolder.morecolse_pay);
					// Unlike the single-item row, the onelink field is used directly as the URL,
					// and only state 0 binds the two buttons.
					openMsg(moreViewHolder.moreget_pay, list.get(position)
							.getMsgid(), paytime2, list.get(position)
							.getOnelink());
					colseMsg(moreViewHolder.morecolse_pay, list.get(position)
							.getMsgid(), paytime2);
					break;
				case 1:
					AccounsType.moreViewHolderType(activity, moreaq, 1,
							list.get(position).getOnepic(), list.get(position)
									.getOnetitle(),
							list.get(position).getOnelink(),
							moreViewHolder.title_tv, moreViewHolder.time_tv,
							moreViewHolder.content_tv,
							moreViewHolder.bottom_rl, moreViewHolder.item_list,
							moreViewHolder.text_tv, moreViewHolder.bg_rl2,
							moreViewHolder.bg_rl, moreViewHolder.morepay_ll,
							moreViewHolder.title, moreViewHolder.one_ll,
							moreViewHolder.moreget_pay,
							moreViewHolder.morecolse_pay);
					// State 1 fills the nested ListView with the row's item list through a new
					// PublicAccounsContentAdapter. The expired and refused states set no adapter.
					publicAccounsContentAdapter = new PublicAccounsContentAdapter(
							activity, list.get(position).getItemlist());

					moreViewHolder.item_list
							.setAdapter(publicAccounsContentAdapter);
					break;

				case -1://过期
					moreViewHolder.title_tv.setText("[ "
							+ otherName
							+ " 向你发送一条价值为"
							+ sCommon.formatDecimal(list.get(position)
									.getNeedMoney()) + "元的消息 ]\n消息已经过期");

					moreViewHolder.content_tv.setText("已经过期不能打开");
					AccounsType.moreViewHolderType(activity, moreaq, -1,
							list.get(position).getOnepic(), list.get(position)
									.getOnetitle(),
							list.get(position).getOnelink(),
							moreViewHolder.title_tv, moreViewHolder.time_tv,
							moreViewHolder.content_tv,
							moreViewHolder.bottom_rl, moreViewHolder.item_list,
							moreViewHolder.text_tv, moreViewHolder.bg_rl2,
							moreViewHolder.bg_rl, moreViewHolder.morepay_ll,
							moreViewHolder.title, moreViewHolder.one_ll,
							moreViewHolder.moreget_pay,
							moreViewHolder.morecolse_pay);
					break;
				case -2:
					moreViewHolder.title_tv.setText("[ "
							+ otherName
							+ " 向你发送一条价值为"
							+ sCommon.formatDecimal(list.get(position)
									.getNeedMoney()) + "元的消息 ]\n消息已经拒绝");
					moreViewHolder.content_tv.setText("已经拒绝不能打开");
					AccounsType.moreViewHolderType(activity, moreaq, -2,
							list.get(position).getOnepic(), list.get(position)
									.getOnetitle(),
							list.get(position).getOnelink(),
							moreViewHolder.title_tv, moreViewHolder.time_tv,
							moreViewHolder.content_tv,
							moreViewHolder.bottom_rl, moreViewHolder.item_list,
							moreViewHolder.text_tv, moreViewHolder.bg_rl2,
							moreViewHolder.bg_rl, moreViewHolder.morepay_ll,
							moreViewHolder.title, moreViewHolder.one_ll,
							moreViewHolder.moreget_pay,
							moreViewHolder.morecolse_pay);
					break;
				}
			} else {// 没有收钱

				// Free multi-item rows use state 3, hide the pay bar and always show the item
				// list.
				sCommon.log("多条帐号5555--------" + list.get(0).getOnepic()
						+ "===========" + list.get(0).getOnetitle());
				AccounsType.moreViewHolderType(activity, moreaq, 3, list
						.get(position).getOnepic(), list.get(position)
						.getOnetitle(), list.get(position).getOnelink(),
						moreViewHolder.title_tv, moreViewHolder.time_tv,
						moreViewHolder.content_tv, moreViewHolder.bottom_rl,
						moreViewHolder.item_list, moreViewHolder.text_tv,
						moreViewHolder.bg_rl2, moreViewHolder.bg_rl,
						moreViewHolder.morepay_ll, moreViewHolder.title,
						moreViewHolder.one_ll, moreViewHolder.moreget_pay,
						moreViewHolder.morecolse_pay);
				moreViewHolder.morepay_ll.setVisibility(View.GONE);
				publicAccounsContentAdapter = new PublicAccounsContentAdapter(
						activity, list.get(position).getItemlist());
				moreViewHolder.item_list.setAdapter(publicAccounsContentAdapter);
			}

			break;
		}
		return convertView;
	}

	/**
	 * 头像 点击事件
	 * 
	 * @param img
	 * @param uid
	 */
	public void onclickhead(ImageView img, final long uid) {
		// A null image view is skipped. The uid goes to UserHomepage as the long extra "uid".
		if (img != null) {
			img.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(activity, UserHomepage.class);
					intent.putExtra("uid", uid);
					activity.startActivity(intent);
				}
			});
		}

	}

	/**
	 * 时间 和 是否显示时间
	 * 
	 * @param tv
	 * @param times
	 * @param in
	 */
	public void chatTimeInfo(TextView tv, String times, int in) {

		// A siTime of 1 shows the time label; any other value hides it.
		if (tv != null) {
			tv.setText(times);
		}

		if (in == 1) {
			tv.setVisibility(View.VISIBLE);
		} else {
			tv.setVisibility(View.GONE);
		}
	}

	/**
	 * 头像 true是自己
	 * 
	 * @param head
	 * @param ismy
	 * @param headurl
	 */
	public void chatHeadInfo(ImageView head, boolean ismy, String headurl) {

		// Both branches pass the URL through sCommon.getWxFace with 3, show an AQuery cached
		// bitmap when one exists, and otherwise start a load with noavatar as the fallback. Only
		// the source differs: the signed-in user's stored headimg, or the given headurl.
		if (ismy) {
			String headimg = sc.getUserField("headimg");
			headimg = sCommon.getWxFace(headimg, 3);

			Bitmap bm = sc.aq.getCachedImage(headimg);
			if (bm != null)
				sc.aq.id(head).image(bm);
			else
				sc.aq.id(head).image(headimg, true, true, 0,
						R.drawable.noavatar);

		} else {

			String headimg = headurl;
			headimg = sCommon.getWxFace(headimg, 3);
			Bitmap bm = sc.aq.getCachedImage(headimg);
			if (bm != null)
				sc.aq.id(head).image(bm);
			else
				sc.aq.id(head).image(headimg, true, true, 0,
						R.drawable.noavatar);
		}

	}

	/**
	 * type is the message's read state: 0 means sent (both hidden), -1 sending (spinner shown) and
	 * -4 failed (error icon shown). Any other value hides both.
	 */
	public void chatIsSendSuccess(ProgressBar bar, ImageView imgview, int type) {

		switch (type) {
		case 0:
			// 发送成功
			bar.setVisibility(View.GONE);
			imgview.setVisibility(View.GONE);
			break;
		case -1:
			// 正在发送
			bar.setVisibility(View.VISIBLE);
			imgview.setVisibility(View.GONE);
			break;
		case -4:
			// 发送失败
			bar.setVisibility(View.GONE);
			imgview.setVisibility(View.VISIBLE);
			break;
		default:
			bar.setVisibility(View.GONE);
			imgview.setVisibility(View.GONE);
			break;
		}

	}

	/**
	 * 图片
	 * 
	 * @param holder
	 */
	public void chatImgInfo(final MyPicRightViewHolder holder, final String url,
			final int isread, final int ismy) {

		// Tags the image view with the URL it should show, so the download callback below can tell
		// whether the view has since been rebound to another message.
		holder.chat_img_photo_left.setTag(R.id.chat_img_photo_left, url);
		// Only this user's images with a non-http(s) URL are read from MessageBitmapCache. Everything
		// else takes the remote path.
		if (ismy == 0 && !url.startsWith("http://") && !url.startsWith("https://")) {
			Bitmap bitmap = MessageBitmapCache.getInstance().get(url);
			// 画图
			if (bitmap != null) {
				getBitmap(holder, bitmap, ismy);
			} else {
				holder.chat_img_photo_left.setImageResource(R.drawable.default_message_image);
			}

			// The spinner follows the local send state: -1 shows it, 0 hides it, and other values
			// leave it unchanged.
			if (isread == -1) {
				holder.chat_img_loading_left.setVisibility(View.VISIBLE);
			} else if (isread == 0) {
				holder.chat_img_loading_left.setVisibility(View.GONE);
			}

		} else {
			// Remote images never show the spinner.
			holder.chat_img_loading_left.setVisibility(View.GONE);

			AQuery aq = new AQuery(activity);
			// The same fixed suffix is appended for the other side's images in getView, so both
			// sides request the same variant of a stored URL.
			String imgurl = url + "@0e_300w_300h_0c_0i_0o_1x.jpg";
			// A cached bitmap is drawn at once below; otherwise a download starts.
			Bitmap bm = aq.getCachedImage(imgurl);
			sCommon.log("url====>>>>>>>" + imgurl);
			if (bm == null) {
				// The download targets a throwaway ImageView, so AQuery never writes the raw
				// bitmap into the row; the callback draws the framed version itself.
				ImageView imgv = new ImageView(activity);
				aq.id(imgv).image(imgurl, true, true, 0, 0,
						new BitmapAjaxCallback() {
							@Override
							protected void callback(String loadedUrl,
									ImageView iv, Bitmap bitmap,
									AjaxStatus status) {
								super.callback(loadedUrl, iv, bitmap, status);
								System.out.println(bitmap
										+ "=========================btimap");
								if (bitmap != null) {
									// Draws only if the photo view still carries this URL, because
									// a recycled view may already belong to another message.
									if (url.equals(holder.chat_img_photo_left
											.getTag(R.id.chat_img_photo_left))) {
										getBitmap(holder, bitmap, ismy);
									}
									if ((ismy == 0)
											&& (!url.startsWith("http://")) && (!url.startsWith("https://"))) {
										BaseApplication.sendBroadcast(
												"qingke1229",
												35, "", activity);
									}
								}
							}
						});
			}
			if (bm != null) {
				getBitmap(holder, bm, ismy);
			}
		}
	}

	/**
	 * 画消息图
	 * 
	 * @param holder
	 * @param bitmap
	 * @param iscome
	 *            0是自己
	 */
	public void getBitmap(MyPicRightViewHolder holder, Bitmap bitmap, int iscome) {

		Bitmap newbitmap = null;
		int btwith = bitmap.getWidth();
		int bthigh = bitmap.getHeight();

		// Portrait images (height greater than width) get the standing frame, and all others,
		// squares included, get the wide one. iscome 0 uses the right-hand bubble and any other
		// value the opposite bubble. Example: a 200×300 own image takes bg_chat_pic_stand.
		if (iscome == 0) {
			if (bthigh > btwith) {// 高图
				newbitmap = BubbleImageHelper.getInstance(activity)
						.getBubbleImageBitmapRight(bitmap,
								R.drawable.bg_chat_pic_stand);
			} else {// 宽图
				newbitmap = BubbleImageHelper.getInstance(activity)
						.getBubbleImageBitmapRight(bitmap,
								R.drawable.bg_chat_pic);
			}
		} else {

			if (bthigh > btwith) {// 高图
				newbitmap = BubbleImageHelper.getInstance(activity)
						.getBubbleImageBitmap(bitmap,
								R.drawable.bg_chat_pic_stand_opposite);
			} else {// 宽图
				newbitmap = BubbleImageHelper.getInstance(activity)
						.getBubbleImageBitmap(bitmap,
								R.drawable.bg_chat_pic_opposite);
			}
		}
		// On success the view gets MATCH_PARENT FrameLayout params and the framed bitmap. If the
		// helper returns null, only the placeholder background is set.
		if (newbitmap != null) {
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.MATCH_PARENT);
			holder.chat_img_photo_left.setLayoutParams(params);
			holder.chat_img_photo_left.setImageBitmap(newbitmap);
		} else {
			holder.chat_img_photo_left
					.setBackgroundResource(R.drawable.default_message_image);
		}
	}

	/**
	 * 点击图片事件
	 * 
	 * @param img
	 * @param uid
	 * @param msgid
	 * @param url
	 */
	public void onclickphoto(ImageView img, final long uid,
			final String msgid, final String url) {
		img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				String url1;
				if (!url.startsWith("http://")) {
					url1 = BaseApplication.getDB(
							Integer.parseInt("" + uid), activity).readUrl(
							msgid);
					photolist.add(url1);
				} else {
					photolist.add(url);
				}
				// The viewer opens on the single URL at index 0. The shared list is then emptied
				// so that the next tap starts with one entry again.
				showPhotoUrl(0);
				photolist.clear();
			}
		});

	}

	/**
	 * Passes photolist as image_urls, along with the start index and an exit-animation flag, to
	 * ImagePagerActivity, and applies the zoom_enter transition.
	 */
	public void showPhotoUrl(int flag) {
		Intent intent = new Intent(activity, ImagePagerActivity.class);
		intent.putExtra("image_urls", photolist);
		intent.putExtra("image_index", flag);
		intent.putExtra("exit_anim", true);
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.zoom_enter, 0);
	}

	/**
	 * 打开消息 付了钱 发送socket改变数据服务器
	 * 
	 * @param btn
	 * @param msgid
	 * @param type
	 * @param url
	 */
	public void openMsg(Button btn, final String msgid, final int type,
			final String url) {
		// type is captured when the row is bound, so the row must be rebound after its state
		// changes. Only a captured state of 0 makes the click do anything.
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (type == 0) {
					sCommon.log(msgid + "==================================openmsg");
					// A network state of 0 only shows a toast; nothing is sent or queued.
					if(NetUtil.getNetworkState(activity)==0){
						sCommon.showToast(activity, "网络已断开请重新检测设置");
					}else{
					// The link is stored in BaseApplication.oneurl before the request goes out,
					// for use outside this adapter.
					BaseApplication.oneurl = url;
					sCommon.log(BaseApplication.oneurl
							+ "==================================BaseApplication.oneurl111");
					// With the socket up, the request goes out at once through
					// BaseApplication.service. Otherwise it is queued in
					// BaseApplication.emitsendinit as a JSON object: event "paymessage", with data
					// holding msgid and act "openmsg".
					if (BaseApplication.scoketSuccess) {
						BaseApplication.service.paymessage(msgid, "openmsg");
					} else {
						sCommon.showToast(activity, "正在初始化聊天,请稍等");
						JSONObject jsonObject = new JSONObject();
						try {
							JSONObject obj = new JSONObject();
							obj.put("msgid", msgid);

							obj.put("act", "openmsg");
							jsonObject.put("data", obj);
							jsonObject.put("event", "paymessage");

						} catch (Exception e) {
							e.printStackTrace();
						}
						BaseApplication.emitsendinit.add(jsonObject);
					}
					}
				}
			}
		});
	}

	/**
	 * 关闭消息付了钱 发送socket改变数据服务器
	 * 
	 * @param btn
	 * @param msgid
	 * @param type
	 */
	public void colseMsg(Button btn, final String msgid, final int type) {
		// Same flow as openMsg, with act "close", but nothing is stored in BaseApplication.oneurl.
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (type == 0) {
					sCommon.log(msgid + "==================================close");
					if(NetUtil.getNetworkState(activity)==0){
						sCommon.showToast(activity, "网络已断开请重新检测设置");
					}else{
					if (BaseApplication.scoketSuccess) {
						BaseApplication.service.paymessage(msgid, "close");
					} else {
						sCommon.showToast(activity, "正在初始化聊天,请稍等");
						JSONObject jsonObject = new JSONObject();
						try {
							JSONObject obj = new JSONObject();
							obj.put("msgid", msgid);

							obj.put("act", "close");
							jsonObject.put("data", obj);
							jsonObject.put("event", "paymessage");

						} catch (Exception e) {
							e.printStackTrace();
						}
						BaseApplication.emitsendinit.add(jsonObject);
					}
					}
				}
			}
		});

	}

	/**
	 * Holder for this user's text row. ButterKnife.inject fills each annotated field from the row
	 * view and fails if one is missing.
	 */
	class MyTextRightViewHolder {
		@InjectView(R.id.my_text_time_left)
		TextView my_text_time_left;
		@InjectView(R.id.my_text_content_left)
		TextView my_text_content_left;
		@InjectView(R.id.my_text_head_left)
		ImageView my_text_head_left;
		@InjectView(R.id.my_text_loading)
		ProgressBar my_text_loading;

		@InjectView(R.id.not_text__send_left)
		ImageView not_text__send_left;

		MyTextRightViewHolder(View view) {
			ButterKnife.inject(this, view);
		}
	}

	/**
	 * Holder for this user's image row; chatImgInfo and getBitmap draw into its photo view.
	 */
	class MyPicRightViewHolder {
		@InjectView(R.id.chat_img_time_left)
		TextView chat_img_time_left;
		@InjectView(R.id.chat_img_head_left)
		ImageView chat_img_head_left;
		@InjectView(R.id.chat_img_loading_left)
		ProgressBar chat_img_loading_left;
		@InjectView(R.id.chat_img_photo_left)
		ImageView chat_img_photo_left;

		MyPicRightViewHolder(View view) {
			ButterKnife.inject(this, view);
		}
	}

	/**
	 * Holder for the other side's text row, including a pay bar and two buttons.
	 */
	class OtherTextLeftViewHolder {
		@InjectView(R.id.chat_text_time_right)
		TextView chat_text_time_right;
		@InjectView(R.id.chat_text_head_right)
		ImageView chat_text_head_right;
		@InjectView(R.id.chat_text_content_right)
		TextView chat_text_content_right;

		@InjectView(R.id.chat_img_pay_ll_right)
		LinearLayout chat_img_pay_ll_right;
		@InjectView(R.id.chat_text_pay_btn_right)
		Button chat_text_pay_btn_right;
		@InjectView(R.id.chat_text_colse_btn_right)
		Button chat_text_colse_btn_right;

		OtherTextLeftViewHolder(View view) {
			ButterKnife.inject(this, view);
		}
	}

	/**
	 * Holder for the other side's image row, which has no loading spinner.
	 */
	class OtherPicLeftViewHolder {
		@InjectView(R.id.chat_img_time_right)
		TextView chat_img_time_right;
		@InjectView(R.id.chat_img_head_right)
		ImageView chat_img_head_right;
		@InjectView(R.id.chat_img_photo_right)
		ImageView chat_img_photo_right;

		OtherPicLeftViewHolder(View view) {
			ButterKnife.inject(this, view);
		}
	}

	/**
	 * Holder for a single-item account row. The ids pay_ll, get_pay, colse_pay and datetime go to
	 * one-prefixed fields.
	 */
	class AccountsOneViewHolder {
		@InjectView(R.id.title_tv)
		TextView title_tv;

		@InjectView(R.id.time_tv)
		TextView time_tv;

		@InjectView(R.id.title)
		TextView title;

		@InjectView(R.id.content_tv)
		TextView content_tv;
		@InjectView(R.id.first_rl)
		RelativeLayout first_rl;
		@InjectView(R.id.bg_rl)
		ImageView bg_rl;

		@InjectView(R.id.bg_rl2)
		ImageView bg_rl2;

		@InjectView(R.id.text_tv)
		TextView text_tv;
		@InjectView(R.id.bottom_rl)
		RelativeLayout bottom_rl;

		@InjectView(R.id.pay_ll)
		LinearLayout onepay_ll;

		@InjectView(R.id.get_pay)
		Button oneget_pay;
		@InjectView(R.id.colse_pay)
		Button onecolse_pay;

		@InjectView(R.id.datetime)
		TextView onedatetime;

		AccountsOneViewHolder(View view) {
			ButterKnife.inject(this, view);
		}
	}

	/**
	 * Holder for a multi-item account row. Besides the single-item views it has the nested
	 * item_list and one_ll, but no first_rl.
	 */
	class AccountsMoreViewHolder {

		@InjectView(R.id.title)
		TextView title;
		@InjectView(R.id.item_list)
		ListView item_list;
		@InjectView(R.id.one_ll)
		LinearLayout one_ll;
		@InjectView(R.id.bg_rl)
		ImageView bg_rl;

		@InjectView(R.id.pay_ll)
		LinearLayout morepay_ll;

		@InjectView(R.id.get_pay)
		Button moreget_pay;
		@InjectView(R.id.colse_pay)
		Button morecolse_pay;

		@InjectView(R.id.datetime)
		TextView moredatetime;

		@InjectView(R.id.title_tv)
		TextView title_tv;

		@InjectView(R.id.time_tv)
		TextView time_tv;

		@InjectView(R.id.content_tv)
		TextView content_tv;
		@InjectView(R.id.bottom_rl)
		RelativeLayout bottom_rl;

		@InjectView(R.id.text_tv)
		TextView text_tv;

		@InjectView(R.id.bg_rl2)
		ImageView bg_rl2;

		AccountsMoreViewHolder(View view) {

			ButterKnife.inject(this, view);

		}
	}

	/**
	 * Holder for a notice row, with only the message text view.
	 */
	class NoticeViewHolder {
		@InjectView(R.id.pointmsg)
		TextView noticepointmsg;

		NoticeViewHolder(View view) {
			ButterKnife.inject(this, view);
		}
	}

}
