/*
 * Shows one posted log entry with its comments: the entry card is inflated as the list header, and
 * loadData fetches page 1 of the comments together with the entry details, then later pages as the
 * user scrolls near the end. The page field, the isLoadList flag and the needgototop flag are
 * shared by the scroll listener, the post-comment callback and loadData, so only one list request
 * runs at a time and a response for a page that is no longer current is dropped and re-requested.
 * showInfo fills the header only from the info object returned with page 1. A like request, an
 * image viewer, a user page, and a complain or share menu on the top-right button are reached from
 * the header.
 */
package com.solrelin.qingke.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.cricle.DensityUtil;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.solrelin.cls.PlayTourHelper;
import com.solrelin.cls.sCommon;
import com.solrelin.cls.sCommon.ApiRequestCallback;
import com.solrelin.cls.sCommon.CallbackMessage;
import com.solrelin.cls.sCommon.sCommonCallback;
import com.solrelin.cls.shareProgressDialog;
import com.solrelin.global.BaseActivity;
import com.solrelin.global.BindUtil;
import com.solrelin.qingke.R;
import com.solrelin.qingke.adapter.CommentListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentActivity extends BaseActivity implements OnClickListener {
	public sCommon scommon;
	private TextView itemLocationInfo;
	private TextView itemNickname;
	private TextView itemTextcontent;
	private TextView itemPm;
	private Button itemComment;
	private Button itemLikeBtn;
	private Button playTour;
	private Button commentPost;
	private Button returnBtn;
	private Button navNextbt;
	private TextView navTitle;
	private EditText commentEd;
	private ImageView itemPic;
	private ImageView itemUserface;
	private ListView commentList;
	private View lBox;
	/**
	 * Paging data taken from the page 1 response; its pagecount caps how far the scroll listener
	 * advances page.
	 */
	private JSONObject pager;
	/**
	 * Entry details from the page 1 response; showInfo, the click handlers and the share dialog
	 * all read from it.
	 */
	private JSONObject info;
	private CommentListAdapter commentListAdapter;
	private ArrayList<JSONObject> commentInfo;
	private int page = 1;
	/**
	 * True while a list request is in flight; loadData ignores calls while it is set.
	 */
	private boolean isLoadList = false;
	private long _id;
	private Intent i;
	/**
	 * Set by a successful comment post so that the reloaded page 1 scrolls back to the first row.
	 */
	private boolean needgototop = false;
	private int nofavcolor;
	private int btn_delcolor;
	private int favcolor;
	/**
	 * These three are filled by showInfo and passed to the complain screen; they stay empty
	 * strings if the menu is used before page 1 has loaded.
	 */
	private String imgUrl="";
	private String itemtext="";
	private String userId="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment);

		scommon = new sCommon(this);
		nofavcolor = getResources().getColor(R.color.btn_like);
		btn_delcolor = getResources().getColor(R.color.c_999);
		favcolor = getResources().getColor(R.color.btn_like_press);
	
		i = getIntent();

		// 设置导航条
		((RelativeLayout) findViewById(R.id.nav_top_box))
				.setBackgroundResource(R.drawable.default_top_bg);
		returnBtn = (Button) findViewById(R.id.re_bt);
		returnBtn.setText("");
		returnBtn.setCompoundDrawablesWithIntrinsicBounds(getResources()
				.getDrawable(R.drawable.back_icon_white), null, null, null);

		returnBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		navTitle = ((TextView) findViewById(R.id.nav_title));
		navTitle.setText(getString(R.string.title_activity_comment));
		navTitle.setTextColor(getResources().getColor(R.color.white));
		navNextbt = (Button) findViewById(R.id.next_bt);
		navNextbt.setVisibility(View.VISIBLE);
		navNextbt.setBackgroundResource(R.color.float_transparent);
		navNextbt.setText("");
		navNextbt.setWidth(DensityUtil.dip2px(this, 35));
		navNextbt.setCompoundDrawablesWithIntrinsicBounds(null, null,
				getResources().getDrawable(R.drawable.icon_more), null);
		
		navNextbt.setOnClickListener(this);

		lBox = getLayoutInflater().inflate(R.layout.user_cronlist_item, null);
		itemUserface = (ImageView) lBox.findViewById(R.id.item_userface);
		itemNickname = (TextView) lBox.findViewById(R.id.item_nickname);
		itemNickname.setTextColor(getResources().getColor(R.color.btn_like));
		itemTextcontent = (TextView) lBox.findViewById(R.id.item_textcontent);
		itemTextcontent.setVisibility(View.VISIBLE);

		itemPic = (ImageView) lBox.findViewById(R.id.item_pic);
		itemLocationInfo = (TextView) lBox.findViewById(R.id.item_location_info);
		itemPm = (TextView) lBox.findViewById(R.id.item_pm);
		itemComment = (Button) lBox.findViewById(R.id.item_comment);
		itemLikeBtn = (Button) lBox.findViewById(R.id.item_like_btn);
		
		playTour = (Button) lBox.findViewById(R.id.play_tour);

		commentList = (ListView) findViewById(R.id.comment_list);
		// On older platform versions ListView only accepts header views added before setAdapter,
		// so this order keeps the entry card in the list.
		commentList.addHeaderView(lBox);
		commentListAdapter = new CommentListAdapter(this);
		commentList.setAdapter(commentListAdapter);

		commentEd = (EditText) findViewById(R.id.comment_et);

		// A missing extra yields 0, so a missing or non-positive id ends setup here and no request
		// is sent with an invalid logid.
		_id = i.getLongExtra("_id", 0);
		if (_id <= 0) {
			scommon.alert("参数错误");
			finish();
			return;
		}

		commentPost = (Button) findViewById(R.id.post_comment_btn);

		initComment();
		loadData();
	}

	private void showInfo() {
		uinfo = info.optJSONObject("uinfo");
		scommon.aq.id(itemUserface).image(uinfo.optString("headimg"));
		scommon.aq.id(itemTextcontent).text(info.optString("textcontent"));
		itemtext = info.optString("textcontent");
		userId = info.optString("uid");
		scommon.aq.id(itemPic).clicked(this);

		// 空白则隐藏
		if (TextUtils.isEmpty(info.optString("textcontent"))) {
			scommon.aq.id(itemTextcontent).gone();
		}
		itemComment.setVisibility(View.GONE);
		itemUserface.setOnClickListener(this);

		itemLikeBtn.setText(info.optLong("favcount", 0)+"");

		PlayTourHelper playTourHelper=new PlayTourHelper<Button, JSONObject>(playTour, info, this);
		playTourHelper.playTour();
		
		itemNickname.setText(uinfo.optString("nickname"));

		itemLocationInfo.setText(info.optString("show_date") + " "
				+ info.optString("show_city"));

		// The fixed suffix is appended to the stored file URL to form the header image address;
		// imgUrl keeps it for the complain screen, while the viewer and share dialog use the bare
		// fileurl.
		String fileurl = info.optString("fileurl") + "@0e_300w_300h_0c_0i_0o_1x.jpg";
		imgUrl=fileurl;
		
		// Sizes written back into info by an earlier image callback are reused, so the view keeps
		// its size on a reload; a response without them falls back to 150 by 150.
		int outWidth = info.optInt("outWidth", 150);
		int outHeight = info.optInt("outHeight", 150);
		if (outWidth > 0 && outHeight > 0) {
			scommon.aq.id(itemPic).width(outWidth);
			scommon.aq.id(itemPic).height(outHeight);
		}

		scommon.aq.id(itemPic).image(fileurl, true, true, 0,
				R.drawable.cron_img_loading, new BitmapAjaxCallback() {
					@Override
					protected void callback(String url, ImageView iv,
							Bitmap bm, AjaxStatus status) {
						if (bm != null) {
							int h = bm.getHeight();
							int w = bm.getWidth();

							sCommon.log("w:" + w + " h:" + h + " url:" + url);

							// Portrait images over 200 high and other images over 250 wide are cut
							// to three quarters: 400 wide by 300 high becomes 300 by 225, 150 by
							// 260 becomes 112 by 195, and 200 by 200 is left alone.
							if (h > w) {
								if (h > 200) {
									h = (int) (h * 0.75);
									w = (int) (w * 0.75);
								}
							} else {
								if (w > 250) {
									h = (int) (h * 0.75);
									w = (int) (w * 0.75);
								}
							}
							scommon.aq.id(itemPic).height(h);
							scommon.aq.id(itemPic).width(w);
							sCommon.log("w:" + w + " h:" + h);
							iv.setImageBitmap(bm);
							try {
								// The scaled size is stored back into info so that the next
								// showInfo call sizes the view before the bitmap arrives.
								info.put("outHeight", h);
								info.put("outWidth", w);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							if (bm != null && bm.isRecycled() == true) {
								bm.recycle();
							}
						}
					}
				});
	}

	private void initComment() {
		itemPm.setVisibility(View.GONE);
		itemLikeBtn.setOnClickListener(this);
		// 发评论按钮
		commentPost.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// A fresh sCommon reads the stored user info; an unbound user only gets the dialog
				// and no request is sent.
				if (!BindUtil
						.checkBind(new sCommon(CommentActivity.this)
								.getUserInfo())) {
					BindUtil.showDilog(
							CommentActivity.this,
							"温馨提示",
							"请先进行绑定,绑定后可以进行评论"
							);
				}else{	
					HashMap<String, String> param = new HashMap<String, String>();
					// The field text is sent as typed, including an empty string.
					param.put("msg", commentEd.getText().toString());
					scommon.apiRequest("cronext", "type=postadd&logid=" + _id,
							param,
							new ApiRequestCallback() {
								@Override
								public void callback(String url,
										JSONObject jsonObject, AjaxStatus status) {
									// After posting, the list reloads from page 1 and scrolls back
									// to the top. A reload asked for while a later page is still
									// loading starts when that page returns.
									commentEd.setText("");
									sCommon.log(jsonObject.toString());
									// 然后reload
									needgototop = true;
									page = 1;
									loadData();
								}
							}, "正在发送...");
				}
			}
		});

		commentList.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// The next page loads only with at least 10 rows counted, the header included, and
				// the last visible row within two of the end. For example, with 21 rows, first
				// visible 14 and 5 visible, 19 reaches 21 minus 2 and page 2 is requested if
				// pagecount is at least 2.
				if (totalItemCount > 0) {
					if (pager != null) {
						int pagecount = pager.optInt("pagecount");
						if (totalItemCount >= 10) {
							if (firstVisibleItem + visibleItemCount >= totalItemCount - 2) {
								if (pagecount > 1) {
									if (page + 1 <= pagecount) {
										if (!isLoadList) {
											page++;
											loadData();
										}
									}
								}
							}
						}
					}
				}
			}
		});
	}

	/**
	 * 点赞
	 */
	private void LikeAction() {
		// The button stays disabled until the reply arrives, so repeated taps cannot send
		// overlapping like requests; it is re-enabled whatever error value comes back.
		itemLikeBtn.setEnabled(false);
		scommon.apiRequest("useraddfav", "actiontype=fav&logid=" + _id, null,
				new ApiRequestCallback() {
					@Override
					public void callback(String url, JSONObject jsonObject,
							AjaxStatus status) {
						sCommon.log(url);
						sCommon.log(jsonObject.toString());
						itemLikeBtn.setEnabled(true);
						int error = jsonObject.optInt("error");
						// Only error 0 changes the button; the count and style then follow the
						// server, with isfav equal to yes showing the selected look.
						if (error == 0) {
							JSONObject loginfo = jsonObject.optJSONObject("data");
							int favcount = loginfo.optInt("favcount");
							sCommon.log("favcount:" + favcount);

							try {
								String isfav = loginfo.optString("isfav");
								itemLikeBtn.setText(""
										+ favcount);
								if (!isfav.equals("yes")) {
									itemLikeBtn
											.setBackgroundResource(R.drawable.like_btn);
									itemLikeBtn.setTextColor(nofavcolor);
								} else {
									itemLikeBtn
											.setBackgroundResource(R.drawable.like_btn_selected);
									itemLikeBtn.setTextColor(favcolor);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}, "正在点赞...");
	}

	private void loadData() {
		if (!isLoadList) {
			isLoadList = true;
			// The page at request time is captured so that the callback can tell whether a post
			// has since reset page.
			final int reqPage = page;
			String loadtips = "正在加载详情及评论...";
					// Only the page 1 load passes a progress message; later pages pass null and
					// load without one.
					if (page > 1) {
						loadtips = null;
					}
			scommon.apiRequest("cronext", "type=postlist&logid=" + _id + "&page="
					+ page, null, new ApiRequestCallback() {
				@Override
				public void callback(String url, JSONObject jsonObject,
						AjaxStatus status) {
					isLoadList = false;
					if (reqPage != page) {
						loadData();
						return;
					}
					sCommon.log(url);
					JSONArray data = jsonObject.optJSONArray("data");
					int length = data.length();
					// Page 1 replaces everything: the old rows are cleared and pager, info and the
					// header are refreshed, so a reload after posting cannot duplicate comments.
					if (page == 1) {
						commentListAdapter.clearItem();
						commentListAdapter.notifyDataSetChanged();
						pager = jsonObject.optJSONObject("pager");
						info = jsonObject.optJSONObject("info");
						showInfo();
					}else{
						if (length <= 0) {
							scommon.alert("没有更多了");
						}
					}
					// Rows are appended in response order, after any rows already loaded for
					// earlier pages.
					if (length > 0) {
						for (int i = 0; i < data.length(); i++) {
							commentListAdapter.addItem(data.optJSONObject(i));
						}
						commentListAdapter.notifyDataSetChanged();
						// The scroll to the top happens only on page 1 rows after a post, and the
						// flag is cleared so that later loads leave the position alone.
						if (page == 1) {
							if (needgototop) {
								commentList.smoothScrollToPosition(0);
								needgototop = false;
							}
						}
					}
				}
			}, loadtips);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.item_userface: {
			Intent i = new Intent(this, UserHomepage.class);
			// The poster's uid comes from info, so this needs page 1 to have loaded.
			i.putExtra("uid", info.optLong("uid"));
			startActivity(i);
			break;
		}
		case R.id.item_nickname:
		case R.id.item_pic: {
			// The viewer gets a one-item list holding the original fileurl, opened at index 0 with
			// a zoom-in transition.
			Intent intent = new Intent(this, ImagePagerActivity.class);
			LinkedList<String> photolist = new LinkedList<String>();

			photolist.add(info.optString("fileurl"));
			intent.putExtra("image_urls", photolist);
			intent.putExtra("image_index", 0);
			intent.putExtra("exit_anim", true);

			startActivity(intent);

			this.overridePendingTransition(R.anim.zoom_enter, 0);

			break;
		}
		case R.id.item_like_btn:
			LikeAction();
			break;
		case R.id.next_bt:
			try {
					// The menu dialog is kept in sharebox so that itemsOnClick can dismiss it; any
					// exception while building it is only printed.
					sharebox = shareProgressDialog.complainAndshare(this,
									itemsOnClick);
					sharebox.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}


	}

	// 点击事件
	private OnClickListener itemsOnClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Every button closes the menu dialog first; share then opens a second dialog through
			// showShareBox.
			switch (v.getId()) {
			case R.id.btn_complain:
				sharebox.dismiss();
				Intent intent = new Intent(CommentActivity.this, ComplainActivity.class);
				intent.putExtra("reporttype", "usercron");
				intent.putExtra("dataid", userId);
				intent.putExtra("dataimg", imgUrl);
				intent.putExtra("datatext", itemtext);
				intent.putExtra("reportmsg", "");
				startActivity(intent);
				break;
			case R.id.btn_share:
				sharebox.dismiss();
				showShareBox();
				break;
			case R.id.cancle:
				sharebox.dismiss();
				break;
			}

		}
	};
	/**
	 * Holds whichever dialog was created last: the menu from onClick, or the share dialog that
	 * showShareBox puts in its place after the menu is dismissed.
	 */
	private shareProgressDialog sharebox;
	private JSONObject uinfo;

	/**
	 * 显示分享框
	 */
	public void showShareBox() {
		// The share dialog uses the app name, default text, a page address built from _id and the
		// entry image; the success alert appears only when the callback reports error code 200.
		sharebox = shareProgressDialog.createDialog(this);
		sharebox.show();
		// 显示分享的属性
		sharebox.setTtitle(getString(R.string.app_name));
		sharebox.setContent(getString(R.string.share_content_default));

		sharebox.setShareUrl("http://app.example/mshare/infolog/"
				+ _id + ".html");

		sharebox.setUMImage(info.optString("fileurl"));
		sharebox.setShareCallback(new sCommonCallback() {
			@Override
			public void callback(CallbackMessage cm) {
				if (cm.getError() == 200) {
					scommon.alert("分享成功");
				}
			}
		});

		sharebox.setAutoShareParam(true);
		sharebox.shareInit();
	}

}
