/*
 * Shows the detail screen of one task, whose id comes from the launching Intent, and lets the user
 * answer it with a photo. loadData requests paged "croninfo" data from the API: page 1 goes to
 * showCron, which renders the list header and then fills the list through showUploadListBox, while
 * later pages, requested by onScroll near the list end, only append rows. To submit, onClick opens
 * the camera or gallery, onActivityResult hands the result to actionSeelctPic, which downsamples
 * and compresses the image into cacheTempFile, and showSelectPic shows a preview and sets fileAdd.
 * The submit button then runs BindUploadFileAndSubmitCron, which builds params and actionUrl and
 * starts FileUploadTask to POST the file as multipart form data. photolist and photoTipslist
 * gather every shown image for the full-screen pager, and refinish is handed back as the activity
 * result.
 */
package com.solrelin.qingke;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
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

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.sso.UMSsoHandler;
import com.solrelin.cls.StackBlurManager;
import com.solrelin.cls.modalDialog;
import com.solrelin.cls.photoImage;
import com.solrelin.cls.sCommon;
import com.solrelin.cls.shareProgressDialog;
import com.solrelin.qingke.adapter.cronStepListAdapter;
import com.solrelin.qingke.adapter.showinfoAdapter;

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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click, list item click and list scroll listener; onClick dispatches
 * header buttons by view id.
 */
public class ShowInfo extends Activity implements OnClickListener,ListView.OnItemClickListener,ListView.OnScrollListener {

	private int tendip;
	public sCommon sc;
	private AQuery aq;
    /**
     * Task id read from the "id" extra; it stays 0 when no extras arrive, which onCreate treats as
     * a parameter error.
     */
    private long id;
    /**
     * The "data" object of the latest successful croninfo response; each page replaces it, so its
     * uploadlist holds the newest page while the header was drawn from page 1.
     */
    private JSONObject cronInfo;

    /**
     * True while the top bar is shown because the list sits at its first item; onScroll also loads
     * more pages only while this is false.
     */
    private boolean isShowTop = false;

    private JSONObject wxuinfo;

    private SweetAlertDialog scpdo;

	private cronStepListAdapter stepListAdapter;

	/**
	 * Read from the "return_url" extra; actionSeelctPic overwrites it with "home" when decoding
	 * runs out of memory.
	 */
	private String return_url;

	private ListView listviewbox;

	/**
	 * The user's own submission from the response, read only when join_status shows the task was
	 * already joined.
	 */
	private JSONObject loginfo;




	private ImageButton submitbt;
	private LinearLayout cbox;
	private LinearLayout steplist;
	private TextView cron_from_source;

    private CheckBox checkBox;

    /**
     * Either "carmera" (open the camera) or "upload" (pick from the gallery); any other value
     * makes the action button do nothing but disable itself.
     */
    private String carmera_type;
    /**
     * -1 when the response has no join_status, meaning the user has not submitted yet; any other
     * value shows the submitted state.
     */
    private int join_status;
    /**
     * Uid of whoever posted the task; 0 colors the source label as coming from the app itself.
     */
    private long postUid = 0;

    /**
     * Current user's uid, filled by showCron from sc.getUserInfo and compared to postUid in
     * checkIsCronForMe.
     */
    private long Uid= 0;
	private JSONObject uinfo;

    /**
     * Non-null only while registered, so startBroadCast and stopBroadCast can be called repeatedly
     * without double registering.
     */
    private ReceiveBroadCast receiveBroadCast;


    /**
     * Latest share dialog; onActivityResult forwards unmatched results to its controller's SSO
     * handler.
     */
    private shareProgressDialog sharebox;


	/**
	 * Hides the top bar once the first visible row is past index 1 and shows it again at row 0.
	 * Otherwise, if no load is running and the last visible row is within 4 of the end, it asks
	 * for the next page. Example: 24 rows including header and footer, first visible 15, 6
	 * visible, so 21 >= 20 and page 2 of 3 loads as page 3. At row 1 isShowTop keeps its earlier
	 * value.
	 */
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

        if(firstVisibleItem > 1){
            sc.aq.id(R.id.relativeLayout1).gone();
            maxFirst = firstVisibleItem;
            isShowTop = false;
        }
        if (totalItemCount > 0 && !isShowTop){
            if(firstVisibleItem == 0){
                isShowTop = true;
                sc.aq.id(R.id.relativeLayout1).visible();
            }else if (!isLoading && ( (firstVisibleItem+visibleItemCount) >= (totalItemCount - 4))) {
                // 距离最后一项差几项时加载更多  ，0表示最底部
                if(pagecount>1){
                    // The page is only advanced when isLoading is false, so loadData's own guard
                    // never drops a request after the counter has moved.
                    if(page+1<=pagecount){
                        page++;
                        loadData();
                    }
                }
            }
        }
	}

	/**
	 * Empty, but required by OnScrollListener.
	 */
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}

	
	
	/**
	 * Upload endpoint set by the getApiUrl callback in initUploadPic and read by FileUploadTask
	 * when it connects.
	 */
	private String actionUrl;

    /**
     * True from the start of an API request until its callback; blocks overlapping page loads.
     */
    private boolean isLoading = false;
    /**
     * 1-based page number sent to the API; page 1 re-renders the header and clears the list,
     * higher pages append.
     */
    private int page = 1;
    /**
     * Total pages, copied from pager in showUploadListBox and checked by onScroll before loading
     * more.
     */
    private int pagecount;

    /**
     * Last firstVisibleItem above 1 that onScroll saw.
     */
    private int maxFirst;

    /**
     * Query fragment for sort order: "sortby=fav_des" for the hot tab, empty for newest, which
     * leaves the query ending in "&".
     */
    private String getdataSort = "sortby=fav_des";

    /**
     * Image URLs in display order for ImagePagerActivity; showPhotoUrl opens the pager at the
     * index of the tapped URL.
     */
    private LinkedList<String> photolist = new LinkedList<>();

    /**
     * Captions passed alongside photolist as "image_tips"; addPhotoList appends to both lists in
     * the same call.
     */
    private LinkedList<String> photoTipslist = new LinkedList<>();

    private showinfoAdapter uploadListAdapter;
	/**
	 * Fixed temp file name, so every capture, pick or crop overwrites the same file.
	 */
	private String tmpfile = "";

	/**
	 * Edge length in pixels passed as outputX/outputY to the crop, pick and capture intents.
	 */
	private int crop = 1000;
	
	/**
	 * Text form fields built by initUploadPic; FileUploadTask writes each one as its own multipart
	 * part before the file.
	 */
	private Map<String, String> params;


	/**
	 * Set by showSelectPic once a processed photo is shown and cleared by the delete button;
	 * BindUploadFileAndSubmitCron refuses to upload without it.
	 */
	private boolean fileAdd = false;
	/**
	 * "pager" object kept from the page 1 response, with "count" and "pagecount"; later pages
	 * reuse it.
	 */
	private JSONObject pager;

	
	
	/**
	 * Uri of cacheTempFile passed to intents as their output; actionSeelctPic reads it back when
	 * the result Intent cannot be read.
	 */
	private Uri outfile;

    /**
     * The one file that holds the captured or cropped image, then the compressed JPEG, and finally
     * the upload body.
     */
    private File cacheTempFile;


    /**
     * List header with the task details; aq is rooted here.
     */
    private View header;

    /**
     * Load-more footer, removed once the last page has arrived.
     */
    private View footerview;

    private View noresultview;

    /**
     * Set by a sort change so that the reload shows no loading text; cleared after a successful
     * response.
     */
    private boolean reloadlist = false;

    private boolean loadfinish = true;


    /**
     * Result code reported by finish: 0 (RESULT_CANCELED) by default, 200 after a successful
     * upload.
     */
    private int refinish = 0;


	
	/**
	 * Every exit path, including the back button and re_bt, passes through here, so the caller
	 * always receives refinish.
	 */
	public void finish() {
		  setResult(refinish);
		super.finish();
	}

	/**
	 * Opens the share dialog for the whole task, using the app name, default text, the launcher
	 * icon and a page named by the task id; a callback code of 200 shows a success alert.
	 */
	public void showShareBox(){
        sharebox = shareProgressDialog.createDialog(this);
        sharebox.show();
        String content = getString(R.string.share_content_default);
        sharebox.setTtitle(getString(R.string.app_name));
        sharebox.setContent(content);
        String url = "http://app.example/mshare/info/"+id+".html";
        sharebox.setShareUrl(url);
        sharebox.setUMImage(R.drawable.ic_launcher);
        sharebox.setShareCallback(new sCommon.sCommonCallback() {
            @Override
            public void callback(sCommon.CallbackMessage cm) {
                if(cm.getError() == 200){
                    sc.alert("分享成功");
                }
            }
        });
        sharebox.setAutoShareParam(true);
        sharebox.shareInit();
    }
	

	/**
	 * Reads the task id, builds the list with its header and footer, and hands the rest of the
	 * setup to appInit, which makes the first request.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.showinfo_v2);
        sc = new sCommon(this);
		// Extras may be null or empty; id then stays 0 and the check below fires.
		Bundle bf = getIntent().getExtras();
		if(bf != null){
			if(bf.size()>=1){
				id = bf.getLong("id");
                return_url = bf.getString("return_url");

			}
		}

        // A task id of 0 means no valid id was passed; the user is alerted and the activity is
        // closed.
        if(id == 0){
            sc.alert("参数错误～");
            this.finish();
        }


		listviewbox = (ListView) findViewById(R.id.listviewbox);
        header = getLayoutInflater().inflate(R.layout.lib_showinfo_topbox,null);
        footerview = getLayoutInflater().inflate(R.layout.footer_loadmore,null);
        noresultview = getLayoutInflater().inflate(R.layout.lib_showinfo_no_result,null);

        // Header and footer are added before setAdapter, which older Android releases require for
        // ListView.
        listviewbox.addHeaderView(header);
        listviewbox.addFooterView(footerview);


		 // The adapter is given the task id before it is attached, then the activity registers as
		 // item click and scroll listener.
		 uploadListAdapter = new showinfoAdapter(this);
        uploadListAdapter.setCronid(id);
		uploadListAdapter.notifyDataSetChanged();
		listviewbox.setAdapter(uploadListAdapter);
		listviewbox.setOnItemClickListener(this);
		listviewbox.setOnScrollListener(this);

		
		// aq is rooted at the header so aq.id(...) finds header widgets; widgets of the activity
		// layout, such as the title and top bar, are reached through sc.aq.
		aq = new AQuery(header);
		appInit();



		sCommon.log("android.os.Build："+android.os.Build.BOARD);

	}

    /**
     * Looks up the header widgets, wires the sort tabs, back, share and agreement checkbox,
     * creates the step adapter and the temp file handle, and finally triggers the first load.
     */
    private void appInit(){

        tmpfile = "qingke1229"+".tmp";
        sc.aq.id(R.id.nav_title).text("任务详情");
        aq.id(R.id.uploadphoto).clicked(this);
		cbox = (LinearLayout) header.findViewById(R.id.topbgbox);
		submitbt = (ImageButton) header.findViewById(R.id.submitbt);
		uploadphoto = (ImageView) header.findViewById(R.id.uploadphoto);
		steplist = (LinearLayout) header.findViewById(R.id.steplist);
		cron_from_source = (TextView) header.findViewById(R.id.cron_from_source);

        checkBox = (CheckBox)header.findViewById(R.id.checkBox);
        RadioGroup btn_sort_list = (RadioGroup)header.findViewById(R.id.btn_sort_list);
        // Switching tabs resets page to 1 and sets reloadlist, so loadData fetches page 1 again
        // and showCron redraws the header and list in the new order.
        btn_sort_list.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                if(i == R.id.sort_hot){
                    page = 1;
                    getdataSort = "sortby=fav_des";
                    reloadlist = true;
                    loadData();
                }
                if(i == R.id.sort_new){
                    page = 1;
                    getdataSort = "";
                    reloadlist = true;
                    loadData();
                }
            }
        });

		submitbt.setOnClickListener(this);

		stepListAdapter = new cronStepListAdapter(this,steplist);


		// The temp file lives in the app's ".tmp" folder returned by sCommon.getSDAppFileXPath.
		cacheTempFile = new File(sCommon.getSDAppFileXPath(".tmp"), tmpfile);

		sc.aq.id(R.id.re_bt).clicked(new OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });


        sc.aq.id(R.id.share_bt).clicked(new OnClickListener() {
            @Override
            public void onClick(View view) {
                showShareBox();
            }
        });

        // The action button is enabled only while the checkbox is checked.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isCHeck) {
                if(isCHeck){
                    aq.id(R.id.cron_action_bt).enabled(true);
                }else{
                    aq.id(R.id.cron_action_bt).enabled(false);
                }
            }
        });





        // First request, for page 1 with the hot sort.
        loadData();

    }


    /**
     * Skips the call while a request is running. Loading text is shown only for the first load of
     * page 1; later pages and sort reloads pass null. On error 0 the response becomes cronInfo,
     * page 1 stores pager and runs showCron, and other pages go to showUploadListBox. Example:
     * pagecount 3 and page 3 removes the footer, because no further page exists. A non-zero error
     * shows the server message, and a null json only clears isLoading.
     */
    private void loadData(){
        if (isLoading) {
            return;
        }
        isLoading = true;
        String tipstext ="正在加载详情...";
        if(page>1){
            tipstext = null;
        }
        if(reloadlist){
            tipstext = null;
        }
        sCommon.log("正在加载第"+page+"页");
        // Query example for task 42: "id=42&page=2&sortby=fav_des", or "id=42&page=2&" when
        // sorting by newest.
        sc.apiRequest("croninfo", "id=" + id + "&page=" + page + "&" + getdataSort, null, new sCommon.ApiRequestCallback() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                // Cleared before the response is handled, so a later scroll can request again even
                // if handling throws.
                isLoading = false;
                if(json!=null){
                    int error = json.optInt("error");
                    String message = json.optString("message");
                    if(error==0){
                        cronInfo = json.optJSONObject("data");
                        if(page==1){
                            pager = cronInfo.optJSONObject("pager");
                        }
                        if(page!=1){
                            showUploadListBox();
                        }else{
                            showCron();
                        }
                        reloadlist = false;
                        if(pager.optInt("pagecount")==1 ||  page >= pager.optInt("pagecount")){
                            listviewbox.removeFooterView(footerview);
                        }
                    }else{
                        sc.alert(message);
                    }
                }
            }
        },tipstext);
    }

	/**
	 * Draws the header from page-1 data: title, poster, action button, progress tips, submitted
	 * state, blurred background, reference photo and numbered steps. It then binds the click
	 * handlers and schedules the list fill.
	 */
	public void showCron(){

        uinfo = sc.getUserInfo();
        Uid = uinfo.optLong("uid");
        // The list is rebuilt from the start; the reference photo (endphoto) is added first, at
        // index 0.
        photolist.clear();
        String title = cronInfo.optString("title");
        String icon = cronInfo.optString("icon");
        String endphoto = cronInfo.optString("endphoto");
        addPhotoList(endphoto, title);
        carmera_type = cronInfo.optString("carmera_type");
        join_status = cronInfo.optInt("join_status",-1);
        postUid = cronInfo.optLong("postuid",0);
        // Only "carmera" and "upload" change the action button's image; other values keep the
        // layout default.
        switch(carmera_type){
            case "carmera":
                aq.id(R.id.cron_action_bt).background(R.drawable.camera_camera);
                break;
            case "upload":
                aq.id(R.id.cron_action_bt).background(R.drawable.camera_photo);
                break;
        }
        cron_from_source.setText(cronInfo.optString("postnickname"));
        if(postUid == 0){
            cron_from_source.setTextColor(getResources().getColor(R.color.cron_from_app));
        }else{
            cron_from_source.setTextColor(getResources().getColor(R.color.cron_from_user));
        }
        aq.id(R.id.progress_tips).text(cronInfo.optString("progress_tips"));


        // With no submission the preview is tappable. Otherwise submit is locked into the
        // submitted look, the action controls are hidden, and the user's own photo is added to
        // photolist and shown.
        if(join_status == -1){
            uploadphoto.setOnClickListener(this);
        }else{
            //已提交
            submitbt.setEnabled(false);
            try{
                submitbt.setBackgroundResource(R.drawable.submited);
            }catch (Exception e){
                e.printStackTrace();
            }
            submitbt.setVisibility(View.VISIBLE);
            loginfo = cronInfo.optJSONObject("loginfo");
            aq.id(R.id.uploadtips).gone();
            aq.id(R.id.cron_action_bt).gone();
            addPhotoList(loginfo.optString("fileurl"), "任务已完成");

            aq.id(R.id.uploadphoto).visible();


            // The thumbnail is cached under its small-image URL. On a miss it downloads at 200 px
            // width, scales the result to 200x200, stores the bytes under the URL and shows it.
            Bitmap bim = sc.getCacheFile(sCommon.getSmallImageUrl(loginfo.optString("fileurl")));
            if(bim ==  null){
                aq.id(R.id.uploadphoto).image(sCommon.getSmallImageUrl(loginfo.optString("fileurl")), true,true,200,0, new BitmapAjaxCallback() {
                    @Override
                    protected void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
                        super.callback(url, iv, bm, status);
                        Bitmap bitmap = photoImage.zoomBitmap(bm,200,200,0);
                        ShowInfo.this.sc.setCacheFile(url,photoImage.convertBitmap2Bytes(bitmap));
                        iv.setImageBitmap(bitmap);
                        if(bitmap.isRecycled()){
                            bitmap.recycle();
                        }
                    }
                });
            }else{
                aq.id(R.id.uploadphoto).image(bim);
                if(bim.isRecycled()){
                    bim.recycle();
                }
            }
        }

        int endlottery = cronInfo.optInt("endlottery",0);

        sc.aq.id(R.id.cron_title).text(title);
		aq.id(R.id.envelope_txt).text("抽奖机会"+endlottery+"次");
		
		// Pads single-digit counts to two characters: 5 becomes "05", while 12 stays "12".
		String endlotterystr = ""+endlottery;
		if(endlottery <= 9){
			endlotterystr = "0"+endlotterystr;
		}

		// The header background is a blurred copy of the task icon. On a cache miss the icon is
		// downloaded into a throwaway ImageView, blurred with radius 30, set as the background and
		// stored under the icon URL plus "bg".
		Bitmap bm = sc.getCacheFile(icon+"bigbg");
		if(bm==null){
            System.out.println("get url "+icon);
            ((AQuery)aq.id(new ImageView(this))).image(icon, true, true, 0, 0, new BitmapAjaxCallback() {
                @Override
                protected void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
                    sCommon.log("下载图标成功:" + url);
                    StackBlurManager _stackBlurManager = new StackBlurManager(bm);
                    _stackBlurManager.process(30);
                    Bitmap bitmap = _stackBlurManager.returnBlurredImage();
                    // setBackground exists from API 16; older releases use setBackgroundDrawable.
                    if(android.os.Build.VERSION.SDK_INT >= 16){
                        cbox.setBackground(photoImage.bitmapToDrawable(bitmap));
                    }else{
                        cbox.setBackgroundDrawable(photoImage.bitmapToDrawable(bitmap));
                    }
                    sc.setCacheFile(cronInfo.optString("icon") + "bg", photoImage.convertBitmap2Bytes(bitmap));
                    if (bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                }
            });
		}else{
            if(android.os.Build.VERSION.SDK_INT >= 16){
                cbox.setBackground(photoImage.bitmapToDrawable(bm));
            }else{
                cbox.setBackgroundDrawable(photoImage.bitmapToDrawable(bm));
            }
            if(bm.isRecycled()){
                bm.recycle();
            }
		}

        Log.w("QingKe_TAG", sCommon.getSmallImageUrl(endphoto));
		// Same cache-or-download path as the user's photo, for the reference photo's 200 px
		// thumbnail.
		Bitmap bim = sc.getCacheFile(sCommon.getSmallImageUrl(endphoto));
		if(bim ==  null){
			aq.id(R.id.endphoto).image(sCommon.getSmallImageUrl(endphoto), true,true,200,0, new BitmapAjaxCallback() {
				@Override
				protected void callback(String url, ImageView iv, Bitmap bm,
						AjaxStatus status) {
					Bitmap bitmap = photoImage.zoomBitmap(bm,200,200,0);
					ShowInfo.this.sc.setCacheFile(url,photoImage.convertBitmap2Bytes(bitmap));
					iv.setImageBitmap(bitmap);
				}
			});
		}else{
			aq.id(R.id.endphoto).image(bim);
		}



		// Each step receives a 1-based "num" string before it is added, so the third step carries
		// "3".
		JSONArray jsonArray = cronInfo.optJSONArray("step");

        stepListAdapter.clearAllItem();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject json = jsonArray.optJSONObject(i);
            try {
                json.put("num",""+(i+1));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            stepListAdapter.addItem(json);
        }
        stepListAdapter.notifyDataSetChanged();


		// Handlers are bound after rendering; onClick tells the views apart by id.
		aq.id(R.id.endphoto).clicked(this);
		aq.id(R.id.uploadphoto).clicked(this);
        aq.id(R.id.share_bt).clicked(this);
        aq.id(R.id.cron_action_bt).clicked(this);
        aq.id(R.id.btn_view_agreexy).clicked(this);

        // Fills the upload list about 5 ms later on the main thread, after showCron has returned.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                showUploadListBox();
            }
        },5);

	}



    private ArrayList<JSONObject> uploadpageone= null;
    /**
     * Ids of uploads already in the adapter; reset on page 1 and checked before each append, so an
     * upload returned by two pages appears only once.
     */
    private ArrayList<Long> loadedIDS = new ArrayList<>();

    /**
     * Takes uploadlist from the latest cronInfo, and count and pagecount from pager. Page 1 clears
     * the adapter, the seen ids and the footers first. New rows are appended and also added to
     * photolist; an empty later page alerts that nothing more exists. Any exception is only
     * printed.
     */
    @SuppressLint("WrongViewCast")
    private void showUploadListBox(){

		try {
			JSONArray uploadlist = cronInfo.optJSONArray("uploadlist");
			int uploadcount = pager.optInt("count", 0);
            pagecount = pager.optInt("pagecount", 0);

            if(page==1){
                loadedIDS = new ArrayList<>();
                try {

                    uploadListAdapter.clearItems();
                    listviewbox.removeFooterView(footerview);
                    if(uploadcount>0){
                        listviewbox.removeFooterView(noresultview);
                    }
                    uploadListAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            System.out.println("uploadlist:"+uploadlist.toString());
            // Example: if page 2 repeats upload 7 from page 1, indexOf finds it and neither the
            // row nor its photo is added again.
            if(uploadlist.length()>0){
                for (int i = 0; i<uploadlist.length(); i++) {
                    JSONObject json = uploadlist.optJSONObject(i);
                    // This local id hides the task id field inside the loop.
                    long id = json.optLong("_id");
                    int index = loadedIDS.indexOf(id);
                    if (index ==-1) {
                        loadedIDS.add(id);
                        addPhotoList(json.optString("fileurl"), json.optString("show_big_txt"));
                        uploadListAdapter.addItem(json);
                    }
                }
                uploadListAdapter.notifyDataSetChanged();
            }else{
                if(page>1){
                    sCommon.alert(this,"没有更多了～");
                }
            }
		} catch (Exception e) {
			e.printStackTrace();
		}

		loadfinish = true;
	}

	
	/**
	 * Looks up the photo URL for the tapped position in the adapter and opens the image pager at
	 * it.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	
		
		String photourl = uploadListAdapter.getItemPhotoUrl(position);
		showPhotoUrl(photourl);
		
	}
	
	
	/**
	 * True when the poster's uid equals the current user's; both are 0 before showCron runs, which
	 * also yields true.
	 */
	public boolean checkIsCronForMe(){
		if(this.postUid == this.Uid)
			return true;
		
		return false;
	}
    /*注册广播接收者*/
    private void startBroadCast() {

        /*接受广播*/
        if (receiveBroadCast == null) {
            // The receiver listens for the "qingke1229" action; the null check keeps it from being
            // registered twice.
            receiveBroadCast = new ReceiveBroadCast();
            IntentFilter filter = new IntentFilter();
            filter.addAction("qingke1229");
            registerReceiver(receiveBroadCast, filter);
        }
    }


    /**
     * The field is cleared only when unregistering succeeds; failures are printed and the field
     * keeps its receiver.
     */
    private void stopBroadCast(){
        if(receiveBroadCast!=null){
            try{
                unregisterReceiver(receiveBroadCast);
                receiveBroadCast = null;
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

	/**
	 * Reports the page resume to MobclickAgent analytics after the framework call.
	 */
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {

		super.onPause();
		MobclickAgent.onPause(this);
	}
	/**
	 * Unregisters before the activity is torn down.
	 */
	@Override
	protected void onDestroy() {
        stopBroadCast();
        super.onDestroy();
	}

	/**
	 * Registers again when returning from another activity; together with onStop, the receiver is
	 * live from a restart until the next stop.
	 */
	@Override
	protected void onRestart() {
        super.onRestart();
        startBroadCast();
	}

	/**
	 * Unregisters whenever the activity leaves the screen.
	 */
	@Override
	protected void onStop() {
        super.onStop();
        stopBroadCast();
	}



	/**
	 * Drops the receiver and clears AQuery's bitmap memory cache to free memory.
	 */
	@Override
	public void onLowMemory() {
        stopBroadCast();
        BitmapAjaxCallback.clearCache();
	}
	
	/**
	 * Returns the first position of the URL in photolist, or -1 when it is absent.
	 */
	public int getPhotoListIndex(String url){
		
		return photolist.indexOf(url);
		
	}
	
	/**
	 * Appends a URL and its caption in the same call, so each caption goes in with its image.
	 */
	public void addPhotoList(String url,String text){
		
		photolist.add(url);
		photoTipslist.add(text);
	}
	
	/**
	 * Opens ImagePagerActivity with both lists and the start index, plus an "exit_anim" flag, and
	 * plays the zoom_enter animation; an unknown URL sends index -1.
	 */
	public void showPhotoUrl(String url){
	
		int index = getPhotoListIndex(url);
		Intent intent = new Intent(this, ImagePagerActivity.class);
		intent.putExtra("image_urls", photolist);
        intent.putExtra("image_tips", photoTipslist);
		intent.putExtra("image_index", index);
		intent.putExtra("exit_anim", true);

		startActivity(intent);
        this.overridePendingTransition(R.anim.zoom_enter,0);
	}

	
	
	/**
	 * Treats the user as set up once uinfo has a non-empty nickname; showCron must have loaded
	 * uinfo first.
	 */
	public boolean checkUserWxLogin(){
		if(uinfo.optString("nickname","").equals("")){
			return false;
		}else{
			return true;
		}
	}

	/**
	 * Routed through finish so refinish is returned here too.
	 */
	@Override
	public void onBackPressed() {
		this.finish();
	}


    /**
     * Confirming closes the dialog and starts sc.weixinAuth; when the receiver later gets
     * "wxinfo.update" it offers to continue the task.
     */
    public void showWxOpenTips(){
        modalDialog selectpdm = new modalDialog(this,R.style.alert_dialog,R.layout.modal_dialog_cron_tips);
        selectpdm.show();
        selectpdm.setOnConfirmBtnListener(new modalDialog.OnMyModalDialogClickListener() {
            @Override
            public void onClick(modalDialog mdialog) {
                mdialog.dismiss();
                sc.weixinAuth();
            }
        });

        selectpdm.setOnCancelBtnListener(new modalDialog.OnMyModalDialogClickListener() {
            @Override
            public void onClick(modalDialog mdialog) {
                mdialog.dismiss();
            }
        });
    }

	/**
	 * Confirm rejects nicknames shorter than two characters, so "a" gets an error and "ab" passes.
	 * A valid name is written into uinfo at once, so checkUserWxLogin succeeds, and then sent
	 * through sc.updateMyInfo.
	 */
	public void showNickNameBox(){
		
		modalDialog selectpdm = new modalDialog(this,R.style.alert_dialog,R.layout.modal_dialog_nickname);
		selectpdm.show();
		selectpdm.setOnConfirmBtnListener(new modalDialog.OnMyModalDialogClickListener() {
			@Override
			public void onClick(modalDialog mdialog) {
				EditText nickname = (EditText) mdialog.findViewById(R.id.nickname);
				if(nickname.getText().toString().equals("") || nickname.getText().toString().length()<2){
					nickname.setError("请输入至少两个字的昵称");
				}else{
					HashMap<String,String> pma = new HashMap<String, String>();
					pma.put("nickname", nickname.getText().toString());
                    try {
                        uinfo.put("nickname",nickname.getText().toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    sc.updateMyInfo(pma,true);

                    mdialog.dismiss();
				}
			}
		});

		selectpdm.setOnCancelBtnListener(new modalDialog.OnMyModalDialogClickListener() {
			@Override
			public void onClick(modalDialog mdialog) {
				mdialog.dismiss();
			}
		});
	}

    /**
     * Text typed in the content dialog; initUploadPic sends it as "textcontent" when it is not
     * empty.
     */
    private String sendTextContent;
	/**
	 * Shown when the task needs text with the photo. Input that is blank after trimming, or
	 * shorter than 3 characters counting spaces, gets an error; valid text is stored and the
	 * upload starts at once.
	 */
	public void showSendContentBox(){

		modalDialog selectpdm = new modalDialog(this,R.style.alert_dialog,R.layout.modal_dialog_sendcontent);
		selectpdm.show();
		selectpdm.setOnConfirmBtnListener(new modalDialog.OnMyModalDialogClickListener() {
			@Override
			public void onClick(modalDialog mdialog) {
				EditText textContent = (EditText) mdialog.findViewById(R.id.textcontent);
				if(textContent.getText().toString().trim().equals("") || textContent.getText().toString().length()<3){
					textContent.setError("输入的内容无效或者太少了～");
				}else{
                    sendTextContent = textContent.getText().toString();
                    BindUploadFileAndSubmitCron();
					mdialog.dismiss();
				}
			}
		});

		selectpdm.setOnCancelBtnListener(new modalDialog.OnMyModalDialogClickListener() {
			@Override
			public void onClick(modalDialog mdialog) {
				mdialog.dismiss();
			}
		});
	}
	
	
	/**
	 * Exact string match against the task's "extpro" array; a missing array yields false.
	 */
	public boolean checkExtPro(String extpro){
		JSONArray exp = cronInfo.optJSONArray("extpro");
		if(exp != null){
			String expstr;
			for (int i = 0; i < exp.length(); i++) {
				expstr = exp.optString(i);
				if(expstr.equals(extpro)){
					return true;
				}
			}
		}

		return false;
	}

	public void onClick(View v) {
		int vid = v.getId();
		switch (vid) {
        // Needs a nickname first. Then it opens the camera or gallery according to carmera_type
        // and disables the button against repeat taps. Without a nickname it offers the external
        // login when sc reports support, otherwise the nickname dialog.
        case R.id.cron_action_bt:
            if(checkUserWxLogin()){
                //分情况判断
                if(carmera_type.equals("carmera")){
                    gotoCamera();
                }
                if(carmera_type.equals("upload")){
                    gotoUserGallery(false);
                }

                v.setEnabled(false);
            }else{
                if (sc.isWXAppInstalledAndSupported()) {
                    showWxOpenTips();
                }else{
                    showNickNameBox();
                }
            }
            break;
		case R.id.submitbt:
            // If any of the three sCommon device checks returns true, a warning is shown and
            // nothing is submitted.
            if(sCommon.CheckImsiIDS(this) || sCommon.CheckDeviceIDS(this) || sCommon.CheckPhoneNumber(this)){
                sc.MessageBox(getString(R.string.msgtitle),getString(R.string.no_cron_grant),SweetAlertDialog.WARNING_TYPE);
            }else{
                // Tasks with the "imageandtext" flag collect text first; that dialog starts the
                // upload itself.
                if(checkExtPro("imageandtext")){
                    //需要输出文字内容
                    showSendContentBox();
                }else{
                    BindUploadFileAndSubmitCron();
                }
            }

			break;
		case R.id.endphoto:
			showPhotoUrl(cronInfo.optString("endphoto"));
			break;
            case R.id.btn_view_agreexy:
                Intent intent2 = new Intent(this,webBrowers.class);
                intent2.putExtra("url","http://app.example/xy?ver="+sc.VERSION+"&client=android");
                intent2.putExtra("isShowMenu",false);
                startActivity(intent2);
                break;
		// Before a submission exists this tap does nothing here; afterwards it opens the user's
		// photo in the pager.
		case R.id.uploadphoto:
			if(join_status != -1){
				showPhotoUrl(loginfo.optString("fileurl"));
			}
			break;
        case R.id.share_bt:
            showShareBox();
            break;
		default:
			break;
		} 
	}
	
	
	
	/**
	 * Request codes that onActivityResult uses to route results; any other code reaches its
	 * default branch.
	 */
	private static final int FILE_SELECT_CODE = 221;
	private static final int CARMERA_SELECT_CODE = 225;
	private static final int FILE_SELECT_CROP = 220;
	private ImageView uploadphoto;

    /**
     * With cropfile true, asks a crop activity to crop cacheTempFile to a square of crop pixels.
     * Otherwise opens an image picker with the same size hints and output target. A launch
     * failure, such as no matching activity, shows its message instead.
     */
    protected void gotoUserGallery(boolean cropfile) {

        if(cropfile){
            outfile = Uri.fromFile(cacheTempFile);
            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.setDataAndType(outfile, "image/*");
            intent.putExtra("crop", "true");
            intent.putExtra("aspectX", 1);// 裁剪框比例
            intent.putExtra("aspectY", 1);
            intent.putExtra("outputX", crop);// 输出图片大小
            intent.putExtra("outputY", crop);
            intent.putExtra("outputFormat", CompressFormat.JPEG.toString());
            intent.putExtra("output", outfile);

            try{
                startActivityForResult(intent, FILE_SELECT_CROP);
            }catch (Exception e){
                sc.MessageBox(getString(R.string.msgtitle), "无法裁剪照片 "+ e.getMessage(), SweetAlertDialog.ERROR_TYPE);
            }
        }else{
            outfile = Uri.fromFile(cacheTempFile);
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setDataAndType(MediaStore.Images.Media.INTERNAL_CONTENT_URI, "image/*");
            intent.setDataAndType(outfile, "image/*");
            intent.putExtra(MediaStore.EXTRA_OUTPUT, outfile);
            intent.putExtra("aspectX", 1);// 裁剪框比例
            intent.putExtra("aspectY", 1);
            intent.putExtra("outputX", crop);// 输出图片大小
            intent.putExtra("outputY", crop);
            intent.putExtra("outputFormat", CompressFormat.JPEG.toString());
            intent.putExtra("output", outfile);
            try{
                startActivityForResult(intent, FILE_SELECT_CODE);
            }catch (Exception e){
                sc.MessageBox(getString(R.string.msgtitle), "无法选择照片 "+ e.getMessage(), SweetAlertDialog.ERROR_TYPE);
            }
            MobclickAgent.onEvent(this,"gotoUserGallery");
        }
    }

    /**
     * Starts the capture only when the device reports a camera, telling it to write into
     * cacheTempFile. With no camera it returns before the analytics event; launch errors are shown
     * and still logged.
     */
    protected void gotoCamera() {
        try{
            PackageManager pm=getPackageManager();


            if(pm.hasSystemFeature(PackageManager.FEATURE_CAMERA)){

                outfile = Uri.fromFile(cacheTempFile);
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra("output", outfile);

                intent.putExtra("aspectX", 1);// 裁剪框比例
                intent.putExtra("aspectY", 1);
                intent.putExtra("outputX", crop);// 输出图片大小
                intent.putExtra("outputY", crop);
                intent.putExtra("outputFormat", CompressFormat.JPEG.toString());
                startActivityForResult(intent, CARMERA_SELECT_CODE);
            }else{
                sc.MessageBox(getString(R.string.msgtitle),"无法使用相机，请检查是否打开轻客相册权限～",SweetAlertDialog.ERROR_TYPE);
                return;
            }
        }catch(Exception e){
            sc.MessageBox(getString(R.string.msgtitle), "无法拍照 "+ e.getMessage(), SweetAlertDialog.ERROR_TYPE);
        }
        MobclickAgent.onEvent(this,"gotoCamera");
	}
	
	
	
	/**
	 * Crop results are decoded from the temp file, compressed with limit 500 and previewed at
	 * once. Gallery and camera results go to the background task, and cancels show an alert. Other
	 * codes come from login or share flows: result 0 either reports a "code" extra or forwards the
	 * result to the SSO handlers of sc's and sharebox's controllers.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case FILE_SELECT_CROP:
			if (resultCode == RESULT_OK) {
				Bitmap bmp = BitmapFactory.decodeFile(cacheTempFile.getAbsolutePath());
				try{
					FileOutputStream out = new FileOutputStream(cacheTempFile);
					bmp = photoImage.compressImage(bmp, out,500);
				}catch(java.io.FileNotFoundException e){
                    e.printStackTrace();
                }
				showSelectPic(bmp);
			}
			break;
		case FILE_SELECT_CODE:
			if (resultCode == RESULT_OK) {
				(new actionSeelctPic(this, data, requestCode)).execute();
			}else{
				sc.alert("已取消照片选择~");
			}
            break;
		case CARMERA_SELECT_CODE:
			// Returning here skips the super.onActivityResult call at the end for successful
			// camera results.
			if (resultCode == RESULT_OK) {
				(new actionSeelctPic(this, data, requestCode)).execute();
				return;
			}else{
				sc.alert("已取消拍照~");
			}
            break;
		default:
			sc.alert("resultCode:"+resultCode);
			if(resultCode==0){
				String code = this.getIntent().getExtras().getString("code");
				if(code != null){
					sc.MessageBox("wxlogin", "cdoe:"+code.toString(), SweetAlertDialog.SUCCESS_TYPE);
				}else{
					if(sc.mController!=null){
						UMSsoHandler ssoHandler = sc.mController.getConfig()
								.getSsoHandler(requestCode) ;  
						if(ssoHandler != null){
							ssoHandler.authorizeCallBack(requestCode, resultCode, data);
						}
					}
					if(sharebox!=null && sharebox.share.mController!=null){
						UMSsoHandler ssoHandler = sharebox.share.mController.getConfig()
                                .getSsoHandler(requestCode) ;
						if(ssoHandler != null){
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
	 * Largest power of two not above floor(ratio), at least 1: 5.7 gives 4, 8.0 gives 8, 0.8 gives
	 * 1.
	 */
	private static int getPowerOfTwoForSampleRatio(double ratio) {
		int k = Integer.highestOneBit((int) Math.floor(ratio));
		if (k == 0)
			return 1;
		else
			return k;
	}

	/**
	 * Decodes bounds first without allocating pixels and returns null for undecodable data. If the
	 * longer side exceeds maxsize it samples by a power of two of the integer ratio. Example:
	 * 1200x3000 with maxsize 500 gives 3000/500 = 6, so sample 4 and a decoded size near 300x750.
	 */
	public Bitmap getThumbnail(Uri uri, int maxsize)
			throws FileNotFoundException, IOException {

		Bitmap bitmap = null;

		// Opened twice because the bounds pass consumes the stream; each stream is closed after
		// its decode.
		InputStream input = this.getContentResolver().openInputStream(uri);


		BitmapFactory.Options onlyBoundsOptions = new BitmapFactory.Options();
		onlyBoundsOptions.inJustDecodeBounds = true;
		onlyBoundsOptions.inDither = true;
		onlyBoundsOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;// 优质染色模式
		
		BitmapFactory.decodeStream(input, null, onlyBoundsOptions);
		
		input.close();

		if ((onlyBoundsOptions.outWidth == -1)
				|| (onlyBoundsOptions.outHeight == -1))
			return null;

		BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
		bitmapOptions.inJustDecodeBounds = true;
		if(onlyBoundsOptions.outHeight>onlyBoundsOptions.outWidth){
			if(onlyBoundsOptions.outHeight>maxsize){
				bitmapOptions.outWidth = onlyBoundsOptions.outWidth*maxsize/onlyBoundsOptions.outHeight;
				bitmapOptions.outHeight = maxsize;
				bitmapOptions.inSampleSize = getPowerOfTwoForSampleRatio(onlyBoundsOptions.outHeight/maxsize);
			}
		}else{
			if(onlyBoundsOptions.outWidth>maxsize){
				bitmapOptions.outHeight = onlyBoundsOptions.outHeight*maxsize/onlyBoundsOptions.outWidth;
				bitmapOptions.outWidth = maxsize;
				bitmapOptions.inSampleSize = getPowerOfTwoForSampleRatio(onlyBoundsOptions.outWidth/maxsize);
			}
		}
		bitmapOptions.inJustDecodeBounds = false;
		bitmapOptions.inDither = true;
		bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;// 优质染色模式
		
		sCommon.log("bitmapOptions:"+bitmapOptions.toString());
		
		input = this.getContentResolver().openInputStream(uri);
		bitmap = BitmapFactory.decodeStream(input, null, bitmapOptions);
		input.close();

		return bitmap;
	}

    /**
     * Shares one upload rather than the task: title and text are the task title, the page is named
     * by the upload's _id, and the image is the upload's URL with a resize suffix.
     */
    public void shareUserCronInfo(JSONObject info){
        sharebox = shareProgressDialog.createDialog(this);
        sharebox.show();
        sharebox.setTtitle(cronInfo.optString("title"));
        sharebox.setContent(cronInfo.optString("title"));
        String url = "http://app.example/mshare/infolog/"+info.optLong("_id")+".html";
        sharebox.setShareUrl(url);
        sharebox.setUMImage(info.optString("fileurl")+"@0e_300w_300h_0c_0i_0o_1x.jpg");
        sharebox.setShareCallback(new sCommon.sCommonCallback() {
            @Override
            public void callback(sCommon.CallbackMessage cm) {
                if(cm.getError() == 200){
                    sc.alert("分享成功");
                }
            }
        });
        sharebox.setAutoShareParam(true);
        sharebox.shareInit();
    }
	
	

	/**
	 * Runs off the main thread between a progress dialog shown in onPreExecute and a preview in
	 * onPostExecute. Progress values are pairs: "update" plus a title, or an error kind plus a
	 * message. One instance is created per activity result.
	 */
	private class actionSeelctPic extends AsyncTask<Bitmap,String,String>{
		private Intent data = null;
		private Activity act = null;
		private Bitmap bmp = null;;
		private SweetAlertDialog aspdm = null;
		private int requestCode = 0;

		
		private actionSeelctPic(Activity act, Intent data , int requestCode) {
			this.act = act;
			this.data = data;
			this.requestCode = requestCode;
		}
		
		/**
		 * Pairs starting with "update" only retitle the progress dialog; any other kind is logged
		 * as an analytics event and shown in an error box.
		 */
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
			String error = values[0];
			String msg = values[1];
			if(error.equals("update")){
				aspdm.setTitle(msg);
			}else{
				MobclickAgent.onEvent(ShowInfo.this,"ActionPohto",error+":"+msg);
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
	
		/**
		 * Reads the chosen image bounds-first, decodes it sampled so neither side exceeds 1000 px,
		 * and writes JPEG quality 80 to cacheTempFile. It then rewrites the file through
		 * photoImage.compressImage with limit 300. Returns "end" on success and "error" after
		 * publishing a message.
		 */
		protected String doInBackground(Bitmap... params) {
			String result = "";
			
			try {
				String[] val = {"update","正在读取照片..."};
				
				BitmapAjaxCallback.clearCache();
				int maxsize = 1000;
				
				ContentResolver resolver = ShowInfo.this.getContentResolver();
				try {
					if(this.bmp!=null){
						this.bmp.recycle();
					}
					sCommon.log("URI:"+data.getData());
					InputStream input = resolver.openInputStream(data.getData());
                    BitmapFactory.Options opt = new BitmapFactory.Options();
                    opt.inJustDecodeBounds = true;
                    BitmapFactory.decodeStream(input, null, opt);
                    int outWidth = opt.outWidth;
                    int outHeight = opt.outHeight;
                    input.close();
                    int s = 1;
                    // Doubles the sample size until both sides fit: 4000x3000 becomes 2000x1500,
                    // then 1000x750, so s is 4.
                    while (outWidth / s > maxsize || outHeight / s > maxsize) {
                        s *= 2;
                    }
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inSampleSize = s;
                    input = resolver.openInputStream(data.getData());
                    bmp = BitmapFactory.decodeStream(input, null, options);
                    input.close();
                    publishProgress(val);
                    FileOutputStream out = new FileOutputStream(cacheTempFile);
                    bmp.compress(Bitmap.CompressFormat.JPEG, 80, out);
                    out.close();
				}catch(OutOfMemoryError e){
					int maxsize1 = 500;
					bmp = getThumbnail(data.getData(), maxsize1);
				}catch (Exception e) {
					InputStream input = resolver.openInputStream(outfile);
					 BitmapFactory.Options opt = new BitmapFactory.Options();
					 opt.inJustDecodeBounds = true;
					 BitmapFactory.decodeStream(input, null, opt);

					 int outWidth = opt.outWidth;
					 int outHeight = opt.outHeight;

					 input.close();

					 int s = 1;
					 while( outWidth/s > maxsize || outHeight/s > maxsize ){
					  s *= 2;
					 }
					 BitmapFactory.Options options = new BitmapFactory.Options(); 
                     options.inSampleSize = s;

                    input = resolver.openInputStream(outfile);
                    bmp = BitmapFactory.decodeStream(input, null, options);
                    input.close();
                    publishProgress(val);
                    FileOutputStream out = new FileOutputStream(cacheTempFile);
                    bmp.compress(Bitmap.CompressFormat.JPEG, 80, out);
                    out.close();
				}
				// Final pass: compressImage writes cacheTempFile again and returns the bitmap used
				// for the preview.
				val[1] = "正在压缩图片...";
				publishProgress(val);
				FileOutputStream out = new FileOutputStream(cacheTempFile);
				bmp = photoImage.compressImage(bmp, out,300);
				out.close();
				result = "end";
			} catch (FileNotFoundException e) {
                e.printStackTrace();
				String[] val = {"error","文件未能读取: "+e.getMessage()};
				publishProgress(val);
				result = "error";
			}catch(OutOfMemoryError e){
                e.printStackTrace();
                ShowInfo.this.return_url = "home";
                String[] val = {"error","处理照片时内存溢出\n解决方案：\n1. 请选择小一点的照片\n2. 完整退出轻客后，重新打开直接点击进入任务详情再提交任务～(注意不要点击首面下方的导航)"};
                publishProgress(val);
				result = "error";
			} catch (RuntimeException e) {
				e.printStackTrace();
				String[] val = {"error","处理照片时发生错误:"+e.getMessage()};
				publishProgress(val);
				result = "error";
			}catch (Exception e) {
				e.printStackTrace();
				String[] val = {"error","处理照片时发生异常:"+e.getMessage()};
				publishProgress(val);
				result = "error";
			}

			return result;
		}
		
		/**
		 * Closes the dialog and previews the photo only when processing ended with "end" and a
		 * bitmap.
		 */
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			aspdm.dismissWithAnimation();
			if(result.equals("end") && bmp!=null){
				showSelectPic(bmp);
				if(bmp!=null && bmp.isRecycled()){
					bmp.recycle();
				}
				MobclickAgent.onEvent(ShowInfo.this,"ActionPohto","end");
			}
		}
	}
	
	/*
	 * 执行上传操作
	 */
	class FileUploadTask extends AsyncTask<Object, Integer, String> {
		HttpURLConnection connection = null;
		DataOutputStream outputStream = null;
		DataInputStream inputStream = null;

		/**
		 * Multipart framing: each part opens with "--*****" and CRLF, and the body closes with
		 * "--*****--" and CRLF.
		 */
		String end = "\r\n";
		String twoHyphens = "--";
		String boundary = "*****";
		/**
		 * The file and its size are read when the task is built; onPreExecute reads the size again
		 * just before sending.
		 */
		File uploadFile = new File(cacheTempFile.getAbsolutePath());
		long totalSize = uploadFile.length(); // 获取总大小
		private ProgressDialog dialog = null;

		@Override
		protected void onPreExecute() {
			System.out.println("UPload actionUrl:"+actionUrl);
			totalSize = cacheTempFile.length();
			dialog = new ProgressDialog(ShowInfo.this);
            MobclickAgent.onEvent(ShowInfo.this,"UploadCronFile");
			dialog.setTitle("正在上传...");
			dialog.setMessage("0k/" + totalSize / 1000 + "k");
			dialog.setIndeterminate(false);
			dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			dialog.setProgress(0);
			dialog.show();
		}
		
		/**
		 * Form values are URL-encoded as UTF-8 inside their parts, so "a b" is sent as "a+b".
		 */
		private String encode(String value) throws Exception {
            return URLEncoder.encode(value, "UTF-8");
        }

		/**
		 * Opens a POST to actionUrl, writes each param part, then the file part in 1024-byte
		 * chunks with progress, then the closing boundary, and reads the whole response. Returns
		 * the trimmed response text, or "" when anything throws.
		 */
		@Override
		protected String doInBackground(Object... args) {
			String result = "";
			FileInputStream fileInputStream = null;
			InputStream is = null;
			try {
				int bufferSize = 1024;
				byte[] buffer = new byte[bufferSize];

				URL url = new URL(actionUrl);
				connection = (HttpURLConnection) url.openConnection();
				connection.setDoInput(true);
				connection.setDoOutput(true);
				connection.setUseCaches(false);
				connection.setRequestMethod("POST");
				connection.setRequestProperty("Connection", "Keep-Alive");
				connection.setRequestProperty("Charset", "UTF-8");
				connection.setRequestProperty("Content-Type",
						"multipart/form-data;boundary=" + boundary);
				outputStream = new DataOutputStream( connection.getOutputStream());

				//向服务器写入基础参数
				if(params != null){
					Iterator<String> paramkeys = params.keySet().iterator();
					while (paramkeys.hasNext()){
						String key = paramkeys.next();
						String value = params.get(key);
						System.out.println("key "+key+", value "+value);
						outputStream.writeBytes(twoHyphens + boundary + end);
						outputStream.writeBytes("Content-Disposition: form-data; name=\"" + key + "\"" + end);
						outputStream.writeBytes(end);
						outputStream.writeBytes(encode(value));
						outputStream.writeBytes(end);
					}
				}
				
				// The file part is named "upload" and carries the temp file's name.
				outputStream.writeBytes(twoHyphens + boundary + end);
				outputStream.writeBytes("Content-Disposition: form-data; name=\"upload\";filename=\""+ uploadFile.getName()+ "\"" + end);
				outputStream.writeBytes("Content-Type:image/jpg; charset=utf-8" + end);
				outputStream.writeBytes(end);


				// 开始报告上传进度，从缓存中读取数据并上传到服务器端。
				fileInputStream = new FileInputStream(cacheTempFile);
				long length = 0;
				int count;
				// Percent is bytes sent times 100 over the total: 51200 of 102400 bytes reports
				// 50.
				while ((count = (int) fileInputStream.read(buffer)) != -1) {

					outputStream.write(buffer, 0, count);
					length += count;
					int progress = (int) (length * 100 / totalSize);
					publishProgress(progress, (int) length);
				}
				outputStream.writeBytes(end);
				outputStream.writeBytes(twoHyphens + boundary + twoHyphens + end);

				fileInputStream.close();
				
				// Progress moves to 98 once the body is written, 99 when getInputStream returns
				// the server's response, and 100 after it is read.
				publishProgress(98, (int) length);
				outputStream.flush();
				is = connection.getInputStream();

				publishProgress(99, (int) length);
				ByteArrayOutputStream b = new ByteArrayOutputStream();
				int ch;
				while ((ch = is.read(buffer)) != -1) {
					b.write(buffer, 0, ch);
				}
				outputStream.close();
				publishProgress(100, (int) length);
				result = b.toString("UTF-8").trim();
                sCommon.log(result);
                return result;
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if (fileInputStream != null) fileInputStream.close();
				} catch (IOException e) {}
				try {
					if (is != null) is.close();
				} catch (IOException e) {}
				try {
					if (outputStream != null) outputStream.close();
				} catch (IOException e) {}
				// The finally block runs on success too, despite the return in try, so streams and
				// the connection are always released.
				if (connection != null) connection.disconnect();
			}
			return result;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			dialog.setProgress(progress[0]);
			dialog.setMessage(progress[1] / 1024 + "k/" + totalSize / 1024 + "k");
		}

		/**
		 * Re-enables submit and clears uploading first. An empty result means a network failure
		 * and shows a toast. Otherwise the JSON error defaults to 0: on success it clears the
		 * photo lists, refreshes the user, broadcasts "uploadcron" with the task id, reloads page
		 * 1 by newest, switches the tab and sets refinish to 200. Other errors show the server
		 * message.
		 */
		@Override
		protected void onPostExecute(String result) {
			aq.id(R.id.submitbt).enabled(true);
			uploading = false;
			try {
				System.out.println("upload:"+result.toString());
				if("".equals(result)){
					Toast.makeText(ShowInfo.this, "上传失败!",Toast.LENGTH_LONG).show();
                    HashMap<String,String> map = new HashMap<>();
                    map.put("error","network.error");
                    MobclickAgent.onEvent(ShowInfo.this,"UploadCronFile_ERROR",map);
				}else{
					dialog.dismiss();
					JSONObject json = new JSONObject(result);
					int error = json.optInt("error",0);
					String message = json.optString("message");
					if(error==0){
						aq.id(R.id.show_selecttips).gone();
				        aq.id(R.id.delselectphoto).gone();
				         
				        photolist.clear();
				        photoTipslist.clear();
				        sc.updateUserInfo();
				        sc.sendBroadCast("uploadcron", "uploadcron", id+"", null);
				        MobclickAgent.onEvent(ShowInfo.this,"UploadCronFile_SUCCESS");
				        page = 1;
                        getdataSort = "";
                        reloadlist = false;
                        loadData();
						// If sort_new was not checked, the click fires the tab listener; its
						// loadData returns early while the request just started is still pending,
						// since isLoading is set.
						aq.id(R.id.sort_new).click();
						refinish = 200;
					}else{
                        HashMap<String,String> map = new HashMap<>();
                        map.put("error",""+error);
                        map.put("message",""+message);
                        MobclickAgent.onEvent(ShowInfo.this,"UploadCronFile_ERROR",map);
						sc.MessageBox("错误提示", message, SweetAlertDialog.ERROR_TYPE);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				sc.alert("发生错误："+e.getMessage());
			} finally{
				try {
					dialog.dismiss();
					uploadphoto.setClickable(true);
				} catch (Exception e2) {}
			}

		}
	}

    
	/*
	 * 上传图片文件并提交任务
	 */
	private boolean uploading = false;
	/**
	 * uploading is true from initUploadPic until FileUploadTask finishes and blocks a second
	 * upload. An upload needs a processed photo (fileAdd); otherwise an error message is shown and
	 * the preview becomes clickable again.
	 */
	private void BindUploadFileAndSubmitCron(){
		if(fileAdd){
			if(!uploading){
                // FileUploadTask reads actionUrl when it connects, so the getApiUrl callback in
                // initUploadPic has to have set it by then.
                initUploadPic(id);
                startBroadCast();
                FileUploadTask fileuploadtask = new FileUploadTask();
                fileuploadtask.execute();
			}
		}else{
			sc.show_message(getString(R.string.msgtitle),"请选择正确的文件!");
			uploadphoto.setClickable(true);
		}
	}
	
	/**
	 * Marks an upload as running, disables submit, asks sc for the upload URL and builds the form
	 * fields: time in "yy-MM-dd HH:mm", local file path, task id and, when present, the typed
	 * text.
	 */
	@SuppressLint("SimpleDateFormat")
	private void initUploadPic(long cronid){
		uploading = true;
		aq.id(R.id.submitbt).enabled(false);

        sc.getApiUrl("upload", new sCommon.ApiUrlCallback() {
            @Override
            public void execute(Message msg) {
                if(msg.arg1 == 0){
                    // arg1 0 means the URL was obtained; the task id is appended as a "cronid"
                    // query parameter.
                    actionUrl = msg.obj.toString()+"&cronid="+id;
                }
            }
        });

		params = new HashMap<String, String>();
		java.text.SimpleDateFormat sDateFormat = new java.text.SimpleDateFormat("yy-MM-dd HH:mm");
		String date = sDateFormat.format(new java.util.Date());
		params.put("uploadTime", date);
		params.put("path", cacheTempFile.getAbsolutePath());
		params.put("cronid", cronid + "");
		if(!TextUtils.isEmpty(sendTextContent)){
			params.put("textcontent",sendTextContent);
		}
	}
	
	/**
	 * Shows the processed bitmap, swaps the action button and tips for the submit button, and sets
	 * fileAdd.
	 */
	private void showSelectPic(Bitmap bmp){
		uploadphoto.setVisibility(View.VISIBLE);
        uploadphoto.setImageBitmap(bmp);
        aq.id(R.id.show_selecttips).visible();
        // Deleting only resets the views, clears AQuery's bitmap cache and fileAdd; the temp file
        // stays on disk until the next selection overwrites it.
        aq.id(R.id.delselectphoto).visible().clicked(new OnClickListener() {
            @Override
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
		if(bmp!=null && bmp.isRecycled()){
			bmp.recycle();
		}
		fileAdd =true;
	}


	/**
	 * Reacts to the "type" extra: "uploadcron" parses the task id it carries, "update.me" reloads
	 * the user info, and "wxinfo.update" reloads both user records and greets the user.
	 */
	public class ReceiveBroadCast extends BroadcastReceiver {


        @Override
        public void onReceive(Context context, Intent intent) {

            String stype = intent.getStringExtra("type");
            sCommon.log("stype: "+stype);

            if(stype.equals("uploadcron") ){
                long nid = Long.parseLong(intent.getStringExtra("uploadcron"));
                System.out.println("Showinfo cron id "+ nid);
                if(nid == id){
                }
            }

            if(stype.equals("update.me")){
                uinfo = sc.getUserInfo();
            }

            if(stype.equals("wxinfo.update")){
                uinfo = sc.getUserInfo();
                wxuinfo = sc.getWxUinfo();
                SweetAlertDialog pbco = sc.MessageBox(context.getString(R.string.login_success),
                        "欢迎您: "+wxuinfo.optString("nickname"), SweetAlertDialog.SUCCESS_TYPE);
                pbco.setCancelText(context.getString(R.string.cancel));
                pbco.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismissWithAnimation();
                    }
                });
                // Confirming the greeting clicks the action button again, so a flow that stopped
                // for login goes on to the camera or gallery.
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


	
}
