/*
 * Binds a chat conversation to an Android list: each row shows one text, image or notice message,
 * drawn as sent by the current user or by the other side. The adapter keeps a linked list of
 * messages. getItemViewType turns each message's sender flag and type string into a row layout,
 * and getView inflates that layout once, caches its views in a holder and then sends the message
 * to a type-specific handler. Every handler first calls handleBaseMessage for the time, avatar and
 * send status. Text rows can also carry a paid-message state, and faces, local files and remote
 * images inside the text are drawn through an Html.ImageGetter.
 */
package com.chat;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.solrelin.cls.NetUtil;
import com.solrelin.cls.TimeUtil;
import com.solrelin.cls.modalDialog;
import com.solrelin.cls.photoImage;
import com.solrelin.cls.sCommon;
import com.solrelin.global.BaseApplication;
import com.solrelin.qingke.R;
import com.solrelin.qingke.activity.ImagePagerActivity;
import com.solrelin.qingke.activity.UserHomepage;
import com.solrelin.qingke.adapter.PublicAccounsContentAdapter;
import com.solrelin.qingke.bean.AccounsContent;
import com.solrelin.qingke.bean.MessageList;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class ChatMessageAdapter extends BaseAdapter {

    /**
     * Also the value of Adapter.IGNORE_ITEM_VIEW_TYPE, so the list view does not recycle rows that
     * get this type.
     */
    public static final int MESSAGE_TYPE_INVALID = -1;

    /**
     * 我发的文字消息
     */
    public static final int MESSAGE_TYPE_MINE_TETX = 0;

    /**
     * 我发的图片消息
     */
    public static final int MESSAGE_TYPE_MINE_IMAGE = 1;

    /**
     * 我发的语音
     */
    public static final int MESSAGE_TYPE_MINE_AUDIO = 2;

    /**
     * 别人发的文字消息
     */
    public static final int MESSAGE_TYPE_OTHER_TEXT = 3;

    /**
     * 别人发的图片消息
     */
    public static final int MESSAGE_TYPE_OTHER_IMAGE = 4;

    /**
     * 别人发的语音消息
     */
    public static final int MESSAGE_TYPE_OTHER_AUDIO = 5;

    /**
     * getItemViewType never returns this value or MESSAGE_TYPE_TIME_TITLE; the only values it
     * returns are -1, 0 to 5 and 9.
     */
    public static final int MESSAGE_TYPE_HISTORY_DIVIDER = 8;//历史记录分割线

    public static final int MESSAGE_TYPE_TEXT_NOTICE = 9;

    public static final int MESSAGE_TYPE_TIME_TITLE = 7;

    /**
     * Must be greater than the largest type returned (9), because the list view uses view types as
     * indexes from 0 up to this count minus one.
     */
    private static final int VIEW_TYPE_COUNT = 10;

    private LayoutInflater layout_inflater;

    private Activity activity;

    /**
     * Replaced on each resend tap, so it always holds the dialog opened most recently; the button
     * handlers dismiss that one.
     */
    private modalDialog itemdialog;

    private List<AccounsContent> accounsContentList = new ArrayList<AccounsContent>();

    private PublicAccounsContentAdapter publicAccounsContentAdapter = null;
    /**
     * Holds image urls for a single tap only: an image click fills it, passes it to the pager and
     * clears it again.
     */
    private LinkedList<String> photolist = new LinkedList<String>();
    /**
     * Holds the caller's list itself, not a copy, so changes made through this adapter are visible
     * to whoever passed the list in.
     */
    private LinkedList<MessageList> list = new LinkedList<MessageList>();
    private LinkedList<String> photoTipslist = new LinkedList<String>();
    private sCommon sc;

    public ChatMessageAdapter(Activity activity,
                              LinkedList<MessageList> msgList) {
        super();
        this.activity = activity;
        this.layout_inflater = LayoutInflater.from(activity);
        // Stores the reference as given; a null list would make getCount throw later.
        this.list = msgList;
        sc = new sCommon(activity);
    }

    public void clearList() {
        // Does not call notifyDataSetChanged; the caller has to refresh the view.
        list.clear();
    }

    public void addlist(LinkedList<MessageList> msgList) {
        // Appends at the end without a refresh, like upDateMsg; call notifyDataSetChanged
        // afterwards.
        list.addAll(msgList);
    }

    public void addfirstall(LinkedList<MessageList> msgList) {
        // Each message goes to the head in turn, so the batch comes out reversed: adding [a, b, c]
        // to [x] gives [c, b, a, x].
        for (MessageList msg : msgList) {
            list.addFirst(msg);
        }
    }

    public void fun(int isred) {
        // Sets the read status of the newest (last) message; the list must not be empty, because
        // an empty list makes get(-1) throw IndexOutOfBoundsException.
        list.get(list.size() - 1).setRead(isred);
        notifyDataSetChanged();
    }

    public void setmMsgList(LinkedList<MessageList> msgList) {
        // Swaps in the caller's list object; the list held before is not changed.
        list = msgList;
        notifyDataSetChanged();
    }

    public void upDateMsg(MessageList msg) {
        list.add(msg);
    }

    /**
     * The parameter hides the field, so the loop reads from the argument and appends to this.list.
     * A null or empty argument still triggers a refresh.
     */
    public void upDateMsgByList(List<MessageList> list) {
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                this.list.add(list.get(i));
            }
        }
        notifyDataSetChanged();
    }

    public void setred(String msgid) {
        // Marks every entry with this id as read status 0, so duplicates are all updated. An entry
        // whose id is null makes equals throw.
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getMsgid().equals(msgid)) {
                list.get(i).setRead(0);
            }
        }
        notifyDataSetChanged();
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
        // The position serves as the id, so ids move when messages are inserted at the head.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return VIEW_TYPE_COUNT;
    }

    @Override
    public int getItemViewType(int position) {
        // Starts as invalid, so a position past the end, a null message, an unknown type or any
        // exception all return -1.
        int messageType = MESSAGE_TYPE_INVALID;
        try {
            if (position < getCount()) {
                MessageList msg = list.get(position);
                if (msg != null) {
                    int comMeg = msg.getUserisCome();
                    String type = msg.getType();
                    // Sender flag 1 is the other side. The type is first mapped to the "mine"
                    // constant and then moved to its "other" counterpart, so "pic" becomes 1 and
                    // then 4.
                    if (comMeg == 1) {
                        // A switch on a null String throws NullPointerException; the catch below
                        // turns that into -1.
                        switch (type) {
                            case "text":
                                messageType = MESSAGE_TYPE_MINE_TETX;
                                break;
                            case "pic":
                                messageType = MESSAGE_TYPE_MINE_IMAGE;
                                break;
                            case "record":
                                messageType = MESSAGE_TYPE_MINE_AUDIO;
                                break;

                            default:
                                messageType = MESSAGE_TYPE_INVALID;
                        }
                        // A type not known here stays -1, because this switch has no case for it.
                        switch (messageType) {
                            case MESSAGE_TYPE_MINE_TETX:
                                messageType = MESSAGE_TYPE_OTHER_TEXT;
                                break;
                            case MESSAGE_TYPE_MINE_IMAGE:
                                messageType = MESSAGE_TYPE_OTHER_IMAGE;
                                break;
                            case MESSAGE_TYPE_MINE_AUDIO:
                                messageType = MESSAGE_TYPE_OTHER_AUDIO;
                                break;
                        }
                    } else if (comMeg == 0) {
                        switch (type) {
                            case "text":
                                messageType = MESSAGE_TYPE_MINE_TETX;
                                break;
                            case "pic":
                                messageType = MESSAGE_TYPE_MINE_IMAGE;
                                break;
                            case "record":
                                messageType = MESSAGE_TYPE_MINE_AUDIO;
                                break;
                            default:
                                messageType = MESSAGE_TYPE_INVALID;
                        }
                    } else {
                        // Any other flag, for example 2, only accepts "textnotice". A "text"
                        // message with flag 2 therefore gets -1.
                        switch (type) {
                            case "textnotice":
                                messageType = MESSAGE_TYPE_TEXT_NOTICE;
                                break;

                            default:
                                messageType = MESSAGE_TYPE_INVALID;
                        }

                    }
                }
            }
        } catch (Exception e) {
            Log.e("fff", e.getMessage());
        }
        return messageType;
    }

    /**
     * 填充消息基本属性
     */
    private void fillBaseMessageholder(MessageHolderBase holder,
                                       View convertView) {
        // The lookups all run against one row view. Views missing from a layout come back null,
        // which is why later code null-checks time, resend and head.
        holder.head = (ImageView) convertView.findViewById(R.id.icon);
        holder.time = (TextView) convertView.findViewById(R.id.datetime);
        holder.rlMessage = (RelativeLayout) convertView.findViewById(R.id.relativeLayout1);
        holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progressBar1);
        holder.flPickLayout = (FrameLayout) convertView.findViewById(R.id.message_layout);
        // Resend uses the same id as the image view, so in image and audio rows resend and ivphoto
        // are the same ImageView.
        holder.resend = (ImageView) convertView.findViewById(R.id.iv_chart_item_photo);
        holder.pay_ll = (LinearLayout) convertView.findViewById(R.id.pay_ll);
        holder.get_pay = (Button) convertView.findViewById(R.id.get_pay);
        holder.colse_pay = (Button) convertView.findViewById(R.id.colse_pay);
    }

    private void fillPointTextMessageHolder(PointMessageHolder holder, View convertView) {
        fillBaseMessageholder(holder, convertView);
        // pointmsg is the only view a notice row binds beyond the base ones.
        holder.pointmsg = (TextView) convertView.findViewById(R.id.pointmsg);
    }

    /**
     * 填充图片消息属性
     */
    private void fillImageMessageHolder(ImageMessageHolder holder,
                                        View convertView) {
        fillBaseMessageholder(holder, convertView);
        // This is the same view the base fill stored as resend. handleImageMessage therefore runs
        // after handleBaseMessage, so that its visibility and click listener win.
        holder.ivphoto = (ImageView) convertView.findViewById(R.id.iv_chart_item_photo);
        holder.progressBar2 = (ProgressBar) convertView.findViewById(R.id.progressBar2);
    }

    private void fillAudioMessageHolder(AudioMessageHolder holder, View convertView) {
        fillBaseMessageholder(holder, convertView);

        holder.voiceTime = (TextView) convertView.findViewById(R.id.tv_voice_time);
        holder.ivphoto = (ImageView) convertView.findViewById(R.id.iv_chart_item_photo);
        holder.msg = (TextView) convertView.findViewById(R.id.textView2);

    }

    /**
     * 填充文字消息属性
     */
    private void fillTextMessageHolder(TextMessageHolder holder, View convertView) {
        fillBaseMessageholder(holder, convertView);
        // Only msg is new here; the lines after it look up the same ids the base fill already
        // bound.
        holder.msg = (TextView) convertView.findViewById(R.id.textView2);
        holder.resend = (ImageView) convertView.findViewById(R.id.iv_chart_item_photo);
        holder.pay_ll = (LinearLayout) convertView.findViewById(R.id.pay_ll);

        holder.get_pay = (Button) convertView.findViewById(R.id.get_pay);
        holder.colse_pay = (Button) convertView.findViewById(R.id.colse_pay);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        int viewType = getItemViewType(position);
        MessageHolderBase holder;
        // A new row is built only when there is nothing to recycle. The list view hands back only
        // views made for the same view type, so the cast in the else branch matches the holder
        // built here.
        if (convertView == null && layout_inflater != null) {
            // Stays a bare base holder only for the default case, which gets an empty placeholder
            // view.
            holder = new MessageHolderBase();
            switch (viewType) {
                case MESSAGE_TYPE_MINE_TETX:
                    convertView = layout_inflater.inflate(R.layout.chat_mine_text_message_item, parent, false);
                    holder = new TextMessageHolder();
                    // The holder is attached before its fields are filled. Both work on the same
                    // object, so the order does not change the result.
                    convertView.setTag(holder);
                    fillTextMessageHolder((TextMessageHolder) holder, convertView);
                    break;
                case MESSAGE_TYPE_OTHER_TEXT:
                    convertView = layout_inflater.inflate(R.layout.chat_other_text_message_item, parent, false);
                    holder = new TextMessageHolder();
                    convertView.setTag(holder);
                    fillTextMessageHolder((TextMessageHolder) holder, convertView);
                    break;
                case MESSAGE_TYPE_MINE_AUDIO:
                    convertView = layout_inflater.inflate(R.layout.chat_mine_audio_message_item, parent, false);
                    holder = new AudioMessageHolder();
                    convertView.setTag(holder);
                    fillAudioMessageHolder((AudioMessageHolder) holder, convertView);
                    break;
                case MESSAGE_TYPE_OTHER_AUDIO:
                    convertView = layout_inflater.inflate(R.layout.chat_other_audio_message_item, parent, false);
                    holder = new AudioMessageHolder();
                    convertView.setTag(holder);
                    fillAudioMessageHolder((AudioMessageHolder) holder, convertView);
                    break;
                case MESSAGE_TYPE_MINE_IMAGE:
                    convertView = layout_inflater.inflate(R.layout.chat_mine_image_message_item, parent, false);
                    holder = new ImageMessageHolder();
                    convertView.setTag(holder);
                    fillImageMessageHolder((ImageMessageHolder) holder, convertView);
                    break;
                case MESSAGE_TYPE_OTHER_IMAGE:
                    convertView = layout_inflater.inflate(R.layout.chat_other_image_message_item, parent, false);
                    holder = new ImageMessageHolder();
                    convertView.setTag(holder);
                    fillImageMessageHolder((ImageMessageHolder) holder, convertView);
                    break;
                case MESSAGE_TYPE_TEXT_NOTICE:
                    convertView = layout_inflater.inflate(R.layout.chat_text_notice, parent, false);
                    holder = new PointMessageHolder();
                    convertView.setTag(holder);
                    fillPointTextMessageHolder((PointMessageHolder) holder, convertView);
                    break;
                default:
                    // Rows with type -1 get an empty View. A later cast to a subclass holder
                    // fails, is caught below, and the row stays blank.
                    convertView = new View(activity);
                    convertView.setTag(holder);
                    break;
            }
        } else {
            holder = (MessageHolderBase) convertView.getTag();
        }

        // Views are picked by getItemViewType, but binding is picked by the type string alone. A
        // "text" message with sender flag 2 builds the empty view, the cast to TextMessageHolder
        // throws ClassCastException, and the catch leaves the row blank.
        final MessageList mItem = list.get(position);
        if (mItem != null) {
            try {
                String type = mItem.getType();
                switch (type) {
                    case "text":
                        handleTextMessage((TextMessageHolder) holder, mItem, parent);
                        break;
                    // Voice rows are inflated and given holders, but no data is bound to them
                    // here.
                    case "record":

                        break;
                    case "pic":
                        handleImageMessage((ImageMessageHolder) holder, mItem, parent);
                        break;
                    case "textnotice":
                        handlePointTextMessage((PointMessageHolder) holder, mItem, parent);
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


        }
        return convertView;
    }

    /**
     * 消息的基本属性处理方法
     */
    private void handleBaseMessage(MessageHolderBase holder, final MessageList mItem) {
        if (holder.time != null) {
            // A TextView missing from the layout is skipped here, but the siTime check further
            // down calls it without a null check.
            holder.time.setText(TimeUtil.getChatTime(mItem.getAddtime()));// 设置消息时间
        }
        // Own messages (flag 0) take the avatar from the stored user field "headimg". Others take
        // it from the message. Both go through getWxFace with argument 3 before use.
        if (mItem.getUserisCome() == 0) {
            String headimg = sc.getUserField("headimg");
            headimg = sCommon.getWxFace(headimg, 3);
            Bitmap bm = sc.aq.getCachedImage(headimg);
            // A bitmap already in memory is set at once. Otherwise AQuery loads the url with
            // memory and file cache on and no target width, and shows noavatar if the load fails.
            if (bm != null) {
                sc.aq.id(holder.head).image(bm);
            } else {
                sc.aq.id(holder.head).image(headimg, true, true, 0,
                        R.drawable.noavatar);
            }
        } else {
            String headimg = mItem.getUserUrl();
            headimg = sCommon.getWxFace(headimg, 3);
            Bitmap bm = sc.aq.getCachedImage(headimg);
            if (bm != null) {
                sc.aq.id(holder.head).image(bm);
            } else {
                sc.aq.id(holder.head).image(headimg, true, true, 0,
                        R.drawable.noavatar);
            }
        }
        // Read status -1 means still sending (spinner shown), 0 means done, and -4 shows the
        // resend icon. Any other value hides both the spinner and the icon.
        if (mItem.getRead() == -1) {
            holder.progressBar.setVisibility(View.VISIBLE);
            if (holder.resend != null) {
                holder.resend.setVisibility(View.GONE);
            }
        } else if (mItem.getRead() == 0) {
            holder.progressBar.setVisibility(View.GONE);
            if (holder.resend != null) {
                holder.resend.setVisibility(View.GONE);
            }
        } else if (mItem.getRead() == -4) {
            holder.progressBar.setVisibility(View.GONE);
            // Unlike the other branches, this one does not null-check resend.
            holder.resend.setVisibility(View.VISIBLE);
        } else {
            holder.progressBar.setVisibility(View.GONE);
            if (holder.resend != null) {
                holder.resend.setVisibility(View.GONE);
            }
        }
        // Only siTime 1 shows the timestamp. Every other value hides it, so recycled rows do not
        // keep a stale time.
        if (mItem.getSiTime() == 1) {
            holder.time.setVisibility(View.VISIBLE);
        } else {
            holder.time.setVisibility(View.GONE);
        }
        if (holder.resend != null) {
            // The listener is set again on every bind, so it always refers to the message now
            // shown. For image rows handleImageMessage later overwrites it on the same view.
            holder.resend.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    itemdialog = new modalDialog(activity, R.style.alert_dialog, R.layout.chat_fail);
                    itemdialog.setCanceledOnTouchOutside(true);
                    itemdialog.show();
                    Button cen = (Button) itemdialog.findViewById(R.id.cent_tv);
                    cen.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            itemdialog.dismiss();
                        }
                    });

                    Button comfit = (Button) itemdialog.findViewById(R.id.comfit);
                    comfit.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            // The confirm button shows a toast and closes the dialog; it does not
                            // send anything again.
                            sCommon.showToast(activity, "此消息已作废，请重新发送");
                            itemdialog.dismiss();
                        }
                    });
                }
            });
        }

        if (holder.head != null) {
            holder.head.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    Intent intent = new Intent(activity, UserHomepage.class);
                    long uid;
                    // Flag 0 opens the profile of fuid, any other flag that of tuid; the value
                    // goes to UserHomepage as the long extra "uid".
                    if (mItem.getUserisCome() == 0) {
                        uid = mItem.getFuid();
                    } else {
                        uid = mItem.getTuid();
                    }
                    intent.putExtra("uid", uid);
                    activity.startActivity(intent);
                }
            });
        }
    }

    public void getBitmap(ImageMessageHolder holder, Bitmap bitmap, int iscome) {
        // Orientation picks the bubble frame: height greater than width uses the "stand" frame. A
        // 300x400 bitmap gets the stand frame, while 400x300 or a square 300x300 gets the wide
        // one.
        int btwith = bitmap.getWidth();
        int bthigh = bitmap.getHeight();
        Bitmap bubbleImageBitmapRight;
        // Own images (iscome 0) use the right-side bubble call; all other values use the
        // opposite-side frames.
        if (iscome == 0) {
            if (bthigh > btwith) {
                bubbleImageBitmapRight = BubbleImageHelper.getInstance(activity).getBubbleImageBitmapRight(bitmap, R.drawable.bg_chat_pic_stand);
            } else {
                bubbleImageBitmapRight = BubbleImageHelper.getInstance(activity).getBubbleImageBitmapRight(bitmap, R.drawable.bg_chat_pic);
            }
        } else {
            if (bthigh > btwith) {
                bubbleImageBitmapRight = BubbleImageHelper.getInstance(activity).getBubbleImageBitmap(bitmap, R.drawable.bg_chat_pic_stand_opposite);
            } else {
                bubbleImageBitmapRight = BubbleImageHelper.getInstance(activity).getBubbleImageBitmap(bitmap, R.drawable.bg_chat_pic_opposite);
            }
        }

        // If the bubble helper gives nothing back, the original bitmap is not shown; a default
        // background is used instead.
        if (bubbleImageBitmapRight != null) {

            // The view is stretched to fill its parent only when a bubbled bitmap is available.
            holder.ivphoto.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            holder.ivphoto.setImageBitmap(bubbleImageBitmapRight);
        } else {
            holder.ivphoto.setBackgroundResource(R.drawable.default_message_image);
        }
    }

    private void handleImageMessage(final ImageMessageHolder holder, final MessageList mItem, View parent) {
        handleBaseMessage(holder, mItem);
        // The tag records which message this view shows right now. The async callback below
        // compares it to ignore results that arrive after the row was reused for another message.
        holder.ivphoto.setTag(mItem);
        Bitmap btimap;
        sc.log(mItem.getUrl() + "========================getUrl==========" + mItem.getUserisCome());
        if (mItem.getUrl() != null) {
            // Only own messages whose url is not http or https are read from MessageBitmapCache.
            // Remote urls, and urls from the other side, go through AQuery.
            if (mItem.getUserisCome() == 0 && !mItem.getUrl().startsWith("http://") && !mItem.getUrl().startsWith("https://")) {//url是本地的地址
                btimap = MessageBitmapCache.getInstance().get(mItem.getUrl());
                if (btimap != null) {
                    getBitmap(holder, btimap, mItem.getUserisCome());
                } else {
                    holder.ivphoto.setImageResource(R.drawable.default_message_image);
                }
                // The image spinner follows the send state. Read values other than -1 and 0 leave
                // it as it was.
                if (mItem.getRead() == -1) {
                    holder.progressBar2.setVisibility(View.VISIBLE);
                } else if (mItem.getRead() == 0) {
                    holder.progressBar2.setVisibility(View.GONE);
                }
            } else {
                holder.progressBar2.setVisibility(View.GONE);
                AQuery aq = new AQuery(activity);
                // This suffix is appended to every remote image url, so cache lookups and
                // downloads all use the same key.
                String url = mItem.getUrl() + "@0e_300w_300h_0c_0i_0o_1x.jpg";//统一获取缓存中的图片
                btimap = aq.getCachedImage(url);
                sc.log("url====>>>>>>>" + url);
                if (btimap == null) {
                    // The download goes into a throwaway ImageView. The result reaches the row
                    // only through the callback, which checks that the bitmap is non-null and that
                    // the tag still matches.
                    aq.id(new ImageView(activity)).image(url, true, true, 0, 0, new BitmapAjaxCallback() {
                        @Override
                        protected void callback(String url, ImageView iv, Bitmap bitmap, AjaxStatus status) {
                            super.callback(url, iv, bitmap, status);
                            System.out.println(bitmap + "=========================btimap");
                            if (bitmap != null && holder.ivphoto.getTag() == mItem) {
                                ChatMessageAdapter.this.getBitmap(holder, bitmap, mItem.getUserisCome());
                                if (mItem.getUserisCome() == 0 && !mItem.getUrl().startsWith("http://") && !mItem.getUrl().startsWith("https://")) {
                                    BaseApplication.sendBroadcast("qingke1229", 35, "", activity);
                                }
                            }
                        }
                    });
                }
                // Runs only when the image was already cached; otherwise the callback above
                // handles it.
                if (btimap != null) {
                    getBitmap(holder, btimap, mItem.getUserisCome());
                }
            }
            holder.ivphoto.setVisibility(View.VISIBLE);
            holder.flPickLayout.setVisibility(View.VISIBLE);
        } else {
            holder.flPickLayout.setVisibility(View.GONE);
        }
        // Image rows always hide the text bubble container, whatever the url state.
        holder.rlMessage.setVisibility(View.GONE);
        holder.ivphoto.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                sc.log("dizhi=====" + mItem.getUrl());
                if (!mItem.getUrl().startsWith("http://")) {
                    String url = BaseApplication.getDB(Integer.parseInt(mItem.getFuid() + ""), activity).readUrl(mItem.getMsgid());
                    photolist.add(url);
                } else {
                    photolist.add(mItem.getUrl());
                }
                // Opens the pager at the only entry; the list is emptied right after, so the next
                // tap starts from an empty list again.
                showPhotoUrl(0);
                photolist.clear();
            }
        });
    }


    public void showPhotoUrl(int i) {
        Intent intent = new Intent(activity, ImagePagerActivity.class);
        // The urls go out as a Serializable extra, which LinkedList is. The index picks the first
        // page to show.
        intent.putExtra("image_urls", photolist);
        intent.putExtra("image_index", i);
        intent.putExtra("exit_anim", true);
        activity.startActivity(intent);
        // The zoom animation plays only on entry; 0 means no exit animation for this activity.
        activity.overridePendingTransition(R.anim.zoom_enter, 0);
    }

    private void handlePointTextMessage(PointMessageHolder holder, MessageList mItem, View parent) {
        handleBaseMessage(holder, mItem);
        // Notice text is set as plain text, with no HTML or face handling.
        holder.pointmsg.setText(mItem.getMsg());
    }

    private void handleTextMessage(final TextMessageHolder holder, final MessageList mItem, View parent) {
        handleBaseMessage(holder, mItem);
        String str = TextUtils.htmlEncode(mItem.getMsg());
        for (Map.Entry<String, Integer> entry : BaseApplication.mFaceMap.entrySet()) {
            // Face keys that contain characters htmlEncode changes, such as & or a quote, will not
            // match after the escaping.
            str = str.replace(entry.getKey(), "<img src='qingke://face/" + BaseApplication.mFaceMap.get(entry.getKey()) + "'/>");
        }
        // The paid-message state is read from the local database for this msgid. It is captured
        // once per bind, so the button handlers act on the state as it was when the row was drawn.
        final long chat = BaseApplication.getDB(Integer.parseInt(mItem.getFuid() + ""), activity).selectSendChatSu(mItem.getMsgid());
        sc.log(chat + "=============chayssss====" + mItem.getMsgid() + "===========" + mItem.getMsg());
        // Above zero means a paid message. State above 0 shows the full text, -1 shows the price
        // and an expired note, -2 and 0 show the price only. Other negative states leave the text
        // unchanged.
        if (mItem.getNeedMoney() > 0) {
            if (chat > 0) {
                fun(holder, 1, str);
            } else if (chat == -1) {
                fun(holder, -1, "[收到一条价值" + sc.formatDecimal(mItem.getNeedMoney()) + "元的消息]" + "\n" + "此消息已过期");
            } else if (chat == -2) {
                fun(holder, -2, "[收到一条价值" + sc.formatDecimal(mItem.getNeedMoney()) + "元的消息]");
            } else if (chat == 0) {
                fun(holder, 0, "[收到一条价值" + sc.formatDecimal(mItem.getNeedMoney()) + "元的消息]");
            }
        } else {
            holder.msg.setText(Html.fromHtml(str.trim(), getImageGetterInstance(holder.msg, str.trim()), null));
        }

        holder.get_pay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Both buttons act only in state 0; in every other state a tap does nothing.
                if (chat == 0) {
                    sc.log(mItem.getMsgid() + "==================================openmsg");
                    // With no network, only a toast is shown. With the socket connected, the
                    // request goes straight to the service. Otherwise the same request is built as
                    // {"event":"paymessage","data":{"msgid":…,"act":"openmsg"}} and added to
                    // emitsendinit.
                    if(NetUtil.getNetworkState(activity)==0){
                        sc.showToast(activity,"网络已断开请重新检测设置");
                    }else if(BaseApplication.scoketSuccess){
                        BaseApplication.service.paymessage(mItem.getMsgid(), "openmsg");
                    }else{
                        sc.showToast(activity,"正在初始化聊天,请稍等");
                        JSONObject jsonObject = new JSONObject();
                        try {
                            JSONObject obj = new JSONObject();
                            obj.put("msgid", mItem.getMsgid());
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
        });

        holder.colse_pay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Same three-way branch as the open button, with act "close".
                if (chat == 0) {
                    sc.log(mItem.getMsgid() + "==================================close");
                    if(NetUtil.getNetworkState(activity)==0){
                        sc.showToast(activity,"网络已断开请重新检测设置");
                    }else if(BaseApplication.scoketSuccess){
                        BaseApplication.service.paymessage(mItem.getMsgid(), "close");
                    }else{
                        sc.showToast(activity,"正在初始化聊天,请稍等");
                        JSONObject jsonObject = new JSONObject();
                        try {
                            JSONObject obj = new JSONObject();
                            obj.put("msgid", mItem.getMsgid());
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
        });

        // Only needMoney exactly 0 hides the pay bar and resets the text colour; any other value
        // shows it.
        if (mItem.getNeedMoney() == 0) {
            holder.pay_ll.setVisibility(View.GONE);
            holder.msg.setTextColor(activity.getResources().getColor(R.color.s353535));
        } else {
            sc.log("mItem.getPayMoneyTime()======================" + mItem.getPayMoneyTime());
            holder.pay_ll.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only yue 0 uses the highlight colour and active button backgrounds. -2, -1 and 1 use grey
     * styling, and only 1 renders HTML with faces. Any other yue leaves the row untouched.
     */
    public void fun(TextMessageHolder holder, int yue, String str) {
        switch (yue) {
            case -2:
                holder.msg.setTextColor(activity.getResources().getColor(R.color.s353535));// 设置为灰色
                holder.colse_pay.setBackgroundResource(R.drawable.app_onclick_right_down_hui);
                holder.get_pay.setBackgroundResource(R.drawable.app_onclick_letf_down_hui);
                holder.msg.setText(str);
                break;
            case -1:
                holder.msg.setTextColor(activity.getResources().getColor(R.color.s353535));// 设置为灰色
                holder.colse_pay.setBackgroundResource(R.drawable.app_onclick_right_down_hui);
                holder.get_pay.setBackgroundResource(R.drawable.app_onclick_letf_down_hui);
                holder.msg.setText(str);
                break;
            case 0:// 有钱，未点击自己的大V付费按钮
                holder.msg.setTextColor(activity.getResources().getColor(R.color.s7dd239));
                holder.colse_pay.setBackgroundResource(R.drawable.app_onclick_right_down);
                holder.get_pay.setBackgroundResource(R.drawable.app_onclick_letf_down);
                holder.msg.setText(str);
                break;
            case 1:// 有钱 且 点击自己的大V付费按钮
                holder.msg.setTextColor(activity.getResources().getColor(R.color.s353535));// 设置为灰色
                holder.colse_pay.setBackgroundResource(R.drawable.app_onclick_right_down_hui);
                holder.get_pay.setBackgroundResource(R.drawable.app_onclick_letf_down_hui);
                holder.msg.setText(Html.fromHtml(str.trim(), getImageGetterInstance(holder.msg, str.trim()), null));
                break;
        }
    }

    /**
     * The getter needs the target TextView and the full HTML string, because a remote image that
     * is not cached yet triggers a second render of the whole text once it has downloaded.
     */
    public Html.ImageGetter getImageGetterInstance(final TextView msg, final String str) {
        Html.ImageGetter imgGetter = new Html.ImageGetter() {
            @Override
            public Drawable getDrawable(String source) {
                Drawable d = null;
                // Face sources carry a drawable resource id after the prefix, as the text handler
                // writes them.
                if (source.startsWith("qingke://face/")) {
                    // Each face is scaled to the headline text size. For example, a 64x64 drawable
                    // with a 72px headline size gets height 72 and width 72 / 64 × 64 = 72.
                    int fontH = (int) (1 * activity.getResources().getDimension(R.dimen.abc_text_size_headline_material));
                    int id = Integer.parseInt(source.replace("qingke://face/", ""));
                    d = activity.getResources().getDrawable(id);
                    int height = fontH;
                    // The ratio stays a float until after the multiply, so the width keeps the
                    // drawable's proportions. Height is always fontH.
                    int width = (int) ((float) d.getIntrinsicWidth() / d.getIntrinsicHeight() * fontH);
                    // A zero scaled width falls back to the drawable's own width, so the face is
                    // not drawn zero pixels wide.
                    if (width == 0) {
                        width = d.getIntrinsicWidth();
                    }
                    d.setBounds(0, 0, width, height);//xy坐标+宽高
                }
                // A leading slash means a file path; it is scaled to the same height as faces.
                if (source.startsWith("/")) {
                    int fontH = (int) (1 * activity.getResources().getDimension(R.dimen.abc_text_size_headline_material));
                    d = Drawable.createFromPath(source);
                    int height = fontH;
                    int width = (int) ((float) d.getIntrinsicWidth() / d.getIntrinsicHeight() * fontH);
                    if (width == 0) {
                        width = d.getIntrinsicWidth();
                    }
                    d.setBounds(0, 0, width, height);
                }
                // Remote images are drawn at their own size, not at the text height.
                if (source.startsWith("http://") || source.startsWith("https://")) {
                    int i = (int) (1 * activity.getResources().getDimension(R.dimen.abc_text_size_headline_material));
                    try {

                        AQuery aq;
                        aq = new AQuery(activity);
                        Bitmap bitmap = aq.getCachedImage(source);
                        // On a cache miss this pass returns whatever bitmapToDrawable makes of
                        // null. The download callback then sets the text again with a new getter,
                        // and that render finds the bitmap in AQuery's memory cache.
                        if (bitmap == null) {
                            aq.id(new ImageView(activity)).image(
                                    source, true, true, 0, 0,
                                    new BitmapAjaxCallback() {
                                        @Override
                                        protected void callback(String url,
                                                                ImageView iv, Bitmap bm,
                                                                AjaxStatus status) {
                                            super.callback(url, iv, bm, status);
                                            // 网络图片加载完成后重新渲染文本
                                            msg.setText(Html.fromHtml(str, getImageGetterInstance(msg, str), null));
                                        }
                                    });
                        }
                        d = photoImage.bitmapToDrawable(bitmap);
                        if (d != null) {
                            d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
                        } else {
                            sc.log("load network img is null " + source);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return d;
            }
        };
        return imgGetter;
    }

    private String convertNormalStringToSpannableString(String message) {
        String hackTxt;
        // A message that is bracketed as a whole gets ", " appended only in the copy that is
        // matched; the replacements are made in the original message.
        if (message.startsWith("[") && message.endsWith("]")) {
            hackTxt = message + ", ";
        } else {
            hackTxt = message;
        }
        Matcher localMatcher = EMOTION_URL.matcher(hackTxt);
        while (localMatcher.find()) {
            String str2 = localMatcher.group(0);
            // Only bracketed tokens found in mFaceMap are replaced. Each one becomes the short
            // name that options takes from the string value of its resource.
            if (BaseApplication.mFaceMap.containsKey(str2)) {
                String faceName = activity.getResources().getString(BaseApplication.mFaceMap.get(str2));
                CharSequence name = options(faceName);
                message = message.replace(str2, name);
            }
        }

        return message;
    }

    private CharSequence options(String faceName) {
        // Keeps what follows the last slash and drops the last four characters, so
        // "a/b/face01.png" becomes "face01". With no slash the result starts at index 0; names
        // shorter than four characters make subSequence throw.
        int start = faceName.lastIndexOf("/");
        CharSequence c = faceName.subSequence(start + 1, faceName.length() - 4);
        return c;
    }

    /**
     * The lazy, non-space match finds "[a][b]" as two tokens, "[a]" and "[b]", and does not match
     * "[a b]" because of the space.
     */
    public static final Pattern EMOTION_URL = Pattern.compile("\\[(\\S+?)\\]");

    /**
     * Views shared by every row kind. A field whose id is missing from a layout stays null, which
     * is why some code null-checks it.
     */
    private static class MessageHolderBase {
        public ImageView imageView;
        public FrameLayout flPickLayout;
        public ProgressBar progressBar;
        public RelativeLayout rlMessage;
        public ImageView resend;
        public TextView time;
        public ImageView head;
        public LinearLayout pay_ll;
        public Button get_pay;
        public Button colse_pay;
    }

    private static class TextMessageHolder extends MessageHolderBase {
        TextView msg;
    }

    /**
     * ivphoto is bound to the same id as the base resend view, so both fields point to one
     * ImageView.
     */
    private static class AudioMessageHolder extends MessageHolderBase {
        ImageView ivphoto;
        TextView msg;
        TextView voiceTime;
    }

    /**
     * ivphoto here is also the base resend view. progressBar2 is the image's own spinner, separate
     * from the base progressBar that shows the send state.
     */
    private static class ImageMessageHolder extends MessageHolderBase {
        ImageView ivphoto;
        ProgressBar progressBar2;
    }

    private static class PointMessageHolder extends MessageHolderBase {
        /**
         * Notice rows use this text view alone for their content.
         */
        TextView pointmsg;
    }
}
