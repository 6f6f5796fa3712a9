/*
 * Builds chat-bubble images by decoding a frame bitmap from a resource, resizing it from the
 * source picture's dimensions, and painting the picture over it with SRC_ATOP so the picture only
 * shows where the frame is opaque. A lazily created singleton holds the Context that both public
 * methods use for resources and for CommonUtil size lookups. getScaleImage is the shared resizer.
 * The two public methods follow the same steps and differ only in the clamp thresholds used for
 * tall and wide pictures.
 */
package com.chat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

public class BubbleImageHelper {

	/**
	 * Created on the first getInstance call and reused afterwards, so every caller shares the
	 * Context stored below.
	 */
	private static BubbleImageHelper instance = null;
	/**
	 * Comes only from the first getInstance call and is used for decodeResource and every
	 * CommonUtil size query.
	 */
	private Context context = null;
	private BubbleImageHelper(Context context){
		this.context = context;
	}
	
	/**
	 * Synchronized so two threads cannot both see null and build separate instances; once an
	 * instance exists, the context argument of later calls is ignored.
	 */
	public synchronized static BubbleImageHelper getInstance(Context context){
		if(instance == null){
			instance = new BubbleImageHelper(context);
		}
		return instance;
	}
	
	/**
	 * Stretches the bitmap to exactly width by height without keeping its aspect ratio; for
	 * example, a 200x100 source with a 300x300 target gets scale factors 1.5 and 3. Returns null
	 * for a null source or a negative target.
	 */
	private Bitmap getScaleImage(Bitmap srcBitmap , float width , float height){
		
		if(srcBitmap == null || width < 0 || height < 0){
			return null;
		}
		
		//计算宽高缩放率
		Matrix matrix = new Matrix();
		// Float division keeps fractional factors: scaling a 100 px side to 150 gives 1.5 rather
		// than 1.
		float scaleWidth = width / srcBitmap.getWidth();
		float scaleHeight = height / srcBitmap.getHeight();
		matrix.postScale(scaleWidth , scaleHeight);
		Bitmap scaledBitmap = Bitmap.createBitmap(srcBitmap, 
				0, 0, srcBitmap.getWidth(), srcBitmap.getHeight(), matrix, true);

		return scaledBitmap;
	}
	

	
	/**
	 * 制作气泡效果的bitmap
	 * 
	 * @param srcBitmap
	 *            :要处理的bitmap
	 * @param backgroundResourceID
	 *            :要显示的背景框资源文件ID
	 * @return 合成后的bitmap，失败时为null
	 */
	public Bitmap getBubbleImageBitmap(Bitmap srcBitmap, int backgroundResourceID) {
		// 传入原始bitmap
		if (srcBitmap == null) {
			return null;
		}
		
		// The frame is decoded again on every call, so a missing or undecodable resource makes the
		// whole result null.
		Bitmap background = BitmapFactory.decodeResource(context.getResources(), backgroundResourceID);  
		if(background == null){
			return null;
		}
		
		// Stays the caller's bitmap unless scaling the frame fails, in which case the source
		// itself is resized instead.
		Bitmap newSrcBitmap = srcBitmap;
		
		// 设置矩形框，通过srcBitmap长度实现缩放图片
		float scaleWidth = srcBitmap.getWidth();
		float scaleHeight = srcBitmap.getHeight();
		System.out.println(scaleWidth+"==========srcWidth============="+scaleHeight+"=========================="+(float)CommonUtil.getImageMessageItemMinWidth(context)+"======================"+(float)CommonUtil.getImageMessageItemMinHeight(context));
		// This branch is taken only when both sides are below the CommonUtil minimums; if just one
		// side is small, the tall or wide branches below are used.
		if(scaleWidth < CommonUtil.getImageMessageItemMinWidth(context) && scaleHeight < CommonUtil.getImageMessageItemMinHeight(context)){
			scaleWidth = CommonUtil.getImageMessageItemMinWidth(context);
			scaleHeight = CommonUtil.getImageMessageItemMinHeight(context);
			
			//对资源图片进行尺寸调整
			Bitmap tempBitmap = getScaleImage(background,scaleWidth,scaleHeight);
			// Scaling the frame failed, so the picture is resized to fixed CommonUtil sizes and
			// the frame keeps its decoded size; if that also fails, the original picture is used.
			if(tempBitmap != null){
				background = tempBitmap;
			} else {
				newSrcBitmap = getScaleImage(srcBitmap,CommonUtil.getImageMessageItemMinWidth1(context),CommonUtil.getImageMessageItemMinWidth1(context));
				if(newSrcBitmap == null){
					newSrcBitmap = srcBitmap;
				}
			}
			
		} else {
			// Tall picture. Example: a 120x400 source has its height capped to 270 and its width
			// raised to 150, so the frame becomes 225x405.
			if(scaleWidth < scaleHeight) {
				System.out.println(scaleWidth+"============="+scaleHeight+"----0000000000===="+(scaleWidth/scaleHeight));
				if(scaleHeight > 300.0F) {
					scaleHeight = 270.0F;
				}
				if(scaleWidth < 150.0F) {
					scaleWidth = 150.0F;
				}
				// The frame is made 1.5 times the clamped picture size, and the picture is later
				// stretched to that size.
				float widthScale = 1.5F*scaleWidth;
				float heightScale = 1.5F*scaleHeight;
				
				//对资源图片进行尺寸调整
				Bitmap tempBitmap = getScaleImage(background,widthScale,heightScale);
				if(tempBitmap != null){
					background = tempBitmap;
				} else {
					newSrcBitmap = getScaleImage(srcBitmap,CommonUtil.getImageMessageItemMinWidth2(context),CommonUtil.getImageMessageItemMinHeight2(context));
					if(newSrcBitmap == null){
						newSrcBitmap = srcBitmap;
					}
				}
				
			} else {
				// Wide or square picture. Example: a 600x100 source is limited to width 450 and
				// height 220, so the frame becomes 675x330.
				System.out.println(scaleWidth+"============="+scaleHeight+"----12222222===="+(scaleWidth/scaleHeight));
				if(scaleWidth > 450.0F) {
					scaleWidth = 450.0F;
				} else if(scaleWidth < 150.0F){
					scaleWidth = 150.0F;
				}
				if(scaleHeight < 160.0F ){
					scaleHeight = 220.0F;
				}
				float widthScale = 1.5F*scaleWidth;
				float heightScale = 1.5F*scaleHeight;

				//对资源图片进行尺寸调整
				Bitmap tempBitmap = getScaleImage(background,widthScale,heightScale);
				if(tempBitmap != null){
					background = tempBitmap;
				} else {
					newSrcBitmap = getScaleImage(srcBitmap,CommonUtil.getImageMessageItemMinWidth1(context),CommonUtil.getImageMessageItemMinHeight1(context));
					if(newSrcBitmap == null){
						newSrcBitmap = srcBitmap;
					}
				}
				
			}
		}
		
		
		Bitmap newBitmap = null;
		int width = background.getWidth();
		int height = background.getHeight();
		// 设置矩形大小,新建同样大小的矩形
		Bitmap.Config config = background.getConfig();
		// getConfig can return null for some bitmap formats, and createBitmap needs a concrete
		// config.
		if (config == null) {
			config = Bitmap.Config.ARGB_8888;
		}
		newBitmap = Bitmap.createBitmap(width, height, config);// 以目标图片大小创建新图片，在这个画布上画出图片
		
		Canvas newCanvas = new Canvas(newBitmap);
		// The frame is drawn first with no paint so that its alpha channel becomes the mask for
		// the next draw.
		newCanvas.drawBitmap(background, 0, 0, null);
		// 重新绘制
		Paint paint = new Paint();
		// With SRC_ATOP, picture pixels land only where the frame already has alpha, which gives
		// the picture the bubble's outline.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
		// 设置原图位置
		int left = 0;
		int top = 0;
		int right = newSrcBitmap.getWidth();
		int bottom = newSrcBitmap.getHeight();
		
		// When the picture is wider than the frame, equal margins are cut from both sides.
		// Example: 800 wide on a 675 frame gives left 62 and right 738.
		if(newSrcBitmap.getWidth() > background.getWidth()){
			left = (newSrcBitmap.getWidth() - background.getWidth())/2;
			right = newSrcBitmap.getWidth() -left;
		}
	
		if(newSrcBitmap.getHeight() > background.getHeight()){
			top = (newSrcBitmap.getHeight() - background.getHeight())/2;
			bottom = newSrcBitmap.getHeight() - top;
		}
		System.out.println(left+"======left======="+top+"=========top========="+right+"==========right==========="+bottom+"==============="+background.getWidth()+"========"+background.getHeight());
		// The chosen source rectangle is stretched to fill the whole canvas, so a picture smaller
		// than the frame is enlarged to fit it.
		newCanvas.drawBitmap(newSrcBitmap, new Rect(left,top,right,bottom), new Rect(0, 0,
				width, height), paint);// 把原图相应的截取，画到新的画布上
		return newBitmap;	
	}
	
	
	/**
	 * 制作气泡效果的bitmap
	 * 
	 * @param srcBitmap
	 *            :要处理的bitmap
	 * @param backgroundResourceID
	 *            :要显示的背景框资源文件ID
	 * @return 合成后的bitmap，失败时为null
	 */
	public Bitmap getBubbleImageBitmapRight(Bitmap srcBitmap, int backgroundResourceID) {
		// 传入原始bitmap
		if (srcBitmap == null) {
			// Same flow as getBubbleImageBitmap; only the clamp values in the tall and wide
			// branches differ.
			return null;
		}
		
		Bitmap background = BitmapFactory.decodeResource(context.getResources(), backgroundResourceID);  
		if(background == null){
			return null;
		}
		
		Bitmap newSrcBitmap = srcBitmap;
		
		// 设置矩形框，通过srcBitmap长度实现缩放图片
		float scaleWidth = srcBitmap.getWidth();
		float scaleHeight = srcBitmap.getHeight();
		System.out.println(scaleWidth+"==========srcWidth============="+scaleHeight+"=========================="+(float)CommonUtil.getImageMessageItemMinWidth(context)+"======================"+(float)CommonUtil.getImageMessageItemMinHeight(context));
		// The small-picture case matches the other method, including the same CommonUtil fallback
		// sizes.
		if(scaleWidth < CommonUtil.getImageMessageItemMinWidth(context) && scaleHeight < CommonUtil.getImageMessageItemMinHeight(context)){
			scaleWidth = CommonUtil.getImageMessageItemMinWidth(context);
			scaleHeight = CommonUtil.getImageMessageItemMinHeight(context);
			
			//对资源图片进行尺寸调整
			Bitmap tempBitmap = getScaleImage(background,scaleWidth,scaleHeight);
			if(tempBitmap != null){
				background = tempBitmap;
			} else {
				newSrcBitmap = getScaleImage(srcBitmap,CommonUtil.getImageMessageItemMinWidth1(context),CommonUtil.getImageMessageItemMinWidth1(context));
				if(newSrcBitmap == null){
					newSrcBitmap = srcBitmap;
				}
			}
			
		} else {
			// Tall picture. Example: 250x400 becomes height 270 (since 400 > 299) and width 160
			// (since 250 > 200), so the frame is 240x405.
			if(scaleWidth < scaleHeight) {
				System.out.println(scaleWidth+"============="+scaleHeight+"----0000000000===="+(scaleWidth/scaleHeight));
				if(scaleHeight > 299.0F) {
					scaleHeight = 270.0F;
				} else if(scaleHeight < 150.0F) {
					scaleHeight = 150.0F;
				}
				if(scaleWidth > 200.0F) {
					scaleWidth = 160.0F;
				}
				float widthScale = 1.5F*scaleWidth;
				float heightScale = 1.5F*scaleHeight;
				
				//对资源图片进行尺寸调整
				Bitmap tempBitmap = getScaleImage(background,widthScale,heightScale);
				if(tempBitmap != null){
					background = tempBitmap;
				} else {
					newSrcBitmap = getScaleImage(srcBitmap,CommonUtil.getImageMessageItemMinWidth2(context),CommonUtil.getImageMessageItemMinHeight2(context));
					if(newSrcBitmap == null){
						newSrcBitmap = srcBitmap;
					}
				}
				
			} else {
				System.out.println(scaleWidth+"============="+scaleHeight+"----12222222===="+(scaleWidth/scaleHeight));
				// Because of the else-if, the height floor of 130 applies only when the width is
				// 300 or less. Example: 400x100 becomes width 260 and keeps height 100, so the
				// frame is 390x150.
				if(scaleWidth > 300.0F) {
					scaleWidth = 260.0F;
				} else if(scaleHeight < 130.0F){
					scaleHeight = 130.0F;
				}
				// Tall-ish wide pictures are capped afterwards; for example, 400x280 becomes
				// 260x210, so the frame is 390x315.
				if(scaleHeight > 250.0F) {
					scaleHeight = 210.0F;
				}
				float widthScale = 1.5F*scaleWidth;
				float heightScale = 1.5F*scaleHeight;

				//对资源图片进行尺寸调整
				Bitmap tempBitmap = getScaleImage(background,widthScale,heightScale);
				if(tempBitmap != null){
					background = tempBitmap;
				} else {
					newSrcBitmap = getScaleImage(srcBitmap,CommonUtil.getImageMessageItemMinWidth1(context),CommonUtil.getImageMessageItemMinHeight1(context));
					if(newSrcBitmap == null){
						newSrcBitmap = srcBitmap;
					}
				}
				
			}
		}
		
		
		Bitmap newBitmap = null;
		int width = background.getWidth();
		int height = background.getHeight();
		// 设置矩形大小,新建同样大小的矩形
		Bitmap.Config config = background.getConfig();
		if (config == null) {
			config = Bitmap.Config.ARGB_8888;
		}
		newBitmap = Bitmap.createBitmap(width, height, config);// 以目标图片大小创建新图片，在这个画布上画出图片
		
		Canvas newCanvas = new Canvas(newBitmap);
		newCanvas.drawBitmap(background, 0, 0, null);
		// 重新绘制
		Paint paint = new Paint();
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
		// 设置原图位置
		int left = 0;
		int top = 0;
		int right = newSrcBitmap.getWidth();
		int bottom = newSrcBitmap.getHeight();
		
		// Centre crops are applied in the same way as in the other method before the picture is
		// stretched onto the frame.
		if(newSrcBitmap.getWidth() > background.getWidth()){
			left = (newSrcBitmap.getWidth() - background.getWidth())/2;
			right = newSrcBitmap.getWidth() -left;
		}
	
		if(newSrcBitmap.getHeight() > background.getHeight()){
			top = (newSrcBitmap.getHeight() - background.getHeight())/2;
			bottom = newSrcBitmap.getHeight() - top;
		}
		System.out.println(left+"======left======="+top+"=========top========="+right+"==========right==========="+bottom+"==============="+background.getWidth()+"========"+background.getHeight());
		// The result is a new bitmap the size of the frame, with the picture clipped to the
		// frame's opaque area.
		newCanvas.drawBitmap(newSrcBitmap, new Rect(left,top,right,bottom), new Rect(0, 0,
				width, height), paint);// 把原图相应的截取，画到新的画布上
		return newBitmap;	
	}
	

	
}
