/*
 * Builds bottom-anchored share dialogs and sends a title, link, text and image to one of four
 * social targets through shareAll when a share button is tapped. A caller creates the dialog with
 * createDialog, which sets the share layout, then calls shareInit to wire the buttons, fills the
 * content through the setters and can turn on default filling with setAutoShareParam. Each tap
 * runs checkParam first and then the matching shareAll method, whose completion code is wrapped in
 * a CallbackMessage and handed to the registered callback. complainAndshare builds a second bottom
 * sheet from a different layout, and all of its clicks go to the caller's listener.
 */
package com.solrelin.cls;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMImage;
import com.solrelin.qingke.R;

import java.util.HashMap;

public class shareProgressDialog extends Dialog implements View.OnClickListener{
	private Activity context =null;
	/**
	 * Button ids that shareInit looks up and that onClick switches on; each must exist in the
	 * content view set before shareInit runs.
	 */
	private int[] btn={R.id.share_wxfriend,R.id.share_wxcircle,R.id.share_qqfriend,R.id.share_qzone};
	/**
	 * Filled by shareInit and keyed by button id, so getBtnItem returns null before shareInit runs
	 * or for an id not in btn.
	 */
	private HashMap<Integer,Button>btnlist =new HashMap<Integer, Button>();
	private String title="";
	private String url="";
	private String content="";
	private String imageurl="";
	private Bitmap shareimg =null;
	/**
	 * Image handed to every share call; stays null until a setUMImage overload succeeds or
	 * checkParam supplies the launcher icon.
	 */
	private UMImage urlImage;
	public shareAll share= null;
	/**
	 * When true, checkParam fills empty fields with defaults before each share.
	 */
	private boolean checkP = false;
	/**
	 * Starts as a no-op so the share listeners can call it even when setShareCallback was never
	 * used.
	 */
	private sCommon.sCommonCallback callback =new sCommon.sCommonCallback() {
		public void callback(sCommon.CallbackMessage cm) {
		}
	};
	/**
	 * The factories build their dialogs in local variables, so this static is never assigned and
	 * stays null.
	 */
	private static shareProgressDialog shareProgressDialog =null;
	public shareProgressDialog(Activity con) {
		super(con);
		this.context=con;
		share=new shareAll(context);
	}

	public shareProgressDialog(Activity context, int theme) {
		super(context, theme);
		this.context=context;
		share=new shareAll(this.context);
	}
	//分享对话框
	public static shareProgressDialog createDialog(Activity context){
		// shareInit is not called here, so the caller must call it after this returns before the
		// share buttons respond.
		shareProgressDialog shareProgressDialog=new shareProgressDialog(context, R.style.Theme_ShareBox);
		shareProgressDialog.setContentView(R.layout.shareprogressdialog);
		Window win=shareProgressDialog.getWindow(); 
		win.getAttributes().gravity=Gravity.BOTTOM;   //设置dialog 在布局中的位置
		win.getAttributes().width=sCommon.getWindowWidth(context); //设置dialog 宽度为屏幕的宽度
		win.setWindowAnimations(R.anim.push_bottom_in);//进出 动画
		return shareProgressDialog;
	}
	public static shareProgressDialog complainAndshare(Activity context,View.OnClickListener onclick){
        shareProgressDialog shareProgressDialog=new shareProgressDialog(context, R.style.Theme_ShareBox);
        // The complaint layout must contain cancle, btn_complain and btn_share; all three get the
        // same listener, so the caller tells them apart by view id.
        shareProgressDialog.setContentView(R.layout.dialog_complain);
        Window win=shareProgressDialog.getWindow();
        win.getAttributes().gravity=Gravity.BOTTOM;   //设置dialog 在布局中的位置
        win.getAttributes().width=sCommon.getWindowWidth(context); //设置dialog 宽度为屏幕的宽度

        LinearLayout cancle=(LinearLayout)shareProgressDialog.findViewById(R.id.cancle);
        cancle.setOnClickListener(onclick);
       TextView btnComplain = (TextView )shareProgressDialog.findViewById(R.id.btn_complain);
        btnComplain.setOnClickListener(onclick);
        TextView btnShare = (TextView)shareProgressDialog.findViewById(R.id.btn_share);
        btnShare.setOnClickListener(onclick);

        return shareProgressDialog;
    }
	/**
	 * Needs the share layout already set, because findViewById returns null for an id not in the
	 * content view and the setOnClickListener call would then throw. Calling it twice re-registers
	 * the listeners and overwrites the same map entries.
	 */
	public void shareInit(){
		LinearLayout layout=(LinearLayout)findViewById(R.id.share_box);
		Button itembtn=null;
		for(int i=0;i<btn.length;i++){
			itembtn=(Button)findViewById(btn[i]);
			itembtn.setOnClickListener(this);
			btnlist.put(btn[i], itembtn);
		}
	}
	
	//设置标题
	public void setTtitle(String titlex){
		title=titlex;
	}
	public void setContent(String contentx){
		content=contentx;
	}
	/*
	 * 设置分享的Url
	 */
	public void setShareUrl(String shareUrl){
		url=shareUrl;
	}
	public void setImageUrl(String imageUrl){
		imageurl=imageUrl;
		// The download is asynchronous: urlImage only changes when the callback fires, so a tap
		// before then shares whatever image was set earlier, or the launcher icon when auto fill
		// is on.
		AQuery aq=new AQuery(context);
		aq.ajax(imageUrl, Bitmap.class, new AjaxCallback<Bitmap>() {
			public void callback(String url, Bitmap bmp, AjaxStatus status) {
				setUMImage(bmp);
			};
		});
	}

	/**
	 * Each overload replaces urlImage; if construction throws, the exception is printed and the
	 * previous image is kept.
	 */
	public void setUMImage(Bitmap bmp){
		try {
			urlImage = new UMImage(context,bmp);
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	public void setUMImage(String url){
		try {
			urlImage = new UMImage(context,url);
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	public void setUMImage(int resId){
		try{
			urlImage=new UMImage(context, resId);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	public Button getBtnItem(Integer layoutid){
		return btnlist.get(layoutid);
	}
	public void setAutoShareParam(boolean status){
		checkP = status;
		
	}
	/**
	 * A null argument is ignored so the no-op default is never lost.
	 */
	public void setShareCallback(sCommon.sCommonCallback callbackfun){
		if(null != callbackfun){
			callback = callbackfun;
		}
	}
	/**
	 * A field counts as missing when it is null or empty. Defaults are written into the fields
	 * themselves, so they persist for later taps.
	 */
	private void checkParam(){
		if(checkP){
			if(TextUtils.isEmpty(title)){
				title = getContext().getString(R.string.app_name);
			}
			if(TextUtils.isEmpty(url)){
				url = "http://app.example/?f=qingke&client=android";
			}
			if(TextUtils.isEmpty(content)){
				content = getContext().getString(R.string.share_content_default);
			}
			if(null == urlImage){
				urlImage = new UMImage(context, R.drawable.ic_launcher);
			}
		}
	}
	@Override
	public void onClick(View v) {
		// Runs before the switch so every share target gets the same filled-in values.
		checkParam();
		switch (v.getId()) {
		case R.id.share_wxfriend:
            share.shareWeiXinFriend(title, url, content, urlImage, new SocializeListeners.SnsPostListener() {
                @Override
                public void onStart() {

                }

                @Override
                public void onComplete(SHARE_MEDIA share_media, int eCode, SocializeEntity socializeEntity) {
                    // Only the completion code is forwarded; the platform and entity arguments are
                    // dropped. The other three targets repeat the same forwarding.
                    callback.callback(new sCommon.CallbackMessage(eCode));
                }
            });
			break;
		case R.id.share_wxcircle:
            share.shareWeiXinCircle(title, url, content, urlImage, new SocializeListeners.SnsPostListener() {
                @Override
                public void onStart() {

                }

                @Override
                public void onComplete(SHARE_MEDIA share_media, int eCode, SocializeEntity socializeEntity) {
                    callback.callback(new sCommon.CallbackMessage(eCode));
                }
            });
			break;
		case R.id.share_qqfriend:
            share.shareQQ(title, url, content, urlImage, new SocializeListeners.SnsPostListener() {
                @Override
                public void onStart() {

                }

                @Override
                public void onComplete(SHARE_MEDIA share_media, int eCode, SocializeEntity socializeEntity) {
                    callback.callback(new sCommon.CallbackMessage(eCode));
                }
            });
			break;
		case R.id.share_qzone:
            share.shareQzone(title, url, content, urlImage, new SocializeListeners.SnsPostListener() {
                @Override
                public void onStart() {

                }

                @Override
                public void onComplete(SHARE_MEDIA share_media, int eCode, SocializeEntity socializeEntity) {
                    callback.callback(new sCommon.CallbackMessage(eCode));
                }
            });
			break;
		}	
	}
}
