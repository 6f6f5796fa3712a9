package com.solrelin.qingke.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.androidquery.AQuery;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solrelin.cls.modalDialog;
import com.solrelin.cls.myTabContentActivity;
import com.solrelin.cls.sCommon;
import com.solrelin.global.BaseApplication;
import com.solrelin.qingke.R;
import com.solrelin.qingke.adapter.SessionListAdapter;
import com.solrelin.qingke.bean.SessionList;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消聊天列表：未读消息
 */
public class ChatListActivity extends myTabContentActivity implements AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener {

    @InjectView(R.id.cron_title)
    TextView cronTitle;
    @InjectView(R.id.back_btn)
    ImageButton backBtn;
    @InjectView(R.id.relativeLayout1)
    RelativeLayout relativeLayout1;
    @InjectView(R.id.message_list)
    PullToRefreshListView messageList;

    public SharedPreferences pre;
    public SweetAlertDialog pDialog;
    private sCommon sc;
    private MyReceiver myReceiver = null;
    private SessionListAdapter sessionListAdapter = null;
    private String nickname = null;
    private String headimg = null;
    private ListView listView;
    private String userId;
    private int newmsgCount;
    private Long noticeTime;
    private String noticemsg;
    private modalDialog itemdialog; //modalDialog 用于Active弹框
    private List<SessionList> sessionLists = new ArrayList<SessionList>();
    private List<SessionList> sessionLists2 = new ArrayList<SessionList>();
    private List<SessionList> sessionLists3 = new ArrayList<SessionList>();
    private SessionList sessionList = new SessionList();



    /**
     * Views must be injected before the list is configured, and the receiver is registered here so
     * the unregister in onDestroy has a match. The cached uid must be a decimal integer string,
     * since every DB lookup parses it with Integer.parseInt.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_list);
        ButterKnife.inject(this);   //事件注解
        new AQuery(this);
        sc = new sCommon(this);
        listView = messageList.getRefreshableView();
        listView.setDividerHeight(0);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        initReceiver();
        // pre must be set before getUserInfo, which reads the cached "uinfo" JSON from it.
        pre = this.getSharedPreferences("qingke_public", Context.MODE_PRIVATE);
        JSONObject data = this.getUserInfo();
        userId = data.optString("uid");
        newmsgCount = data.optJSONObject("UserCount").optInt("ApiUserNotice");
        // The notice time is stored in seconds and scaled to milliseconds below, e.g. 1500000000
        // becomes 1500000000000.
        noticeTime = data.optJSONObject("UserCount").optLong("ApiUserNotice_time");
        noticemsg = data.optJSONObject("UserCount").optString("ApiUserNotice_msg");
        String UserNotice = "notice";
        String type = BaseApplication.getDB(Integer.parseInt(userId), getApplicationContext()).selectSessionType(UserNotice);
        System.out.println(type + "==================type===" + newmsgCount);
        SessionList sionList = new SessionList();
        // The notice session is created only when the per-user DB holds no row of type "notice",
        // so it is inserted once and afterwards updated by receiverNotifyUpdate.
        if (type.length() == 0 || type == null) {
            sionList.setChannel(UserNotice);
            sionList.setStype(UserNotice);   //设置消息类型
            sionList.setAddtime((long) (noticeTime * 1000L));
            sionList.setUpdatetime((long) (noticeTime * 1000L));
            sionList.setUpuinfotime((long) (noticeTime * 1000L));

            if (noticemsg.length() > 0 && noticemsg != null) {
                sionList.setLastmsg(noticemsg);    //初始化最新的消息
            } else {
                sionList.setLastmsg("[暂无通知消息]");
            }
            sionList.setHeadimg("noticeHead");
            sionList.setNickname("通知"); //设置nickname
            // Rd 0 means not pinned; the long-press menu treats any nonzero value as pinned.
            sionList.setRd(0);
            sionList.setNewc(newmsgCount);    //设置未读计数
            sionList.setUid((long) 1001);
            sionList.setIsdel(0);
            sessionLists.add(sionList);
            BaseApplication.getDB(Integer.parseInt(userId), getApplicationContext()).insertSessionList(this, sionList);   //插入管理员的通知

        }
        // The adapter is built from sessionLists2; getDataBaseFresh later appends to this same
        // list before notifying the adapter.
        sessionLists2 = BaseApplication.getDB(Integer.parseInt(userId), getApplication()).selectSessionList(0);
        sessionListAdapter = new SessionListAdapter(this, sessionLists2);
        listView.setAdapter(sessionListAdapter);
        // The Handler is created on the main thread, so the user info update runs there 500 ms
        // later, after the list has been set up.
        Handler wait = new Handler();
        wait.postDelayed(new Runnable() {
            @Override
            public void run() {
                sc.updateUserInfo();  // 加入任务队列
            }
        }, 500);

    }

    /**
     * Never returns null: a missing key yields "{}" and unparseable JSON falls back to an empty
     * object.
     */
    public JSONObject getUserInfo() {
        JSONObject j;
        try {
            String s = pre.getString("uinfo", "{}");
            sCommon.log(s + "=====================jsjjssjjsjsjsj");
            if (s == null) {
                j = new JSONObject();
            } else {
                j = new JSONObject(s);
            }
        } catch (Exception e) {
            j = new JSONObject();
        }

        return j;
    }

    /*
  动态注册广播接口 Receiver
* */
    private void initReceiver() {
        // The action and the int extra share the name "qingke1229"; the extra selects the branch
        // in MyReceiver. Keep this paired with the unregister in onDestroy.
        myReceiver = new MyReceiver();
        IntentFilter intent = new IntentFilter();
        intent.addAction("qingke1229");
        registerReceiver(myReceiver, intent);
    }

    public void getDataBaseFresh() {   //获取最新消息
        sessionLists3 = BaseApplication.getDB(Integer.parseInt(userId), this).selectSessionList(0);
        sessionListAdapter.cleraitem();
        sessionLists2.addAll(sessionLists3);
        sessionListAdapter.notifyDataSetChanged();

    }

    //判断这个session是否存在，存在返回true
    public boolean fun(String channel) {
        // Linear scan by channel that stops at the first match; an empty list gives false.
        boolean iscunzai = false;
        for (SessionList sl : sessionLists2) {
            if (sl.getChannel().equals(channel)) {
                iscunzai = true;
                break;
            }
        }
        return iscunzai;
    }

    @OnClick(R.id.back_btn)
    public void finishback() { // 默认返回上一个界面
        this.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Every registration needs this unregister, otherwise the receiver outlives the activity.
        this.unregisterReceiver(myReceiver);
    }

    //    parent：发生点击事件的组件 view:当前item中的控件（整个item布局）position:当前item的位置
    @Override   //长按事件：Adapter view's item been long clicked
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        //菜单：置顶，删除聊天消息
        final SessionList session = (SessionList) sessionListAdapter.getItem(position - 1);
        // The session was looked up at position - 1, with the same header offset as in
        // onItemClick.
        itemdialog = new modalDialog(this, R.style.alert_dialog, R.layout.session_dialog_ding);   //modalDialog 用于Active弹框
        itemdialog.setCanceledOnTouchOutside(true);
        itemdialog.show();
        TextView zhuti = (TextView) itemdialog.findViewById(R.id.zhuti);
        final TextView zhiding = (TextView) itemdialog.findViewById(R.id.zhiding);
        TextView detele = (TextView) itemdialog.findViewById(R.id.detele);
        ImageView line = (ImageView) itemdialog.findViewById(R.id.line);
        zhuti.setText(session.getNickname());
        // Any nonzero rd marks a pinned session, and the menu label toggles to match.
        if (session.getRd() != 0) {
            zhiding.setText("取消置顶");
        } else {
            zhiding.setText("聊天置顶");
        }

        switch (session.getStype()) {  //获取聊天会话类型
            case "notice":
                // The notice session cannot be deleted; the divider is hidden too so the menu does
                // not end in a stray line.
                detele.setVisibility(View.GONE);  //对聊天管理员不提供删除操作
                line.setVisibility(View.GONE);
                break;
            default:

                break;
        }


        zhiding.setOnClickListener(new View.OnClickListener() {   //置顶操作：取消置顶和聊天置顶
            @Override
            public void onClick(View v) {
                if (session.getRd() != 0) {
                    BaseApplication.getDB(Integer.parseInt(userId), getApplicationContext()).updateZingD(ChatListActivity.this, 0L, session.getChannel(), "取消置顶");
                } else {
                    // Pinning stores the current time in milliseconds, and unpinning stores 0,
                    // which keeps the rd != 0 check above consistent.
                    BaseApplication.getDB(Integer.parseInt(userId), getApplicationContext()).updateZingD(ChatListActivity.this, System.currentTimeMillis(), session.getChannel(), "已置顶");
                }
                itemdialog.dismiss();   //会话框
            }
        });
        //删除该聊天会话
        detele.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unread messages are marked read before the session row is removed.
                BaseApplication.getDB(Integer.parseInt(userId), getApplicationContext()).updateChatRead(ChatListActivity.this, session.getChannel());
                BaseApplication.getDB(Integer.parseInt(userId), ChatListActivity.this).deleteSessionListOne(ChatListActivity.this, session.getChannel());  // 删除值
                itemdialog.dismiss();
            }
        });


        // Returning true consumes the long press, so no item click fires after it.
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // List positions count the pull-to-refresh header as row 0, so subtract one to index the
        // adapter.
        final SessionList session = (SessionList) sessionListAdapter.getItem(position - 1);
        switch (session.getStype()) {
            case "notice":
                intent2Activity(NoticeActivity.class);
                BaseApplication.getDB(Integer.parseInt(userId), this).updateChatRead(this, "notice");
                // Clear the cached notice counter as well, so later reads of uinfo do not restore
                // the unread count; commit writes synchronously.
                JSONObject uinfo = sc.getUserInfo();
                JSONObject ucontent = uinfo.optJSONObject("UserCount");
                try {
                    ucontent.put("ApiUserNotice", 0);
                    uinfo.put("UserCount", ucontent);
                    sc.pre.edit().putString("uinfo", uinfo.toString()).commit();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case "usermsg":
                Intent intent = new Intent(this, ChatMessageActivity.class);   //传输“频道”
                intent.putExtra("channel", session.getChannel());
                intent.putExtra("otherid", session.getUid());
                startActivity(intent);
                BaseApplication.getDB(Integer.parseInt(userId), this).updateChatRead(this, session.getChannel());
                break;
            // This only opens the list; no session is marked read here.
            case "public_accounts":   //公众号
                Intent intent1 = new Intent(this, PublicAccountsActivity.class);   //这个是会话中公众号列表集合
                startActivity(intent1);
                break;
            case "mpmsg":
                Intent intentmpmsg = new Intent(this, PublicAccountsActivity.class);   //公众号消息 类型
                sCommon.log(session.getChannel() + "=========公众账号公众账号==============" + session.getUid());
                intentmpmsg.putExtra("channel", session.getChannel());
                intentmpmsg.putExtra("otherid", session.getUid());  //里面有公众号的信息
                startActivity(intentmpmsg);
                BaseApplication.getDB(Integer.parseInt(userId), this).updateChatRead(this, session.getChannel());
                break;
        }

    }

    /**
     * Recomputes the total unread count across all sessions, e.g. 2 + 0 + 5 gives 7, for the tab
     * badge of StartActivity; opened on its own (from QingkeFinder) it has no badge to set.
     */
    public void setmsg() {

        // 重新得到未读消息计数
        List<SessionList> sessionList = BaseApplication.getDB(Integer.parseInt("" + userId), getApplication()).selectSessionList(0);
        int cout = 0;
        for (int i = 0; i < sessionList.size(); i++) {
            cout += sessionList.get(i).getNewc();
        }
        if (getParent() instanceof StartActivity) {
            ((StartActivity) getParent()).setmsgcount(cout);
        }
    }

    @Override  //考虑到通知有可能来自于另外一个Activity，因此使用公共的  myTabContent
    public void receiverNotifyUpdate(String type, String action, Object obj, Intent intent) {
        // Exceptions from any branch are printed and swallowed, so a malformed uinfo does not
        // crash the activity.
        try {
            if (type.equals("update.me")) {
                sCommon.log("ChatListActivity============update.me");
                JSONObject uinfo = sc.getUserInfo();


                if (uinfo != null || uinfo.length() == 0) {

                    int newmsgCount = uinfo.optJSONObject("UserCount").optInt("ApiUserNotice");
                    long noticeTime = uinfo.optJSONObject("UserCount").optLong("ApiUserNotice_time");
                    String noticemsg = uinfo.optJSONObject("UserCount").optString("ApiUserNotice_msg");
                    uinfo.optJSONObject("UserCount").optInt("NewMessage");

                    if (noticemsg != null && noticemsg.length() > 0) {
                        // Seconds are scaled to milliseconds as in onCreate, and an empty message
                        // is stored as the placeholder text.
                        BaseApplication.getDB(Integer.parseInt(userId), getApplicationContext()).updateNews(this, 1000L * noticeTime, noticemsg, newmsgCount, 0, "notice");
                    } else {
                        BaseApplication.getDB(Integer.parseInt(userId), getApplicationContext()).updateNews(this, 1000L * noticeTime, "[暂无通知消息]", newmsgCount, 0, "notice");
                    }
                    // Reload the list first, then recount the unread total from the DB.
                    getDataBaseFresh();
                    setmsg();	//获取消息计数
                }
            }
            if (type.equals("wxinfo.update")) {

            }
            if (type.equals("main_need_finish")) {
                this.finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
    * init广播动态接收器
    * QingKe1229 = type
    * */
    private class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra reads as 0 and falls through to default.
            int type = intent.getIntExtra("qingke1229", 0);
            String pram = intent.getStringExtra("param");
            switch (type) {

                case 20:
                    sCommon.log("onReceive----更新最新消息");
                    getDataBaseFresh();
                    break;
                case 19:
                    sCommon.log("onReceive----更新好友");
                    getDataBaseFresh();
                    break;
                case 18:
                    sCommon.log("onReceive----接收聊天消息");
                    getDataBaseFresh();
                    break;
                case 34:
                    sCommon.log("onReceive----更新给人主动发消息");
                    getDataBaseFresh();
                    break;
                case 22:
                    sCommon.log("onReceive----删除一条消息更新列表");
                    getDataBaseFresh();
                    break;
                case 23:
                    sCommon.log("onReceive----在本界面收到消息，更新列表");
                    getDataBaseFresh();
                    break;
                case 41:
                    getDataBaseFresh();
                    showToast(pram);
                    break;
                case 52:  // 刷新消息接口
                    sCommon.log("onReceive----UPDATAONEMSG");
                    // A conversation was read: re-read the list so that its badge goes.
                    getDataBaseFresh();
                    break;
                default:
                    break;
            }
            // The unread total is recomputed after every broadcast, including unknown codes.
            setmsg();
        }
    }


}
