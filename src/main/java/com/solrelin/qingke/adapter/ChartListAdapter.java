package com.solrelin.qingke.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.androidquery.AQuery;
import com.androidquery.callback.ImageOptions;
import com.solrelin.cls.sCommon;
import com.solrelin.qingke.R;
import com.solrelin.qingke.bean.ChartList;

import java.util.ArrayList;
import java.util.List;

public class ChartListAdapter extends BaseAdapter {

    private LayoutInflater layout_inflater;
    private List<ChartList> list = new ArrayList<ChartList>();
    private Activity activity;
    private ImageOptions imgp;

    public ChartListAdapter(Activity activity, List<ChartList> list) {
        this.activity = activity;
        this.layout_inflater = LayoutInflater.from(activity);
        this.list = list;
        this.imgp = sCommon.getImageRound(5);
    }

    public void additem(List<ChartList> xlist) {
        list.addAll(xlist);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = layout_inflater.inflate(R.layout.chat_list_item, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        AQuery aq = new AQuery(convertView);

        if ("notice".equals(list.get(position).getUrlhead())) {
            holder.chartHead.setBackgroundResource(R.drawable.default_top_bg);
            holder.chartHead.setScaleType(ImageView.ScaleType.FIT_XY);
        } else {
            aq.id(holder.chartHead).image(list.get(position).getUrlhead(), imgp);
        }
        holder.chartName.setText(list.get(position).getChartname());
        holder.chartMessage.setText(list.get(position).getFirstmessage());
        holder.chartTime.setText(list.get(position).getCharttime());
        if (list.get(position).getCount() == 0) {
            holder.setCount.setVisibility(View.INVISIBLE);
        } else {
            holder.setCount.setVisibility(View.VISIBLE);
            holder.setCount.setText(list.get(position).getCount() + "");
        }
        return convertView;
    }

    static class ViewHolder {
        @InjectView(R.id.chart_head)
        ImageView chartHead;
        @InjectView(R.id.chart_name)
        TextView chartName;
        @InjectView(R.id.chart_message)
        TextView chartMessage;
        @InjectView(R.id.chart_time)
        TextView chartTime;
        @InjectView(R.id.set_count)
        Button setCount;

        ViewHolder(View view) {
            ButterKnife.inject(this, view);
        }

    }
}
