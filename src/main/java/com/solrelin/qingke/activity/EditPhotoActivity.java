/*
 * Lets the user compose a paid post of text, emoji and photos, choose a category, pay, and upload
 * everything as one multipart request. onCreate binds views, fills the photo grid from the static
 * mDataList and builds the emoji pager, then init fetches the category list and price. Photo
 * picking and preview come back through onActivityResult and rewrite mDataList in place.
 * setBtnCommit checks the text length and photo count, then shows the payment dialog. If the
 * balance covers the price, it builds params, asks for actionUrl, and starts actionSeelctPic,
 * which re-encodes each photo into cache files; on success that task starts FileUploadTask, which
 * posts the files and closes the screen on a zero error code.
 */
package com.solrelin.qingke.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.solrelin.cls.SweetAlertDialog;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.chat.CirclePageIndicator;
import com.chat.FaceAdapter;
import com.chat.FacePageAdeapter;
import com.chat.JazzyViewPager;
import com.umeng.analytics.MobclickAgent;
import com.solrelin.cls.Utils;
import com.solrelin.cls.modalDialog;
import com.solrelin.cls.photoImage;
import com.solrelin.cls.sCommon;
import com.solrelin.global.BaseActivity;
import com.solrelin.global.BaseApplication;
import com.solrelin.qingke.R;
import com.solrelin.qingke.adapter.ImagePublishAdapter;
import com.solrelin.qingke.bean.CateBean;
import com.solrelin.qingke.bean.ImageItem;
import com.solrelin.qingke.tagview.Tag;
import com.solrelin.qingke.tagview.TagListView;
import com.solrelin.qingke.tagview.TagView;
import com.solrelin.qingke.ui.MorePopWindow;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Screen holding the post draft; its static lists are also read and written by the picker and
 * preview screens it starts.
 */
public class EditPhotoActivity extends BaseActivity{
    /**
     * Photos in the draft; the grid adapter holds this same list object, so it must be changed in
     * place (clear/addAll) rather than reassigned. It is cleared in onDestroy.
     */
    public static List<ImageItem> mDataList = new ArrayList<ImageItem>();
    /**
     * Items kept after a preview round trip; their count sets how many more photos may be picked.
     */
    public static List<ImageItem> remDataList = new ArrayList<ImageItem>();
    /**
     * Paths returned by the most recent photo-picker result; each one is appended to mDataList.
     */
    public static List<String> path = new ArrayList<String>();


    @InjectView(R.id.top_ll)
    LinearLayout topLl;
    @InjectView(R.id.gridview)
    GridView gridview;
    @InjectView(R.id.btn_back)
    TextView btnBack;
    @InjectView(R.id.btn_commit)
    TextView btnCommit;
    @InjectView(R.id.message_et)
    EditText messageEt;
    @InjectView(R.id.face_pager)
    JazzyViewPager facePager;//表情
    @InjectView(R.id.indicator)
    CirclePageIndicator indicator;
    @InjectView(R.id.face_ll)
    LinearLayout faceLl;
    @InjectView(R.id.face_btn)
    ImageView faceBtn;
    @InjectView(R.id.des_iv)
    ImageView desIv;
    @InjectView(R.id.tag_ll)
    LinearLayout tagLl;
    @InjectView(R.id.tubiao)
    ImageView tubiao;
    @InjectView(R.id.tg_name)
    TextView tgName;

    private ImagePublishAdapter mAdapter;

    private Intent intent;
    private SweetAlertDialog sweetAlertDialog;
    private Uri outfile;
    private sCommon sc = null;
    /**
     * Upload address, set from the getApiUrl callback with "&type=post" appended and read later by
     * FileUploadTask.
     */
    private String actionUrl;
    /**
     * Text form fields sent ahead of the file parts in the multipart body.
     */
    private Map<String,String> params;

    private InputMethodManager mInputMethodManager;
    /**
     * Emoji codes taken from BaseApplication.mFaceMap's key set. An index into this list is paired
     * with the same index into the map's values, which assumes both views iterate the unchanged
     * map in the same order.
     */
    private List<String> mKeyList;
    /**
     * Emoji pager page currently shown, kept by the indicator's page listener and used to turn a
     * cell position into an emoji index.
     */
    private int mCurrentPage = 0;
    /**
     * Index of the last emoji tapped, kept in a static field.
     */
    public static int defaultCount = 0;

    /**
     * Original photo files, rebuilt from mDataList each time payment is confirmed.
     */
    private List<File> fileList = new ArrayList<File>();
    /**
     * Cache targets named tmpjpg_0.jpg, tmpjpg_1.jpg and so on, one per photo. actionSeelctPic
     * writes them, FileUploadTask sends them and deletes each one after it is sent.
     */
    private List<File> fileListnew = new ArrayList<File>();
    private LinkedList<String> photolist;

    /**
     * True while the emoji panel is hidden, so the next face-button press opens it.
     */
    private boolean faceflag = true;
    private MorePopWindow morePopWindow = null;
    /**
     * Arrow state for Rotata: true means the next turn goes 0 to 180 degrees, false means 180 to
     * 360.
     */
    private boolean mflag =true;

    private List<CateBean> cateBeans = new ArrayList<CateBean>();
    private List<String> mTitleData = new ArrayList<String>();
    /**
     * Category title to id; with duplicate titles the later category's id wins.
     */
    private Map<String, Integer> tagIdMap = new HashMap<String, Integer>();
    private String  tagname = "";
    /**
     * Selected category id, sent as categoryid; it stays 0 when no tag was chosen.
     */
    private int catId = 0;
    private JSONArray catearray;
    private modalDialog selectpdm;
    /**
     * Payment dialog mode: 0 sends the user to the wallet to top up, 1 processes and uploads the
     * post.
     */
    private int ismay = 0;
    private String postneedmoney;

    /**
     * Only index 7 (ZoomIn) is used, in initFacePage.
     */
    private JazzyViewPager.TransitionEffect mEffects[] = {JazzyViewPager.TransitionEffect.Standard,
            JazzyViewPager.TransitionEffect.Tablet, JazzyViewPager.TransitionEffect.CubeIn,
            JazzyViewPager.TransitionEffect.CubeOut, JazzyViewPager.TransitionEffect.FlipVertical,
            JazzyViewPager.TransitionEffect.FlipHorizontal, JazzyViewPager.TransitionEffect.Stack,
            JazzyViewPager.TransitionEffect.ZoomIn, JazzyViewPager.TransitionEffect.ZoomOut,
            JazzyViewPager.TransitionEffect.RotateUp, JazzyViewPager.TransitionEffect.RotateDown,
            JazzyViewPager.TransitionEffect.Accordion,};

    /**
     * Views must be injected before the grid, emoji pager and init touch them. init runs last, so
     * its callback can show or hide tagLl.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editphoto);
        ButterKnife.inject(this);

        mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        AQuery aq = new AQuery(this);
        sc = new sCommon(this);
        // Posting price as text, taken again from the category config once it arrives.
        // setBtnCommit parses it with Double.parseDouble.
        postneedmoney=getIntent().getStringExtra("postneedmoney");

        // Copies the emoji codes into a list so that a cell's computed index can pick a code.
        Set<String> keySet = BaseApplication.mFaceMap.keySet();
        mKeyList = new ArrayList<String>();
        mKeyList.addAll(keySet);
        // The adapter shares mDataList, so a later notifyDataSetChanged reflects any in-place
        // change to it.
        mAdapter = new ImagePublishAdapter(this, mDataList);
        gridview.setAdapter(mAdapter);
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                InputMethodManager imm = (InputMethodManager)getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(messageEt.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                // The position just past the last photo is treated as the add cell and opens the
                // picker (request 2); any other position opens a preview of the whole list at that
                // index (request 3).
                if (position == getDataSize()) {
                    intent = new Intent(EditPhotoActivity.this,PhotoSelActivity.class);
                    intent.putExtra("inType","editPhoto");
                    startActivityForResult(intent, 2);
                } else {
                    try {
                        Intent intent = new Intent(EditPhotoActivity.this, PreviewActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putInt("position", position);
                        bundle.putSerializable("itemlist", (Serializable) mDataList);
                        intent.putExtras(bundle);
                        startActivityForResult(intent, 3);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        initFacePage();

        init();
    }

    /**
     * Fetches the category list and posting price. isReTurnAjax is set before the request and
     * cleared when the callback runs.
     */
    private void init() {
        sc.isReTurnAjax = true;
        sc.apiRequest("qingkegroup","type=getcnf&order=postorder",null,new sCommon.ApiRequestCallback(){
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                sc.isReTurnAjax = false;
                sCommon.log("轻客圈标题postorder========"+ json);
                if(json != null) {
                    int error = json.optInt("error");
                    if(error == 0) {
                        // The server price replaces the intent value only when data.postneedmoney
                        // is present; otherwise the intent value stays.
                        catearray = json.optJSONObject("data").optJSONArray("categoryList");
                        postneedmoney = json.optJSONObject("data").optString("postneedmoney", postneedmoney);
                        // An empty category list hides the category row, so no tag can be picked
                        // and catId remains 0.
                        if(catearray.length() == 0){
                            tagLl.setVisibility(View.GONE);
                        }else{
                            setCateArray(catearray);
                            tagLl.setVisibility(View.VISIBLE);
                        }
                    } else {
                        String message = json.optString("message");
                        sc.alert(message);
                    }
                }
            }
        }, "正在加载...");

    }
    /**
     * Appends one CateBean per JSON entry without clearing cateBeans first, so each call adds to
     * whatever is already there; init calls it once per screen.
     */
    public void setCateArray(JSONArray array ) {
        if(array.length()>0){
            for (int i=0;i<array.length();i++){
                CateBean cateBean = new CateBean();
                String title = array.optJSONObject(i).optString("categoryname");
                String name = array.optJSONObject(i).optString("systemname");
                int id = array.optJSONObject(i).optInt("categoryid");
                JSONArray avdlist = array.optJSONObject(i).optJSONArray("adlist");
                cateBean.setCateId(id);
                cateBean.setCateTitle(title);
                cateBean.setAvdlist(avdlist);
                cateBean.setSystemname(name);
                cateBeans.add(cateBean);
            }
        }

    }

    /**
     * A null list counts as empty, which keeps the add-cell check working.
     */
    private int getDataSize() {
        return mDataList == null ? 0 : mDataList.size();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 2 appends the picked paths; request 3 replaces the draft with what preview kept.
        // Any other request code, including the wallet request, is ignored.
        switch (requestCode) {
            case 2:
                if (data != null) {//如果返回数据
                    // The static path field is replaced by the returned list; each entry becomes a
                    // new ImageItem added after the existing photos.
                    path = (List<String>) data.getSerializableExtra("image_list");
                    for(String paths : path){
                        ImageItem it = new ImageItem();
                        it.setThumbnailPath(paths);
                        mDataList.add(it);
                    }
                    mAdapter.notifyDataSetChanged();
                }
                break;
            case 3:
                if (data != null) {
                    remDataList = (ArrayList<ImageItem>)data.getSerializableExtra("image_list2");
                    if(remDataList.size() == 0){
                        mDataList.clear();
                    }else {
                        // mDataList is cleared and refilled rather than reassigned, so the adapter
                        // keeps seeing the same list.
                        mDataList.clear();
                        mDataList.addAll(remDataList);
                    }
                    // Remaining picks are 9 minus the photos kept; for example, keeping 3 leaves
                    // 6.
                    BaseApplication.otherPhoto = 9 - remDataList.size();
                    mAdapter.notifyDataSetChanged();
                }
                break;
        }
    }

    /**
     * Cancel result: code 1 with success=3. The back key sends success=2, and a finished upload
     * sends success=1.
     */
    @OnClick(R.id.btn_back)
    public void finishback() {
        Intent intent = new Intent();
        intent.putExtra("success", 3);
        setResult(1, intent);
        finish();
    }

    /**
     * Returning to the text field closes the emoji panel and resets faceflag, so the next
     * face-button press opens it again.
     */
    @OnClick(R.id.message_et)
    public void setMsgEt(){
        faceflag = true;
        faceLl.setVisibility(View.GONE);
    }

    /**
     * Turns the arrow, rebuilds the title list and the title-to-id map from cateBeans, and shows a
     * new popup under tagLl. Closing the popup runs OnDismiss, which turns the arrow back.
     */
    @OnClick(R.id.tag_ll)
    public void settagLl(){
        Rotata();
        mTitleData.clear();
        for (int i = 0; i < cateBeans.size(); i++) {
            mTitleData.add(cateBeans.get(i).getCateTitle());
            tagIdMap.put(cateBeans.get(i).getCateTitle(), cateBeans.get(i).getCateId());
        }
        morePopWindow = new MorePopWindow(this, mTitleData, R.color.edit_change, R.drawable.xuanzefabu, new OnTagClick(), new OnDismiss());
        morePopWindow.showPopupWindow(this, tagLl);
    }

    /**
     * Toggles the emoji panel. When opening it, the soft keyboard is hidden first so the two do
     * not show together.
     */
    @OnClick(R.id.face_btn)
    public void setFaceBtn(){
        if(faceflag){
            mInputMethodManager.hideSoftInputFromWindow(messageEt.getWindowToken(), 0);
            faceLl.setVisibility(View.VISIBLE);
            faceflag = false;
        }else{
            faceflag = true;
            faceLl.setVisibility(View.GONE);
        }
    }

    /**
     * Opens a screen explaining why posting costs money, using the fixed title and text given
     * here.
     */
    @OnClick(R.id.des_iv)
    public void desIvs(){
        String title = "为什么发轻客圈需要付费";
        String content ="轻客圈是一个公共平台，希望大家都只发有价值的信息，有价值的信息会更容易获得大家的现金打赏，所以把付费作为一个门槛。";
        Intent intent = new Intent(this, DescribeActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("content", content);
        startActivity(intent);
        overridePendingTransition(R.anim.zoom_enter, 0);
    }



    /**
     * Checks run in order: at least 10 characters, at most 120 characters, and at least one photo.
     * Only then is the payment dialog built.
     */
    @OnClick(R.id.btn_commit)
    public void setBtnCommit(){
        if (messageEt.getText().toString().length()>9){
            if (messageEt.getText().length()<121){
                if (mDataList.size()>0){
                    selectpdm = new modalDialog(this,R.style.alert_dialog,R.layout.modal_dialog_ding);
                    selectpdm.show();
                    selectpdm.setTitle("选择提现方式");
                    TextView may_tv = (TextView) selectpdm.findViewById(R.id.may_tv);
                    TextView may_tx = (TextView) selectpdm.findViewById(R.id.may_tx);
                    LinearLayout id_total_count = (LinearLayout) selectpdm.findViewById(R.id.id_total_count);
                    id_total_count.setVisibility(View.GONE);
                    // The price is shown with two decimals; for example, "5" becomes "5.00".
                    String may = String.format("%.2f",Double.parseDouble(postneedmoney));
                    may_tx.setText("发布需要支付"+may+"元");
                    may_tv.setText("￥"+may);
                    ImageButton close_btn = (ImageButton) selectpdm.findViewById(R.id.close_btn);
                    close_btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            selectpdm.dismiss();
                        }
                    });
                    final Button btn_commit = (Button) selectpdm.findViewById(R.id.btn_commit);
                    // Balance against price picks the button mode. With a balance of 3.5 and a
                    // price of 5 the button reads 充值 and ismay is 0; with a balance of 5 it reads
                    // 确认支付 and ismay is 1.
                    final double mymay = sc.getUserInfo().optDouble("noReviewMoney");
                    if(mymay < Double.parseDouble(postneedmoney)){
                        btn_commit.setText("充值");
                        ismay = 0;
                    }else {
                        btn_commit.setText("确认支付");
                        ismay = 1;
                    }
                    btn_commit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(ismay == 0){
                                Intent intent = new Intent(EditPhotoActivity.this, MyWalletActivity.class);
                                intent.putExtra("from","EditPhotoActivity");
                                intent.putExtra("goTo","pay");
                                // Sends the user to the wallet to top up; this request code gets
                                // no handling in onActivityResult.
                                startActivityForResult(intent, 2443332);
                            }else {
                                // fileList is rebuilt from each photo's thumbnail path, one file
                                // per grid item.
                                fileList.clear();
                                for(int i = 0;i<mDataList.size();i++){
                                    fileList.add(new File(mDataList.get(i).getThumbnailPath()));
                                }
                                // actionUrl is filled in only when the callback reports arg1 == 0.
                                // FileUploadTask reads the field later, after photo processing.
                                sc.getApiUrl("qingkegroup", new sCommon.ApiUrlCallback() {
                                    @Override
                                    public void execute(Message msg) {
                                        if (msg.arg1 == 0) {
                                            actionUrl = msg.obj.toString()+"&type=post";
                                        }
                                    }
                                });
                                params = new HashMap<String,String>();
                                params.put("msgtype", "textpic");
                                params.put("text",messageEt.getText().toString());
                                params.put("categoryid",""+catId);
                                // x carries longitude and y carries latitude.
                                params.put("x",""+BaseApplication.myLongitude);
                                params.put("y",""+BaseApplication.myLatitude);
                                new actionSeelctPic(EditPhotoActivity.this,fileList).execute();
                            }
                            // The dialog closes in both modes once the choice is acted on.
                            selectpdm.dismiss();
                        }
                    });
                }else {
                    showToast("请添加图片！");
                }
            }else {
                showToast("最多不能超过120字！");
            }
        }else {
            showToast("至少发表10个字啦！");
        }

    }

    /**
     * Stores the tapped tag. The id lookup unboxes tagIdMap's value, which settagLl filled for
     * every title shown in the popup.
     */
    public class OnTagClick implements TagListView.OnTagClickListener {
        @Override
        public void onTagClick(TagView tagView, Tag tag) {
            tagname = tag.getTitle();
            catId = tagIdMap.get(tagname);
            tgName.setText(tagname);
            ColorStateList my = getResources().getColorStateList(R.color.s30364d);
            tagLl.setBackgroundResource(R.drawable.tag_checked_normal2);
            tgName.setTextColor(my);
            // The popup closes 100 ms after the tap; its dismissal then turns the arrow back
            // through OnDismiss.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    morePopWindow.dismiss();
                }
            }, 100);
        }
    }

    public class OnDismiss implements PopupWindow.OnDismissListener{
        @Override
        public void onDismiss() {
            Rotata();
        }
    }

    /**
     * Alternates a 500 ms half turn around the icon's centre. Fill-after keeps the final angle, so
     * the arrow stays flipped until the next call.
     */
    public void Rotata(){
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.setFillAfter(true);
        animationSet.setFillEnabled(true);
        RotateAnimation rotate;
        if(mflag){
            mflag=false;
            rotate = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        } else {
            mflag=true;
            rotate = new RotateAnimation(180, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        }
        rotate.setDuration(500);
        animationSet.addAnimation(rotate);
        tubiao.startAnimation(animationSet);
    }

    /**
     * Clears the shared draft list and the app-wide selection, and resets the photo allowance to 9
     * and the photo count to 0, so the next screen starts empty.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mDataList.clear();
        BaseApplication.mSelectedImage.clear();
        BaseApplication.otherPhoto = 9;
        BaseApplication.havehotoCount = 0;
    }

    /**
     * Rounds the ratio down to a power of two, with 1 as the floor. For example, 3.7 becomes 3 and
     * then 2; 0.5 becomes 0 and then 1.
     */
    private static int getPowerOfTwoForSampleRatio(double ratio) {
        int k = Integer.highestOneBit((int) Math.floor(ratio));
        if (k == 0) return 1;
        else return k;
    }

    /**
     * Two-pass decode. The first pass reads only the bounds and returns null when they are
     * unreadable (-1). The second pass decodes with a sample size taken from the longer side.
     */
    public Bitmap getThumbnail(Uri uri, int maxsize) throws FileNotFoundException, IOException {
        Bitmap bitmap = null;
        InputStream in = getContentResolver().openInputStream(uri);
        BitmapFactory.Options onlyBoundsOptions = new BitmapFactory.Options();
        onlyBoundsOptions.inJustDecodeBounds = true;
        onlyBoundsOptions.inDither = true;//optional
        onlyBoundsOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;//optional
        BitmapFactory.decodeStream(in, null, onlyBoundsOptions);
        in.close();
        if ((onlyBoundsOptions.outWidth == -1) || (onlyBoundsOptions.outHeight == -1)) {
            return bitmap;
        }
        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        bitmapOptions.inJustDecodeBounds = true;
        if (onlyBoundsOptions.outHeight > onlyBoundsOptions.outWidth) {
            if (onlyBoundsOptions.outHeight > maxsize) {
                bitmapOptions.outWidth = onlyBoundsOptions.outWidth * maxsize / onlyBoundsOptions.outHeight;
                bitmapOptions.outHeight = maxsize;
                // The ratio is computed with integer division. For example, height 2400 with
                // maxsize 500 gives 4 and a sample size of 4. When the side does not exceed
                // maxsize, inSampleSize stays 0, which BitmapFactory treats as 1.
                bitmapOptions.inSampleSize = getPowerOfTwoForSampleRatio(onlyBoundsOptions.outHeight / maxsize);
            }
        } else {
            if (onlyBoundsOptions.outWidth > maxsize) {
                bitmapOptions.outHeight = onlyBoundsOptions.outHeight * maxsize / onlyBoundsOptions.outWidth;
                bitmapOptions.outWidth = maxsize;
                bitmapOptions.inSampleSize = getPowerOfTwoForSampleRatio(onlyBoundsOptions.outWidth / maxsize);
            }
        }
        bitmapOptions.inJustDecodeBounds = false;
        bitmapOptions.inDither = true;//optional
        bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;//optional
        sCommon.log("bitmapOptions:"+bitmapOptions.toString());
        in = getContentResolver().openInputStream(uri);
        bitmap = BitmapFactory.decodeStream(in, null, bitmapOptions);
        in.close();
        return bitmap;
    }

    /**
     * Re-encodes each source photo into its matching cache file on a background thread. The
     * constructor runs on the caller's thread and resets fileListnew to one target per source.
     */
    private class actionSeelctPic extends AsyncTask<Bitmap, String, String> {
        private Activity act = null;
        private Uri outfile;
        private Bitmap bmp = null;
        List<File> fileList = new ArrayList<File>();

        private actionSeelctPic(Activity act, List<File> fileList2) {
            this.act = act;
            this.fileList = fileList2;
            if(fileListnew.size()>0){
                fileListnew.clear();
            }
            for (int i = 0; i < fileList2.size(); i++) {
                fileListnew.add(new File(sCommon.getSDAppFileXPath("cache") + "tmpjpg_" + i + ".jpg"));
            }
        }

        /**
         * Progress values are pairs of status and text. "update" entries are not shown; any other
         * status opens an error box, once per failing photo.
         */
        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            String error = values[0];
            String msg = values[1];
            if(!error.equals("update")){
                sc.MessageBox("发生错误", msg, SweetAlertDialog.ERROR_TYPE).showContentText(true);
            }
        }

        /**
         * This non-cancellable dialog is dismissed either in onPostExecute or in
         * FileUploadTask.onPreExecute.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            sweetAlertDialog = new SweetAlertDialog(act, SweetAlertDialog.PROGRESS_TYPE);
            sweetAlertDialog.setTitle("正在处理照片...");
            sweetAlertDialog.setCancelable(false);
            sweetAlertDialog.show();
        }

        @Override
        protected String doInBackground(Bitmap... params) {
            String result = "";
            for (int i = 0; i < fileList.size(); i++) {
                outfile = Uri.fromFile(fileList.get(i));
                try {
                    String[] val = new String[2];
                    val[0] = "update";
                    val[1] = "正在读取照片...";

                    BitmapAjaxCallback.clearCache();

                    int maxsize = 1000;
                    ContentResolver cr = getContentResolver();
                    InputStream in;
                    try {
                        // The previous photo's bitmap is recycled before the next decode to free
                        // its memory.
                        if (bmp != null)
                            bmp.recycle();
                        sCommon.log("URI:"+path);
                        in = cr.openInputStream(outfile);
                        BitmapFactory.Options onlyBoundsOptions = new BitmapFactory.Options();
                        onlyBoundsOptions.inJustDecodeBounds = true;
                        BitmapFactory.decodeStream(in, null, onlyBoundsOptions);

                        int originalWidth = onlyBoundsOptions.outWidth;
                        int originalHeight = onlyBoundsOptions.outHeight;
                        in.close();

                        int be = 1;// be=1表示不缩放
                        // Doubles the sample size until both sides fit. For example, 3000x2000
                        // with maxsize 1000 goes 1, 2, 4 and stops at 4, giving 750x500.
                        while ((originalWidth / be > maxsize) || (originalHeight / be > maxsize)) {
                            be *= 2;
                        }
                        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
                        bitmapOptions.inSampleSize = be;// 设置缩放比例
                        in = cr.openInputStream(outfile);
                        bmp = BitmapFactory.decodeStream(in, null, bitmapOptions);
                        in.close();
                        publishProgress(val);
                        FileOutputStream fos = new FileOutputStream(fileListnew.get(i));
                        bmp.compress(Bitmap.CompressFormat.JPEG, 80, fos);
                        fos.close();
                    } catch (OutOfMemoryError ex) {
                        maxsize = 500;
                        bmp = getThumbnail(outfile, maxsize);
                    } catch (Exception e) {
                        in = cr.openInputStream(outfile);
                        BitmapFactory.Options onlyBoundsOptions = new BitmapFactory.Options();
                        onlyBoundsOptions.inJustDecodeBounds = true;
                        BitmapFactory.decodeStream(in, null, onlyBoundsOptions);

                        int originalWidth = onlyBoundsOptions.outWidth;
                        int originalHeight = onlyBoundsOptions.outHeight;
                        in.close();

                        int be = 1;// be=1表示不缩放
                        while ((originalWidth / be > maxsize) || (originalHeight / be > maxsize)) {
                            be *= 2;
                        }

                        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
                        bitmapOptions.inSampleSize = be;// 设置缩放比例

                        in = cr.openInputStream(outfile);
                        bmp = BitmapFactory.decodeStream(in, null, bitmapOptions);
                        publishProgress(val);
                        FileOutputStream fos = new FileOutputStream(fileListnew.get(i));
                        bmp.compress(Bitmap.CompressFormat.JPEG, 80, fos);
                    }

                    val[1] = "正在压缩图片...";
                    publishProgress(val);
                    // The cache file is reopened here, so its final contents come from
                    // compressImage2 whatever the earlier JPEG write produced.
                    FileOutputStream fos = new FileOutputStream(fileListnew.get(i));
                    bmp = photoImage.compressImage2(bmp, fos, 199);
                    sCommon.log("file is i " + i + " size:" + fileListnew.get(i).length());
                    sCommon.log("file is i " + i + " size:" + fileListnew.get(i).length());

                    // result becomes "end" only while no earlier image has failed.
                    if (!"error".equals(result)) {
                        result = "end";
                    }
                } catch (FileNotFoundException e) {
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
                    val[1] = "处理照片时内存溢出\n" + "解决方案：\n1. 请选择小一点的照片\n2. 完整退出轻客后，重新打开直接点击进入任务详情再提交任务～(注意不要点击首面下方的导航)";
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
            }
            return result;
        }

        /**
         * The upload starts only when every photo succeeded and a bitmap exists; the bitmap is
         * recycled first because the files are already on disk. An empty file list returns "", so
         * the dialog just closes.
         */
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result.equals("end")) {
                if (bmp != null) {

                    if (bmp != null && !bmp.isRecycled()) {
                        bmp.recycle();
                    }
                    FileUploadTask fileuploadtask = new FileUploadTask();
                    fileuploadtask.execute();
                    return;
                }
            }
            sweetAlertDialog.dismiss();
        }

    }

    /**
     * Swallows drag moves so the emoji grid does not handle them itself. Other actions pass
     * through, so taps still select cells.
     */
    private View.OnTouchListener forbidenScroll() {//解决滑动冲突
        return new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    return true;
                }
                return false;
            }
        };
    }

    /**
     * Builds emoji page i as a 7-column grid whose adapter is given the page index.
     */
    private GridView getGridView(final int i) {
        GridView gv = new GridView(this);
        gv.setNumColumns(7);
        gv.setSelector(new ColorDrawable(Color.TRANSPARENT));
        gv.setBackgroundColor(Color.TRANSPARENT);
        gv.setCacheColorHint(Color.TRANSPARENT);
        gv.setHorizontalSpacing(1);
        gv.setVerticalSpacing(1);
        gv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        gv.setGravity(Gravity.CENTER);
        gv.setAdapter(new FaceAdapter(this, i));
        gv.setOnTouchListener(forbidenScroll());
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The cell at BaseApplication.NUM deletes. If the character before the cursor is
                // ']', everything from the last '[' before the cursor up to the cursor is removed,
                // so a bracketed emoji code goes as one unit.
                if (position == BaseApplication.NUM) {//如果点击了最后一个回退按钮,则调用删除键事件
                    int selection = messageEt.getSelectionStart();
                    String text = messageEt.getText().toString();
                    if (selection > 0) {
                        String text2 = text.substring(selection - 1, selection);
                        if ("]".equals(text2)) {
                            int start = text.lastIndexOf("[", selection - 1);
                            int end = selection;
                            messageEt.getText().delete(start, end);
                            return;
                        }
                        messageEt.getText().delete(selection - 1, selection);
                    }
                } else {
                    // Page and cell combine into an emoji index. On page 2, a tap at position 3
                    // gives 2*NUM+3, which indexes both mKeyList and the map's values.
                    int count = mCurrentPage * BaseApplication.NUM + position;
                    defaultCount = count;
                    Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
                            (Integer) BaseApplication.mFaceMap.values().toArray()[count]);
                    if (bitmap != null) {
                        int rawHeigh = bitmap.getHeight();
                        int rawWidth = bitmap.getWidth();
                        // The emoji bitmap is scaled to 25 dp on each side, matching the text size
                        // in the field.
                        int newHeight = Utils.dip2px(EditPhotoActivity.this,25);
                        int newWidth = Utils.dip2px(EditPhotoActivity.this,25);
                        // 计算缩放因子
                        float heightScale = ((float) newHeight) / rawHeigh;
                        float widthScale = ((float) newWidth) / rawWidth;
                        // 新建立矩阵
                        Matrix matrix = new Matrix();
                        matrix.postScale(widthScale, heightScale);
                        Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, rawWidth, rawHeigh, matrix,
                                true);
                        ImageSpan imageSpan = new ImageSpan(EditPhotoActivity.this, newBitmap);
                        // 用ImageSpan对象替换你指定的字符串
                        String emojiStr = mKeyList.get(count);
                        SpannableString spannableString = new SpannableString(emojiStr);
                        // The image span covers the bracketed part of the code, from '[' through
                        // ']'. The result is appended at the end of the text, not at the cursor.
                        spannableString.setSpan(imageSpan, emojiStr.indexOf('['), emojiStr.indexOf(']') + 1,
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        messageEt.append(spannableString);
                    } else {
                        // Without a bitmap, the plain code is inserted at the cursor and the
                        // cursor is moved past it.
                        String ori = messageEt.getText().toString();
                        int index = messageEt.getSelectionStart();
                        StringBuilder stringBuilder = new StringBuilder(ori);
                        stringBuilder.insert(index, mKeyList.get(count));
                        messageEt.setText(stringBuilder.toString());
                        messageEt.setSelection(index + mKeyList.get(count).length());
                    }
                }
            }
        });
        return gv;
    }

    /**
     * Builds six emoji pages, attaches them to the pager with the ZoomIn effect, and links the
     * indicator. The indicator's listener keeps mCurrentPage in step with the visible page.
     */
    private void initFacePage() {
        List<View> lv = new ArrayList<View>();
        for (int i = 0; i < 6; i++) {
            lv.add(getGridView(i));
        }
        FacePageAdeapter adapter = new FacePageAdeapter(lv,facePager);
        facePager.setAdapter(adapter);
        facePager.setCurrentItem(mCurrentPage);
        facePager.setTransitionEffect(mEffects[7]);
        CirclePageIndicator indicator = (CirclePageIndicator) findViewById(R.id.indicator);
        indicator.setViewPager(facePager);
        adapter.notifyDataSetChanged();
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }
            @Override
            public void onPageSelected(int position) {
                mCurrentPage = position;
            }
            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Sends params and the cache files as a multipart POST to actionUrl, showing byte progress,
     * then handles the JSON reply on the main thread.
     */
    class FileUploadTask extends AsyncTask<Object, Integer, String> {

        HttpURLConnection connection = null;
        DataOutputStream outputStream = null;
        DataInputStream inputStream = null;

        String end = "\r\n";
        String twoHyphens = "--";
        String boundary = "*****";
        /**
         * Sum of the cache file sizes only, without the form fields. It is the denominator of the
         * progress percentage and can grow in onProgressUpdate.
         */
        long totalSize = 0;

        private ProgressDialog dialog = null;

        @Override
        protected void onPreExecute() {
            System.out.println("UPload actionUrl:===========" + actionUrl);
            for (int i = 0; i < fileListnew.size(); i++) {
                totalSize += fileListnew.get(i).length();
                sCommon.log(totalSize + "=====totalsize===========>>>>file====" + fileListnew.get(i).length() + "==========da=====" + totalSize / 1024);
            }
            dialog = new ProgressDialog(EditPhotoActivity.this);
            // The processing dialog from actionSeelctPic is closed here, right before the upload
            // dialog appears.
            sweetAlertDialog.dismiss();
            MobclickAgent.onEvent(EditPhotoActivity.this, "UploadCronMoreFile");
            dialog.setTitle("正在上传...");
            dialog.setMessage("0k" + "/" + totalSize / 1024 + "k");
            dialog.setIndeterminate(false);
            dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            dialog.setProgress(0);
            dialog.show();
        }
        /**
         * Text part values are sent URL-encoded in UTF-8, not as raw text.
         */
        private String encode(String value) throws Exception {
            return URLEncoder.encode(value, "UTF-8");
        }

        /**
         * Writes each text field as a part ("--*****", a disposition line, a blank line, the
         * value), then each file as an uploadpic[] part, then the closing "--*****--" line, and
         * reads the whole reply. Any exception leaves result as "".
         */
        @Override
        protected String doInBackground(Object... args) {
            String result = "";
            FileInputStream fis = null;
            try {
                URL url = new URL(actionUrl);
                connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);
                connection.setDoOutput(true);
                connection.setUseCaches(false);
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Connection", "Keep-Alive");
                connection.setRequestProperty("Charset", "UTF-8");
                connection.setRequestProperty("Content-Type","multipart/form-data;boundary=" + this.boundary);
                connection.connect();

                outputStream = new DataOutputStream(connection.getOutputStream());

                if (params != null) {
                    for (String key : params.keySet()) {
                        String value = params.get(key);
                        System.out.println("key " + key + ", value " + value);
                        outputStream.writeBytes(twoHyphens + boundary + end);
                        outputStream.writeBytes("Content-Disposition: form-data; name=\"" + key + "\"" + end);
                        outputStream.writeBytes(end);
                        outputStream.writeBytes(encode(value));
                        outputStream.writeBytes(end);
                    }
                }

                int bytesRead = 0;
                for (int i = 0; i < fileListnew.size(); i++) {
                    File curFile = new File(fileListnew.get(i).getAbsolutePath());
                    outputStream.writeBytes(this.twoHyphens + this.boundary + this.end);
                    outputStream.writeBytes("Content-Disposition: form-data; name=\"uploadpic[]\";filename=\"" + curFile.getName() + "\"" + this.end);
                    outputStream.writeBytes("Content-Type:image/jpg; charset=utf-8" + this.end);
                    outputStream.writeBytes(end);
                    fis = new FileInputStream(fileListnew.get(i));
                    int bufferSize = 1024;
                    byte[] buffer = new byte[bufferSize];
                    int len;
                    while ((len = fis.read(buffer)) != -1) {
                        outputStream.write(buffer, 0, len);
                        bytesRead += len;
                        // Percentage of file bytes sent; for example, 300 KB sent of 1200 KB gives
                        // 25.
                        int progress = (int) ((bytesRead * 100) / totalSize);
                        publishProgress(progress, bytesRead);
                    }
                    outputStream.writeBytes(this.end);
                    outputStream.flush();
                    fis.close();

                    // Each cache file is deleted once its bytes have been written to the request.
                    curFile.delete();
                }// file
                outputStream.writeBytes(this.twoHyphens + this.boundary + this.twoHyphens + this.end);

                // 98 and 99 mark waiting for the reply, and 100 marks reading it.
                publishProgress(98, bytesRead);
                InputStream in = connection.getInputStream();
                publishProgress(99, bytesRead);
                System.out.println(bytesRead + "==================bytesRead111");
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                int ss;
                // Bytes are collected first and decoded as UTF-8 once the response is read.
                while ((ss = in.read()) != -1) {
                    bos.write(ss);
                }
                StringBuffer sb1 = new StringBuffer(bos.toString("UTF-8"));
                outputStream.close();
                connection.disconnect();
                publishProgress(100, bytesRead);
                System.out.println(bytesRead + "==================bytesRead222");
                result = sb1.toString().trim();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (fis != null) fis.close();
                    if (outputStream != null) outputStream.close();
                } catch (IOException e) {
                }
                if (connection != null) connection.disconnect();
            }
            return result;
        }

        /**
         * values[0] is the percentage and values[1] is the bytes sent. totalSize is raised if more
         * bytes were sent than expected, so the message never shows sent larger than total.
         */
        @Override
        protected void onProgressUpdate(Integer... values) {
            dialog.setProgress(values[0]);
            if (values[1] > totalSize) {
                totalSize = values[1];
            }
            dialog.setMessage(values[1] / 1024 + "k" + "/" + totalSize / 1024 + "k");
        }

        /**
         * An empty result means a network failure: a toast plus an analytics event. Otherwise an
         * error code of 0, or a missing one, counts as success, returns success=1 and closes the
         * screen. The progress dialog is dismissed in every case.
         */
        @Override
        protected void onPostExecute(String result) {
            System.out.println("upload:=33=============" + result);
            try {
                System.out.println("upload:" + result);
                if ("".equals(result)) {
                    showToast("上传失败!");
                    HashMap<String, String> paras = new HashMap<String, String>();
                    paras.put("error", "network.error");
                    MobclickAgent.onEvent(EditPhotoActivity.this, "QKQ_UploadCronFile_ERROR", paras);
                } else {
                    dialog.dismiss();
                    sCommon.log(result+"===============result========================");
                    JSONObject json = new JSONObject(result);
                    int error = json.optInt("error", 0);
                    String message = json.optString("message");
                    if (error == 0) {
                        Intent intent = new Intent();
                        intent.putExtra("success", 1);
                        setResult(1, intent);
                        EditPhotoActivity.this.finish();
                        MobclickAgent.onEvent(EditPhotoActivity.this, "QKQ_UploadCronFile_SUCCESS");
                    } else {
                        HashMap<String, String> paras = new HashMap<String, String>();
                        paras.put("error", error + "");
                        paras.put("message", message);
                        MobclickAgent.onEvent(EditPhotoActivity.this, "QKQ_UploadCronFile_ERROR", paras);
                        sc.MessageBox("错误提示", message, SweetAlertDialog.ERROR_TYPE);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                sc.alert("发生错误：" + e.getMessage());
            } finally{
                try{dialog.dismiss();} catch (Exception e) {}
            }
        }
    }
    /**
     * The back key leaves with result code 1 and success=2, and consumes the event.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent();
            intent.putExtra("success", 2);
            setResult(1, intent);
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
