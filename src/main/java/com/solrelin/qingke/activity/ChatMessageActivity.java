/*
 * Runs a one-to-one chat screen: it loads stored messages for one channel from the per-user
 * database into ChatMessageAdapter, sends text and image messages through BaseApplication.service
 * while saving them locally, and offers an emoji pager and a camera/album panel. Channel state
 * arrives as broadcasts handled by MyReceiver, whose channel-init result sets codetype and falg;
 * sendB then picks by codetype whether to send, ask for payment or refuse. Message paging lives in
 * the static MSGPAGERNUM, which onRefresh increments and finish and onDestroy reset. Shared
 * preferences carry the last send time ('istime'), a pending-send flag ('issendssss') and the last
 * payment prompt ('paymsg').
 */
package com.solrelin.qingke.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.solrelin.cls.SweetAlertDialog;

import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.chat.ChatMessageAdapter;
import com.chat.ChatMsgListView;
import com.chat.ChatSendMessage;
import com.chat.CirclePageIndicator;
import com.chat.FaceAdapter;
import com.chat.FacePageAdeapter;
import com.chat.JazzyViewPager;
import com.umeng.analytics.MobclickAgent;
import com.solrelin.cls.CroutonUtil;
import com.solrelin.cls.ImageTool;
import com.solrelin.cls.NetUtil;
import com.solrelin.cls.NotificationUtil;
import com.solrelin.cls.PreferenceUtils;
import com.solrelin.cls.Utils;
import com.solrelin.cls.modalDialog;
import com.solrelin.cls.photoImage;
import com.solrelin.cls.sCommon;
import com.solrelin.global.BaseActivity;
import com.solrelin.global.BaseApplication;
import com.solrelin.global.MessageService;
import com.solrelin.qingke.R;
import com.solrelin.qingke.adapter.ChatExtendAdapter;
import com.solrelin.qingke.bean.ChatExtend;
import com.solrelin.qingke.bean.MessageList;
import com.solrelin.qingke.bean.SessionList;
import com.solrelin.qingke.camera.CameraHelper;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

/**
 * Implements the pull-to-refresh listener so that pulling the list calls onRefresh, and the touch
 * listener so that touching the list or input field closes the side panels.
 */
public class ChatMessageActivity extends BaseActivity implements ChatMsgListView.IXListViewListener, View.OnTouchListener {
    @InjectView(R.id.msg_listView)
    ChatMsgListView msgListView;
    @InjectView(R.id.msg_et)
    EditText msgEt;
    @InjectView(R.id.face_btn)
    ImageButton faceBtn;
    @InjectView(R.id.send_msg)
    Button sendBtn;
    @InjectView(R.id.btn_chat_other)
    Button btnChatOther;

    @InjectView(R.id.indicator)
    CirclePageIndicator indicator;

    @InjectView(R.id.face_ll)
    LinearLayout faceLl;

    @InjectView(R.id.fram_id)
    FrameLayout fram_id;

    @InjectView(R.id.cron_title)
    TextView cronTitle;

    @InjectView(R.id.photo_gv)
    GridView photoGv;

    @InjectView(R.id.ll_chatmain_affix)
    LinearLayout llChatmainAffix;


    /**
     * Adapter over the visible messages; setlistView and the type-54 broadcast replace it with a
     * new instance, so code must read this field again rather than keep an older reference.
     */
    private ChatMessageAdapter chatMessageAdapter;


    /**
     * Holds the seed string of the latest getMessagId call, not the id; sCommon.MD5(md5)
     * reproduces that id, which the type-37 failure branch uses to mark the last sent message.
     */
    private String md5;

    private modalDialog itemdialog;

    private Crouton crouton;
    //表情
    @InjectView(R.id.face_pager)
    JazzyViewPager facePager;


    private sCommon sc = null;


    //表情当前页
    private int mCurrentPage = 0;
    /**
     * True while the emoji panel is hidden and the face button shows the emoji icon; setFaceBtn
     * flips it, and onKeyDown uses it to decide between closing the panel and leaving.
     */
    private boolean faceflag = true;
    private int ii = 0;
    private MyReceiver myReceiver = null;
    // 用户名
    private String username = "";
    // 最近选中的表情序号
    public static int defaultCount = 0;
    // 对方的ID
    private long otherUid;
    private String userheadimg = "";
    private String othername;
    private long userId;
    //会话列表
    private List<SessionList> sessionLists = new ArrayList<SessionList>();
    /**
     * Last message built by a send path; each text or image send overwrites it.
     */
    private MessageList message = null;
    private LinkedList<MessageList> lists = new LinkedList<MessageList>();
    /**
     * Static page number passed to selectChatMessage, with 0 as the first page. Because it is
     * static it outlives this screen, so onCreate, finishback, finish and onDestroy each set it
     * back to 0.
     */
    public static int MSGPAGERNUM = 0;
    /**
     * Becomes 1 once getNotice has stored a local notice; onDestroy then deletes that notice if
     * the conversation still has no messages.
     */
    private int index = 0;

    private modalDialog selectpdm;

    /**
     * 1 when the balance covers the chat fee in sendpayMsg, 0 otherwise; the commit button's click
     * reads it to choose between the wallet screen and sending.
     */
    private int ismay = 0;

    private String channel;

    //输入法管理
    private InputMethodManager mInputMethodManager;

    //拍照的文件储存路径
    private Uri outfile;
    private String baseurl;
    //临时文件
    private File cacheTempFile;
    public SweetAlertDialog pDialog;
    private JSONObject unifo;

    /**
     * Text of the dialog setBtnChatOther shows while falg is false; channel-init codes 2 and 3
     * replace it.
     */
    private String needString = "第一次不能发图片哦~";
    /**
     * Gates the camera/album panel in setBtnChatOther; channel-init code 0 sets it, codes 1 and 3
     * clear it, and sendB sets it when codetype is 3.
     */
    private boolean falg = false;
    //通道的状态
    private int codetype = 0;

    /**
     * Raw code of the last channel-init broadcast. It is copied into codetype, which sendB
     * switches on (0 send, 1 pay, 2 wait, 3 send and unlock the panel), only when the broadcast's
     * channel equals channelchat.
     */
    private int codetype_ls = 0;
    /**
     * Set when initChannel found no network, so the connectivity broadcast retries initChannel
     * once the network comes back.
     */
    private boolean initnetwork = false;

    //更多功能数据
    private ChatExtendAdapter chatExtendAdapter = null;
    private List<ChatExtend> chatExtendList = new ArrayList<ChatExtend>();

    /**
     * True while the camera/album panel is open; every handler that shows or hides that panel
     * updates it to match.
     */
    private boolean chatexmore = false;

    private String tmpfile = "";

    /**
     * Channel key built from both user ids in onCreate; channel-init broadcasts whose channel
     * differs from it are ignored.
     */
    private String channelchat = "";
    //多选图片路径
    public static List<String> path = new ArrayList<>();
    //动画效果
    private JazzyViewPager.TransitionEffect[] mEffects = {
            JazzyViewPager.TransitionEffect.Standard,
            JazzyViewPager.TransitionEffect.Tablet,
            JazzyViewPager.TransitionEffect.CubeIn, JazzyViewPager.TransitionEffect.CubeOut,
            JazzyViewPager.TransitionEffect.FlipVertical,
            JazzyViewPager.TransitionEffect.FlipHorizontal, JazzyViewPager.TransitionEffect.Stack,
            JazzyViewPager.TransitionEffect.ZoomIn, JazzyViewPager.TransitionEffect.ZoomOut,
            JazzyViewPager.TransitionEffect.RotateUp,
            JazzyViewPager.TransitionEffect.RotateDown,
            JazzyViewPager.TransitionEffect.Accordion};


    /**
     * Order matters: views are injected before any listener is attached, the receiver is
     * registered before initChannel requests the result it handles, and mKeyList is filled before
     * the emoji grids can be clicked.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_message);
        // Fills every @InjectView field and click binding; any use of those fields must come after
        // this call.
        ButterKnife.inject(this);


        mInputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);


        // sCommon wraps stored user info and server calls; onCreate creates it before any of the
        // calls below use it.
        sc = new sCommon(this);

        //获取用户信息
        unifo = sc.getUserInfo();
        // The current user's id; every getDB call below opens the database keyed by it.
        userId = unifo.optLong("uid");
        //触摸监听器
        msgListView.setOnTouchListener(this);
        //是否可以加载更多
        msgListView.setPullLoadEnable(false);
        //下拉接口监听
        msgListView.setXListViewListener(this);
        // The adapter starts over the empty lists field; setlistView later reloads the messages
        // from the database.
        chatMessageAdapter = new ChatMessageAdapter(this, lists);

        msgListView.setAdapter(chatMessageAdapter);
        tmpfile = "qingke1229" + ".tmp";
        // Temporary file in the app's .tmp folder; the camera path writes the scaled photo here
        // and compresses it into the same file again.
        cacheTempFile = new File(sCommon.getSDAppFileXPath(".tmp"), tmpfile);
        //初始化更多功能
        setPhotoGv();
        // Registered here and unregistered in onDestroy, so broadcasts reach this screen only
        // while it exists.
        initReceiver();
        if (BaseApplication.mNotificationManager != null) {
            NotificationUtil.cleardefaMyAppNotif();
        }
        channel = getIntent().getStringExtra("channel");
        otherUid = getIntent().getLongExtra("otherid", 0);
        sCommon.log(channel + "====otherUidotherUidotherUid==========" + otherUid);

        // Fetches the partner's profile and overwrites head image and nickname with it; whichever
        // of this callback and the assignments at 350–357 runs last decides the values used.
        sc.getServerUserInfo(otherUid, new sCommon.ApiRequestCallback() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                sCommon.log(json + "=============asdasdasd============json");
                userheadimg = json.optJSONObject("data").optString("headimg");
                othername = json.optJSONObject("data").optString("nickname");
            }
        });
        // Looks up the stored session for this channel. When one exists its uid, avatar and
        // nickname take precedence over the intent and the application-wide fallbacks.
        sessionLists = BaseApplication.getDB((int) userId, ChatMessageActivity.this).selectSession3(this, channel);
        if (sessionLists.size() > 0) {
            otherUid = sessionLists.get(0).getUid();
            userheadimg = sessionLists.get(0).getHeadimg();
            othername = sessionLists.get(0).getNickname();
        } else {
            userheadimg = BaseApplication.otherHeadimg;
            othername = BaseApplication.otherUname;
        }
        // Records the partner of the open chat in preferences; onDestroy writes 0 back.
        PreferenceUtils.setPrefUid(this, "nowuid", otherUid);
        // Computed only after otherUid is final, because the key depends on both ids.
        channelchat = MessageService.getMd5Index(otherUid, userId);
        cronTitle.setText(othername);
        // Marks this channel's messages as read in the database as the screen opens.
        BaseApplication.getDB(Integer.parseInt("" + userId), getApplicationContext()).updateChatRead(this, channel);
        setlistView();

        sCommon.log("otherUil================" + otherUid);
        // Asks the socket service to initialise the channel; the answer comes back as broadcast
        // type 36 in MyReceiver.
        initChannel();
        MSGPAGERNUM = 0;

        //根据输入内容切换发送按钮
        msgEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence cs, int start, int before,
                                      int count) {
                //有内容时显示发送按钮
                if (cs.length() > 0) {
                    btnChatOther.setVisibility(View.GONE);
                    sendBtn.setVisibility(View.VISIBLE);
                } else {
                    btnChatOther.setVisibility(View.VISIBLE);
                    sendBtn.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });


        // mKeyList follows the face map's key order, and the emoji click looks up the image
        // through values().toArray() at the same index. Both iterate the same map, so index i of
        // mKeyList names the image at index i.
        Set<String> keySet = BaseApplication.mFaceMap.keySet();
        mKeyList = new ArrayList<String>();
        mKeyList.addAll(keySet);

        initFacePage();
    }

    /**
     * 设置更多功能
     */
    public void setPhotoGv() {
        //拍照入口
        ChatExtend chatExtend = new ChatExtend();
        // Camera first, then album. The click handler switches on each entry's exuid, not on grid
        // position, so reordering the list does not change what a click does.
        chatExtend.setExuid(ChatExtend.PHOTO);
        chatExtend.setExname("拍照");
        Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.icon_photograph);
        chatExtend.setExphoto(icon);
        chatExtendList.add(chatExtend);
        //相册入口
        ChatExtend chatExtend1 = new ChatExtend();
        chatExtend1.setExname("相册");
        chatExtend1.setExuid(ChatExtend.XIANGCE);
        Bitmap icon1 = BitmapFactory.decodeResource(getResources(), R.drawable.icon_graph);
        chatExtend1.setExphoto(icon1);
        chatExtendList.add(chatExtend1);


        chatExtendAdapter = new ChatExtendAdapter(ChatMessageActivity.this, chatExtendList);
        photoGv.setAdapter(chatExtendAdapter);
        photoGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Any pick closes the panel first and clears chatexmore so the flag matches the
                // hidden panel.
                llChatmainAffix.setVisibility(View.GONE);
                chatexmore = false;

                ChatExtend chatExten = (ChatExtend) chatExtendAdapter.getItem(position);
                switch (chatExten.getExuid()) {
                    // 拍照
                    case 10001:
                        // Without a camera feature only an error dialog appears and nothing is
                        // started.
                        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
                            sc.MessageBox(getString(R.string.msgtitle), "无法使用相机，请检查是否打开轻客相册权限～", SweetAlertDialog.ERROR_TYPE);
                        } else {
                            // outfile points at the temp file; actionSeelctPic falls back to
                            // reading it when decoding the returned image throws.
                            outfile = Uri.fromFile(cacheTempFile);
                            Intent photo = new Intent(ChatMessageActivity.this, CameraHelper.class);
                            // Request code 2 comes back to onActivityResult, which hands the
                            // result to actionSeelctPic.
                            startActivityForResult(photo, 2);
                        }
                        break;
                    // 相册
                    case 10002:
                        Intent intent = new Intent(ChatMessageActivity.this, PhotoSelActivity.class);
                        intent.putExtra("inType", "chatMsg");
                        // Request code 3 comes back with the chosen paths in the 'image_list'
                        // extra.
                        startActivityForResult(intent, 3);
                        break;

                }

            }
        });
    }


    /**
     * Without network it only warns and sets initnetwork so the connectivity receiver retries
     * later. With network it calls the service directly when the socket is up; otherwise it queues
     * an initchannel event for later sending.
     */
    public void initChannel() {
        if (BaseApplication.network) {
            initnetwork = false;
            if (BaseApplication.scoketSuccess) {
                BaseApplication.service.initchannel(channel, otherUid);
            } else {
                // Queued shape: {"event":"initchannel","data":{"channel":..., "tuid":...}};
                // onDestroy clears this queue.
                JSONObject jsonObject = new JSONObject();
                try {
                    JSONObject jsonObject2 = new JSONObject();
                    jsonObject2.put("channel", channel);
                    jsonObject2.put("tuid", otherUid);
                    jsonObject.put("data", jsonObject2);
                    jsonObject.put("event", "initchannel");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                BaseApplication.emitsendinit.add(jsonObject);
            }

        } else {
            showToast("网络已断开请重新检测设置");
            initnetwork = true;
        }
    }

    /**
     * Listens for the app's own broadcast action, which carries service events as an int type plus
     * a 'param' string, and for connectivity changes.
     */
    private void initReceiver() {
        myReceiver = new MyReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("qingke1229");
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(myReceiver, filter);
    }


    /**
     * Reloads the current page into lists. Only when MSGPAGERNUM is above 0 does it also build a
     * new adapter over that list and jump to its end; on page 0 only the lists field is replaced.
     */
    public void setlistView() {
        lists = initMsgData();
        if (MSGPAGERNUM > 0) {
            chatMessageAdapter = new ChatMessageAdapter(this, lists);
            msgListView.setAdapter(chatMessageAdapter);
            chatMessageAdapter.notifyDataSetChanged();
            msgListView.setSelection(chatMessageAdapter
                    .getCount());
        }

    }


    /**
     * Slides the view horizontally from startX to endX with an overshoot, starting after 1 s and
     * lasting 5 s. On end it clears the animation and lays the view out at the shifted left edge,
     * so the view stays where the animation left it.
     */
    public void slideview(final float startX, final float endX, final View view) {
        TranslateAnimation animation = new TranslateAnimation(startX, endX, 0.0F, 0.0F);
        animation.setInterpolator(new OvershootInterpolator());
        animation.setDuration(5000);
        animation.setStartOffset(1000);
        animation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationRepeat(Animation arg0) {
            }

            public void onAnimationStart(Animation arg0) {
            }

            public void onAnimationEnd(Animation arg0) {
                // Example: a view at left 100 moved with startX 0 and endX 50 is laid out at left
                // 150 with its width and height unchanged.
                int left = view.getLeft() + (int) (endX - startX);
                int top = view.getTop();
                int width = view.getWidth();
                int height = view.getHeight();
                view.clearAnimation();
                view.layout(left, top, left + width, top + height);
            }

        });
        view.startAnimation(animation);
    }


    /**
     * Consumes only ACTION_MOVE events, returning true for them, so the emoji grid cannot scroll
     * while taps still reach its item clicks.
     */
    private View.OnTouchListener forbidenScroll() {
        return new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return event.getAction() == MotionEvent.ACTION_MOVE;
            }
        };
    }

    /**
     * Builds emoji page i: a 7-column transparent grid whose FaceAdapter shows page i. Its click
     * handler reads mCurrentPage, so it relies on the pager listener in initFacePage keeping that
     * field current.
     */
    private GridView getGridView(final int i) {
        GridView gv = new GridView(this);
        gv.setNumColumns(7);
        gv.setSelector(new ColorDrawable(Color.TRANSPARENT));
        gv.setBackgroundColor(Color.TRANSPARENT);
        gv.setCacheColorHint(0);
        gv.setHorizontalSpacing(1);
        gv.setVerticalSpacing(1);
        gv.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT));
        gv.setGravity(Gravity.CENTER);
        gv.setAdapter(new FaceAdapter(ChatMessageActivity.this, i));
        gv.setOnTouchListener(forbidenScroll());
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 点击删除按钮的时候,删除文字
                if (position == BaseApplication.NUM) {
                    // A click at position BaseApplication.NUM acts as backspace at the cursor
                    // rather than inserting an emoji.
                    int selection = msgEt.getSelectionStart();
                    // 取得输入框中的内容
                    String text = msgEt.getText().toString();
                    // At cursor 0 there is nothing to the left, so nothing is deleted.
                    if (selection > 0) {

                        // 截取删除键左边的一个字符
                        String text2 = text.substring(selection - 1, selection);

                        // Emoji keys are bracketed, so a ']' before the cursor deletes the whole
                        // key. Example: text "hi[ab]" with the cursor at 6 finds '[' at 2 and
                        // deletes 2..6, leaving "hi".
                        if ("]".equals(text2)) {
                            int start = text.lastIndexOf("[", selection - 1);
                            int end = selection;
                            msgEt.getText().delete(start, end);
                            return;
                        }

                        // 删除最后一个字符
                        msgEt.getText().delete(selection - 1, selection);
                    }
                } else {
                    // 如果不是删除按钮,进行替换
                    int count = mCurrentPage * BaseApplication.NUM + position;

                    // Turns the page-local position into an index across all pages. Example: if
                    // NUM were 20, page 2 position 5 gives 2*20+5 = 45.
                    defaultCount = count;

                    // 取得表情图片
                    Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
                            (Integer) BaseApplication.mFaceMap.values()
                                    .toArray()[count]);

                    // A decoded image is inserted as a span; if decoding returns null, the key
                    // text is inserted at the cursor instead.
                    if (bitmap != null) {
                        int rawHeigh = bitmap.getHeight();
                        int rawWidth = bitmap.getWidth();

                        // Both target sides are 25 dp in pixels, so any emoji image becomes a
                        // square; for example a 64×64 image with 25 dp at 75 px scales by 75/64 ≈
                        // 1.17 on each axis.
                        int newHeight = Utils.dip2px(ChatMessageActivity.this, 25);
                        int newWidth = Utils.dip2px(ChatMessageActivity.this, 25);

                        // 计算缩放因子
                        float heightScale = (float) newHeight / rawHeigh;
                        float widthScale = (float) newWidth / rawWidth;

                        // 新建立矩阵
                        Matrix matrix = new Matrix();
                        matrix.postScale(widthScale, heightScale);
                        // 设置图片缩放大小

                        Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0,
                                rawWidth, rawHeigh, matrix, true);

                        // The span covers the key from '[' through ']' inclusive, so the field
                        // shows the picture while its text stays the bracketed key that is sent.
                        ImageSpan imageSpan = new ImageSpan(
                                ChatMessageActivity.this, newBitmap);
                        String emojiStr = mKeyList.get(count);
                        SpannableString spannableString = new SpannableString(
                                emojiStr);
                        spannableString.setSpan(imageSpan, emojiStr
                                .indexOf('['), emojiStr.indexOf(']') + 1,
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        // The span string goes at the end of the text, whatever the cursor
                        // position.
                        msgEt.append(spannableString);
                    } else {
                        // Plain-text fallback: inserts the key at the cursor and then moves the
                        // cursor just past it.
                        String ori = msgEt.getText().toString();
                        int index = msgEt.getSelectionStart();
                        StringBuilder stringBuilder = new StringBuilder(ori);
                        stringBuilder.insert(index, mKeyList.get(count));

                        msgEt.setText(stringBuilder.toString());
                        msgEt.setSelection(index + mKeyList.get(count).length());

                    }
                }


            }
        });

        return gv;
    }

    private List<String> mKeyList;

    /**
     * Builds six emoji pages, numbered 0 to 5, each from getGridView, and binds the pager and its
     * circle indicator.
     */
    private void initFacePage() {
        List<View> lv = new ArrayList<View>();
        for (int i = 0; i < 6; i++) {
            lv.add(getGridView(i));
        }

        final FacePageAdeapter adapter = new FacePageAdeapter(lv, facePager);
        facePager.setAdapter(adapter);
        facePager.setCurrentItem(mCurrentPage);

        // Index 7 of mEffects is ZoomIn.
        facePager.setTransitionEffect(mEffects[7]);
        CirclePageIndicator indicator = (CirclePageIndicator) findViewById(R.id.indicator);
        indicator.setViewPager(facePager);
        adapter.notifyDataSetChanged();
        // The listener is set on the indicator, which passes page changes on; it keeps
        // mCurrentPage current, and the emoji index depends on it.
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageSelected(int position) {
                mCurrentPage = position;
            }

            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
            }

            public void onPageScrollStateChanged(int state) {
            }
        });
    }


    //定位最低部
    public void scrollToBottomListItem() {
        // Selecting an index equal to the item count scrolls the list to its last row.
        if (msgListView != null) {
            msgListView.setSelection(chatMessageAdapter.getCount());
        }
    }

    // 生成唯一的MSGID
    public String getMessagId() {
        // Seed is millis + user id + a random 5-digit number, hashed with MD5. The seed is kept in
        // md5 so the type-37 handler can rebuild the same id later.
        md5 = "" + System.currentTimeMillis() + userId + sCommon.randomInt(10000, 99999);
        return sCommon.MD5(md5);
    }


    //获取虚拟通知
    public void getNotice(String channel, String notice, String msgid) {

        // The notice id is saved under 'msgidnotice' so onDestroy can find and delete the notice.
        PreferenceUtils.setMsgId(this, "msgidnotice", msgid);
        // Builds a 'textnotice' message that is shown and stored locally only; unlike the send
        // paths, it is never passed to service.sendMsg.
        MessageList message = ChatSendMessage.sendmsg("textnotice", msgid, channel, userId, otherUid, notice, "", "", 3, 10, 0, 0.0, 0.0, "");
        chatMessageAdapter.upDateMsg(message);
        msgListView.setSelection(chatMessageAdapter.getCount());
        BaseApplication.getDB(Integer.parseInt("" + userId), this).addChatMsg(this, message);
        // Marks that a notice was added, for the cleanup in onDestroy.
        index = 1;

    }

    /**
     * Whenever a message in the loaded page has read == -1, it runs updateMsgSuFiual with status
     * -4 for the channel; with no such message nothing is written.
     */
    public void setdfmsg(String channel) {

        for (MessageList message : lists) {
            if (message.getRead() == -1) {
                BaseApplication.getDB(Integer.parseInt("" + userId), getApplicationContext()).updateMsgSuFiual(this, -4, channel);
            }
        }
    }

    /**
     * Shows the payment dialog. The fee comes from data.chatfee of the JSON stored under 'paymsg'
     * by channel-init code 1, and the balance from the user info field noReviewMoney.
     */
    public void sendpayMsg() {
       String manyds = "";
        selectpdm = new modalDialog(this, R.style.alert_dialog, R.layout.modal_dialog_ding);
        selectpdm.show();
        selectpdm.setTitle("支付金额");

        TextView may_tv = (TextView) selectpdm.findViewById(R.id.may_tv);
        TextView may_id = (TextView) selectpdm.findViewById(R.id.may_id);
        TextView may_tx = (TextView) selectpdm.findViewById(R.id.may_tx);
        String paymsg = PreferenceUtils.getPayMessage(this, "paymsg", "");
        try {
            JSONObject jsonObject = new JSONObject(paymsg);
           // manyds stays "" when the stored JSON is missing or unparsable; Double.parseDouble("")
           // then throws, which closes the dialog and shows a failure toast.
           manyds = jsonObject.optJSONObject("data").optString("chatfee");
            may_tv.setText("￥" + jsonObject.optJSONObject("data").optString("chatfee"));
            may_id.setText("ID：" + otherUid + " " + othername);
            may_tx.setText("需要向TA支付" + jsonObject.optJSONObject("data").optString("chatfee") + "元");
        } catch (Exception e) {
            e.printStackTrace();
        }
        ImageButton close_btn = (ImageButton) selectpdm.findViewById(R.id.close_btn);
        close_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectpdm.dismiss();
            }
        });

        Button btn_commit = (Button) selectpdm.findViewById(R.id.btn_commit);

        double mymay = sc.getUserInfo().optDouble("noReviewMoney");
        double fee;
        try {
            fee = Double.parseDouble(manyds);
        } catch (NumberFormatException e) {
            selectpdm.dismiss();
            showToast("支付信息获取失败");
            return;
        }
        // Example: balance 5.0 against fee 10.0 makes the button open the wallet (ismay 0);
        // balance 10.0 against fee 10.0 confirms and sends.
        if (mymay < fee) {
            btn_commit.setText("充值");
            ismay = 0;
        } else {

            btn_commit.setText("确认支付");
            ismay = 1;
        }

        btn_commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ismay == 0) {
                    Intent intent = new Intent(ChatMessageActivity.this, MyWalletActivity.class);
                    intent.putExtra("from","QingKeCircleActivity");
                    intent.putExtra("goTo","pay");
                    startActivityForResult(intent, 2443332);
                } else {
                    sendmsgsuss();
                }
                // The dialog closes after either choice; sending does not wait for the wallet
                // screen.
                selectpdm.dismiss();
            }
        });


    }

    //发送消息
    public void sendmsgsuss() {

        // Sends the input text: builds the message, shows it, stores it and hands it to the
        // service, then creates or updates the session row and resets the two-minute window.
        String msg = msgEt.getText().toString();
        long oldtiem = PreferenceUtils.getSendTime(this, "istime", 0);
        sCommon.log((oldtiem - System.currentTimeMillis()) + "================================asdhahsdhahshdhhhhh-------");
        // The eleventh sendmsg argument is 1 only when more than 120000 ms (two minutes) have
        // passed since the time stored under 'istime'; every other argument is the same in both
        // branches.
        if ((System.currentTimeMillis() - oldtiem) > 1000 * 60 * 2) {
            message = ChatSendMessage.sendmsg("text", getMessagId(), channel, userId, otherUid, msg, "", "", 0, -1, 1, 0.0, 0.0, "");
        } else {
            message = ChatSendMessage.sendmsg("text", getMessagId(), channel, userId, otherUid, msg, "", "", 0, -1, 0, 0.0, 0.0, "");
        }
        // The message is shown and stored locally before service.sendMsg; delivery results arrive
        // later as broadcast types 25 (success) and 37 (failure).
        chatMessageAdapter.upDateMsg(message);
        msgListView.setSelection(chatMessageAdapter.getCount());
        BaseApplication.getDB(Integer.parseInt("" + userId), this).addChatMsg(this, message);
        System.out.println(otherUid + "=================otherId=====" + userId);
        BaseApplication.service.sendMsg(message);
        // With no session for this channel yet, one is inserted with this message as its last
        // text. Reading it back makes later sends take the update branch.
        if (sessionLists.size() == 0) {
            sCommon.log("jajjajajajajajsad--das-d-as----");
            SessionList sessionList = new SessionList();
            sessionList.setChannel(channel);
            sessionList.setStype("usermsg");
            sessionList.setAddtime(System.currentTimeMillis());
            sessionList.setUpdatetime(System.currentTimeMillis());
            sessionList.setUpuinfotime(System.currentTimeMillis());
            sessionList.setLastmsg(msg);
            sessionList.setHeadimg(userheadimg);
            sessionList.setNickname(othername);
            sessionList.setRd(0);
            sessionList.setUid(otherUid);
            sessionList.setNewc(0);
            sessionList.setIsdel(0);
            sessionList.setIspay(0);
            BaseApplication.getDB(Integer.parseInt("" + userId), getApplicationContext()).insertSessionList(this, sessionList);
            sessionLists = BaseApplication.getDB(Integer.parseInt("" + userId), getApplicationContext()).selectSession3(this, channel);

        } else {
            // An existing session gets the new text and current time as its latest message.
            BaseApplication.getDB(Integer.parseInt("" + userId), getApplicationContext()).updateNews(ChatMessageActivity.this, System.currentTimeMillis(), msg, 0, 0, channel);
        }

        // Clearing the field also fires the TextWatcher, so the more button reappears.
        msgEt.setText("");

        // Stored after sending, so the next message within two minutes takes the other branch at
        // 769.
        PreferenceUtils.setSendTime(this, "istime", System.currentTimeMillis());
    }

    // 点击发送按钮发送信息
    @OnClick(R.id.send_msg)
    public void sendB() {
        // 'issendssss' is set by channel-init code 1 and cleared by codes 2, 49 and 50. While it
        // is true, sending only shows a dialog.
        boolean issend = PreferenceUtils.getISend(this, "issendssss", false);
        sCommon.log(issend + "===================networdk");
        if (BaseApplication.network) {
            if ((BaseApplication.scoketSuccess)) {
                if (!issend) {

                    // codetype comes from the last channel-init broadcast for this channel. Any
                    // code without a case here, such as 4, sends nothing.
                    switch (codetype) {
                        case 0:
                            sendmsgsuss();
                            break;
                        case 1:
                            sendpayMsg();
                            break;
                        case 2:
                            getDialog("请等待对方回复吧");
                            break;
                        case 3:
                            // Code 3 allows text, and sending unlocks the camera/album panel for
                            // the following messages.
                            falg = true;
                            sendmsgsuss();
                            break;
                    }
                } else {

                    getDialog("您有新消息还没处理");

                }
            } else {
                // With network but no socket yet, only a notice appears and nothing is queued.
                CroutonUtil.showCustomCrouton(ChatMessageActivity.this, "温馨提示", "聊天正在在初始化，请稍等...", fram_id, 1);
            }
        } else {
            showToast("网络已断开请重新检测设置");
        }

    }

    /**
     * Reads page MSGPAGERNUM of this channel from the database and copies it into a new list, so
     * the caller owns a list separate from the database's result.
     */
    private LinkedList<MessageList> initMsgData() {
        LinkedList<MessageList> list = BaseApplication.getDB(Integer.parseInt("" + userId), this).selectChatMessage(this, channel, MSGPAGERNUM);
        sCommon.log(list.size() + "=======从数据库中读出===============" + MSGPAGERNUM);
        LinkedList<MessageList> msgList = new LinkedList<MessageList>();
        if (list.size() > 0) {
            for (MessageList entity : list) {
                msgList.add(entity);
            }
        }
        return msgList;
    }

    //提示对话框

    public void getDialog(String content) {
        // Shows a modal with the given text; its confirm button and taps outside both close it.
        itemdialog = new modalDialog(ChatMessageActivity.this, R.style.alert_dialog, R.layout.chat_dialog);
        itemdialog.setCanceledOnTouchOutside(true);
        itemdialog.show();
        TextView msg = (TextView) itemdialog.findViewById(R.id.zhuti);
        TextView btn = (TextView) itemdialog.findViewById(R.id.comfit);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemdialog.dismiss();
            }
        });
        msg.setText(content);
    }

    //退出
    @OnClick(R.id.back_btn)
    public void finishback() {

        // finish resets MSGPAGERNUM as well, so the second reset here repeats it.
        finish();
        MSGPAGERNUM = 0;
    }

    //点击输入框时隐藏表情
    @OnClick(R.id.msg_et)
    public void setMsgEt() {
        // Tapping the input closes both panels and restores the emoji icon, keeping faceflag and
        // chatexmore in step with what is visible.
        faceflag = true;
        chatexmore = false;
        msgListView.setSelection(chatMessageAdapter
                .getCount());
        faceLl.setVisibility(View.GONE);
        llChatmainAffix.setVisibility(View.GONE);
        faceBtn.setBackgroundResource(R.drawable.icon_emoji);

    }

    //显示更多

    @OnClick(R.id.btn_chat_other)
    public void setBtnChatOther() {
        // Opening the panel also hides the keyboard; a second tap closes it. Either way the emoji
        // panel closes.
        if (falg) {
            if (!chatexmore) {
                chatexmore = true;
                llChatmainAffix.setVisibility(View.VISIBLE);
                mInputMethodManager.hideSoftInputFromWindow(msgEt .getWindowToken(), 0);
            } else {
                chatexmore = false;
                llChatmainAffix.setVisibility(View.GONE);
            }

            faceflag = true;
            faceLl.setVisibility(View.GONE);
            faceBtn.setBackgroundResource(R.drawable.icon_emoji);
        } else {
            getDialog(needString);
        }
    }


    /**
     * Only request codes 2 (camera) and 3 (album) are handled; other results are ignored.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 2:
                if (data != null) {
                    baseurl = data.getStringExtra("img");
                    sCommon.log(baseurl + "=======================bashshshshshshiii");
                    new actionSeelctPic(this, data, requestCode).execute();
                } else {
                    showToast("拍照已取消");
                }
                break;
            case 3:

                if (data != null) {
                    try {
                        // The picker returns a list of file paths. The static path field is
                        // replaced by that list.
                        path = (List<String>) data.getSerializableExtra("image_list");
                        for (String paths : path) {
                            // Each image is encoded and sent on its own, so a failure on one image
                            // shows a toast and the loop goes on with the next.
                            try {
                            sCommon.log("paths=====================" + paths);
                            Bitmap bmp = ImageTool.getUrlImage(paths);
                            String bmpbit64 = photoImage.bitmaptoString(bmp);
                            // The bitmap travels as a base64 JPEG data URI in the message body.
                            bmpbit64 = "data:image/jpeg;base64," + bmpbit64;

                            long oldtiem = PreferenceUtils.getSendTime(this, "istime", 0);
                            sCommon.log((oldtiem - System.currentTimeMillis()) + "================================asdhahsdhahshdhhhhh-------");
                            if ((System.currentTimeMillis() - oldtiem) > 1000 * 60 * 2) {
                                message = ChatSendMessage.sendmsg("pic", getMessagId(), channel, userId, otherUid, bmpbit64, paths, userheadimg, 0, -1, 1, 0.0, 0.0, "");
                            } else {
                                message = ChatSendMessage.sendmsg("pic", getMessagId(), channel, userId, otherUid, bmpbit64, paths, userheadimg, 0, -1, 0, 0.0, 0.0, "");
                            }
                            BaseApplication.service.sendMsg(message);
                            chatMessageAdapter.upDateMsg(message);
                            msgListView.setSelection(chatMessageAdapter.getCount());
                            BaseApplication.getDB(Integer.parseInt("" + userId), this).addChatMsg(this, message);
                            } catch (Exception e) {
                                e.printStackTrace();
                                showToast("图片读取失败");
                            }
                        }
                        // The session's last message is set to the image placeholder text once,
                        // after the loop.
                        BaseApplication.getDB(Integer.parseInt("" + userId), getApplicationContext()).updateNews(ChatMessageActivity.this, System.currentTimeMillis(), "[图片]", 0, 0, channel);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    /**
     * 发送选中的图片消息
     *
     * @param bmp
     */
    private void showSelectPic(Bitmap bmp) {
        // Sends the bitmap processed by actionSeelctPic, using the same base64 data URI form and
        // two-minute rule as the album path.
        sCommon.log(bmp + "================================bmpsssjjjjjjjjjjssssss");
        String bmpbit64 = photoImage.bitmaptoString(bmp);
        bmpbit64 = "data:image/jpeg;base64," + bmpbit64;


        long oldtiem = PreferenceUtils.getSendTime(this, "istime", 0);
        sCommon.log((oldtiem - System.currentTimeMillis()) + "================================asdhahsdhahshdhhhhh-------");
        if ((System.currentTimeMillis() - oldtiem) > 1000 * 60 * 2) {
            message = ChatSendMessage.sendmsg("pic", getMessagId(), channel, userId, otherUid, bmpbit64, baseurl.replace("file://", ""), userheadimg, 0, -1, 1, 0.0, 0.0, "");
        } else {
            message = ChatSendMessage.sendmsg("pic", getMessagId(), channel, userId, otherUid, bmpbit64, baseurl.replace("file://", ""), userheadimg, 0, -1, 0, 0.0, 0.0, "");
        }
        BaseApplication.service.sendMsg(message);
        chatMessageAdapter.upDateMsg(message);
        msgListView.setSelection(chatMessageAdapter.getCount() );
        BaseApplication.getDB(Integer.parseInt("" + userId), this).addChatMsg(this, message);

    }


    /**
     * Decodes only the bounds first, then opens the stream again, because the first decode
     * consumes it, and decodes with a power-of-two sample size chosen from the longer side.
     */
    public Bitmap getThumbnail(Uri uri, int maxsize) throws FileNotFoundException, IOException {
        InputStream input = this.getContentResolver().openInputStream(uri);

        BitmapFactory.Options onlyBoundsOptions = new BitmapFactory.Options();
        onlyBoundsOptions.inJustDecodeBounds = true;
        onlyBoundsOptions.inDither = true;//optional
        onlyBoundsOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;//optional
        //获得这个图片的宽和高
        BitmapFactory.decodeStream(input, null, onlyBoundsOptions);
        input.close();

        //原图的大小
        int originalWidth = onlyBoundsOptions.outWidth;
        int originalHeight = onlyBoundsOptions.outHeight;

        // A bounds decode that fails leaves -1 in the sizes, and the method returns null.
        if ((originalWidth == -1) || (originalHeight == -1)) {
            return null;
        }

        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        bitmapOptions.inJustDecodeBounds = true;

        if (originalHeight > originalWidth) {

            if (originalHeight > maxsize) {
                bitmapOptions.outWidth = (maxsize * originalWidth) / originalHeight;
                bitmapOptions.outHeight = maxsize;
                // Example: 2400×1800 with maxsize 500 gives 2400/500 = 4 in integer division, so
                // the sample size is 4 and the decode is about 600×450.
                bitmapOptions.inSampleSize = getPowerOfTwoForSampleRatio(originalHeight / maxsize);
            }

        } else {


            if (originalWidth > maxsize) {
                bitmapOptions.outHeight = (maxsize * originalHeight) / originalWidth;
                bitmapOptions.outWidth = maxsize;
                bitmapOptions.inSampleSize = getPowerOfTwoForSampleRatio(originalWidth / maxsize);
            }

        }
        bitmapOptions.inJustDecodeBounds = false;


        bitmapOptions.inDither = true;//optional
        bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;//optional

        sCommon.log("bitmapOptions:" + bitmapOptions.toString());
        input = this.getContentResolver().openInputStream(uri);
        Bitmap bitmap = BitmapFactory.decodeStream(input, null, bitmapOptions);
        input.close();
        return bitmap;
    }

    /**
     * Rounds the ratio down to a power of two, with 1 as the floor. Examples: 3.7 → floor 3 → 2;
     * 8.0 → 8; 0.5 → 0 → 1.
     */
    private static int getPowerOfTwoForSampleRatio(double ratio) {
        int k = Integer.highestOneBit((int) Math.floor(ratio));
        if (k == 0) return 1;
        else return k;
    }


    /**
     * 显示表情图像
     */
    @OnClick(R.id.face_btn)
    public void setFaceBtn() {
        // While the panel is hidden it shows it, hides the keyboard and switches the icon to
        // keyboard. Otherwise it toggles the keyboard back, restores the emoji icon and hides the
        // panel.
        if (faceflag) {
            msgEt.setFocusable(true);
            msgEt.requestFocus();

            faceLl.setVisibility(View.VISIBLE);
            mInputMethodManager.hideSoftInputFromWindow(msgEt.getWindowToken(), 0);
            faceflag = false;
            faceBtn.setBackgroundResource(R.drawable.icon_keybord);
        } else {

            mInputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            mInputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            faceBtn.setBackgroundResource(R.drawable.icon_emoji);
            faceflag = true;
            faceLl.setVisibility(View.GONE);
        }
        // Both branches close the camera/album panel, so only one panel is open at a time.
        chatexmore = false;
        llChatmainAffix.setVisibility(View.GONE);
    }

    /**
     * Blocks the calling thread for 1 s; an interrupt is only logged.
     */
    private void sleep() {
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }


    // 下拉加载聊天记录
    @Override
    public void onRefresh() {

        // Pull-down loads one more page. The page number goes up first, so initMsgData reads the
        // next page.
        sCommon.log("onRefresh==============" + lists.size());
        MSGPAGERNUM++;

        LinkedList<MessageList> msgList = initMsgData();
        int position = chatMessageAdapter.getCount();
        chatMessageAdapter.setmMsgList(msgList);
        msgListView.stopRefresh();
        // Keeps the previously top message in view. Example: 20 items before, 40 after → selection
        // 40 - 20 = 20, the old first message.
        msgListView.setSelection(chatMessageAdapter.getCount() - position);

    }

    // 点击加载
    @Override
    public void onLoadMore() {

    }

    /**
     * Handles service events by int type under the 'qingke1229' extra with a JSON 'param', and
     * reacts to connectivity changes; it runs on the main thread, so it can touch views directly.
     */
    private class MyReceiver extends BroadcastReceiver {
        private String action = null;

        @Override
        public void onReceive(Context context, Intent intent) {
            action = intent.getAction();
            switch (action) {
                case "qingke1229":
                    // A missing type extra gives 0, which matches no case and is ignored.
                    int type = intent.getIntExtra("qingke1229", 0);
                    String pram = intent.getStringExtra("param");
                    sCommon.log("MyReceiver=====" + pram);
                    switch (type) {
                        // Types 39, 20, 53 and 56 all reload the current page from the database
                        // and refresh the list.
                        case 39:
                            sCommon.log("BTCOPENMSG====================");
                            setlistView();
                            chatMessageAdapter.notifyDataSetChanged();
                            break;
                        // 通道初始化结果
                        case 36:
                            // Channel-init result. Code -1 shows the error; code 4 requests
                            // initialisation again; any other code applies only if its msg.channel
                            // matches channelchat.
                            setlistView();
                            try {
                                JSONObject jsonObject = new JSONObject(pram);
                                sCommon.log(channelchat + "=========BCTINITCHANNELBCTINITCHANNEL===============" + jsonObject);
                                codetype_ls = jsonObject.optInt("code");
                                if (codetype_ls == -1) {
                                    CroutonUtil.showCustomCrouton(ChatMessageActivity.this, "发生错误", jsonObject.optString("msg"), fram_id, 0);
                                } else if (codetype_ls == 4) {
                                    // For code 4 the channel sits under data.channel, not
                                    // msg.channel as in the other codes.
                                    sCommon.log(channelchat + "===================codetype重新初始化======" + jsonObject.optJSONObject("data").optString("channel"));
                                    if (channelchat.equals(jsonObject.optJSONObject("data").optString("channel"))) {
                                        codetype = codetype_ls;

                                        BaseApplication.service.initchannel(jsonObject.optJSONObject("data").optString("channel"), otherUid);
                                        chatMessageAdapter.notifyDataSetChanged();
                                    }
                                } else {
                                    //这是其他获取通道初始化之后发来的消息状态信息
                                    if (channelchat.equals(jsonObject.optJSONObject("msg").optString("channel"))) {

                                        sCommon.log("聊天界面里面的初始化=====================" + codetype_ls);
                                        codetype = codetype_ls;
                                        switch (codetype_ls) {
                                            // Code 0: free chat, so the camera/album panel
                                            // unlocks.
                                            case 0:
                                                falg = true;
                                                setdfmsg(jsonObject.optJSONObject("msg").optString("channel"));
                                                break;
                                            // Code 1: payment needed. Sending is blocked through
                                            // 'issendssss', the full payload is stored as 'paymsg'
                                            // for sendpayMsg, and a tips notice is requested when
                                            // the channel's first page is empty.
                                            case 1:
                                                falg = false;

                                                String noticetext = jsonObject.optJSONObject("data").optString("tips");
                                                String channelinit = jsonObject.optJSONObject("msg").optString("channel");
                                                BaseApplication.getDB(Integer.parseInt("" + userId), getApplicationContext()).clearpaymoney(ChatMessageActivity.this, -1, channelinit, "");
                                                sCommon.log(channelinit + "==================幼稚吗");
                                                setdfmsg(channelinit);

                                                PreferenceUtils.setSendMsgP(ChatMessageActivity.this, "issendssss", true);
                                                PreferenceUtils.setPayMessage(ChatMessageActivity.this, "paymsg", pram);

                                                sCommon.log(jsonObject.optJSONObject("data").optString("tips") + "=====================hshdhhjh0000---");
                                                String msgid = PreferenceUtils.getMsgId(ChatMessageActivity.this, "msgidnotice", "");
                                                BaseApplication.getDB(Integer.parseInt("" + userId), ChatMessageActivity.this).selectNotice(msgid);
                                                LinkedList<MessageList> list = BaseApplication.getDB(Integer.parseInt("" + userId), ChatMessageActivity.this).selectChatMessage(ChatMessageActivity.this, channelinit, 0);
                                                sCommon.log(list.size() + "===================================listystststts");
                                                String tiemmsgid = System.currentTimeMillis() + "";
                                                if (list.size() == 0) {

                                                    // The notice id is six digits taken from the
                                                    // millisecond string, leaving out its last digit.
                                                    // Example: "1234567890123" gives substring(6,12) =
                                                    // "789012".
                                                    BaseApplication.service.getNotice(noticetext, tiemmsgid.substring(tiemmsgid.length() - 7, tiemmsgid.length() - 1), otherUid, channelinit);
                                                }

                                                chatMessageAdapter.notifyDataSetChanged();
                                                break;
                                            case 2:
                                                // Code 2: waiting for a reply. Sending is unblocked,
                                                // the dialog text changes, and the channel's pending
                                                // payment record is cleared by its pay message id.
                                                PreferenceUtils.setSendMsgP(ChatMessageActivity.this, "issendssss", false);

                                                needString = "请耐心等待回复吧~";
                                                String channel12 = jsonObject.optJSONObject("msg").optString("channel");
                                                String msgid111 = BaseApplication.getDB(Integer.parseInt("" + userId), getApplicationContext()).readPaymsgid(channel12);
                                                BaseApplication.getDB(Integer.parseInt("" + userId), getApplicationContext()).clearpaymoney(ChatMessageActivity.this, -1, channel12, msgid111);
                                                setdfmsg(channel12);
                                                sCommon.log(msgid111 + "========================过期msgid");
                                                scrollToBottomListItem();
                                                break;
                                            case 3:
                                                falg = false;
                                                // Code 3: only text may be sent; the panel stays
                                                // locked until a text is sent.
                                                needString = "第一条只能发送文字~";
                                                break;
                                        }
                                    }
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                                sCommon.log("======printStackTrace======BCTINITCHANNELBCTINITCHANNEL======");
                            }
                            break;
                        // 自己的消息发送成功
                        case 25:
                            // Own message delivered: the adapter and the database mark the message
                            // with the returned msgid, with status 0 in the database.
                            System.out.println("=================MYUSERCHATMSGSUCESSMYUSERCHATMSGSUCESS===");
                            try {
                                JSONObject jsonObject = new JSONObject(pram);
                                sCommon.log(jsonObject + "=============wwwwwww======hahaha");
                                PreferenceUtils.getSendTime(ChatMessageActivity.this, "istime", 0);
                                sCommon.log(sCommon.MD5(md5) + "=======msgididididiidi=========" + jsonObject.optString("msgid"));

                                chatMessageAdapter.setred(jsonObject.optString("msgid"));
                                BaseApplication.getDB(Integer.parseInt("" + userId), getApplicationContext()).updateMsgSu(ChatMessageActivity.this, 0, jsonObject.optString("msgid"));
                                int c = BaseApplication.getDB(Integer.parseInt("" + userId), getApplicationContext()).selectMsgSu(jsonObject.optString("msgid"));

                                sCommon.log(c + "==============================cccccc");
                                chatMessageAdapter.fun(0);
                                chatMessageAdapter.notifyDataSetChanged();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;

                        // Type 35 only scrolls to the bottom and redraws.
                        case 35:
                            scrollToBottomListItem();
                            chatMessageAdapter.notifyDataSetChanged();
                            break;
                        // Type 24 stores the server's url for the message when one is present,
                        // then marks that message in the adapter.
                        case 24:
                            try {
                                JSONObject jsonObject = new JSONObject(pram);
                                sCommon.log(jsonObject + "=============================自己消息myyyy");
                                sCommon.log(jsonObject.optString("url") + "=================url===sd==sf=sd=f=sd=f=sd=f=sd=");

                                if (jsonObject.optString("url").length() != 0) {
                                    BaseApplication.getDB(Integer.parseInt("" + userId), getApplicationContext()).updateUrl(ChatMessageActivity.this, jsonObject.optString("url"), jsonObject.optString("msgid"));
                                }
                                chatMessageAdapter.setred(jsonObject.optString("msgid"));
                                chatMessageAdapter.notifyDataSetChanged();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        case 20:
                            setlistView();
                            chatMessageAdapter.notifyDataSetChanged();
                            break;
                        // 消息投递失败
                        case 37:
                            // Delivery failed: shows the server message and sets status -4 on the
                            // id rebuilt from md5, which is always the latest message built by
                            // getMessagId.
                            try {
                                JSONObject jsonObject = new JSONObject(pram);
                                CroutonUtil.showCustomCrouton(ChatMessageActivity.this, "发生错误", jsonObject.optString("msg"), fram_id, 0);
                                BaseApplication.getDB(Integer.parseInt("" + userId), getApplicationContext()).updateMsgSu(ChatMessageActivity.this, -4, sCommon.MD5(md5));
                                chatMessageAdapter.fun(-4);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            break;
                        // Result of a paid-message action. Code 0 stores 1 for 'openmsg' or -2 for
                        // 'close'; code -5 stores -1; code -4 only shows a notice. Each code then
                        // clears 'issendssss'.
                        case 49:
                            try {
                                JSONObject jsonObject = new JSONObject(pram);
                                int code = jsonObject.optInt("code");
                                String act=jsonObject.optJSONObject("data").optString("act","");
                                String msgid=jsonObject.optJSONObject("data").optString("msgid","");
                                sCommon.log(code + "=============actactactactact =======" + act);

                                switch (code) {
                                    case 0:
                                        if(act .equals( "openmsg")){
                                            BaseApplication.getDB(Integer.parseInt("" + userId), getApplicationContext()).updatePayMoneyTime(getApplicationContext(), 1,msgid);
                                        }else if(act.equals("close")){
                                            BaseApplication.getDB(Integer.parseInt("" + userId), getApplicationContext()).updatePayMoneyTime(getApplicationContext(), -2,msgid);
                                        }
                                        CroutonUtil.showCustomCrouton(ChatMessageActivity.this, "消息提示", jsonObject.optString("msg"), fram_id, 1);
                                        break;
                                    case -4:
                                        CroutonUtil.showCustomCrouton(ChatMessageActivity.this, "消息提示", jsonObject.optString("msg"), fram_id, 0);
                                        break;
                                    case -5:
                                        BaseApplication.getDB(Integer.parseInt("" + userId), getApplicationContext()).updatePayMoneyTime(getApplicationContext(), -1,msgid);
                                        CroutonUtil.showCustomCrouton(ChatMessageActivity.this, "消息提示", jsonObject.optString("msg"), fram_id, 0);
                                        break;
                                }
                                chatMessageAdapter.notifyDataSetChanged();
                                PreferenceUtils.setISend(ChatMessageActivity.this, "issendssss", false);
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                            break;
                        // 接收对方的聊天消息
                        case 18:
                            // Incoming message: ignored unless its channel is this screen's
                            // channel.
                            try {
                                JSONObject jsonObject = new JSONObject(pram);
                                if (jsonObject.optString("channel").equals(channel)) {
                                    BaseApplication.updatachat = 0;
                                    System.out.println(jsonObject + "========================接收聊天消息=");
                                    MessageList messages;
                                    //如果两个人的时间大于两分钟就要插入了
                                    long bsl = PreferenceUtils.getSendTime(ChatMessageActivity.this, "istime", 0);
                                    // Applies the same two-minute rule as sending, with the sender
                                    // and receiver ids taken from the payload.
                                    if ((System.currentTimeMillis() - bsl) > 1000 * 60 * 2) {
                                        messages = ChatSendMessage.sendmsg(jsonObject.optString("type"), jsonObject.optString("msgid"), jsonObject.optString("channel"), jsonObject.optLong("tuid"), jsonObject.optLong("fuid"), jsonObject.optString("msg"), jsonObject.optString("url"), userheadimg, 1, 0, 1, jsonObject.optDouble("needMoney", 0), jsonObject.optDouble("payMoneyTime", 0), "");
                                    } else {
                                        messages = ChatSendMessage.sendmsg(jsonObject.optString("type"), jsonObject.optString("msgid"), jsonObject.optString("channel"), jsonObject.optLong("tuid"), jsonObject.optLong("fuid"), jsonObject.optString("msg"), jsonObject.optString("url"), userheadimg, 1, 0, 0, jsonObject.optDouble("needMoney", 0), jsonObject.optDouble("payMoneyTime", 0), "");
                                    }
                                    // Receiving also resets the two-minute window, so the gap is
                                    // measured across both directions.
                                    PreferenceUtils.setSendTime(ChatMessageActivity.this, "istime", System.currentTimeMillis());
                                    chatMessageAdapter.upDateMsg(messages);
                                    chatMessageAdapter.notifyDataSetChanged();
                                    msgListView.setSelection(chatMessageAdapter.getCount());
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        case 50:
                            PreferenceUtils.setISend(ChatMessageActivity.this, "issendssss", false);
                            setlistView();
                            chatMessageAdapter.notifyDataSetChanged();
                            break;
                        case 51:
                            chatMessageAdapter.notifyDataSetChanged();
                            break;
                        // When on the first page, builds a new adapter over lists and jumps to the
                        // end; on later pages it only redraws.
                        case 54:
                            if (MSGPAGERNUM == 0) {
                                chatMessageAdapter = new ChatMessageAdapter(ChatMessageActivity.this, lists);
                                msgListView.setAdapter(chatMessageAdapter);
                                msgListView.setSelection(chatMessageAdapter.getCount());
                            }
                            chatMessageAdapter.notifyDataSetChanged();
                            break;
                        // Refreshes the partner's id, avatar and name from the cached
                        // sessionLists, which are not reread from the database here.
                        case 55:
                            if (sessionLists.size() > 0) {
                                otherUid = sessionLists.get(0).getUid();
                                userheadimg = sessionLists.get(0).getHeadimg();
                                othername = sessionLists.get(0).getNickname();
                            }
                            break;
                        case 53:
                            setlistView();
                            chatMessageAdapter.notifyDataSetChanged();
                            break;
                        case 56:
                            setlistView();
                            chatMessageAdapter.notifyDataSetChanged();
                            break;
                    }
                    break;
                case ConnectivityManager.CONNECTIVITY_ACTION:
                    // A state of 0 is treated as disconnected. Any other state retries initChannel
                    // only if an earlier attempt ran without network.
                    if (NetUtil.getNetworkState(ChatMessageActivity.this) == 0) {
                        CroutonUtil.showCustomCrouton(ChatMessageActivity.this, "温馨提示", "网络已断开请重新检测设置", fram_id, 0);
                    } else {
                        if (initnetwork) {
                            initChannel();
                        }
                    }

                    break;
            }
        }
    }

    // 后台读取并压缩照片
    private class actionSeelctPic extends AsyncTask<Bitmap, String, String> {
        private Intent data = null;
        private Activity act = null;
        /**
         * The decoded photo; doInBackground sets it and onPostExecute sends and recycles it.
         */
        private Bitmap bmp = null;
        private SweetAlertDialog aspdm = null;
        private int requestCode = 0;

        private actionSeelctPic(Activity act, Intent data, int requestCode) {
            this.act = act;
            this.data = data;
            this.requestCode = requestCode;
        }

        /**
         * Progress comes as [kind, text]: "update" retitles the progress dialog, "null" shows a
         * generic retry dialog, and anything else logs an analytics event and shows the text as an
         * error.
         */
        @Override
        protected void onProgressUpdate(String... values) { //该方法运行在UI线程内,更新UI组件
            super.onProgressUpdate(values);
            String error = values[0];
            String msg = values[1];
            if (error.equals("update")) {
                aspdm.setTitle(msg);
            } else if (error.equals("null")) {
                sc.MessageBox("艾玛~再来一次", "据说是火星太靠近地球，发生未知异常造成中断，再试一下", SweetAlertDialog.ERROR_TYPE)
                        .showContentText(true);
            } else {
                MobclickAgent.onEvent(ChatMessageActivity.this, "ChatMessageActivity ActionPohto", error + ":" + msg);
                sc.MessageBox("发生错误", msg, SweetAlertDialog.ERROR_TYPE)
                        .showContentText(true);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Non-cancelable progress dialog that stays up until onPostExecute dismisses it.
            aspdm = new SweetAlertDialog(act, SweetAlertDialog.PROGRESS_TYPE);
            aspdm.setTitle("正在处理照片...");
            aspdm.setCancelable(false);
            aspdm.show();
            MobclickAgent.onEvent(ChatMessageActivity.this, "ChatMessageActivity ActionPohto", "Start");
        }

        @Override
        protected String doInBackground(Bitmap... params) {
            String result = "";
            try {
                String[] val = new String[2];

                // 读取图片
                val[0] = "update";
                val[1] = "正在读取照片...";
                BitmapAjaxCallback.clearCache();
                int maxsize = 1000;

                ContentResolver resolver = ChatMessageActivity.this.getContentResolver();
                Uri uri;
                try {
                    if (bmp != null) {
                        bmp.recycle();
                    }
                    sCommon.log("URI:聊天================" + data.getData());
                    //正常获得
                    uri = Uri.parse(data.getStringExtra("img"));
                    InputStream input = resolver.openInputStream(uri);
                    // 只解析图片尺寸
                    BitmapFactory.Options opt = new BitmapFactory.Options();
                    opt.inJustDecodeBounds = true;
                    BitmapFactory.decodeStream(input, null, opt);
                    // 原始图片的高宽
                    int[] cur = {opt.outWidth, opt.outHeight};
                    input.close();
                    input = null;
                    // 计算缩放比
                    int scale = 1;
                    // Doubles the sample size until both sides fit. Example: 3000×2000 → scale 2
                    // gives 1500 (still above 1000) → scale 4 gives 750×500, so scale is 4.
                    while (true) {
                        if (cur[0] / scale > maxsize
                                || cur[1] / scale > maxsize) {
                            scale *= 2;
                        } else {
                            break;
                        }
                    }
                    // 生成缩放后的bitmap
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inSampleSize = scale;
                    input = resolver.openInputStream(uri);
                    bmp = BitmapFactory.decodeStream(input, null, options);
                    input.close();

                    val[0] = "update";
                    val[1] = "正在读取照片...";
                    publishProgress(val);

                    FileOutputStream out = new FileOutputStream(cacheTempFile);
                    bmp.compress(
                            Bitmap.CompressFormat.JPEG,
                            80, out);
                    out.close();

                } catch (OutOfMemoryError e) {
                    // Out of memory: retries through getThumbnail with a 500 px limit.
                    sCommon.log("AAA>>>OutOfMemoryError-------------------------"
                            + e.toString());

                    int maxsize1 = 500;
                    uri = Uri.parse(data.getStringExtra("img"));
                    bmp = getThumbnail(uri, maxsize1);

                } catch (Exception e) {
                    sCommon.log("AAA>>>Exception-------------------------"
                            + e.toString());
                    // Any other decode error reads the camera temp file through outfile instead,
                    // with the same scale loop.
                    InputStream input = resolver.openInputStream(outfile);
                    // 只解析图片尺寸

                    BitmapFactory.Options opt = new BitmapFactory.Options();
                    opt.inJustDecodeBounds = true;
                    BitmapFactory.decodeStream(input, null, opt);

                    // 原始图片的高宽
                    int[] cur = {opt.outWidth, opt.outHeight};
                    input.close();
                    input = null;
                    // 计算缩放比
                    int scale = 1;
                    while (true) {

                        if (cur[0] / scale > maxsize
                                || cur[1] / scale > maxsize) {
                            scale *= 2;
                        } else {
                            break;
                        }
                    }
                    // 生成缩放后的bitmap
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inSampleSize = scale;
                    input = resolver.openInputStream(outfile);
                    bmp = BitmapFactory.decodeStream(input, null, options);
                    val[0] = "update";
                    val[1] = "正在读取照片...";
                    publishProgress(val);
                    FileOutputStream out = new FileOutputStream(cacheTempFile);
                    bmp.compress(
                            Bitmap.CompressFormat.JPEG,
                            80, out);

                }
                // 压缩图片并存储
                val[1] = "正在压缩图片...";
                // Compression reopens cacheTempFile for writing and replaces whatever was written
                // above.
                publishProgress(val);
                FileOutputStream out = new FileOutputStream(cacheTempFile);
                // A null bitmap reports through the "null" progress kind and yields "error";
                // otherwise compressImage receives a size limit of 191.
                if (bmp == null || out == null) {
                    val[0] = "null";
                    publishProgress(val);
                    result = "error";
                } else {
                    int maxfilesize = 191;
                    bmp = photoImage.compressImage(bmp, out, maxfilesize);
                    result = "end";
                }
            } catch (FileNotFoundException e) {
                // Each failure type publishes its own error text and yields "error", so
                // onPostExecute sends nothing.
                e.printStackTrace();
                String[] val = new String[2];
                val[0] = "error";
                val[1] = "文件未能读取: " + e.getMessage();
                publishProgress(val);
                result = "error";
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                String[] val = new String[2];
                val[0] = "error";
                val[1] = "处理照片时内存溢出\n解决方案：\n1. 请选择小一点的照片\n2. 完整退出轻客后，重新打开直接点击进入任务详情再提交任务～(注意不要点击首面下方的导航)";
                publishProgress(val);
                result = "error";
            } catch (RuntimeException e) {
                e.printStackTrace();
                String[] val = new String[2];
                val[0] = "error";
                val[1] = "处理照片时发生错误:" + e.getMessage();
                publishProgress(val);
                result = "error";
            } catch (Exception e) {
                e.printStackTrace();
                String[] val = new String[2];
                val[0] = "error";
                val[1] = "处理照片时发生异常:" + e.getMessage();
                publishProgress(val);
                result = "error";
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            aspdm.dismissWithAnimation();
            // Only a finished result with a bitmap is sent, and the bitmap is recycled after
            // sending.
            if (result.equals("end") && bmp != null) {
                ChatMessageActivity.this.showSelectPic(bmp);

                if (bmp != null && !bmp.isRecycled()) {
                    // 回收
                    bmp.recycle();
                }

                MobclickAgent.onEvent(ChatMessageActivity.this, "ChatMessageActivity ActionPohto", "end");
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Undoes the setup from onCreate: resets the static page, empties the queued initchannel
        // events, unregisters the receiver and clears the current-partner preference.
        super.onDestroy();
        MSGPAGERNUM = 0;
        BaseApplication.emitsendinit.clear();
        unregisterReceiver(myReceiver);
        PreferenceUtils.setPrefUid(this, "nowuid", 0);
        // Deletes the local notice from getNotice only if the conversation ended with no loaded
        // messages.
        if (index == 1 && lists.size() == 0) {
            BaseApplication.getDB(Integer.parseInt("" + userId), ChatMessageActivity.this).deleteNewNotice(PreferenceUtils.getMsgId(this, "msgidnotice", ""), "textnotice");
        }

    }


    @Override
    public void finish() {
        super.finish();
        MSGPAGERNUM = 0;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the emoji panel when it is open (faceflag false) and otherwise leaves the
        // screen. Back is always consumed, and other keys go to the default handling.
        boolean flag = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!faceflag) {
                faceLl.setVisibility(View.GONE);
                llChatmainAffix.setVisibility(View.GONE);
                faceBtn.setBackgroundResource(R.drawable.icon_emoji);
                faceflag = true;
                chatexmore = false;
            } else {
                finish();
            }
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (v.getId()) {
            case R.id.msg_listView:
                mInputMethodManager.hideSoftInputFromWindow(msgEt.getWindowToken(), 0);
                // 隐藏表情框
                faceLl.setVisibility(View.GONE);
                llChatmainAffix.setVisibility(View.GONE);
                faceBtn.setBackgroundResource(R.drawable.icon_emoji);
                faceflag = true;
                chatexmore = false;
                break;
            case R.id.msg_et:
                mInputMethodManager.showSoftInput(msgEt, 0);
                // 隐藏表情框
                faceLl.setVisibility(View.GONE);
                llChatmainAffix.setVisibility(View.GONE);
                faceBtn.setBackgroundResource(R.drawable.icon_emoji);
                faceflag = true;
                chatexmore = false;
                break;
            default:
                break;
        }

        // Returns false so the list still scrolls and the input still receives the touch.
        return false;
    }
}
