/*
 * Sets chat card views by a numeric state: oneViewHolderType handles a single-article card and
 * moreViewHolderType a multi-article card. Both only change visibility, colors, backgrounds,
 * images and click handlers on views the caller passes in; they create no views and return
 * nothing. Enabled states (1 for both, 3 for the multi card) show the image and open webBrowers
 * with a link on click. States -2, -1 and 0 disable the card and show the text panel, -2 and -1
 * alike and 0 with green colors. The single card also parses its articles from JSON into the
 * shared listjh list.
 */
package com.solrelin.cls;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.solrelin.qingke.R;
import com.solrelin.qingke.activity.webBrowers;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccounsType {

	/**
	 * The articles of the card bound last: each type-1 call replaces them with its own.
	 */
	public static List<JSONObject> listjh = new ArrayList<JSONObject>();

	/**
	 * Must run on the UI thread, as it touches views. Only type 1 reads listdes, which should be a
	 * JSON array of objects; missing title, des, pic or link keys give empty strings through
	 * optString.
	 */
	public static void oneViewHolderType(
			final Activity activity,
			AQuery oneaq,
			int type,
			final String listdes,
			ImageView bg_rl,
			ImageView bg_rl2,
			TextView text_tv,
			RelativeLayout bottom_rl,
			TextView title_tv,
			Button oneget_pay,
			Button onecolse_pay,
			TextView title,
			TextView content_tv,
			RelativeLayout first_rl) {

		switch (type) {
		case 1:
			first_rl.setEnabled(true);// 可以点击
			bg_rl.setVisibility(View.VISIBLE);
			bg_rl2.setVisibility(View.GONE);
			text_tv.setVisibility(View.GONE);
			bottom_rl.setVisibility(View.VISIBLE);
			title_tv.setTextColor(Color.parseColor("#666666"));
			onecolse_pay.setBackgroundResource(R.drawable.app_onclick_right_down_hui);
			oneget_pay.setBackgroundResource(R.drawable.app_onclick_letf_down_hui);
			// With bad JSON, a null element or an empty array, the texts and image are cleared
			// and the card is disabled.
			try {
				// Parsing comes before clear, so invalid JSON throws here and leaves listjh
				// holding the previous card's articles.
				JSONArray array = new JSONArray(listdes);
				listjh.clear();
				for (int i = 0; i < array.length(); i++) {
					// optJSONObject gives null for an element that is not an object; the null is
					// stored and only fails if it is element 0, read below.
					listjh.add(array.optJSONObject(i));
				}
				// Only the first article fills the views: for [{"title":"A","des":"B"},{...}] the
				// card shows A and B, and later articles stay only in listjh.
				title_tv.setText(listjh.get(0).optString("title"));
				title.setText(listjh.get(0).optString("title"));
				content_tv.setText(listjh.get(0).optString("des"));
				oneaq.id(bg_rl)
						.image(listjh.get(0).optString("pic"), true, true, 0,
								R.drawable.noavatar);
				// Copied into a final local so the click handler keeps this card's link even after
				// a later bind refills listjh.
				final String link = listjh.get(0).optString("link");
				first_rl.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(activity, webBrowers.class);
						intent.putExtra("url", link);
						activity.startActivity(intent);
					}
				});
			} catch (JSONException e) {
				e.printStackTrace();
				// Every failure happens before the new listener is set, so an earlier listener
				// stays attached, but the disabled card cannot fire it.
				clearOneCard(oneaq, bg_rl, title_tv, title, content_tv, first_rl);
			} catch (Exception e) {
				e.printStackTrace();
				clearOneCard(oneaq, bg_rl, title_tv, title, content_tv, first_rl);
			}
			break;

		// -2, and -1 below in the same way, hides the image and bottom bar, shows text_tv over
		// all_background_huise, sets the #666666 title color and disables the card; texts and
		// listener are left as they were.
		case -2:
			bg_rl.setVisibility(View.GONE);
			bg_rl2.setVisibility(View.VISIBLE);
			bg_rl2.setBackgroundResource(R.drawable.all_background_huise);
			text_tv.setVisibility(View.VISIBLE);
			bottom_rl.setVisibility(View.GONE);
			title_tv.setTextColor(Color.parseColor("#666666"));
			onecolse_pay
					.setBackgroundResource(R.drawable.app_onclick_right_down_hui);
			oneget_pay
					.setBackgroundResource(R.drawable.app_onclick_letf_down_hui);
			first_rl.setEnabled(false);// 不可以点击
			break;

		case -1:
			bg_rl.setVisibility(View.GONE);
			bg_rl2.setVisibility(View.VISIBLE);
			bg_rl2.setBackgroundResource(R.drawable.all_background_huise);
			text_tv.setVisibility(View.VISIBLE);
			bottom_rl.setVisibility(View.GONE);
			title_tv.setTextColor(Color.parseColor("#666666"));
			onecolse_pay
					.setBackgroundResource(R.drawable.app_onclick_right_down_hui);
			oneget_pay
					.setBackgroundResource(R.drawable.app_onclick_letf_down_hui);
			first_rl.setEnabled(false);// 不可以点击
			break;

		// Laid out like -2 and -1 but with all_background_lvse, title color #7dd239 and the
		// app_onclick button drawables.
		case 0:
			first_rl.setEnabled(false);// 不可以点击
			bg_rl.setVisibility(View.GONE);
			bg_rl2.setVisibility(View.VISIBLE);
			bg_rl2.setBackgroundResource(R.drawable.all_background_lvse);
			text_tv.setVisibility(View.VISIBLE);
			bottom_rl.setVisibility(View.GONE);
			title_tv.setTextColor(Color.parseColor("#7dd239"));
			onecolse_pay
					.setBackgroundResource(R.drawable.app_onclick_right_down);
			oneget_pay.setBackgroundResource(R.drawable.app_onclick_letf_down);

			break;
		// Any other type changes nothing, so a reused view keeps whatever state an earlier call
		// left on it.
		default:
			break;
		}

	}

	/**
	 * Blanks the three texts, shows the noavatar image and disables the card; both catch branches
	 * of type 1 use it.
	 */
	private static void clearOneCard(AQuery oneaq, ImageView bg_rl, TextView title_tv,
			TextView title, TextView content_tv, RelativeLayout first_rl) {
		first_rl.setEnabled(false);// 不可以点击
		title_tv.setText("");
		title.setText("");
		content_tv.setText("");
		oneaq.id(bg_rl).image(R.drawable.noavatar);
	}

	/**
	 * Unlike the single card, the multi card takes its image url, title and click link (lsitdes)
	 * as ready values instead of parsing JSON.
	 */
	public static void moreViewHolderType(final Activity activity,
			AQuery moreaq, int type, String url, String titles,
			final String lsitdes, TextView title_tv, TextView time_tv,
			TextView content_tv, RelativeLayout bottom_rl, ListView item_list,
			TextView text_tv, ImageView bg_rl2, ImageView bg_rl,
			LinearLayout morepay_ll, TextView title, LinearLayout one_ll,
			Button moreget_pay, Button morecolse_pay) {

		switch (type) {
		// 3 and 1 both show the image, title and list and open lsitdes on click; 3 hides
		// morepay_ll and leaves the button backgrounds and title color untouched, while 1 shows
		// morepay_ll and sets the buttons' drawables.
		case 3:
			one_ll.setEnabled(true);// 可以点击
			morepay_ll.setVisibility(View.GONE);
			bg_rl2.setVisibility(View.GONE);
			bg_rl.setVisibility(View.VISIBLE);
			title_tv.setVisibility(View.GONE);
			time_tv.setVisibility(View.GONE);
			content_tv.setVisibility(View.GONE);
			bottom_rl.setVisibility(View.VISIBLE);
			item_list.setVisibility(View.VISIBLE);
			text_tv.setVisibility(View.GONE);
			moreaq.id(bg_rl).image(url, true, true, 0, R.drawable.noavatar);
			title.setText(titles);
			// setOnClickListener replaces any earlier listener, so a reused view opens the link of
			// its latest bind.
			one_ll.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(activity, webBrowers.class);
					intent.putExtra("url", lsitdes);
					activity.startActivity(intent);
				}
			});
			item_list.setDividerHeight(0);
			break;

		case 1:
			one_ll.setEnabled(true);// 可以点击
			morecolse_pay
					.setBackgroundResource(R.drawable.app_onclick_right_down_hui);
			moreget_pay
					.setBackgroundResource(R.drawable.app_onclick_letf_down_hui);
			morepay_ll.setVisibility(View.VISIBLE);
			bg_rl2.setVisibility(View.GONE);
			bg_rl.setVisibility(View.VISIBLE);
			title_tv.setVisibility(View.GONE);
			time_tv.setVisibility(View.GONE);
			content_tv.setVisibility(View.GONE);
			bottom_rl.setVisibility(View.VISIBLE);
			item_list.setVisibility(View.VISIBLE);
			text_tv.setVisibility(View.GONE);
			moreaq.id(bg_rl).image(url, true, true, 0, R.drawable.noavatar);
			title.setText(titles);
			one_ll.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(activity, webBrowers.class);
					intent.putExtra("url", lsitdes);
					activity.startActivity(intent);
				}
			});
			item_list.setDividerHeight(0);
			break;

		// -2 and -1 are identical: list, image and bottom bar hidden, title, time, content and
		// text views shown, card disabled.
		case -2:
			one_ll.setEnabled(false);// 不可以点击
			morecolse_pay
					.setBackgroundResource(R.drawable.app_onclick_right_down_hui);
			moreget_pay
					.setBackgroundResource(R.drawable.app_onclick_letf_down_hui);
			bg_rl2.setBackgroundResource(R.drawable.all_background_huise);
			title_tv.setTextColor(Color.parseColor("#666666"));
			title_tv.setVisibility(View.VISIBLE);
			time_tv.setVisibility(View.VISIBLE);
			content_tv.setVisibility(View.VISIBLE);
			bottom_rl.setVisibility(View.GONE);
			item_list.setVisibility(View.GONE);
			text_tv.setVisibility(View.VISIBLE);
			bg_rl2.setVisibility(View.VISIBLE);
			bg_rl.setVisibility(View.GONE);
			morepay_ll.setVisibility(View.VISIBLE);
			break;

		case -1:
			one_ll.setEnabled(false);// 不可以点击
			morecolse_pay
					.setBackgroundResource(R.drawable.app_onclick_right_down_hui);
			moreget_pay
					.setBackgroundResource(R.drawable.app_onclick_letf_down_hui);
			bg_rl2.setBackgroundResource(R.drawable.all_background_huise);
			title_tv.setTextColor(Color.parseColor("#666666"));
			title_tv.setVisibility(View.VISIBLE);
			time_tv.setVisibility(View.VISIBLE);
			content_tv.setVisibility(View.VISIBLE);
			bottom_rl.setVisibility(View.GONE);
			item_list.setVisibility(View.GONE);
			text_tv.setVisibility(View.VISIBLE);
			bg_rl2.setVisibility(View.VISIBLE);
			bg_rl.setVisibility(View.GONE);
			morepay_ll.setVisibility(View.VISIBLE);
			break;

		// Matches -2 and -1 except for all_background_lvse, title color #7dd239 and the
		// app_onclick button drawables.
		case 0:
			one_ll.setEnabled(false);// 不可以点击
			title_tv.setTextColor(Color.parseColor("#7dd239"));
			bg_rl2.setBackgroundResource(R.drawable.all_background_lvse);
			title_tv.setVisibility(View.VISIBLE);
			time_tv.setVisibility(View.VISIBLE);
			content_tv.setVisibility(View.VISIBLE);
			bottom_rl.setVisibility(View.GONE);
			item_list.setVisibility(View.GONE);
			text_tv.setVisibility(View.VISIBLE);
			bg_rl2.setVisibility(View.VISIBLE);
			bg_rl.setVisibility(View.GONE);
			morepay_ll.setVisibility(View.VISIBLE);
			morecolse_pay
					.setBackgroundResource(R.drawable.app_onclick_right_down);
			moreget_pay.setBackgroundResource(R.drawable.app_onclick_letf_down);
			break;

		default:
			break;
		}
	}
}
