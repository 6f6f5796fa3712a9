/*
 * Shows a list of JSON items as cards with a round icon, a large background image, a title and an
 * "endlottery" text. getView reuses cached Holder views, then fills them from an sCommon file
 * cache keyed by the icon URL or, on a miss, from an AQuery download whose callback stores both
 * the icon and a background copy under URL+"bg". Even and odd positions get mirrored padding, so
 * the cards are arranged as two columns. A touch listener on the background darkens it while
 * pressed and, on release, opens either a web page or the ShowInfo screen and logs an analytics
 * event.
 */
package com.solrelin.qingke.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.cricle.DensityUtil;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.androidquery.callback.ImageOptions;
import com.makeramen.roundedimageview.RoundedImageView;
import com.umeng.analytics.MobclickAgent;
import com.solrelin.cls.StackBlurManager;
import com.solrelin.cls.photoImage;
import com.solrelin.cls.sCommon;
import com.solrelin.qingke.R;
import com.solrelin.qingke.activity.ShowInfo;
import com.solrelin.qingke.activity.webBrowers;

import java.util.ArrayList;

import org.json.JSONObject;

@SuppressLint("ViewHolder")
public class cronListAdapter extends BaseAdapter {
	public LayoutInflater lay;
	public ArrayList<JSONObject> datalist = new ArrayList<JSONObject>();
	public Activity activity;
	private long onItemClickid;
	/**
	 * Shared by every image load in this adapter and set once in the constructor: file and memory
	 * caching, rounding 70, no animation, square ratio.
	 */
	private ImageOptions imgpf = null;
	private int duration = 1000;
	private boolean usFuzzy = false;
	private sCommon so;
	/**
	 * Indexed by getBgimgId: noid 3 gives index 2 (no3); noid 1 or less gives no1; noid 9 or more
	 * gives the last entry, nomore.
	 */
	private int[] bgimg ={R.drawable.no1,R.drawable.no2,R.drawable.no3,R.drawable.no4,R.drawable.no5,
			  			  R.drawable.no6,R.drawable.no7,R.drawable.no8,R.drawable.no9,R.drawable.nomore } ;

	public cronListAdapter(Activity c) {
		this.activity = c;
		lay = LayoutInflater.from(this.activity);
		imgpf  = sCommon.getImageRound();
		imgpf.fileCache = true;
		imgpf.memCache = true;
		imgpf.round = 70;
		imgpf.animation = -1;
		imgpf.ratio = 1F;//比
		imgpf.anchor = 0F;//锚
		so = new sCommon(this.activity);
	}
	public void clearItems(){
		datalist.clear();
	}
	public int getBgimgId(int noid){
		int opid=noid-1;
		if(opid<=0){opid=0;}
		if(noid>=9){
			opid=bgimg[9];
		}else{
			opid=bgimg[opid];
		}
		return opid;
	}
	public void addItem(JSONObject object){
		datalist.add(object);
	}
	public void addItemIndex(int index,JSONObject object){
		datalist.add(index,object);
	}
	@Override
	public int getCount() {
		return datalist.size();
	}

	@Override
	public JSONObject getItem(int position) {
		return datalist.get(position);
	}

	@Override
	public long getItemId(int position) {
		final JSONObject info = getItem(position);
		long numid = info.optLong("_id");
		return 0;
	}

	@SuppressLint({ "InflateParams", "NewApi" })
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		Holder holder = null;
		view = convertView;
		if (view == null) {
			view = lay.inflate(R.layout.cron_list_item, null);
			holder = new cronListAdapter.Holder();
			holder.corn_name = (TextView) view.findViewById(R.id.corn_name);
			holder.corn_new_name = (TextView) view.findViewById(R.id.corn_new_name);
			holder.cron_icon=(ImageView) view.findViewById(R.id.cron_icon);
			holder.itembigbox=(RoundedImageView) view.findViewById(R.id.itembigbox);
			holder.center_itembox=(TextView) view.findViewById(R.id.center_itembox);
			view.setTag(holder);
		} else {
			holder = (cronListAdapter.Holder) view.getTag();
		}
		
		final ImageView itembigbox=holder.itembigbox;
		final AQuery aq = new AQuery(view);
		final JSONObject info = getItem(position);
		final String purl=info.optString("icon");		
		// The URL tag lets the asynchronous callback tell whether this recycled view still shows
		// the same item before it sets the background.
		itembigbox.setTag(purl);
		// On a cache hit the icon and the background come from disk synchronously, with no
		// download.
		Bitmap bm=so.getCacheFile(purl);
		if(bm==null){
			// Loads with memory and file caching at a target width of 150; the callback returns
			// early when no bitmap arrived.
			aq.id(R.id.cron_icon).image(purl, true, true, 150, 0, new BitmapAjaxCallback() {
				@SuppressLint("NewApi")
				protected void callback(String url, ImageView iv, Bitmap bm,
						AjaxStatus status) {
					if(bm==null)return;
					// With usFuzzy set, the icon is scaled to 150x150, rounded with radius 75 and
					// cached, and a blurred copy becomes the background; otherwise AQuery sets the
					// icon itself and the unblurred bitmap becomes the background.
					if(usFuzzy){
						bm=photoImage.zoomBitmap(bm, 150, 150,0);
						Bitmap nbm=photoImage.toRoundCorner(bm, 75);
						so.setCacheFile(url, photoImage.convertBitmap2Bytes(nbm));
						iv.setImageBitmap(nbm);
						StackBlurManager blurManager = new StackBlurManager(bm);
						blurManager.process(30);
						bm=blurManager.returnBlurredImage();
					}else{
						super.callback(url, iv, bm, status);
					}
					if(purl.equals(itembigbox.getTag())){
						itembigbox.setImageBitmap(bm);
					}
					// Stored under URL+"bg" so that the cache-hit path can restore the background
					// without decoding the icon again.
					so.setCacheFile(url+"bg", photoImage.convertBitmap2Bytes(bm));
				}
			});
		}else{
			holder.cron_icon.setImageBitmap(bm);
			
			bm=so.getCacheFile(purl+"bg");
			// If only the icon is cached, the background view is left as it is.
			if(bm!=null){
				holder.itembigbox.setImageBitmap(bm);
			}
		}
		
		//修改填充和padding
		int maxc=getCount()-1;
		int tendp=DensityUtil.dip2px(activity, 10f);
		// Padding keeps 10dp at the top and the outer side of each column, and adds bottom padding
		// only on the last row; with 5 items maxc is 4, so position 4 gets it (4>2) and position 3
		// does not (3>3 is false).
		if(position%2==0){
			//偶数
			if(position>maxc-2){
				//left tendp
				Log.i("QingKe_TAG", " left tendp "+tendp);
				view.setPadding(tendp, tendp, 0, tendp);		
			}else{
				
				view.setPadding(tendp, tendp, 0, 0);
			}
		}else{
			//奇数
			if(position>maxc-1){
				//right tendp
				Log.i("QingKe_TAG", " right tendp "+tendp);
				view.setPadding(0, tendp, tendp, tendp);
			}else{
				view.setPadding(0, tendp, tendp, 0);
			}
		}
		
		aq.id(holder.corn_name).text(info.optString("title"));
		aq.id(holder.corn_new_name).text(info.optString("title"));
		holder.center_itembox.setText(info.optString("endlottery"));
		//点击事件
		holder.itembigbox.setOnTouchListener(new View.OnTouchListener(){
			// A new listener is attached on every bind, so it captures this position's info;
			// returning true consumes every event, so no separate click listener fires.
			public boolean onTouch(View touchedView, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:// 按下处理
					changeLight((ImageView) touchedView, -80);
					break;
				case MotionEvent.ACTION_CANCEL: // 取消
					changeLight((ImageView) touchedView, 0);
					break;
				case MotionEvent.ACTION_UP: // 抬起
					changeLight((ImageView) touchedView, 0);
					onItemClickid = (long) info.optLong("_id");
					System.out.println(info);
					String urlintent = info.optString("gotourl");
					// optString gives "" for a missing key, so an item without gotourl opens
					// ShowInfo with its _id, using request code 100.
					if (urlintent != null && urlintent.length() > 0) {
						Intent intents = new Intent(activity,
								webBrowers.class);
						intents.putExtra("url", urlintent);
						activity.startActivity(intents);
					} else {
						Intent intents = new Intent(activity,
								ShowInfo.class);
						intents.putExtra("id", onItemClickid);
						activity.startActivityForResult(intents, 100);
					}
					MobclickAgent.onEvent(activity, "ViewCronInfo", info.optInt("_id"));
					break;
				}
				return true;
			}});

		return view;
	}

	/**
	 * Identity matrix with brightness added to the red, green and blue channels while alpha is
	 * unchanged; -80 darkens each channel by 80 out of 255, and 0 restores the image.
	 */
	private void changeLight(ImageView imageview, int brightness) {
		ColorMatrix matrix=new ColorMatrix();
		matrix.set(new float[] { 1, 0, 0, 0, brightness, 0, 1, 0, 0, brightness, 0,
		  0, 1, 0, brightness, 0, 0, 0, 1, 0,
		 });
		imageview.setColorFilter(new ColorMatrixColorFilter(matrix));
	}

	class Holder {
		private TextView corn_name;
		private TextView corn_new_name;
		private TextView center_itembox;
		private ImageView cron_icon;
		private RoundedImageView itembigbox;
	}
}
