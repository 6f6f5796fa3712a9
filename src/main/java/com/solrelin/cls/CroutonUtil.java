/*
 * Inflates crouton_layout, fills its tag and content texts, colors its background and shows it as
 * a Crouton attached to the given ViewGroup.
 */
package com.solrelin.cls;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solrelin.qingke.R;

import de.keyboardsurfer.android.widget.crouton.Crouton;

public class CroutonUtil {

	public static void showCustomCrouton(Activity activity, String tag,
			String content, ViewGroup view, int index) {
		// Inflated with a null parent, so layout_ attributes on the layout's root are not applied.
		View croutonView = activity.getLayoutInflater().inflate(
				R.layout.crouton_layout, null);

		LinearLayout main_ll = (LinearLayout) croutonView
				.findViewById(R.id.main_ll);
		TextView tvTag = (TextView) croutonView.findViewById(R.id.tv_tag);
		TextView tvContent = (TextView) croutonView
				.findViewById(R.id.tv_content);

		// index 0 gives the #f95063 background; every other value, negative ones included, gives
		// #84d546.
		if (index == 0)
			main_ll.setBackgroundColor(Color.parseColor("#f95063"));
		else
			main_ll.setBackgroundColor(Color.parseColor("#84d546"));

		tvTag.setText(tag);
		tvContent.setText(content);

		Crouton crouton = Crouton.make(activity, croutonView, view);
		crouton.show();
	}

}
