/*
 * Builds a profile screen for the user whose uid arrives in the launching intent, using three
 * server calls made through sCommon.apiRequest: a circle config, a paged upload list that also
 * carries the profile fields, and a paged list of circle posts. onCreate reads the uid and, only
 * when it is nonzero, runs init, initUserInfo and initqingkeData in that order, because
 * initUserInfo looks up the circle ListView that initqingkeData binds. Each list keeps its own
 * page counter, pager JSON and in-flight flag, and its scroll listener raises the counter and
 * fetches more near the bottom. The first upload page fills the header through showDataInfo, which
 * also uses the follow state to decide whether either list gets content. Taps on the header switch
 * lists, open follower lists or a chat, or send a follow request.
 */
package com.solrelin.qingke.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.solrelin.cls.StackBlurManager;
import com.solrelin.cls.photoImage;
import com.solrelin.cls.sCommon;
import com.solrelin.global.AppManager;
import com.solrelin.global.BaseActivity;
import com.solrelin.global.BaseApplication;
import com.solrelin.global.BindUtil;
import com.solrelin.global.MessageService;
import com.solrelin.qingke.R;
import com.solrelin.qingke.adapter.MyQKCircleAdapter;
import com.solrelin.qingke.adapter.UserHomepageCronListAdapter;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shows another user's profile: a header with their details, a list of their uploads and a list of
 * their circle posts. Only the upload list or the circle list is visible at a time. The header
 * sits above both lists.
 */
public class UserHomepage extends BaseActivity implements AbsListView.OnScrollListener, View.OnClickListener {
    /**
     * Uid of the profile being shown, read from the "uid" extra; 0 means it was missing, and
     * onCreate then closes the screen.
     */
    private long currentUid = 0;
    /**
     * Image URLs of the loaded uploads, appended in step with photoTipslist so index i in one list
     * matches index i in the other; showPhotoUrl passes both lists to the image pager.
     */
    private LinkedList<String> photolist = new LinkedList<String>();
    private LinkedList<String> photoTipslist = new LinkedList<String>();
    /**
     * The uploadlist array from the most recent usercronlist response.
     */
    private JSONArray uploadlist;
    /**
     * The list array from the most recent circle page response.
     */
    private JSONArray cronInfo;
    private CircleImageView userFace;
    private ImageView gender;
    private TextView userInfo;
    private Button following;
    private LinearLayout followingIconBox;
    private ImageView followingIcon;
    private ImageView backBtn;
    private TextView userId;
    private TextView task;
    private TextView favoured;
    private Button fans;
    private TextView attention;
    private ListView userQKQList;
    private ImageView v;
    private LinearLayout vBox;
    private TextView vInfo;
    private AQuery aq;
    private View header;
    private View userHomepageTop;
    private TextView userName;
    private ListView userHomePagelistView;
    private UserHomepageCronListAdapter userHomepageListAdapter;
    /**
     * The data object of the latest usercronlist response, replaced on every page load;
     * showUserCronList reads its uploadlist, and onClick reads nickname and headimg from it.
     */
    private JSONObject data;
    /**
     * Upload list page, starting at 1; loading page 1 resets the list and rebuilds the header,
     * while higher pages only append.
     */
    private long page = 1;
    /**
     * True while a usercronlist request is in flight; loadData ignores calls while it is set, and
     * the response callback clears it.
     */
    private boolean isload = false;
    /**
     * True when the viewer follows this user or is viewing their own profile; it gates the circle
     * list and the upload list.
     */
    private boolean bfollowing = false;
    private boolean isShowTop;
    private int maxFirst;
    /**
     * Uid of the logged-in user, read once in onCreate and compared with currentUid in
     * showDataInfo.
     */
    private long myuserId;
    /**
     * Paging info from the page 1 upload response; the upload scroll listener reads its pagecount
     * and does nothing while it is still null.
     */
    private JSONObject pager;
    /**
     * Paging info from the page 1 circle response, used the same way by the circle list's scroll
     * listener.
     */
    private JSONObject codepager;
    /**
     * Config values from the getcnf response; favneedmoney is also copied into
     * BaseApplication.payCount.
     */
    private String favneedmoney;
    private String HomeTips;
    private String postneedmoney;
    private JSONObject cnfjson;
    /**
     * Avatar URL from the page 1 response; it stays empty until then, so a tap on the avatar does
     * nothing before the data arrives.
     */
    private String headimg = "";
    private LinearLayout sendMsg;
    private MyQKCircleAdapter myQKCircleAdapter = null;
    /**
     * True while a circle page request is in flight; it plays the same role for loadQKe that
     * isload plays for loadData.
     */
    private boolean isLoadList = false;
    /**
     * Circle list page, starting at 1.
     */
    private int page2 = 1;
    private sCommon sc;
    private JSONObject unifo;
    /**
     * Snapshot of the logged-in user's info taken in initUserInfo; showDataInfo compares its uid
     * with currentUid.
     */
    private JSONObject uinfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_homepage_showinfo);
        sc = new sCommon(this);
        Bundle bf = this.getIntent().getExtras();
        if (bf != null) {
            sCommon.log(bf.toString());
        }
        // Bundle.getLong returns 0 when the key is absent, so a missing uid falls into the error
        // branch below.
        if ((bf != null) && (bf.size() >= 1)) {
            currentUid = bf.getLong("uid");
        }

        if (currentUid == 0) {
            sc.alert("参数错误～");
            finish();
        } else {
            unifo = sc.getUserInfo();
            myuserId = unifo.optLong("uid");
            // Created before initUserInfo because showDataInfo, which runs in the first upload
            // response, clears or reloads this adapter.
            myQKCircleAdapter = new MyQKCircleAdapter(this, false);
            init();
            initUserInfo();
            initqingkeData();
        }
    }

    /**
     * Loads the circle configuration with a loading message. On error 0 it stores the three config
     * strings and publishes favneedmoney globally; otherwise it shows the server's message. A null
     * response is ignored.
     */
    private void init() {
        sc.apiRequest("qingkegroup", "type=getcnf", null, new sCommon.ApiRequestCallback() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                if (json != null) {
                    int error = json.optInt("error");
                    if (error == 0) {
                        cnfjson = json.optJSONObject("data");
                        favneedmoney = cnfjson.optString("favneedmoney");
                        HomeTips = cnfjson.optString("HomeTips");
                        postneedmoney = cnfjson.optString("postneedmoney");
                        BaseApplication.payCount = favneedmoney;
                    } else {
                        String message = json.optString("message");
                        sc.alert(message);
                    }
                }

            }
        }, "正在加载...");
    }

    /**
     * Binds the circle adapter to userQKQList, which initUserInfo must already have looked up,
     * attaches paging and fetches page 1.
     */
    private void initqingkeData() {
        userQKQList.setAdapter(myQKCircleAdapter);
        userQKQList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Example: 12 items, 10 visible from index 0 gives 0 + 10 >= 12 - 2; with
                // pagecount 3 and page2 at 1, page 2 <= 3, so page 2 loads.
                if (totalItemCount > 0) {
                    if (codepager == null)
                        return;

                    int pagecount = codepager.optInt("pagecount");
                    // load the next page when scrolled near the end of the list
                    if ((totalItemCount >= 10) && firstVisibleItem + visibleItemCount >= totalItemCount - 2 && pagecount > 1 && page2 + 1 <= pagecount) {
                        // onScroll fires many times per gesture, so the flag check keeps page2
                        // from being raised again while a request is pending.
                        if (!isLoadList) {
                            page2 += 1;
                            loadQKe();
                        }
                    }
                }
            }
        });
        this.page2 = 1;
        loadQKe();
    }

    /**
     * Fetches page page2 of this user's circle posts unless one is already in flight. A page 1
     * response replaces codepager and empties the adapter before appending; later pages only
     * append. An error code shows the server message.
     */
    public void loadQKe() {
        if (!isLoadList) {
            isLoadList = true;
            if (page2 > 1) {
            }
            sCommon.log("正在加载第" + page2 + "页");
            sc.apiRequest("qingkegroup", "type=foruser&page=" + page2 + "&uid=" + currentUid, null, new sCommon.ApiRequestCallback() {

                @Override
                public void callback(String url, JSONObject json, AjaxStatus status) {
                    // Cleared before any other check, so a null or error response does not block
                    // later loads.
                    isLoadList = false;
                    if (json != null) {
                        int error = json.optInt("error");
                        if (error == 0) {
                            // Only page 1 sets codepager and clears old rows, which keeps a reload
                            // from page 1 from duplicating items.
                            if (page2 == 1) {
                                codepager = json.optJSONObject("pager");
                                myQKCircleAdapter.clearItem();
                                myQKCircleAdapter.notifyDataSetChanged();
                            }
                            cronInfo = json.optJSONObject("data").optJSONArray("list");
                            if (cronInfo.length() > 0) {
                                for (int i = 0; i < cronInfo.length(); i++) {
                                    // A bad item is logged and skipped, so the rest of the page is
                                    // still added.
                                    try {
                                        myQKCircleAdapter.addItem(cronInfo.optJSONObject(i));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                myQKCircleAdapter.notifyDataSetChanged();
                            }
                        } else {
                            String message = json.optString("message");
                            sc.alert(message);
                        }
                    }

                }
            }, "");
        }
    }

    /**
     * Inflates the header into header_box, looks up its views, builds the upload adapter, wires
     * the back button and paging, and then requests page 1 of uploads. userName, userId and vInfo
     * are found through the activity rather than header; this still reaches views inside header
     * because header is already attached to the content view when they are looked up.
     */
    private void initUserInfo() {
        userQKQList = (ListView) findViewById(R.id.user_qkq_list);
        header = this.getLayoutInflater().inflate(R.layout.user_homepage_head, null);
        ((LinearLayout) findViewById(R.id.header_box)).addView(header);
        userName = (TextView) findViewById(R.id.user_name);
        userId = (TextView) findViewById(R.id.user_id);
        // Bound to header; showDataInfo uses it to download the avatar for the blurred background.
        aq = new AQuery(header);
        userFace = (CircleImageView) header.findViewById(R.id.user_face);
        gender = (ImageView) header.findViewById(R.id.gender);
        userInfo = (TextView) header.findViewById(R.id.user_info);
        following = (Button) header.findViewById(R.id.following);
        task = (TextView) header.findViewById(R.id.task_count);
        followingIconBox = (LinearLayout) header.findViewById(R.id.follwing_box);
        followingIcon = (ImageView) header.findViewById(R.id.following_icon);
        v = (ImageView) header.findViewById(R.id.v);
        vBox = (LinearLayout) header.findViewById(R.id.v_box);
        vInfo = (TextView) findViewById(R.id.v_info);
        sendMsg = (LinearLayout) header.findViewById(R.id.send_msg);
        task.setOnClickListener(this);
        favoured = (TextView) header.findViewById(R.id.favoured_count);
        favoured.setOnClickListener(this);
        attention = (TextView) header.findViewById(R.id.attention_count);
        fans = (Button) header.findViewById(R.id.fan_count);
        userHomepageTop = (View) header.findViewById(R.id.user_homepage_top);
        userHomePagelistView = (ListView) findViewById(R.id.userhomepage_cronlistview);
        userHomepageListAdapter = new UserHomepageCronListAdapter(UserHomepage.this);
        userHomePagelistView.setAdapter(userHomepageListAdapter);
        uinfo = sc.getUserInfo();
        backBtn = (ImageView) findViewById(R.id.back_btn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Paging for the upload list, with the same threshold rule as the circle list but driven
        // by page, pager and isload.
        userHomePagelistView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                if (totalItemCount > 0) {

                    if (pager == null)
                        return;

                    int pagecount = pager.optInt("pagecount");
                    // load the next page when scrolled near the end of the list
                    if ((totalItemCount >= 10) && firstVisibleItem + visibleItemCount >= totalItemCount - 2 && pagecount > 1 && page + 1 <= pagecount) {
                        if (!isload) {
                            page += 1;
                            loadData();
                        }

                    }

                }
            }

        });
        // First upload request; its response fills the header through showDataInfo.
        loadData();
    }

    /**
     * Requests page page of the user's uploads together with the profile fields; a loading message
     * is shown only for page 1. A page 1 response replaces pager, clears the adapter and both
     * photo lists, and rebuilds the header; later pages only append uploads.
     */
    private void loadData() {
        if (!isload) {
            isload = true;
            String msgtips = "正在加载用户详情...";
            if (page > 1) {
                msgtips = null;
            }

            sc.apiRequest("usercronlist", "uid=" + currentUid + "&page=" + page, null, new sCommon.ApiRequestCallback() {

                @Override
                public void callback(String url, JSONObject json, AjaxStatus status) {
                    // Cleared first so a null response still allows the next load.
                    isload = false;
                    sCommon.log(url);
                    if (json == null) {
                        return;
                    }
                    sCommon.log("个人资料=============" + json.toString());
                    // If the response has no data object, nothing on screen changes.
                    data = json.optJSONObject("data");
                    if (data != null) {
                        if (page == 1) {
                            pager = data.optJSONObject("pager");
                            userHomepageListAdapter.clearItems();
                            photolist.clear();
                            photoTipslist.clear();
                            userHomepageListAdapter.notifyDataSetChanged();
                            // showDataInfo appends this page's uploads itself when the viewer may
                            // see them, so page 1 does not call showUserCronList here.
                            showDataInfo();
                        } else {
                            showUserCronList();
                        }
                    }

                }
            }, msgtips);
        }
    }

    /**
     * Fills the header from data: name, id, avatar, blurred background, gender, age, location,
     * winnings, counts and certification. It then sets the follow button and both lists from
     * bfollowing.
     */
    public void showDataInfo() {
        boolean isfollow = data.optBoolean("isfollow");
        String nickname = data.optString("nickname");
        userName.setText(nickname);

        userId.setText("轻客ID:" + currentUid);
        headimg = data.optString("headimg");
        String weixinURL = sCommon.getWxFace(headimg, 3);
        // Loads the avatar into the round image view, falling back to noavatar_radius.
        sc.aq.id(userFace).image(weixinURL, true, true, 300, R.drawable.noavatar_radius);
        userFace.setOnClickListener(UserHomepage.this);
        // The blurred background is cached under the avatar URL plus "bg"; a cache hit is used
        // directly, otherwise the avatar is downloaded, blurred with radius 30, shown and cached,
        // and a failed download falls back to the default background.
        if (!weixinURL.equals("") && weixinURL != null) {
            Bitmap bm = sc.getCacheFile(weixinURL + "bg");
            if (bm == null) {
                {
                    System.out.println("get url " + weixinURL);
                    aq.id(new ImageView(this)).image(weixinURL, true, true, 0, 0, new BitmapAjaxCallback() {
                        @Override
                        protected void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
                            sCommon.log("下载图标成功:" + url);

                            if (bm != null) {
                                // blurred avatar as the header background
                                StackBlurManager _stackBlurManager = new StackBlurManager(bm);
                                _stackBlurManager.process(30);
                                Bitmap bitmap = _stackBlurManager.returnBlurredImage();
                                // View.setBackground exists only from API 16; older devices use
                                // setBackgroundDrawable.
                                if (android.os.Build.VERSION.SDK_INT >= 16) {

                                    userHomepageTop.setBackground(photoImage.bitmapToDrawable(bitmap));
                                } else {
                                    userHomepageTop.setBackgroundDrawable(photoImage.bitmapToDrawable(bitmap));
                                }
                                // Caching the blurred result lets later visits skip both the
                                // download and the blur.
                                sc.setCacheFile(url + "bg", photoImage.convertBitmap2Bytes(bitmap));
                                if (bitmap.isRecycled()) {
                                    bitmap.recycle();
                                }
                            } else {
                                userHomepageTop.setBackgroundResource(R.drawable.bg_follow_default);
                            }
                        }
                    });
                }
            } else {
                if (android.os.Build.VERSION.SDK_INT >= 16) {
                    userHomepageTop.setBackground(photoImage.bitmapToDrawable(bm));
                } else {
                    userHomepageTop.setBackgroundDrawable(photoImage.bitmapToDrawable(bm));
                }
                if (bm.isRecycled()) {
                    bm.recycle();
                }
            }

        } else {
            // With no avatar URL the default header background is used.
            userHomepageTop.setBackgroundResource(R.drawable.bg_follow_default);
        }
        // Only "m" and "w" change the icon; any other value leaves the layout's default image.
        String sgender = data.optString("sex");
        if (sgender.equals("m")) {
            gender.setImageResource(R.drawable.icon_sex_male);
        } else if (sgender.equals("w")) {
            gender.setImageResource(R.drawable.icon_sex_female);
        }
        long sage = data.optLong("age");
        String city = data.optString("city");
        String province = data.optString("province");
        long favgetcount = data.optLong("favgetcount", 0);
        double longcrongrouppers = data.optDouble("alllongmoney", 0);
        long qingkegroupcount = data.optLong("qingkegroupcount", 0);
        long taskCount = data.optLong("finishcroncount", 0);
        long sattention = data.optLong("mefollowcount", 0);
        long sfan = data.optLong("followmecount", 0);
        // An age of 0 or less leaves the age out. Example: age 25 and alllongmoney 3.456 show "
        // 25岁，" then province and city, then the winnings formatted by %.2f as 3.46.
        if (sage <= 0) {
            userInfo.setText(province + city + "，累计中奖" + String.format("%.2f", data.optDouble("alllongmoney")) + "元");
        } else {
            userInfo.setText(" " + sage + "岁，" + province + city + "，累计中奖" + String.format("%.2f", data.optDouble("alllongmoney")) + "元");
        }
        // Forced to true on one's own profile so the owner always sees their lists and the
        // followed button state.
        bfollowing = data.optBoolean("isfollow");
        if (myuserId == currentUid) {
            bfollowing = true;
        }

        showVInfo(data);

        task.setText(taskCount + "\n任务");
        favoured.setText(qingkegroupcount + "\n轻客圈");
        attention.setText(sattention + "\n关注");
        fans.setText(sfan + "\n粉丝");
        attention.setOnClickListener(this);
        fans.setOnClickListener(this);

        // A followed profile gets the gray button and a fresh page 1 of circle posts; otherwise
        // the circle list is emptied and the tips text asks the viewer to follow first.
        if (bfollowing) {
            following.setText("已关注");
            followingIcon.setImageResource(R.drawable.icon_followed);
            followingIconBox.setBackgroundResource(R.drawable.half_round_button_gray);
            page2 = 1;
            loadQKe();
        } else {
            following.setText("关注");
            myQKCircleAdapter.clearItem();
            myQKCircleAdapter.notifyDataSetChanged();
            followingIcon.setImageResource(R.drawable.icon_follow);
            followingIconBox.setBackgroundResource(R.drawable.half_round_button);
            sc.aq.id(R.id.nolistshow_tips).text(R.string.need_followed_view);
        }
        // Uploads on this page are appended only for a follower or for the owner, compared here
        // through uinfo; anyone else sees the no-result box.
        if (bfollowing || currentUid == uinfo.optInt("uid")) {
            showUserCronList();
        } else {
            isShowNoResultBox(true);
        }
        // Hides the message button on one's own profile.
        if (getMyUid() == currentUid) {
            sendMsg.setVisibility(View.GONE);
        }
        followingIconBox.setOnClickListener(this);
        sendMsg.setOnClickListener(this);
    }

    /**
     * Shows the certification box only when cert_status is "yes", filled from cart_info's icon,
     * des and linkurl; the box opens linkurl in webBrowers only when linkurl is non-empty. Any
     * other status, including a missing one, for which optString gives an empty string, hides the
     * box.
     */
    private void showVInfo(JSONObject data) {
        final String cert_status = data.optString("cert_status");
        String vUrl = "";
        switch (cert_status) {
            case "yes":
                JSONObject vAll = data.optJSONObject("cart_info");
                String icon = vAll.optString("icon");
                String vInfo = vAll.optString("des");
                vUrl = vAll.optString("linkurl");
                vBox.setVisibility(View.VISIBLE);
                sc.aq.id(v).image(icon);
                this.vInfo.setText(vInfo);
                if (!vUrl.isEmpty()) {
                    // Copied into a final local so the click listener can capture it.
                    final String Url = vUrl;
                    vBox.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            sCommon.addAnimation(vBox);
                            Intent intent = new Intent(UserHomepage.this, webBrowers.class);
                            intent.putExtra("url", Url);
                            intent.putExtra("isShowMenu", true);
                            startActivity(intent);
                        }
                    });
                }
                break;
            default:
                vBox.setVisibility(View.GONE);
                break;
        }
    }

    private void isShowNoResultBox(boolean isShow) {
        if (isShow) {
            sc.aq.id(R.id.nolistshow).visible();
        } else {
            sc.aq.id(R.id.nolistshow).gone();
        }
    }

    /**
     * Appends the uploads in data to the adapter and records each fileurl and show_big_txt in the
     * photo lists in the same order, so pager indexes line up with the rows. An empty array shows
     * the no-result box with the empty-list tips.
     */
    private void showUserCronList() {
        uploadlist = data.optJSONArray("uploadlist");
        int count = uploadlist.length();
        if (count > 0) {
            isShowNoResultBox(false);
            for (int i = 0; i < count; i++) {
                try {
                    JSONObject item = uploadlist.getJSONObject(i);
                    userHomepageListAdapter.addItem(item);
                    addPhotoList(item.optString("fileurl"), item.optString("show_big_txt"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            isShowNoResultBox(true);
            sc.aq.id(R.id.nolistshow_tips).text(R.string.nolist_for_usercronlist);
        }
    }

    /**
     * Opens the image pager on all loaded upload images, starting at url; indexOf returns the
     * first match, or -1 when url is not in the list.
     */
    public void showPhotoUrl(String url) {
        int index = getPhotoListIndex(url);
        Intent intent = new Intent(UserHomepage.this, ImagePagerActivity.class);

        intent.putExtra("image_urls", photolist);
        intent.putExtra("image_tips", photoTipslist);
        intent.putExtra("image_index", index);
        intent.putExtra("exit_anim", true);
        startActivity(intent);
        overridePendingTransition(R.anim.zoom_enter, 0);
    }

    private int getPhotoListIndex(String url) {
        return photolist.indexOf(url);
    }

    public void addPhotoList(String url, String text) {
        this.photolist.add(url);
        this.photoTipslist.add(text);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    /**
     * Dispatches header taps by view id; ids that are not listed do nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.send_msg:
                // Chat requires a bound account. Any open ChatMessageActivity is finished first,
                // the other user's nickname and avatar are stored in BaseApplication statics, and
                // the channel comes from MessageService.getMd5Index of both uids; this profile
                // screen is then closed.
                if (BindUtil.checkBind(sc.getUserInfo())) {
                    try {
                        AppManager.getAppManager().finishActivity(ChatMessageActivity.class);
                        BaseApplication.otherUname = data.optString("nickname");
                        BaseApplication.otherHeadimg = data.optString("headimg");
                        Intent intent = new Intent(this, ChatMessageActivity.class);
                        intent.putExtra("channel", MessageService.getMd5Index(Long.valueOf(getMyUid()), Long.valueOf(currentUid)));
                        intent.putExtra("otherid", currentUid);
                        startActivity(intent);
                        AppManager.getAppManager().finishActivity(UserHomepage.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                        sCommon.log("AAA>>UserHomeActivity>>发送消息出错");
                    }

                } else {
                    sCommon.log("AAA>showinfo.java>uinfo>" + sc.getUserInfo());
                    BindUtil.showDilog(this, "温馨提示", "请先进行账号绑定");
                }
                break;
            case R.id.user_face:
                // Opens the pager on the avatar alone; it needs headimg, which is set only once
                // page 1 has loaded.
                if (headimg.length() > 0) {
                    Intent intent = new Intent(UserHomepage.this, ImagePagerActivity.class);
                    LinkedList<String> photolist = new LinkedList<String>();
                    photolist.add(headimg);
                    intent.putExtra("image_urls", photolist);
                    intent.putExtra("image_index", 0);
                    intent.putExtra("exit_anim", true);
                    startActivity(intent);
                    overridePendingTransition(R.anim.zoom_enter, 0);
                }
                break;
            case R.id.follwing_box:
                // These locals shadow the sc and uinfo fields, so the bind check reads fresh user
                // info.
                sCommon sc = new sCommon(this);
                JSONObject uinfo = sc.getUserInfo();
                if (BindUtil.checkBind(uinfo)) {
                    addFollow();
                } else {
                    BindUtil.showDilog(this, "温馨提示", "请先绑定微信或者手机，绑定后可关注其他用户");
                }
                break;
            case R.id.task_count:
                // The upload list is always shown, but it is reloaded from page 1 only for
                // followers.
                if (bfollowing) {
                    // Clearing isload forces the reload out even if an earlier request is still
                    // pending. It restarts from page 1.
                    isload = false;
                    page = 1;
                    loadData();
                }
                userQKQList.setVisibility(View.GONE);
                userHomePagelistView.setVisibility(View.VISIBLE);

                break;
            case R.id.favoured_count:
                // The circle list becomes visible only for followers; for others the tap does
                // nothing.
                if (bfollowing) {

                    userQKQList.setVisibility(View.VISIBLE);
                    userHomePagelistView.setVisibility(View.GONE);
                }

                break;
            case R.id.attention_count:
                // Opens the list of users this profile follows; fan_count below opens this
                // profile's followers instead.
                Intent intent = new Intent(UserHomepage.this, FansListActivity.class);
                intent.putExtra("ftype", "mefollow");
                intent.putExtra("uid", currentUid);
                startActivity(intent);
                break;
            case R.id.fan_count:
                Intent intent2 = new Intent(UserHomepage.this, FansListActivity.class);
                intent2.putExtra("ftype", "followme");
                intent2.putExtra("uid", currentUid);
                startActivity(intent2);
                break;
        }
    }

    /**
     * Sends a follow request for currentUid. On error 0 it reloads upload page 1 whatever isfollow
     * the server returns, so showDataInfo rebuilds the button and lists from fresh data; that
     * reload is skipped if an upload request is already in flight.
     */
    private void addFollow() {
        sc.apiRequest("addfollow", "uid=" + currentUid, null, new sCommon.ApiRequestCallback() {
            @Override
            public void callback(String url, JSONObject jsonObject, AjaxStatus status) {
                sCommon.log(url);
                if (jsonObject == null) {
                    return;
                }
                int error = jsonObject.optInt("error");
                if (error == 0) {
                    JSONObject data = jsonObject.optJSONObject("data");
                    boolean isfollow = data.optBoolean("isfollow");
                    if (isfollow) {
                        page = 1;
                        loadData();
                    } else {
                        page = 1;
                        loadData();
                    }
                }
            }
        }, "正在关注...");
    }

    /**
     * Reads the uid from fresh user info on each call, while myuserId keeps the value taken in
     * onCreate.
     */
    public long getMyUid() {
        return sc.getUserInfo().optLong("uid");
    }
}
