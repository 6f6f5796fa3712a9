/*
 * Drives the detail screen of one task: loadData fetches the task and a page of uploads from the
 * "croninfo" API. Its callback sends a first load to showCron, a re-sort or search to
 * initPhotoList plus showUploadListBox, and later pages straight to showUploadListBox, all sharing
 * page, reloadlist, isLoading, cronInfo and pager. Submitting runs in order: a camera or picker
 * activity returns an image, actionSeelctPic writes it as JPEG to cacheTempFile, showSelectPic
 * sets fileAdd, and the submit button runs initUploadPic then FileUploadTask. For tasks with wall
 * data, a bound SoftwareListenerService tracks another package's running time, which is reported
 * to the "wall" API.
 */
package com.solrelin.qingke.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.solrelin.cls.SweetAlertDialog;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.sso.UMSsoHandler;
import com.solrelin.cls.PhotoSelecteHelper;
import com.solrelin.cls.StackBlurManager;
import com.solrelin.cls.modalDialog;
import com.solrelin.cls.photoImage;
import com.solrelin.cls.sCommon;
import com.solrelin.cls.shareProgressDialog;
import com.solrelin.global.BaseActivity;
import com.solrelin.global.BindUtil;
import com.solrelin.qingke.R;
import com.solrelin.qingke.adapter.cronStepListAdapter;
import com.solrelin.qingke.adapter.showinfoAdapter;
import com.solrelin.qingke.camera.CameraHelper;
import com.solrelin.qingke.software.APPIsAvilible;
import com.solrelin.qingke.software.APPIsRunning;
import com.solrelin.qingke.software.SoftwareListenerService;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the click handler for most header views, as the row-click handler that opens
 * the image viewer, and as the scroll listener that pulls further pages.
 */
public class ShowInfo extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, AbsListView.OnScrollListener {
    public sCommon sc;
    private cronStepListAdapter stepListAdapter;
    private LinearLayout steplist;
    private boolean isLoading = false;
    /**
     * 1-based page number of the uploads list sent with each "croninfo" request; sorting,
     * searching and a successful upload reset it to 1, and onScroll raises it.
     */
    private int page = 1;
    private showinfoAdapter uploadListAdapter;
    private ListView listviewbox;
    private View footerview, header, noresultview;
    private TextView cron_from_source;
    /**
     * Extra query fragment appended to the request: "sortby=donate_des" for the hot sort and empty
     * for the newest sort, which leaves an empty segment such as "&&keyword=" in the query.
     */
    private String getdataSort = "sortby=donate_des";
    private CheckBox checkBox;
    /**
     * True after the list has been scrolled back to its first row; onScroll checks for more pages
     * only while it is false.
     */
    private boolean isShowTop;
    private int maxFirst;
    /**
     * Total page count copied from pager by showUploadListBox; onScroll stops paging once page
     * reaches it.
     */
    private int pagecount;
    private EditText searchBar;
    private long id;
    private int tendip;
    /**
     * Wall data from the first page's task info, null for tasks without it; the listener
     * callbacks, resetTime and the check-wall button read it.
     */
    private JSONObject wallJson;
    /**
     * True when the task's extpro value, as text, contains "wallcron"; together with wallJson's
     * isover it decides whether startListener runs.
     */
    private boolean isListener;

    /**
     * Image URLs in viewer order, with photoTipslist holding the caption at the same index;
     * addPhotoList appends to both so their lengths stay equal.
     */
    private LinkedList<String> photolist = new LinkedList<String>();
    private LinkedList<String> photoTipslist = new LinkedList<String>();

    /**
     * Request codes that onActivityResult switches on: the picker result, the camera result and,
     * below, the system crop result.
     */
    private static final int FILE_SELECT_CODE = 221;
    private static final int CARMERA_SELECT_CODE = 225;

    private static final int FILE_SELECT_CROP = 220;
    /**
     * Name of the temporary image file under the app's ".tmp" folder; appInit builds cacheTempFile
     * from it.
     */
    private String tmpfile = "";
    private AQuery aq;
    private LinearLayout cbox;
    /**
     * Width and height in pixels requested from the system crop screen, giving a square output.
     */
    private int crop = 1000;
    private JSONObject cronInfo, uinfo;
    private String carmera_type;
    /**
     * Set by showSelectPic once a processed image sits in cacheTempFile and cleared by the delete
     * button; BindUploadFileAndSubmitCron refuses to upload while it is false.
     */
    private boolean fileAdd = false;
    private String sendTextContent;
    private Uri outfile;

    /**
     * True while a re-sort or search reload is in flight, so the page-1 response refreshes only
     * the list and not the header; cleared after each successful response.
     */
    private boolean reloadlist = false;
    private boolean loadfinish = true;
    private ArrayList<JSONObject> uploadpageone = null;
    /**
     * Server's join state for this user; -1, the default when the key is missing, means nothing
     * has been submitted yet, and any other value shows the user's own submission.
     */
    private int join_status;
    private long postUid = 0, Uid = 0;
    /**
     * _id values of upload rows already added since the last page-1 load, used to skip rows that
     * appear again on a later page.
     */
    private ArrayList<Long> loadedIDS = new ArrayList<Long>();
    private ImageButton submitbt;
    private JSONObject loginfo;
    private JSONObject wxuinfo;
    private ImageView uploadphoto;
    private shareProgressDialog sharebox;
    /**
     * Blocks a second upload from starting while FileUploadTask runs; set in initUploadPic and
     * cleared in onPostExecute.
     */
    private boolean uploading = false;
    private TextView complain_btn = null;
    private String msg = "";
    private String image = "";
    private TextView checkWall;
    /**
     * Result code handed to the caller in finish(): 0 unless an upload succeeded, which sets 200.
     */
    private int refinish = 0;
    private JSONObject pager;
    /**
     * Count of running callbacks from the listener service in which the monitored package passed
     * checkDownloadFrom; compared with wallJson's useingtime.
     */
    private int keepTime;
    private String return_url;
    private SweetAlertDialog scpdo;
    private LinearLayout searchbox;
    private String keyword = "";
    /**
     * Stays true until questWallApi sends the completion report, so completion goes out once, and
     * onUnbind and resetTime leave a finished task alone.
     */
    private boolean questWall = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.showinfo_v2);
        sc = new sCommon(ShowInfo.this);
        Bundle bf = this.getIntent().getExtras();
        // getLong returns 0 when "id" is absent, and return_url stays null when it is not passed.
        if (bf != null && bf.size() >= 1) {
            id = bf.getLong("id");
            return_url = bf.getString("return_url");
        }
        // An id of 0 counts as invalid: the activity shows an alert and finishes before any list
        // or listener is created.
        if (id == 0) {
            sc.alert("参数错误～");
            this.finish();
            return;
        }
        listviewbox = (ListView) findViewById(R.id.listviewbox);
        listviewbox.setOverScrollMode(ListView.OVER_SCROLL_NEVER);
        // Header, load-more footer and no-result views are inflated separately; the header and
        // footer are added before setAdapter, and onItemClick's position - 1 assumes exactly one
        // header row.
        header = getLayoutInflater().inflate(R.layout.lib_showinfo_topbox, null);
        footerview = getLayoutInflater().inflate(R.layout.footer_loadmore, null);
        noresultview = getLayoutInflater().inflate(R.layout.lib_showinfo_no_result, null);
        listviewbox.addHeaderView(header);
        listviewbox.addFooterView(footerview);
        checkWall = (TextView) header.findViewById(R.id.show_check_wall);

        uploadListAdapter = new showinfoAdapter(ShowInfo.this);
        uploadListAdapter.setCronid(id);
        uploadListAdapter.notifyDataSetChanged();
        listviewbox.setAdapter(uploadListAdapter);
        listviewbox.setOnItemClickListener(this);
        listviewbox.setOnScrollListener(this);
        checkWall.setOnClickListener(this);
        // aq is scoped to the header, so aq.id lookups resolve header views; sc.aq serves views
        // outside the list such as the navigation bar.
        aq = new AQuery(header);
        appInit();
        sCommon.log("android.os.Build：" + android.os.Build.BOARD);
        // Listens for ACTION_CLOSE_SYSTEM_DIALOGS to detect the Home and recent-apps keys;
        // onDestroy unregisters it.
        registerReceiver(mHomeKeyEventReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));

    }

    /*
     * 初始化程序
     */
    private void appInit() {
        tmpfile = "qingke1229" + ".tmp";
        sc.aq.id(R.id.nav_title).text("任务详情");
        aq.id(R.id.uploadphoto).clicked(this);
        complain_btn = (TextView) header.findViewById(R.id.complain_btn);
        complain_btn.setOnClickListener(this);
        cbox = (LinearLayout) header.findViewById(R.id.topbgbox);
        submitbt = (ImageButton) header.findViewById(R.id.submitbt);
        uploadphoto = (ImageView) header.findViewById(R.id.uploadphoto);
        steplist = (LinearLayout) header.findViewById(R.id.steplist);
        searchbox = (LinearLayout) header.findViewById(R.id.search_box);
        cron_from_source = (TextView) header.findViewById(R.id.cron_from_source);
        checkBox = (CheckBox) header.findViewById(R.id.checkBox);
        RadioGroup btn_sort_list = (RadioGroup) header.findViewById(R.id.btn_sort_list);
        btn_sort_list.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Both sort buttons reset to page 1 and set reloadlist, so loadData's callback
                // rebuilds the photo lists and rows while leaving the header untouched.
                if (checkedId == R.id.sort_hot) {
                    page = 1;
                    getdataSort = "sortby=donate_des";
                    reloadlist = true;
                    loadData();
                }
                if (checkedId == R.id.sort_new) {
                    page = 1;
                    getdataSort = "";
                    reloadlist = true;
                    loadData();
                }
            }
        });
        submitbt.setOnClickListener(this);

        stepListAdapter = new cronStepListAdapter(this, steplist);
        // cacheTempFile is the one scratch image shared by the crop intent, the camera and picker
        // results, actionSeelctPic's output and FileUploadTask's input.
        cacheTempFile = new File(sCommon.getSDAppFileXPath(".tmp"), tmpfile);

        sc.aq.id(R.id.re_bt).clicked(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        sc.aq.id(R.id.share_bt).clicked(new View.OnClickListener() {
            public void onClick(View v) {
                showShareBox();
            }
        });

        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking the box enables the action button and unchecking disables it;
                // onActivityResult, the delete button and actionSeelctPic's "null" case also
                // re-enable it directly.
                if (isChecked) {
                    aq.id(R.id.cron_action_bt).enabled(true);
                } else {
                    aq.id(R.id.cron_action_bt).enabled(false);
                }
            }
        });

        searchBar = (EditText) header.findViewById(R.id.search_bar);
        searchBar.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // On the IME Done action the typed text becomes keyword for this and every later
                // page request, and the list reloads from page 1. The field is then cleared, but
                // keyword keeps its value until the next search.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    keyword = v.getText().toString();
                    page = 1;
                    reloadlist = true;
                    loadData();
                    searchBar.setText("");
                    handled = true;
                }
                return handled;
            }
        });

        searchBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                autoEditTextFocus();
            }
        });

        // This first loadData runs with reloadlist false and page 1, so its response goes to
        // showCron.
        loadData();
    }

    /**
     * Only logs the header's laid-out and measured heights; it changes no focus or scroll state.
     */
    private void autoEditTextFocus(){
        sCommon.log("getHeight:" + header.getHeight());
        sCommon.log("getMeasuredHeight:" + header.getMeasuredHeight());
    }

    private void loadData() {
        // isLoading drops any call made while a request is pending, so scroll events during a
        // fetch do not stack requests; the callback clears it before inspecting the response.
        if (!isLoading) {
            isLoading = true;
            String tipstext = "正在加载详情...";
            if (page > 1) {
            }
            // The loading text is passed only for the first page of the initial load; reloads and
            // later pages pass null as apiRequest's last argument.
            if (reloadlist) {
                tipstext = null;
            }
            if (page > 1) tipstext = null;
            sCommon.log("正在加载第" + page + "页");
            // Example query for id 42, page 2, the hot sort and keyword "cat":
            // "id=42&page=2&sortby=donate_des&keyword=cat"; Uri.encode escapes the keyword.
            sc.apiRequest("croninfo", "id=" + id + "&page=" + page + "&" + getdataSort + "&keyword=" + Uri.encode(keyword), null, new sCommon.ApiRequestCallback() {

                @Override
                public void callback(String url, JSONObject json, AjaxStatus status) {
                    // Cleared before the null check, so a failed or empty response still lets the
                    // next scroll or sort retry.
                    isLoading = false;
                    if (json != null) {
                        sCommon.log(url);

                        int error = json.optInt("error");
                        if (error == 0) {
                            cronInfo = json.optJSONObject("data");

                            // Wall state is read from page 1 only. The listener service is bound
                            // when extpro mentions "wallcron" and the wall data shows isover 0;
                            // other wall tasks get the check button and a toast instead of the
                            // action button.
                            if (page == 1) {
                                wallJson = cronInfo.optJSONObject("wall");
                                isListener = (cronInfo.opt("extpro").toString().contains("wallcron"));

                                stepListAdapter.setWallJson(wallJson);
                                stepListAdapter.setCronId(cronInfo.optInt("_id"));
                                if (isListener && wallJson != null && wallJson.optInt("isover") == 0) {
                                    aq.id(R.id.cron_action_bt).visibility(View.GONE);
                                    aq.id(R.id.show_check_wall).visibility(View.VISIBLE);
                                    startListener();
                                } else if (wallJson != null) {
                                    Toast.makeText(ShowInfo.this, "该任务您已经完成，如果您喜欢可以再玩一会！", Toast.LENGTH_SHORT).show();
                                    aq.id(R.id.cron_action_bt).visibility(View.GONE);
                                    aq.id(R.id.show_check_wall).visibility(View.VISIBLE);
                                }
                            }

                            loginfo = cronInfo.optJSONObject("loginfo");
                            // A non-empty gotourl sends the user to the in-app browser and closes
                            // this screen, skipping all list handling.
                            if (cronInfo.optString("gotourl") != null && cronInfo.optString("gotourl").length() > 0) {
                                Intent intent = new Intent(ShowInfo.this, webBrowers.class);
                                intent.putExtra("url", cronInfo.optString("gotourl"));
                                startActivity(intent);
                                ShowInfo.this.finish();
                            } else {
                                if (page == 1) {
                                    // pager is refreshed only on page 1, so its count and
                                    // pagecount stay fixed while later pages are appended.
                                    pager = cronInfo.optJSONObject("pager");
                                }
                                // First load: showCron fills the header and then the list. Reload:
                                // the photo lists are rebuilt and the list is redrawn. Later
                                // pages: rows are appended.
                                if (page == 1 && !reloadlist) {
                                    showCron();
                                } else {
                                    if (page == 1 && reloadlist) {
                                        initPhotoList();
                                    }
                                    showUploadListBox();
                                }
                                reloadlist = false;

                                // Drops the footer when the current page is the last one, e.g.
                                // pagecount 3 and page 3, or when the list has a single page.
                                if (pager.optInt("pagecount") == 1 || page >= pager.optInt("pagecount")) {
                                    listviewbox.removeFooterView(footerview);
                                }
                            }
                        } else {
                            // A non-zero error shows the server's message; a null json is ignored
                            // apart from the isLoading reset.
                            String message = json.optString("message");
                            sc.alert(message);
                        }
                    }

                }
            }, tipstext);
        }
    }

    public void initPhotoList() {
        // Rebuilds the viewer lists with the task's end photo first and, once the user has
        // submitted, their own photo second. showUploadListBox then appends one entry per upload
        // row, keeping viewer indexes in step with the rows.
        if (photolist.size() > 0) {
            photolist.clear();
            photoTipslist.clear();
        }
        String title = cronInfo.optString("title");
        String endphoto = cronInfo.optString("endphoto");
        // image keeps the end photo URL for the complaint screen.
        image = endphoto;
        addPhotoList(endphoto, title);


        join_status = cronInfo.optInt("join_status", -1);
        // Relies on loginfo having been set by loadData's callback before this runs.
        if (join_status != -1) {
            sCommon.log("AAA>>>loginfo" + loginfo.toString());
            addPhotoList(loginfo.optString("fileurl"), "任务已完成");
        }
    }

    public void showCron() {
        // Uid comes from the stored user info; checkIsCronForMe compares it with postUid, which is
        // read below.
        uinfo = sc.getUserInfo();
        Uid = uinfo.optLong("uid");
        photolist.clear();
        String title = cronInfo.optString("title");
        String icon = cronInfo.optString("icon");

        String endphoto = cronInfo.optString("endphoto");

        carmera_type = cronInfo.optString("carmera_type");
        join_status = cronInfo.optInt("join_status", -1);
        postUid = cronInfo.optLong("postuid", 0);

        uploadListAdapter.setOpenPost(cronInfo.optBoolean("openpost", true));

        // carmera_type chooses the action button's icon. "carmera" leads onClick to the camera
        // dialog, "upload" leads to the picker, and any other value makes the button unclickable.
        switch (carmera_type) {
            case "carmera":
                aq.id(R.id.cron_action_bt).background(R.drawable.camera_camera);
                break;
            case "upload":
                aq.id(R.id.cron_action_bt).background(R.drawable.camera_photo);
                break;
            default:
                aq.id(R.id.cron_action_bt).clickable(false);
                break;
        }
        cron_from_source.setText(cronInfo.optString("postnickname"));

        // A postUid of 0 marks a task not posted by a user, so there is no complaint button and no
        // homepage link; otherwise tapping the poster name opens UserHomepage.
        if (postUid == 0) {
            cron_from_source.setTextColor(getResources().getColor(R.color.cron_from_app));
            complain_btn.setVisibility(View.GONE);
        } else {
            cron_from_source.setTextColor(getResources().getColor(R.color.cron_from_user));
            cron_from_source.setOnClickListener(this);
            complain_btn.setVisibility(View.VISIBLE);
        }

        aq.id(R.id.progress_tips).text(cronInfo.optString("progress_tips"));

        // -1 leaves the upload photo tappable for picking. Any other join state locks the submit
        // button in its submitted look and shows a thumbnail of the user's own photo.
        if (join_status == -1) {
            uploadphoto.setOnClickListener(this);
        } else {
            submitbt.setEnabled(false);
            try {
                submitbt.setBackgroundResource(R.drawable.submited);
            } catch (Exception e) {
                e.printStackTrace();
            }
            submitbt.setVisibility(View.VISIBLE);
            loginfo = cronInfo.optJSONObject("loginfo");
            aq.id(R.id.uploadtips).gone();
            aq.id(R.id.cron_action_bt).gone();
            aq.id(R.id.uploadphoto).visible();
            // Thumbnail lookup uses the small-image URL as the cache key. On a miss AQuery
            // downloads with memory and file caching at width 200, then the result is scaled to
            // 200 by 200 and its bytes are stored under the same URL.
            final Bitmap bim = sc.getCacheFile(sCommon.getSmallImageUrl(loginfo.optString("fileurl")));

            if (bim == null) {
                aq.id(R.id.uploadphoto).image(sCommon.getSmallImageUrl(loginfo.optString("fileurl")), true, true, 200, 0, new BitmapAjaxCallback() {
                    @Override
                    protected void callback(final String url, ImageView iv, Bitmap bm, AjaxStatus status) {
                        super.callback(url, iv, bm, status);
                        if (bm == null) return;
                        Bitmap bitmap = photoImage.zoomBitmap(bm, 200, 200, 0);
                        sc.setCacheFile(url, photoImage.convertBitmap2Bytes(bitmap));
                        iv.setImageBitmap(bitmap);
                        if (bitmap.isRecycled()) bitmap.recycle();
                    }

                });
            } else {
                aq.id(R.id.uploadphoto).image(bim);
                if (bim.isRecycled()) bim.recycle();
            }
        }
        int endlottery = cronInfo.optInt("endlottery", 0);
        sc.aq.id(R.id.cron_title).text(title);
        msg = title;

        // JSONObject.length counts keys, so wall data with three or more keys builds a reward line
        // from num plus a suffix chosen by reward. An unknown reward type leaves the suffix empty,
        // so num 5 then prints just the number.
        if (wallJson != null && wallJson.length() > 2) {
            String str = "";
            switch (wallJson.optString("reward")) {
                case "user_chance":
                    str = "次抽奖机会!";
                    break;
                case "user_rmb":
                    str = "元现金奖励!";
                    break;
                case "user_score":
                    str = "积分奖励!";
                    break;
            }
            aq.id(R.id.des).text("完成此任务将获得" + wallJson.optInt("num") + str);
        } else {
            aq.id(R.id.des).text(cronInfo.optString("topmsgtips"));
        }

        // Pads endlottery to two digits: 7 becomes "07", while 12 stays "12".
        String endlotterystr = endlottery + "";

        if (endlottery <= 9) {
            endlotterystr = "0" + endlotterystr;
        }


        // Blurred header background, looked up under icon + "bigbg". On a miss the icon is
        // downloaded into a detached ImageView, blurred with radius 30 and set on topbgbox, and
        // its bytes are stored under icon + "bg".
        final Bitmap bm = sc.getCacheFile(icon + "bigbg");
        if (bm == null) {
            System.out.println("get url " + icon);
            aq.id(new ImageView(this)).image(icon, true, true, 0, 0, new BitmapAjaxCallback() {
                @Override
                protected void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
                    sCommon.log("下载图标成功:" + url);
                    if (bm == null) return;
                    StackBlurManager _stackBlurManager = new StackBlurManager(bm);
                    _stackBlurManager.process(30);
                    Bitmap bitmap = _stackBlurManager.returnBlurredImage();
                    if (Build.VERSION.SDK_INT >= 16) {
                        cbox.setBackground(photoImage.bitmapToDrawable(bitmap));
                    } else {
                        cbox.setBackgroundDrawable(photoImage.bitmapToDrawable(bitmap));
                    }
                    sc.setCacheFile(cronInfo.optString("icon") + "bg", photoImage.convertBitmap2Bytes(bitmap));
                    if (bitmap.isRecycled()) bitmap.recycle();
                }
            });
        } else {
            // setBackground exists from API 16; older devices take setBackgroundDrawable.
            if (Build.VERSION.SDK_INT >= 16) {
                cbox.setBackground(photoImage.bitmapToDrawable(bm));
            } else {
                cbox.setBackgroundDrawable(photoImage.bitmapToDrawable(bm));
            }
            if (bm.isRecycled()) bm.recycle();
        }

        // End-photo thumbnail, cached and scaled the same way as the submission thumbnail above.
        final Bitmap bim = sc.getCacheFile(sCommon.getSmallImageUrl(endphoto));
        Log.w("QingKe_TAG", sCommon.getSmallImageUrl(endphoto));
        if (bim == null) {
            aq.id(R.id.endphoto).image(sCommon.getSmallImageUrl(endphoto), true, true, 200, 0, new BitmapAjaxCallback() {
                @Override
                protected void callback(final String url, ImageView iv, Bitmap bm, AjaxStatus status) {
                    Bitmap bitmap = photoImage.zoomBitmap(bm, 200, 200, 0);
                    sc.setCacheFile(url, photoImage.convertBitmap2Bytes(bitmap));
                    iv.setImageBitmap(bitmap);
                    if (bitmap.isRecycled()) bitmap.recycle();
                }

            });
        } else {
            aq.id(R.id.endphoto).image(bim);
            if (bim.isRecycled()) bim.recycle();
        }

        // Each step gets a 1-based "num" string before being handed to the step adapter, e.g. the
        // third step gets "3".
        JSONArray jsonArray = cronInfo.optJSONArray("step");
        stepListAdapter.clearAllItem();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject json = jsonArray.optJSONObject(i);
            try {
                json.put("num", "" + (i + 1));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            stepListAdapter.addItem(json);
        }
        stepListAdapter.notifyDataSetChanged();

        // Click handlers are bound here, once cronInfo is known, because onClick reads
        // carmera_type, loginfo and cronInfo.
        aq.id(R.id.endphoto).clicked(this);
        aq.id(R.id.uploadphoto).clicked(this);
        aq.id(R.id.share_bt).clicked(this);
        aq.id(R.id.cron_action_bt).clicked(this);
        aq.id(R.id.btn_view_agreexy).clicked(this);

        initPhotoList();


        // Posting through a new Handler defers filling the rows to a later message on this thread.
        // It therefore runs after showCron and initPhotoList have returned, so the end and own
        // photos already head photolist when rows add their URLs.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                showUploadListBox();
            }
        }, 5);
    }

    @SuppressLint("WrongViewCast")
    private void showUploadListBox() {
        try {

            // Reads uploadlist from the latest cronInfo and the counts from pager; page 1 clears
            // the rows and the seen-id list before anything is appended.
            JSONArray uploadlist = cronInfo.optJSONArray("uploadlist");

            int uploadcount = pager.optInt("count", 0);
            pagecount = pager.optInt("pagecount", 0);
            if (page == 1) {
                loadedIDS = new ArrayList<Long>();
                try {
                    uploadListAdapter.clearItems();
                    // The load-more footer is taken off at every page-1 load.
                    listviewbox.removeFooterView(footerview);

                    if (uploadcount > 0) {
                        listviewbox.removeFooterView(noresultview);
                    }
                    uploadListAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // A search with no matches shows a dialog; an empty list with no keyword shows
                // nothing here.
                if (!TextUtils.isEmpty(keyword) && uploadcount <= 0) {
                    new SweetAlertDialog(this).setTitleText("没有匹配的结果，请重新搜索").show();
                }
            }

            System.out.println("uploadlist:" + uploadlist.toString());
            if (uploadlist.length() > 0) {

                for (int i = 0; i < uploadlist.length(); i++) {
                    JSONObject json = uploadlist.optJSONObject(i);

                    long id = json.optLong("_id");
                    // Skips rows whose _id was already added since the last page-1 load; a row
                    // pushed from page 1 to page 2 by new uploads appears once, and its URL stays
                    // out of photolist too.
                    if (loadedIDS.indexOf(id) == -1) {
                        loadedIDS.add(id);
                        addPhotoList(json.optString("fileurl"), json.optString("show_big_txt"));
                        uploadListAdapter.addItem(json);
                    }
                }
                uploadListAdapter.notifyDataSetChanged();
            } else if (page > 1) {
                sCommon.alert(this, "没有更多了～");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        loadfinish = true;
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Header and footer rows report id -1 and are ignored; position - 1 skips the header row
        // to reach the adapter's item.
        if (id != -1) {
            String photourl = uploadListAdapter.getItemPhotoUrl(position - 1);
            showPhotoUrl(photourl);
        }
    }

    /**
     * Both ids start at 0, so this returns true before showCron has run.
     */
    public boolean checkIsCronForMe() {
        return postUid == Uid;
    }

    /**
     * Registers the receiver for the "qingke1229" action at most once; the null check makes
     * repeated calls from onRestart and BindUploadFileAndSubmitCron do nothing.
     */
    private void startBroadCast() {
        if (receiveBroadCast == null) {
            receiveBroadCast = new ReceiveBroadCast();
            IntentFilter filter = new IntentFilter();
            filter.addAction("qingke1229");
            registerReceiver(receiveBroadCast, filter);
        }
    }

    private ReceiveBroadCast receiveBroadCast;

    /**
     * Unregisters and drops the receiver so startBroadCast can register a fresh one later; if
     * unregistering throws, the field stays set.
     */
    private void stopBroadCast() {
        if (receiveBroadCast != null) {
            try {
                unregisterReceiver(receiveBroadCast);
                receiveBroadCast = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Tears down both receivers and, if the listener service is still bound, unbinds it and
        // clears hasBind.
        stopBroadCast();
        super.onDestroy();
        if (mHomeKeyEventReceiver != null)
            unregisterReceiver(mHomeKeyEventReceiver);

        //解绑监听服务
        if (hasBind) {
            unbindService(conn);
            hasBind = false;
        }
    }

    @Override
    protected void onRestart() {
        // Returning to the screen re-registers the receiver, makes the upload photo tappable,
        // redraws the rows, and discards partial wall time through resetTime.
        super.onRestart();
        startBroadCast();
        uploadphoto.setOnClickListener(this);
        uploadListAdapter.notifyDataSetChanged();
        sCommon.log("AAA>>ShowInfo>>>onRestart()----------------");
        resetTime();

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Unregisters while the screen is hidden; onRestart registers it again.
        stopBroadCast();
        sCommon.log("AAA>>ShowInfo>>>ononStop()--------------------");
    }

    @Override
    public void onLowMemory() {
        // Frees the upload receiver and clears AQuery's bitmap memory cache when the system
        // reports low memory.
        stopBroadCast();
        BitmapAjaxCallback.clearCache();
    }

    public int getPhotoListIndex(String url) {
        // Returns the first matching index, or -1 when the URL is absent, in which case the viewer
        // receives -1 as its start index.
        return photolist.indexOf(url);
    }

    public void addPhotoList(String url, String text) {
        photolist.add(url);
        photoTipslist.add(text);
    }

    /**
     * Passes the full parallel URL and caption lists to ImagePagerActivity, so the user can page
     * through every image starting from the tapped one.
     */
    public void showPhotoUrl(String url) {
        int index = getPhotoListIndex(url);
        Intent intent = new Intent(this, ImagePagerActivity.class);
        intent.putExtra("image_urls", photolist);
        intent.putExtra("image_tips", photoTipslist);
        intent.putExtra("image_index", index);
        intent.putExtra("exit_anim", true);
        startActivity(intent);
        overridePendingTransition(R.anim.zoom_enter, 0);
    }

    public boolean checkUserWxLogin() {
        // A non-empty nickname in the user info counts as logged in; showNickNameBox sets it
        // locally to satisfy this check.
        return !uinfo.optString("nickname", "").equals("");
    }

    @Override
    public void onBackPressed() {
        // Goes through finish(), which sets the result code from refinish.
        finish();
    }

    /**
     * Confirming calls sc.weixinAuth; the receiver's "wxinfo.update" branch later offers to press
     * the action button again.
     */
    public void showWxOpenTips() {
        modalDialog selectpdm = new modalDialog(this, R.style.alert_dialog, R.layout.modal_dialog_cron_tips);
        selectpdm.show();
        //设置对话框上的确定、取消按钮
        selectpdm.setOnConfirmBtnListener(new modalDialog.OnMyModalDialogClickListener() {
            public void onClick(modalDialog mdialog) {
                mdialog.dismiss();
                sc.weixinAuth();
            }
        });

        selectpdm.setOnCancelBtnListener(new modalDialog.OnMyModalDialogClickListener() {
            public void onClick(modalDialog mdialog) {
                mdialog.dismiss();
            }
        });
    }

    public void showNickNameBox() {
        modalDialog selectpdm = new modalDialog(this, R.style.alert_dialog, R.layout.modal_dialog_nickname);
        selectpdm.show();
        //设置对话框上的确定、取消按钮
        selectpdm.setOnConfirmBtnListener(new modalDialog.OnMyModalDialogClickListener() {
            public void onClick(modalDialog mdialog) {
                EditText nickname = (EditText) mdialog.findViewById(R.id.nickname);
                // Accepts a nickname of two or more characters, writes it into the local uinfo so
                // checkUserWxLogin passes on the next tap, and sends it through updateMyInfo.
                if (!nickname.getText().toString().equals("") && nickname.getText().toString().length() >= 2) {
                    HashMap<String, String> pma = new HashMap<String, String>();
                    pma.put("nickname", nickname.getText().toString());
                    try {
                        uinfo.put("nickname", nickname.getText().toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    sc.updateMyInfo(pma, true);
                    mdialog.dismiss();
                } else {
                    nickname.setError("请输入至少两个字的昵称");
                }
            }
        });

        selectpdm.setOnCancelBtnListener(new modalDialog.OnMyModalDialogClickListener() {
            public void onClick(modalDialog mdialog) {
                mdialog.dismiss();
            }
        });
    }

    public void showSendContentBox() {
        modalDialog selectpdm = new modalDialog(this, R.style.alert_dialog, R.layout.modal_dialog_sendcontent);
        selectpdm.show();
        //设置对话框上的确定、取消按钮
        selectpdm.setOnConfirmBtnListener(new modalDialog.OnMyModalDialogClickListener() {
            public void onClick(modalDialog mdialog) {
                EditText textContent = (EditText) mdialog.findViewById(R.id.textcontent);
                // The trimmed text must be non-empty and the raw text at least 3 characters long,
                // so "  a" passes. The text goes into sendTextContent, which initUploadPic adds as
                // the textcontent field.
                if (!textContent.getText().toString().trim().equals("") && textContent.getText().toString().length() >= 3) {
                    sendTextContent = textContent.getText().toString();
                    BindUploadFileAndSubmitCron();
                    mdialog.dismiss();
                } else {
                    textContent.setError("输入的内容无效或者太少了～");
                }
            }
        });

        selectpdm.setOnCancelBtnListener(new modalDialog.OnMyModalDialogClickListener() {
            public void onClick(modalDialog mdialog) {
                mdialog.dismiss();
            }
        });
    }

    public boolean checkExtPro(String extpro) {
        // Exact match against the extpro array. If extpro is not a JSON array, optJSONArray yields
        // null and the result is false; loadData instead tests extpro's text for a substring.
        JSONArray exp = cronInfo.optJSONArray("extpro");
        if (exp != null) {
            for (int i = 0; i < exp.length(); i++) {
                String expstr = exp.optString(i);
                if (expstr.equals(extpro)) {
                    return true;
                }

            }
        }
        return false;
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cron_from_source:
                Intent i = new Intent(ShowInfo.this, UserHomepage.class);
                i.putExtra("uid", postUid);
                startActivity(i);
                break;
            case R.id.complain_btn:
                Intent intent = new Intent(ShowInfo.this, ComplainActivity.class);
                intent.putExtra("reporttype", "publishcron");
                intent.putExtra("dataid", "" + postUid);
                intent.putExtra("dataimg", image);
                intent.putExtra("datatext", msg);
                intent.putExtra("reportmsg", "");
                startActivity(intent);
                break;
            case R.id.cron_action_bt:
                // The action button needs a bound account first, then a nickname. Only then does
                // carmera_type pick the camera dialog or the picker, and the button stays disabled
                // until the chosen activity returns or the selection is deleted.
                if (!BindUtil.checkBind(uinfo)) {
                    sCommon.log("AAA>showinfo.java>uinfo>" + uinfo);
                    BindUtil.showDilog(ShowInfo.this, "温馨提示", "请先进行账号绑定");
                } else {
                    //跳转到拍照页面
                    if (checkUserWxLogin()) {
                        try {
                            if ("carmera".equals(carmera_type)) {
                                showSelectDialog();
                            }
                            if ("upload".equals(carmera_type)) {
                                gotoUserGallery(false);
                            }
                            v.setEnabled(false);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        if (sc.isWXAppInstalledAndSupported()) {
                            showWxOpenTips();
                        } else {
                            showNickNameBox();
                        }
                    }
                }
                break;
            case R.id.submitbt:
                // Any of the three device checks returning true blocks submission with a warning;
                // otherwise tasks flagged "imageandtext" ask for text before uploading.
                if (sCommon.CheckImsiIDS(ShowInfo.this) || sCommon.CheckDeviceIDS(ShowInfo.this) || sCommon.CheckPhoneNumber(ShowInfo.this)) {
                    sc.MessageBox(getString(R.string.msgtitle), getString(R.string.no_cron_grant), SweetAlertDialog.WARNING_TYPE);
                } else {
                    if (checkExtPro("imageandtext")) {
                        showSendContentBox();
                    } else {
                        BindUploadFileAndSubmitCron();
                    }
                }
                break;

            case R.id.show_check_wall:
                // Reports isover 0 as unfinished and any other value as finished.
                String result = wallJson.optInt("isover") == 0 ? "未完成" : "已完成";
                sc.MessageBox("任务查询结果", "当前任务进度：" + result, SweetAlertDialog.SUCCESS_TYPE);
                break;
            case R.id.endphoto:
                showPhotoUrl(cronInfo.optString("endphoto"));
                break;
            case R.id.btn_view_agreexy:
                Intent intent2 = new Intent(ShowInfo.this, webBrowers.class);
                intent2.putExtra("url", "http://qingke.example/xy" + "?ver=" + sc.VERSION + "&client=android");
                intent2.putExtra("isShowMenu", false);
                startActivity(intent2);
                break;
            case R.id.uploadphoto:
                try {
                    // Opens the user's own submission in the viewer only once they have joined.
                    if (join_status != -1 && loginfo.optString("fileurl") != null) {
                        showPhotoUrl(loginfo.optString("fileurl"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.share_bt:
                showShareBox();
                break;
        }
    }

    /**
     * Shares the task page with the app name and default text; a callback error value of 200
     * counts as success.
     */
    public void showShareBox() {
        //分享社交网络
        sharebox = shareProgressDialog.createDialog(this);
        sharebox.show();
        //设置分享内容
        sharebox.setTtitle(getString(R.string.app_name));
        sharebox.setContent(getString(R.string.share_content_default));
        sharebox.setShareUrl("http://qingke.example/mshare/info/" + id + ".html");
        sharebox.setUMImage(R.drawable.ic_launcher);
        sharebox.setShareCallback(new sCommon.sCommonCallback() {

            @Override
            public void callback(sCommon.CallbackMessage cm) {
                if (cm.getError() == 200) {
                    sc.alert("分享成功");
                }
            }
        });
        sharebox.setAutoShareParam(true);
        //初始化参数并显示分享框
        sharebox.shareInit();
    }

    protected void gotoUserGallery(boolean cropfile) {
        // cropfile true asks the system crop screen for a square crop-by-crop JPEG written over
        // cacheTempFile (FILE_SELECT_CROP). False opens PhotoSelecteHelper with extpro as
        // "needfilter" (FILE_SELECT_CODE). Both set outfile to the temp file, which
        // actionSeelctPic falls back to.
        if (cropfile) {
            outfile = Uri.fromFile(cacheTempFile);
            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.setDataAndType(outfile, "image/*");
            intent.putExtra("crop", "true");
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            intent.putExtra("outputX", crop);
            intent.putExtra("outputY", crop);
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
            intent.putExtra("output", outfile);
            try {
                // 系统剪裁模式
                startActivityForResult(intent, FILE_SELECT_CROP);
            } catch (Exception e) {
                sc.MessageBox(getString(R.string.msgtitle), "无法裁剪照片 " + e.getMessage(), SweetAlertDialog.ERROR_TYPE);
            }
        } else {
            outfile = Uri.fromFile(cacheTempFile);
            Intent intent = new Intent(ShowInfo.this, PhotoSelecteHelper.class);
            String needFilter = cronInfo.optString("extpro");
            intent.putExtra("needfilter", needFilter);
            startActivityForResult(intent, FILE_SELECT_CODE);
        }
    }

    /**
     * camrea is the dialog index, 0 or 1, passed through to CameraHelper. Without a camera feature
     * an error box is shown, and the analytics event is logged on every path.
     */
    protected void gotoCamera(int camrea) {
        try {
            if (this.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
                outfile = Uri.fromFile(cacheTempFile);
                Intent intent = new Intent(ShowInfo.this, CameraHelper.class);
                String needFilter = cronInfo.optString("extpro");
                intent.putExtra("needfilter", needFilter);
                intent.putExtra("camrea", camrea);
                startActivityForResult(intent, CARMERA_SELECT_CODE);
            } else {
                sc.MessageBox(getString(R.string.msgtitle), "无法使用相机，请检查是否打开轻客相册权限～", SweetAlertDialog.ERROR_TYPE);
            }
        } catch (Exception e) {
            sc.MessageBox(getString(R.string.msgtitle), "无法拍照 " + e.getMessage(), SweetAlertDialog.ERROR_TYPE);
        }
        MobclickAgent.onEvent(this, "gotoCamera");
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Crop result: the cropped temp file is decoded, recompressed through compressImage
            // with 500 back into the same file, and shown as the selection.
            case FILE_SELECT_CROP:
                if (resultCode == Activity.RESULT_OK) {
                    Bitmap bmp = BitmapFactory.decodeFile(cacheTempFile.getAbsolutePath());
                    try {
                        FileOutputStream out = new FileOutputStream(cacheTempFile);
                        bmp = photoImage.compressImage(bmp, out, 500);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    showSelectPic(bmp);
                }
                break;
            case CARMERA_SELECT_CODE:
                try {
                    // A successful camera result starts actionSeelctPic and returns early, so
                    // super.onActivityResult is not reached for it; a cancel re-enables the action
                    // button.
                    if (resultCode == Activity.RESULT_OK) {
                        sCommon.log("AAA>>图片路径>" + data.getStringExtra("img"));
                        new actionSeelctPic(this, data, requestCode).execute();
                        return;
                    } else {
                        aq.id(R.id.cron_action_bt).enabled(true);
                        sc.alert("已取消拍照~");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case FILE_SELECT_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    sCommon.log("AAA>>图片路径>" + data.getStringExtra("img"));
                    // Picker results take the same path as the camera, but fall through to super
                    // afterwards.
                    new actionSeelctPic(this, data, requestCode).execute();
                } else {
                    aq.id(R.id.cron_action_bt).enabled(true);
                    sc.alert("已取消照片选择~");
                }
                break;
            default:
                // Any other request code with resultCode 0 is treated as a social login or share
                // callback unless the launching intent carries a "code" extra, which is shown
                // instead. It is forwarded to whichever SSO handler, sc's controller or the share
                // box's, is registered for that request code.
                sc.alert("resultCode:" + resultCode);
                if (resultCode == 0) {
                    String code = this.getIntent().getExtras().getString("code");
                    if (code != null) {
                        sc.MessageBox("wxlogin", "cdoe:" + code.toString(), SweetAlertDialog.SUCCESS_TYPE);
                    } else {
                        //分享或者登陆回调
                        if (sc.mController != null) {
                            UMSsoHandler ssoHandler = sc.mController.getConfig().getSsoHandler(requestCode);
                            if (ssoHandler != null) {
                                ssoHandler.authorizeCallBack(requestCode, resultCode, data);
                            }
                        }
                        if (sharebox != null && sharebox.share.mController != null) {
                            UMSsoHandler ssoHandler = sharebox.share.mController.getConfig().getSsoHandler(requestCode);
                            if (ssoHandler != null) {
                                ssoHandler.authorizeCallBack(requestCode, resultCode, data);
                            }
                        }
                    }
                }
                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Returns the largest power of 2 not above the given ratio, at least 1,
     * for use as the sampleSize when loading the thumbnail image.
     */
    private static int getPowerOfTwoForSampleRatio(double ratio) {
        // Example: ratio 3.7 floors to 3 and highestOneBit gives 2; ratio 0.5 floors to 0, so 1 is
        // returned.
        int k = Integer.highestOneBit((int) Math.floor(ratio));

        if (k == 0) {
            return 1;
        } else {
            return k;
        }
    }

    /**
     * Decodes an image limited to roughly maxsize on its longer side. A bounds-only pass reads the
     * size, then the stream is reopened because that first pass consumed it.
     */
    public Bitmap getThumbnail(Uri uri, int maxsize) throws FileNotFoundException, IOException {
        Bitmap bitmap = null;

        InputStream input = getContentResolver().openInputStream(uri);

        BitmapFactory.Options onlyBoundsOptions = new BitmapFactory.Options();
        onlyBoundsOptions.inJustDecodeBounds = true;
        onlyBoundsOptions.inDither = true;//optional
        onlyBoundsOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;//optional
        BitmapFactory.decodeStream(input, null, onlyBoundsOptions);
        input.close();

        // Bounds of -1 mean the stream could not be decoded as an image, so null is returned.
        if ((onlyBoundsOptions.outWidth == -1) || (onlyBoundsOptions.outHeight == -1)) {
            return null;
        }

        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        bitmapOptions.inJustDecodeBounds = true;

        // The longer side sets the sample size: 3000×4000 with maxsize 500 gives ratio 8 and
        // inSampleSize 8, decoding about 375×500. If neither side exceeds maxsize, inSampleSize
        // keeps its default and the image decodes at full size.
        if (onlyBoundsOptions.outHeight > onlyBoundsOptions.outWidth) {
            if (onlyBoundsOptions.outHeight > maxsize) {
                bitmapOptions.outWidth = onlyBoundsOptions.outWidth * maxsize / onlyBoundsOptions.outHeight;
                bitmapOptions.outHeight = maxsize;
                bitmapOptions.inSampleSize = getPowerOfTwoForSampleRatio((double) onlyBoundsOptions.outHeight / maxsize);
            }
        } else {
            if (onlyBoundsOptions.outWidth > maxsize) {
                bitmapOptions.outHeight = onlyBoundsOptions.outHeight * maxsize / onlyBoundsOptions.outWidth;
                bitmapOptions.outWidth = maxsize;
                bitmapOptions.inSampleSize = getPowerOfTwoForSampleRatio((double) onlyBoundsOptions.outWidth / maxsize);
            }
        }
        bitmapOptions.inJustDecodeBounds = false;

        bitmapOptions.inDither = true;//optional
        bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;//optional

        sCommon.log("bitmapOptions:" + bitmapOptions.toString());

        input = getContentResolver().openInputStream(uri);
        bitmap = BitmapFactory.decodeStream(input, null, bitmapOptions);
        input.close();


        return bitmap;
    }

    /**
     * Shares one upload log entry by its _id under the task title, using the entry's file URL plus
     * a fixed suffix as the image.
     */
    public void shareUserCronInfo(JSONObject info) {
        //分享社交网络
        sharebox = shareProgressDialog.createDialog(this);
        sharebox.show();
        //设置分享内容

        sharebox.setTtitle(cronInfo.optString("title"));
        sharebox.setContent(cronInfo.optString("title"));

        String url = "http://qingke.example/mshare/infolog/" + info.optLong("_id") + ".html";
        sharebox.setShareUrl(url);
        String img = info.optString("fileurl");
        sharebox.setUMImage(img + "@0e_300w_300h_0c_0i_0o_1x.jpg");

        sharebox.setShareCallback(new sCommon.sCommonCallback() {

            @Override
            public void callback(sCommon.CallbackMessage cm) {
                if (cm.getError() == 200) {
                    sc.alert("分享成功");
                }
            }
        });
        sharebox.setAutoShareParam(true);
        //初始化参数并显示分享框
        sharebox.shareInit();
    }

    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Past the second row the top bar is hidden and isShowTop is cleared. Returning to row 0
        // shows the bar and sets isShowTop, which pauses paging until the user scrolls down again.
        if (firstVisibleItem > 1) {
            sc.aq.id(R.id.relativeLayout1).gone();
            maxFirst = firstVisibleItem;
            isShowTop = false;
        }
        if (totalItemCount > 0 && !isShowTop) {
            if (firstVisibleItem == 0) {
                isShowTop = true;
                sc.aq.id(R.id.relativeLayout1).visible();
            } else {
                // Loads the next page when within 4 rows of the end. With 24 total rows, first
                // visible 15 and 6 visible, 21 ≥ 20, so page 2 becomes 3 if pagecount allows;
                // isLoading blocks a second increment while that fetch runs.
                if (!isLoading &&
                        (firstVisibleItem + visibleItemCount) >= (totalItemCount - 4) &&
                        pagecount > 1) {
                    if ((page + 1) <= pagecount) {
                        page++;
                        loadData();
                    }
                }
            }
        }
    }

    private void showSelectPic(Bitmap bmp) {
        // Shows the processed image as the pending selection, swaps the action button for the
        // submit button, and sets fileAdd; the delete button reverses each of these and clears
        // AQuery's memory cache.
        uploadphoto.setVisibility(View.VISIBLE);
        uploadphoto.setImageBitmap(bmp);
        aq.id(R.id.show_selecttips).visible();
        aq.id(R.id.delselectphoto).visible().clicked(new View.OnClickListener() {

            public void onClick(View v) {
                uploadphoto.setVisibility(View.GONE);
                aq.id(R.id.cron_action_bt).visibility(View.VISIBLE);
                aq.id(R.id.uploadtips).visibility(View.VISIBLE);
                aq.id(R.id.show_selecttips).gone();
                aq.id(R.id.delselectphoto).gone();
                aq.id(R.id.cron_action_bt).enabled(true);
                submitbt.setVisibility(View.GONE);
                BitmapAjaxCallback.clearCache();
                fileAdd = false;
            }
        });
        submitbt.setVisibility(View.VISIBLE);
        aq.id(R.id.cron_action_bt).visibility(View.GONE);
        aq.id(R.id.uploadtips).visibility(View.GONE);

        if (bmp != null && bmp.isRecycled()) bmp.recycle();

        fileAdd = true;
    }

    private void BindUploadFileAndSubmitCron() {
        // Starts an upload only with a selection present and none running; the receiver is
        // registered so broadcasts arriving during the upload are handled.
        if (fileAdd) {
            if (!uploading) {
                initUploadPic(id);
                startBroadCast();
                FileUploadTask fileuploadtask = new FileUploadTask();
                fileuploadtask.execute(new Object[]{});
            }

        } else {
            sc.show_message(getString(R.string.msgtitle), "请选择正确的文件!");
            uploadphoto.setClickable(true);
        }
    }

    /**
     * Marks the upload as running, disables submit, and prepares actionUrl and the form fields
     * that FileUploadTask sends.
     */
    @SuppressLint("SimpleDateFormat")
    private void initUploadPic(long cronid) {
        uploading = true;

        aq.id(R.id.submitbt).enabled(false);
        sc.getApiUrl("upload", new sCommon.ApiUrlCallback() {

            @Override
            public void execute(Message msg) {
                // actionUrl is set only when getApiUrl reports arg1 0, and it gets this task's id
                // appended as cronid.
                if (msg.arg1 == 0) {
                    actionUrl = msg.obj.toString() + "&cronid=" + id;
                }
            }
        });
        params = new HashMap<String, String>();
        // 获取当前系统的日期
        String date = new SimpleDateFormat("yy-MM-dd HH:mm").format(new Date());
        // Form fields: uploadTime in the "yy-MM-dd HH:mm" pattern, the local path, cronid, and
        // textcontent when showSendContentBox supplied text.
        params.put("uploadTime", date);
        params.put("path", cacheTempFile.getAbsolutePath());
        params.put("cronid", "" + cronid);
        if (!TextUtils.isEmpty(sendTextContent)) {
            params.put("textcontent", sendTextContent);
        }
    }

    private File cacheTempFile;
    private String actionUrl;
    private Map<String, String> params;

    /**
     * Posts cacheTempFile and params as multipart/form-data to actionUrl on a background thread,
     * with a horizontal progress dialog; the result is the trimmed response body, or empty on any
     * failure.
     */
    class FileUploadTask extends AsyncTask<Object, Integer, String> {

        HttpURLConnection connection = null;
        DataOutputStream outputStream = null;
        DataInputStream inputStream = null;

        String lineEnd = "\r\n";
        String twoHyphens = "--";
        String boundary = "*****";

        /**
         * uploadFile and totalSize are taken when the task is constructed; onPreExecute re-reads
         * totalSize from cacheTempFile.
         */
        File uploadFile = new File(cacheTempFile.getAbsolutePath());
        long totalSize = uploadFile.length();

        private ProgressDialog dialog = null;

        @Override
        protected void onPreExecute() {
            System.out.println("UPload actionUrl:" + actionUrl);
            totalSize = cacheTempFile.length();
            dialog = new ProgressDialog(ShowInfo.this);
            MobclickAgent.onEvent(ShowInfo.this, "UploadCronFile");
            dialog.setTitle("正在上传...");
            dialog.setMessage("0k/" + (totalSize / 1000) + "k");
            dialog.setIndeterminate(false);
            dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            dialog.setProgress(0);
            dialog.show();
        }

        private String encode(String value) throws Exception {
            return URLEncoder.encode(value, "UTF-8");
        }

        @Override
        protected String doInBackground(Object... arg0) {
            String result = "";
                try {
                    URL url = new URL(actionUrl);
                    connection = (HttpURLConnection) url.openConnection();

                    // Allow Inputs & Outputs
                    connection.setDoInput(true);
                    connection.setDoOutput(true);
                    connection.setUseCaches(false);

                    // Enable POST method
                    connection.setRequestMethod("POST");

                    connection.setRequestProperty("Connection", "Keep-Alive");
                    connection.setRequestProperty("Charset", "UTF-8");
                    connection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);

                    outputStream = new DataOutputStream(connection.getOutputStream());

                    if (params != null) {
                        // Each field becomes its own part: a boundary line, a Content-Disposition
                        // with the key, a blank line, then the URL-encoded value, so a space
                        // arrives as "+" and a colon as "%3A".
                        for (String key : params.keySet()) {
                            String value = params.get(key);
                            System.out.println("key " + key + ", value " + value);

                            outputStream.writeBytes(twoHyphens + boundary + lineEnd);
                            outputStream.writeBytes("Content-Disposition: form-data; name=\"" + key + "\"" + lineEnd);
                            outputStream.writeBytes(lineEnd);
                            outputStream.writeBytes(encode(value));
                            outputStream.writeBytes(lineEnd);
                        }
                    }

                    outputStream.writeBytes(twoHyphens + boundary + lineEnd);
                    // File part named "upload", carrying the temp file's name; the raw bytes
                    // follow the blank line.
                    outputStream.writeBytes("Content-Disposition: form-data; name=\"upload\";filename=\"" + uploadFile.getName() + "\"" + lineEnd);
                    outputStream.writeBytes("Content-Type:image/jpg; charset=utf-8" + lineEnd);
                    outputStream.writeBytes(lineEnd);

                    FileInputStream fileInputStream = new FileInputStream(cacheTempFile);
                    int bufferSize = 1024;

                    byte[] buffer = new byte[bufferSize];

                    int sum = 0;
                    int xunhuan;
                    try {
                        // Streams the file 1024 bytes at a time and publishes percent and bytes
                        // sent; 512000 of 1024000 bytes gives 50.
                        while ((xunhuan = fileInputStream.read(buffer)) != -1) {
                            outputStream.write(buffer, 0, xunhuan);
                            sum += xunhuan;
                            //计算百分比并更新进度
                            int b = (int) ((sum * 100) / totalSize);
                            publishProgress(new Integer[]{b, sum});
                        }
                    } finally {
                        // Close the streams
                        fileInputStream.close();
                    }
                    outputStream.writeBytes(lineEnd);
                    // The closing delimiter, with trailing "--", ends the multipart body.
                    outputStream.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);

                    // Fixed steps 98, 99 and 100 mark the flush, the opened response and the fully
                    // read response.
                    publishProgress(new Integer[]{98, sum});
                    outputStream.flush();
                    InputStream is = connection.getInputStream();
                    publishProgress(new Integer[]{99, sum});
                    ByteArrayOutputStream b = new ByteArrayOutputStream();
                    int ch;
                    // Reads the response one byte at a time, then decodes the whole buffer as
                    // UTF-8 before trimming.
                    while ((ch = is.read()) != -1) {
                        b.write(ch);
                    }
                    is.close();
                    outputStream.close();
                    publishProgress(new Integer[]{100, sum});

                    result = b.toString("UTF-8").trim();
                    sCommon.log(result);
                } catch (Exception e) {
                    // Any exception leaves result empty, which onPostExecute reports as an upload
                    // failure.
                    e.printStackTrace();
                } finally {
                    if (outputStream != null) {
                        try {
                            outputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (connection != null) {
                        connection.disconnect();
                    }
                }

            return result;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            //更新进度条的UI界面
            dialog.setProgress(progress[0]);
            // progress[0] is the percent for the bar and progress[1] the bytes sent, shown in KB.
            dialog.setMessage((progress[1] / 1024) + "k/" + (totalSize / 1024) + "k");
        }

        @Override
        protected void onPostExecute(String result) {
            aq.id(R.id.submitbt).enabled(true);
            uploading = false;
            try {
                System.out.println("upload:" + result);
                // An empty result is a network failure: a toast and an analytics event follow,
                // with no JSON parsing.
                if ("".equals(result)) {
                    Toast.makeText(ShowInfo.this, "上传失败!", Toast.LENGTH_LONG).show();
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("error", "network.error");
                    MobclickAgent.onEvent(ShowInfo.this, "UploadCronFile_ERROR", map);
                } else {
                    this.dialog.dismiss();
                    JSONObject json = new JSONObject(result);
                    // A missing error key counts as success (0).
                    int error = json.optInt("error", 0);
                    String message = json.optString("message");
                    // On success the selection UI is hidden and the photo lists cleared. User info
                    // is refreshed, an "uploadcron" broadcast is sent, the list reloads from page
                    // 1 newest-first, submit locks as submitted, and refinish becomes 200 for the
                    // caller.
                    if (error == 0) {
                        aq.id(R.id.show_selecttips).gone();
                        aq.id(R.id.delselectphoto).gone();
                        uploadphoto.setOnClickListener(ShowInfo.this);
                        photolist.clear();
                        photoTipslist.clear();
                        sc.updateUserInfo();
                        sc.sendBroadCast("uploadcron", "uploadcron", "" + id, null);
                        MobclickAgent.onEvent(ShowInfo.this, "UploadCronFile_SUCCESS");
                        page = 1;
                        getdataSort = "";
                        reloadlist = false;
                        loadData();
                        submitbt.setBackgroundResource(R.drawable.submited);
                        submitbt.setClickable(false);
                        // Clicking sort_new checks the newest-sort button to match getdataSort; if
                        // it was not already checked, its listener also sets page 1 and reloadlist
                        // and calls loadData.
                        aq.id(R.id.sort_new).click();
                        refinish = 200;
                    } else {
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("error", "" + error);
                        map.put("message", message);
                        MobclickAgent.onEvent(ShowInfo.this, "UploadCronFile_ERROR", map);

                        sc.MessageBox("错误提示", message, SweetAlertDialog.ERROR_TYPE);
                    }
                }

            } catch (Exception e) {
                // A body that is not JSON throws in the parse above and lands here as an error
                // alert.
                e.printStackTrace();
                sc.alert("发生错误：" + e.getMessage());

            } finally {
                // The dialog is dismissed and the upload photo made tappable again on every
                // outcome; errors at this point are ignored.
                try {
                    this.dialog.dismiss();
                    uploadphoto.setClickable(true);
                } catch (Exception e) {

                }
            }
        }
    }

    /**
     * Dispatches on the "type" extra: upload confirmations, access-key reset, and user-info
     * refreshes, the last of which can continue the task.
     */
    public class ReceiveBroadCast extends BroadcastReceiver {

        public void onReceive(Context context, Intent intent) {
            String stype = intent.getStringExtra("type");
            sCommon.log("stype: " + stype);
            if ("uploadcron".equals(stype)) {
                // Long.parseLong throws on a missing or non-numeric "uploadcron" extra.
                long nid = Long.parseLong(intent.getStringExtra("uploadcron"));
                System.out.println("Showinfo cron id " + nid);
                if (nid == id) {
                }
            }
            if ("update.accesskey".equals(stype)) {
                sc.accesskey = "";
            }
            if ("update.me".equals(stype)) {
                uinfo = sc.getUserInfo();
            }
            // After login the user info is reloaded and a dialog welcomes the nickname; confirming
            // clicks the action button, which re-runs onClick's account checks.
            if ("wxinfo.update".equals(stype)) {
                uinfo = sc.getUserInfo();
                wxuinfo = sc.getWxUinfo();
                SweetAlertDialog pbco = sc.MessageBox(context.getString(R.string.login_success), "欢迎您: " + wxuinfo.optString("nickname"), SweetAlertDialog.SUCCESS_TYPE);
                pbco.setCancelText(context.getString(R.string.cancel));
                pbco.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismissWithAnimation();
                    }
                });
                pbco.setConfirmText(context.getString(R.string.go_on_cron));
                pbco.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismissWithAnimation();
                        aq.id(R.id.cron_action_bt).click();
                    }
                });
            }
        }

    }

    @Override
    public void finish() {
        // setResult(refinish) runs on every close path, back included, so the caller sees 200 only
        // after a successful upload.
        setResult(refinish);
        super.finish();
    }

    private long startTime;
    private boolean hasBind = false;
    /**
     * 软件监听开始，选择对应任务后，激活监听
     */
    private void startListener() {
        // Binds the listener service, creating it if needed; hasBind is set at once so onDestroy
        // and the Home-key receiver each unbind only while it is true.
        Intent ii = new Intent(this, SoftwareListenerService.class);
        bindService(ii, conn, BIND_AUTO_CREATE);
        hasBind = true;
    }

    /**
     * Raw map reused by both wall reports and cleared before each one.
     */
    private Map wallParams = new HashMap();

    /**
     * On connection, registers callbacks for the package named by wallJson's packagename:
     * isRunning drives the time count and the completion report, while isAvilible only logs.
     */
    private ServiceConnection conn = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder ibinder) {
            //需要监听的包名
            String appName = wallJson.optString("packagename");
            wallJson.optString("start_activity");
            ((SoftwareListenerService.MyBinder) ibinder).getServices();
            ((SoftwareListenerService.MyBinder) ibinder).isRunning(appName, new APPIsRunning() {
                @Override
                public void excute(boolean b, String packageName, String className, long current) {
                    //判断程序是否在执行
                    if (b) {
                        // startTime records the first running callback in epoch seconds. keepTime
                        // grows by one per running callback while checkDownloadFrom holds, so with
                        // useingtime 60 the sixtieth such callback triggers questWallApi.
                        if (startTime == 0) {
                            startTime = System.currentTimeMillis() / 1000;
                        }
                        if (checkDownloadFrom(wallJson.optString("packagename"))){
                            keepTime += 1;
                        }
                        // Both branches apply the same threshold; they differ only in whether the
                        // foreground class name could be logged.
                        if (className != null) {
                            if (keepTime >= wallJson.optInt("useingtime") && questWall) {
                                questWallApi();
                            }
                            sCommon.log("AAAA>>uc运行了>" + b + ">>>" + packageName + "运行时间 " + keepTime);
                            sCommon.log("AAAA>>uc运行了的当前界面>" + b + ">>>" + className);
                        } else {
                            if (keepTime >= wallJson.optInt("useingtime") && questWall) {
                                questWallApi();
                            }
                            sCommon.log("AAAA>>uc运行了，但是无法检测当前界面>" + b + ">>>" + packageName + "运行时间 " + keepTime);
                        }
                    } else {
                        // The package stopping resets both counters, so the count has to build up
                        // within one continuous run.
                        keepTime = 0;
                        startTime = 0;
                        sCommon.log("AAAA>>uc关闭了>" + b + ">>>" + packageName + "当前时间 " + current);
                        sCommon.log("AAAA>>uc运行的当前界面>" + b + ">>>" + className);
                    }
                }

                // If the service unbinds before completion with some time counted, an unfinished
                // report with status "0" and the partial keepTime is sent, and the counters reset.
                @Override
                public void onUnbind(Intent intent) {
                    //服务被解绑时任务未完成，上报未完成状态
                    if (questWall && keepTime>0) {
                        Toast.makeText(ShowInfo.this, "可惜咯~~再坚持一会任务就完成了",Toast.LENGTH_SHORT).show();
                        wallParams.clear();
                        wallParams.put("appname", wallJson.optString("appname"));
                        wallParams.put("cron_id", cronInfo.optString("_id"));
                        wallParams.put("start_time", startTime);
                        wallParams.put("keep_time", keepTime + "");
                        wallParams.put("end_time", System.currentTimeMillis() / 1000 + "");
                        wallParams.put("status", "0");
                        sc.isReTurnAjax = true;
                        sc.apiRequest("wall", null, wallParams,
                                new sCommon.ApiRequestCallback() {
                                    @Override
                                    public void callback(String url, JSONObject jsonObject, AjaxStatus ajaxStatus) {
                                        sc.isReTurnAjax = false;
                                        sCommon.log("AAA>>>----------------发送请求回调-----------------------------" + jsonObject);
                                    }
                                }, null);
                        startTime = 0;
                        keepTime = 0;
                        sCommon.log("AAA>>>----------------请求服务端，发送参数onUnbind-----------------------------");
                    }
                }
            });
            ((SoftwareListenerService.MyBinder) ibinder).isAvilible(appName, new APPIsAvilible() {
                @Override
                public void excute(boolean b, String packageName) {
                    sCommon.log("AAA>>>轻UC安装了：" + b + "包名是" + packageName);
                    sCommon.log("AAA>>>----------------安装回调-----------------------------");
                }
            });
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    private void questWallApi(){
        // questWall is cleared before the request, so later running callbacks cannot send a second
        // completion even if this request fails.
        questWall = false;

        sCommon.log("AAA>>>----------------发送请求，用户完成任务-----------------------------");
        wallParams.clear();
        wallParams.put("appname", wallJson.optString("appname"));
        wallParams.put("cron_id", cronInfo.optString("_id"));
        // start_time is stored as a long while the other values are strings; status "1" marks
        // completion.
        wallParams.put("start_time", startTime);
        wallParams.put("end_time", System.currentTimeMillis() / 1000 + "");
        wallParams.put("keep_time", keepTime + "");
        wallParams.put("status", "1");
        // isReTurnAjax is set for this request and cleared in its callback.
        sc.isReTurnAjax = true;
        sc.apiRequest("wall", null, wallParams,
                new sCommon.ApiRequestCallback() {
                    @Override
                    public void callback(String url, JSONObject jsonObject, AjaxStatus ajaxStatus) {
                        sc.isReTurnAjax = false;
                        // The success toast appears only for a non-null response with error 0.
                        if (jsonObject != null && jsonObject.optInt("error") == 0) {
                            Toast.makeText(ShowInfo.this, "任务完成，奖励稍后会发送至您的账户", Toast.LENGTH_LONG).show();
                            sCommon.log("AAA>>>----------------发送请求回调-----------------------------" + jsonObject.toString());
                        }
                    }
                }, null);
    }

    /**
     * 检查是否从预装文件中下载
     */
    private boolean checkDownloadFrom(String cn) {
        // True only for a string longer than 4 characters from the step adapter's getInfoFromPre;
        // empty, null or short values and any exception give false.
        try {
            String pack = stepListAdapter.getInfoFromPre(cn);
            if (!"".equals(pack) && pack != null && pack.length() > 4) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 点击Home键后，如果在途重置
     */
    private void resetTime(){
        // Only a partly counted, unreported run is discarded: with useingtime 60, keepTime 30
        // resets with a toast, while keepTime 1 or 60 is left alone.
        if (keepTime>1 &&keepTime< wallJson.optInt("useingtime") && questWall) {
            keepTime = 0;
            startTime = 0;
            Toast.makeText(ShowInfo.this, "可惜咯~~再坚持一会任务就完成了",Toast.LENGTH_SHORT).show();
        }

    }
    /**
     * 选择系统相机，还是轻客相机
     */
    private void showSelectDialog() {
        new AlertDialog.Builder(this).setTitle("相机选项").setIcon(android.R.drawable.ic_dialog_info).setItems(
                new String[]{"系统相机", "轻客相机"},
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The chosen index is passed unchanged as gotoCamera's camrea value.
                        switch (which) {
                            case 0:
                                gotoCamera(0);
                                break;
                            case 1:
                                gotoCamera(1);
                                break;
                        }
                        Toast.makeText(ShowInfo.this, "您选择了" + (which == 0 ? "系统相机" : "轻客相机"), Toast.LENGTH_SHORT).show();
                    }
                }).setNegativeButton("取消", null).show();
    }

    /**
     * Detects Home (reason "homekey") and recent apps (reason "recentapps") through
     * ACTION_CLOSE_SYSTEM_DIALOGS. Both unbind the listener service and discard partial time, so
     * leaving by those keys stops the count.
     */
    private BroadcastReceiver mHomeKeyEventReceiver = new BroadcastReceiver() {
        String SYSTEM_REASON = "reason";
        String SYSTEM_HOME_KEY = "homekey";
        String SYSTEM_HOME_KEY_LONG = "recentapps";
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(SYSTEM_REASON);
                if (TextUtils.equals(reason, SYSTEM_HOME_KEY)) {
                    //表示按了home键,程序到了后台
                    if (hasBind) {
                        unbindService(conn);
                        resetTime();
                        hasBind = false;
                    }
                } else if (TextUtils.equals(reason, SYSTEM_HOME_KEY_LONG)) {
                    //表示长按home键,显示最近使用的程序列表
                    if (hasBind) {
                        unbindService(conn);
                        resetTime();
                        hasBind = false;
                    }
                }
            }
        }
    };

    /**
     * Turns the image URI from the "img" extra into a sampled, compressed JPEG in cacheTempFile
     * off the main thread, behind a non-cancelable progress dialog, then hands the bitmap to
     * showSelectPic.
     */
    private class actionSeelctPic extends AsyncTask<Bitmap,String, String> {
        private Intent data = null;
        private Activity act = null;
        private Bitmap bmp = null;
        private SweetAlertDialog aspdm = null;
        private int requestCode = 0;
        private actionSeelctPic(Activity act, Intent data, int requestCode) {
            this.act = act;
            this.data = data;
            this.requestCode = requestCode;
        }

        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            // values[0] is a tag. "update" retitles the dialog, "null" means no bitmap was
            // produced and re-enables the action button, and anything else is an error with
            // values[1] as its message.
            String error = values[0];
            String msg = values[1];
            if (error.equals("update")) {
                aspdm.setTitle(msg);
            } else if(error.equals("null")){
                sc.MessageBox("艾玛~再来一次",
                        "据说是火星太靠近地球，发生未知异常造成中断，再试一下", SweetAlertDialog.ERROR_TYPE).showContentText(true);
                aq.id(R.id.cron_action_bt).enabled(true);
            } else {
                MobclickAgent.onEvent(ShowInfo.this, "ActionPohto", error + ":" + msg);
                sc.MessageBox("发生错误", msg, SweetAlertDialog.ERROR_TYPE).showContentText(true);
            }

        }
        protected void onPreExecute() {
            super.onPreExecute();
            aspdm = new SweetAlertDialog(act, SweetAlertDialog.PROGRESS_TYPE);
            aspdm.setTitle("正在处理照片...");
            aspdm.setCancelable(false);
            aspdm.show();

            MobclickAgent.onEvent(ShowInfo.this, "ActionPohto","Start");
        }
        @Override
        protected String doInBackground(Bitmap... params) {
            String result = "";
            try {
                String[] val = new String[]{"update", "正在读取照片..."};
                BitmapAjaxCallback.clearCache();
                int sampleSize = 1;
                int maxsize = 1000;

                ContentResolver resolver = getContentResolver();
                Uri uri;
                try {
                    if (bmp != null) {
                        bmp.recycle();
                    }
                    sCommon.log("URI:" + data.getData());
                    switch (requestCode) {
                        case CARMERA_SELECT_CODE:
                            // Both request codes read the URI from the same "img" extra.
                            uri = Uri.parse(data.getStringExtra("img"));
                            break;
                        default:
                            uri = Uri.parse(data.getStringExtra("img"));
                            break;
                    }
                    InputStream input = resolver.openInputStream(uri);

                    BitmapFactory.Options opt = new BitmapFactory.Options();
                    opt.inJustDecodeBounds = true;
                    BitmapFactory.decodeStream(input, null, opt);

                    int outWidth = opt.outWidth;
                    int outHeight = opt.outHeight;

                    input.close();
                    // Doubles sampleSize until both sides fit within maxsize. For 4000×3000: 1
                    // gives 4000, 2 gives 2000, and 4 gives 1000, which no longer exceeds 1000,
                    // decoding about 1000×750.
                    while (outWidth / sampleSize > maxsize
                            || outHeight / sampleSize > maxsize) {
                        sampleSize *= 2;
                    }

                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inSampleSize = sampleSize;

                    input = resolver.openInputStream(uri);
                    bmp = BitmapFactory.decodeStream(input, null, options);
                    input.close();

                    publishProgress(val);

                    // First write at JPEG quality 80; the compression step below writes the file
                    // again.
                    FileOutputStream out = new FileOutputStream(cacheTempFile);
                    bmp.compress(Bitmap.CompressFormat.JPEG, 80, out);
                    out.close();
                } catch (OutOfMemoryError e) {
                    // Out of memory retries through getThumbnail with a 500-pixel limit, decoding
                    // from the same URI without writing the file here.
                    sCommon.log("AAA>>>OutOfMemoryError-------------------------" + e.toString());
                    int maxsize1 = 500;
                    switch (requestCode) {
                        case CARMERA_SELECT_CODE:

                            uri = Uri.parse(data.getStringExtra("img"));
                            bmp = getThumbnail(uri, maxsize1);
                            break;
                        default:
                            uri = Uri.parse(data.getStringExtra("img"));
                            bmp = getThumbnail(uri, maxsize1);
                            break;
                    }
                } catch (Exception e) {
                    // Other failures re-read from outfile, the temp-file URI set before launching
                    // the picker or camera, with the same sampling.
                    sCommon.log("AAA>>>Exception-------------------------" + e.toString());

                    InputStream input = resolver.openInputStream(outfile);
                    BitmapFactory.Options opt = new BitmapFactory.Options();
                    opt.inJustDecodeBounds = true;
                    BitmapFactory.decodeStream(input, null, opt);
                    int outWidth = opt.outWidth;
                    int outHeight = opt.outHeight;

                    input.close();
                    sampleSize = 1;
                    while (outWidth / sampleSize > maxsize
                            || outHeight / sampleSize > maxsize) {
                        sampleSize *= 2;
                    }

                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inSampleSize = sampleSize;
                    input = resolver.openInputStream(outfile);
                    bmp = BitmapFactory.decodeStream(input, null, options);

                    publishProgress(val);

                    FileOutputStream out = new FileOutputStream(cacheTempFile);
                    bmp.compress(Bitmap.CompressFormat.JPEG, 80, out);
                }

                val[1] = "正在压缩图片...";
                publishProgress(val);

                // Reopening cacheTempFile truncates it, then compressImage with 300 writes the
                // final image; a null bitmap instead publishes "null" and yields "error".
                FileOutputStream out = new FileOutputStream(cacheTempFile);
                if (bmp == null || out == null) {
                    val[0] = "null";
                    publishProgress(val);
                    result = "error";
                } else {
                    bmp = photoImage.compressImage(bmp, out, 300);
                    result = "end";
                }

            } catch (FileNotFoundException e) {
                e.printStackTrace();
                String[] val = new String[]{"error", "文件未能读取: " + e.getMessage()};
                publishProgress(val);
                result = "error";
            } catch (OutOfMemoryError e) {
                // An outer OutOfMemoryError also sets return_url to "home" and shows advice to
                // pick a smaller photo.
                e.printStackTrace();
                return_url = "home";
                String[] val = new String[]{"error", "处理照片时内存溢出\n" +
                        "解决方案：\n" +
                        "1. 请选择小一点的照片\n" +
                        "2. 完整退出轻客后，重新打开直接点击进入任务详情再提交任务～(注意不要点击首面下方的导航)"};
                publishProgress(val);
                result = "error";
            } catch (RuntimeException e) {
                e.printStackTrace();
                String[] val = new String[]{"error", "处理照片时发生错误:" + e.getMessage()};
                publishProgress(val);
                result = "error";
            } catch (Exception e) {
                e.printStackTrace();
                String[] val = new String[]{"error", "处理照片时发生异常:" + e.getMessage()};
                publishProgress(val);
                result = "error";
            }
            return result;
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            aspdm.dismissWithAnimation();
            // Only an "end" result with a bitmap reaches showSelectPic; errors were already shown
            // through onProgressUpdate.
            if (result.equals("end")) {
                if (bmp != null) {
                    showSelectPic(bmp);
                    if (bmp != null && bmp.isRecycled()) bmp.recycle();
                    MobclickAgent.onEvent(ShowInfo.this, "ActionPohto","end");
                }
            }

        }
    }
}
