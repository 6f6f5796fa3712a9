/*
 * Lists numbered steps, each a JSONObject with num and text, in a ListView. getView shows num
 * padded to two digits and renders text as HTML. It then rebuilds the text so each link opens the
 * in-app webBrowers activity and is colored white. addItem, addItemIndex and clearAllItem do not
 * notify the list, so callers must call notifyDataSetChanged.
 */
package com.solrelin.qingke.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.solrelin.qingke.R;
import com.solrelin.qingke.activity.webBrowers;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 这是所有步骤的adapter
 */

public class stepListAdapter extends BaseAdapter{

    public ArrayList<JSONObject> datalist=new ArrayList<JSONObject>();
    public LayoutInflater lay;
    public Activity activity;

    public stepListAdapter(Activity activity) {
        this.activity=activity;
        lay=LayoutInflater.from(this.activity);
    }

    public void addItem(JSONObject obj){
        datalist.add(obj);
    }

    public void clearAllItem(){
        datalist.clear();
    }

    public void addItemIndex(int index,JSONObject obj){
        datalist.add(index,obj);
    }

    @Override
    public int getCount() {
        return datalist.size();
    }

    @Override
    public JSONObject getItem(int index) {
        return datalist.get(index);
    }

    @Override
    public long getItemId(int index) {
        return getItem(index).optLong("_id");
    }

    private boolean isFirst(int pos){
        return pos==0;
    }

    private boolean isLast(int pos){
        return pos==datalist.size()-1;
    }

    /**
     * Pads single digits with a leading zero: 7 gives 07, 0 gives 00, and 12 stays 12.
     */
    private String getNumStr(int num){
        String numStr=""+num;
        if (num<=9){
            numStr="0"+numStr;
        }
        return numStr;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        // Reused rows are fully rewritten below, so no per-row state needs clearing.
        if (view==null){
            view = lay.inflate(R.layout.steplist_item,null);
        }
        final AQuery aq = new AQuery(view);
        final JSONObject info = getItem(position);
        aq.id(R.id.stepnum).text(getNumStr(info.optInt("num")));
        final TextView tv = (TextView) view.findViewById(R.id.stepdes);

        tv.setText(Html.fromHtml(info.optString("text")));
        // LinkMovementMethod lets the TextView pass taps on to its clickable spans.
        tv.setMovementMethod(LinkMovementMethod.getInstance());
        CharSequence text = tv.getText();
        // Only a Spannable result is rebuilt; otherwise the HTML text stays as set.
        if (text instanceof Spannable) {
            int end = text.length();
            Spannable sp = (Spannable) tv.getText();
            URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
            SpannableStringBuilder style = new SpannableStringBuilder(text);
            // Removes every span in the copy, so bold, italics and any other HTML styling are
            // dropped along with the links. Only the replacement link and color spans below
            // remain, placed at each original link's start and end.
            style.clearSpans();//should clear old spans
            for (URLSpan url : urls) {
                MyURLSpan myURLSpan = new MyURLSpan(activity, url.getURL());
                style.setSpan(myURLSpan, sp.getSpanStart(url), sp.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                style.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.white)), sp.getSpanStart(url), sp.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            tv.setText(style);
        }
        return view;
    }

    /**
     * Opens the link inside the app: a tap prints the URL to standard output, then starts
     * webBrowers with the URL as the url extra.
     */
    private static class MyURLSpan extends ClickableSpan {

        private String mUrl;
        private Activity activity;

        MyURLSpan(Activity activity, String url) {
            this.mUrl = url;
            this.activity=activity;
        }

        @Override
        public void onClick(View widget) {
            System.out.println("Client url: " + mUrl);
            Intent intent=new Intent(activity,webBrowers.class);
            intent.putExtra("url",mUrl);
            activity.startActivity(intent);
        }
    }

}
