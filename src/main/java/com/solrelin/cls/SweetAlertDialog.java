/*
 * Extends the library dialog with a large custom image for alert type 6, a title toggle, an
 * inflated box of payment fields and click listeners that receive this subclass. The helpers find
 * their views with findViewById, so they only act once the dialog's content exists and silently do
 * nothing before that. showMaxImage runs both from onCreate and from setCustomMaxImage, so the
 * image appears whichever of the two comes first.
 */
package com.solrelin.cls;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.solrelin.qingke.R;

/**
 * The app's SweetAlert: the served cn.pedant dialog plus showTitle, showAlipayBox, a big custom image (type 6) and setTitle on the shown title.
 */
public class SweetAlertDialog extends cn.pedant.SweetAlert.SweetAlertDialog {

	/**
	 * Compared against getAlerType(); a maxImageRes of 0 means no image was set, and nothing is
	 * drawn.
	 */
	public static final int CUSTOM_MAX_IMAGE_TYPE = 6;

	private int maxImageRes;

	/** Click listener that receives this dialog type. */
	public interface OnSweetClickListener {
		void onClick(SweetAlertDialog sweetAlertDialog);
	}

	public SweetAlertDialog(Context context) {
		super(context);
	}

	public SweetAlertDialog(Context context, int alertType) {
		super(context, alertType);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout exists after super.onCreate, so an image set before show() is applied here.
		showMaxImage();
	}

	/** The image of type 6, shown large in place of the icon. */
	public SweetAlertDialog setCustomMaxImage(int resId) {
		maxImageRes = resId;
		showMaxImage();
		return this;
	}

	private void showMaxImage() {
		ImageView iv = (ImageView) findViewById(R.id.custom_image);
		if (iv == null || getAlerType() != CUSTOM_MAX_IMAGE_TYPE || maxImageRes == 0) {
			return;
		}
		float dp = getContext().getResources().getDisplayMetrics().density;
		ViewGroup.LayoutParams lp = iv.getLayoutParams();
		// 160 x 120 dp converted to pixels: a density of 2.0 gives 320 x 240.
		lp.width = (int) (160 * dp);
		lp.height = (int) (120 * dp);
		iv.setLayoutParams(lp);
		iv.setImageResource(maxImageRes);
		iv.setVisibility(View.VISIBLE);
	}

	public SweetAlertDialog showTitle(boolean show) {
		View t = findViewById(R.id.title_text);
		if (t != null) {
			t.setVisibility(show ? View.VISIBLE : View.GONE);
		}
		return this;
	}

	@Override
	public void setTitle(CharSequence title) {
		setTitleText(title == null ? null : title.toString());
	}

	/** Shows (or hides) the Alipay fields realname (in realname_box) and alipayid under the content text; call after show(). */
	public SweetAlertDialog showAlipayBox(boolean show) {
		View box = findViewById(R.id.alipay_box);
		LinearLayout root = (LinearLayout) findViewById(R.id.loading);
		// The box is inflated only once; a later call finds alipay_box by its id and only toggles
		// it. Hiding before any show inflates nothing.
		if (box == null && show && root != null) {
			box = LayoutInflater.from(getContext()).inflate(R.layout.sweet_alipay_box, root, false);
			// indexOfChild returns -1 when content_text is not a child of root, which makes the
			// insert index 0.
			root.addView(box, root.indexOfChild(findViewById(R.id.content_text)) + 1);
		}
		if (box != null) {
			box.setVisibility(show ? View.VISIBLE : View.GONE);
		}
		return this;
	}

	public SweetAlertDialog setConfirmClickListener(final OnSweetClickListener listener) {
		super.setConfirmClickListener(wrap(listener));
		return this;
	}

	public SweetAlertDialog setCancelClickListener(final OnSweetClickListener listener) {
		super.setCancelClickListener(wrap(listener));
		return this;
	}

	private cn.pedant.SweetAlert.SweetAlertDialog.OnSweetClickListener wrap(final OnSweetClickListener listener) {
		if (listener == null) {
			return null;
		}
		return new cn.pedant.SweetAlert.SweetAlertDialog.OnSweetClickListener() {
			public void onClick(cn.pedant.SweetAlert.SweetAlertDialog d) {
				// Hands the caller this subclass instance rather than the library's argument, so
				// the callback can use the extra methods.
				listener.onClick(SweetAlertDialog.this);
			}
		};
	}
}
