package com.solrelin.cls;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.solrelin.qingke.R;

/**
 * A dialog showing the given layout. The layout may hold a title (R.id.modal_title), a text (R.id.modal_content) and the
 * buttons R.id.modal_confirm / R.id.modal_cancel, which call the listeners set here (without one they close the dialog).
 */
public class modalDialog extends Dialog {

	/** Click on the confirm or cancel button. */
	public interface OnMyModalDialogClickListener {
		void onClick(modalDialog d);
	}

	public modalDialog(Context context, int theme, int layoutRes) {
		super(context, theme);
		setContentView(layoutRes);
		setOnConfirmBtnListener(null);
		setOnCancelBtnListener(null);
	}

	@Override
	public void setTitle(CharSequence title) {
		TextView t = (TextView) findViewById(R.id.modal_title);
		if (t != null) {
			t.setText(title);
		} else {
			super.setTitle(title);
		}
	}

	public void setContentText(String text) {
		TextView t = (TextView) findViewById(R.id.modal_content);
		if (t != null) {
			t.setText(text);
		}
	}

	public void setOnConfirmBtnListener(OnMyModalDialogClickListener l) {
		bind(R.id.modal_confirm, l);
	}

	public void setOnCancelBtnListener(OnMyModalDialogClickListener l) {
		bind(R.id.modal_cancel, l);
	}

	private void bind(int id, final OnMyModalDialogClickListener l) {
		View b = findViewById(id);
		if (b != null) {
			b.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (l != null) {
						l.onClick(modalDialog.this);
					} else {
						dismiss();
					}
				}
			});
		}
	}
}
