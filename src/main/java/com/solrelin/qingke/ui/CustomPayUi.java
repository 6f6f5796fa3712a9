/*
 * Compound pay-option view: it inflates the pay_item layout into itself and looks up the title,
 * description, icon and checkbox children. When XML attributes are present, it applies them to
 * those children. Each constructor goes through initView. Later calls can replace the icon and
 * read or set the checkbox state.
 */
package com.solrelin.qingke.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solrelin.qingke.R;

public class CustomPayUi extends RelativeLayout {

	private TextView mTitle;
	private TextView mDesc;
	private ImageView mIcon;
	private CheckBox mCheck;

	private Context mContext;

	/**
	 * Only used inside setCustomAttributes and recycled there, so it must not be read afterwards.
	 */
	private TypedArray typedArray;

	private void initView(Context context, AttributeSet attrs) {
		mContext = context;
		// Passing this as the root attaches the children to this layout, and the lookups below
		// depend on that; without it, findViewById would return null.
		LayoutInflater.from(context).inflate(R.layout.pay_item, this);

		mTitle = (TextView) findViewById(R.id.title);
		mDesc = (TextView) findViewById(R.id.desc);
		mIcon = (ImageView) findViewById(R.id.img);
		mCheck = (CheckBox) findViewById(R.id.check_box);

		// The one-argument constructor passes null, so the children keep whatever the layout file
		// gives them.
		if (attrs != null) {
			this.setCustomAttributes(attrs);
		}
	}

	private void setCustomAttributes(AttributeSet attrs) {
		typedArray = mContext.obtainStyledAttributes(attrs,
				R.styleable.CustomPayUi);
		// attribute indices: 0 title, 1 description, 2 icon, 3 checked state
		mTitle.setText(typedArray.getString(0));
		mDesc.setText(typedArray.getString(1));
		// If no icon attribute is given, the id is 0.
		mIcon.setImageResource(typedArray.getResourceId(
				2, 0));
		// The checkbox is unchecked unless the attribute is set.
		mCheck.setChecked(typedArray.getBoolean(
				3, false));
		// Every read must come before this call.
		typedArray.recycle();
	}
	
	public CustomPayUi(Context context) {
		super(context);
		this.initView(context, null);
	}

	public CustomPayUi(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.initView(context, attrs);
	}

	public CustomPayUi(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.initView(context, attrs);
	}

	/*
	 * 设置图标
	 */
	public void setIcon(int drawbleId) {
		// Overrides any icon set from XML attributes.
		mIcon.setImageResource(drawbleId);
	}
	
	/*
	 * 获取checkbox的状态
	 */
	public boolean isChecked(){
		return mCheck.isChecked();
	}
	
	/*
	 * 设置checkbox的状态
	 */
	public void setChecked(boolean flag){
		mCheck.setChecked(flag);
	}

}
