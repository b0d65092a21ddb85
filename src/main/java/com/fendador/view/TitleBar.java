/*
 * A reusable title bar that inflates its layout into itself and offers setters for a center title,
 * left and right images, and left and right texts. Every constructor calls InitTitleBarView, which
 * caches the child views, and all other methods rely on that having run. Each show method makes
 * its child visible and applies only the arguments that are set. It skips a null drawable or
 * listener and a zero resource id. hideAllView and hintRightImg hide children again.
 */
package com.fendador.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fendador.app.R;

/**
 * UI自定义titleBar样式
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class TitleBar extends RelativeLayout {
	private TextView centerTitle; // 中间的文本
	private ImageView leftImg; // 左边的图片
	private ImageView rightImg;// 右边的图片
	private TextView rightStr; // 右边的文字
	private TextView leftStr;  // 左边的文字
	/** 界面的所有控件 **/
	private View titleBarView;
	private LayoutInflater layoutInflater;
	/**
	 * Root of the inflated layout. hideAllView walks its direct children and setBgColor paints it.
	 */
	private RelativeLayout allView;

	public TitleBar(Context context) {
		super(context);
		InitTitleBarView(context);
	}

	public TitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		InitTitleBarView(context);
	}

	public TitleBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		InitTitleBarView(context);
	}

	public void InitTitleBarView(Context context) {
		layoutInflater = LayoutInflater.from(context);
		// 将title_bar作为id为 titletBarView的视图载入到本类中(同时会有矫正)
		titleBarView = layoutInflater.inflate(R.layout.titlebar, this);
		// Inflating with a root returns that root, so titleBarView is this bar and the lookups
		// search the children just added.
		allView = (RelativeLayout) titleBarView.findViewById(R.id.titleBarView);
		centerTitle = (TextView) titleBarView.findViewById(R.id.titleBar_center_text);
		leftImg = (ImageView) titleBarView.findViewById(R.id.titleBar_leftImg);
		rightImg = (ImageView) titleBarView.findViewById(R.id.titleBar_rightImg);
		rightStr = (TextView) titleBarView.findViewById(R.id.titleBar_rightStr);
		leftStr = (TextView) titleBarView.findViewById(R.id.titleBar_leftStr);
	}

	/**
	 * 隐藏所有的view
	 */
	public void hideAllView() {
		int count = allView.getChildCount();
		for (int i = 0; i < count; i++) {
			View v = allView.getChildAt(i);
			if (v.isShown()) {
				v.clearAnimation();
			}
			// INVISIBLE keeps each child's space in the layout. Animations are cleared only on
			// children currently shown, but every child is hidden either way.
			v.setVisibility(View.INVISIBLE);
		}
	}

	public void showCenterTitle(String title) {
		// isShown also checks ancestors, so this can set VISIBLE on a view that already has it,
		// with no change in effect.
		if (!centerTitle.isShown()) {
			centerTitle.setVisibility(View.VISIBLE);
		}
		centerTitle.setText(title);
		// Marks the title as not clickable, so calling this after setOnClickTitle stops the title
		// from taking clicks. Call setOnClickTitle afterwards to keep them.
		centerTitle.setClickable(false);
	}

	public void showCenterTitle(int titleid) {
		if (!centerTitle.isShown()) {
			centerTitle.setVisibility(View.VISIBLE);
		}
		centerTitle.setText(titleid);
		centerTitle.setClickable(false);
	}
	
	/**  设置标题栏的点击事件 */
	public void setOnClickTitle(View.OnClickListener onclick) {
		centerTitle.setClickable(true);
		// Always true right after setClickable(true), so the pressed-state background and the
		// listener are applied on each call.
		if (centerTitle.isClickable()) {
			centerTitle.setBackgroundResource(R.drawable.selector_title_text_click_bg);
			centerTitle.setOnClickListener(onclick);
		}
	}

	/**  显示右边的文字 */
	public void showRightStr(String str, int color, float size, int resid, View.OnClickListener onclick) {
		if (!rightStr.isShown()) {
			rightStr.setVisibility(View.VISIBLE);
		}
		rightStr.setText(str);
		rightStr.setTextColor(color);
		// setTextSize(float) reads the size in scaled pixels.
		rightStr.setTextSize(size);
		if (resid != 0) {
			rightStr.setBackgroundResource(resid);
		}
		// The listener is attached only if the text view is already clickable. Nothing in this
		// class sets that, so it depends on the layout, and a non-clickable view silently drops
		// the listener.
		if (rightStr.isClickable() && onclick!=null) {
			rightStr.setOnClickListener(onclick);
		}
	}
	/**  显示左侧的文字  */
	public void showLeftStr(String str, int color, float size, int resid, View.OnClickListener onclick) {
		if (!leftStr.isShown()) {
			leftStr.setVisibility(View.VISIBLE);
		}
		leftStr.setText(str);
		leftStr.setTextColor(color);
		leftStr.setTextSize(size);
		if (resid != 0) {
			leftStr.setBackgroundResource(resid);
		}
		// Same rule as the right text: the listener takes effect only when the layout has made
		// leftStr clickable.
		if (leftStr.isClickable() && onclick!=null) {
			leftStr.setOnClickListener(onclick);
		}
	}
	
	/* 显示右边的图片按钮 */
	public ImageView showRightImg(Drawable drawable, int resId, View.OnClickListener onclick) {
		if (!rightImg.isShown()) {
			rightImg.setVisibility(View.VISIBLE);
		}
		if (drawable!=null) {
			rightImg.setImageDrawable(drawable);
		}
		if (resId != 0) {
			rightImg.setBackgroundResource(resId);
		}
		if (onclick!=null) {
			rightImg.setOnClickListener(onclick);
		}
		return rightImg;
	}
	/**  隐藏右边的按钮 */
	public void hintRightImg(){
		// isShown is false when the bar or any ancestor is hidden. In that case the image keeps
		// its visibility and can reappear once the bar is shown.
		if(rightImg.isShown()){
			rightImg.setVisibility(View.GONE);
		}
	}
	
	/**
	 *  显示左边的图片按钮
	 */
	public ImageView showLeftImg(Drawable drawable, int resId, View.OnClickListener onclick) {
		if (!leftImg.isShown()) {
			leftImg.setVisibility(View.VISIBLE);
		}
		if (drawable!=null) {
			leftImg.setImageDrawable(drawable);
		}
		if (resId != 0) {
			leftImg.setBackgroundResource(resId);
		}
		if (onclick!=null) {
			leftImg.setOnClickListener(onclick);
		}
		return leftImg;
	}
	
	/**  显示返回按钮 */
	public void showBackBtn(View.OnClickListener onclick) {
		// Reuses showLeftImg with a fixed arrow icon and a pressed-state background. The returned
		// image view is not kept.
		showLeftImg(getResources().getDrawable(R.drawable.icon_arrow_left), R.drawable.selector_title_imgbtn_bg, onclick);
	}

	/**  显示关闭按钮 */
	public void showCloseBtn(View.OnClickListener onclick) {
		showRightImg(getResources().getDrawable(R.drawable.ic_action_cancel), R.drawable.selector_title_imgbtn_bg, onclick);
	}
	
	/**
	 * 设置TitleBar背景色
	 */
	public void setBgColor(int color) {
		allView.setBackgroundColor(color);
	}

	/**
	 * 设置titlebar的大小
	 */
	public void setTitleBarSize(int width, int height) {
		// Before the bar has params nothing changes, and values of zero or less are skipped, so
		// MATCH_PARENT and WRAP_CONTENT cannot be set here.
		ViewGroup.LayoutParams params = getLayoutParams(); // 设置控件的大小需要LayoutParams
		if (params != null) {
			if (height > 0) {
				params.height = height;
			}
			if (width > 0) {
				params.width = width;
			}
			// setLayoutParams also requests a new layout, so the changed size takes effect.
			setLayoutParams(params);
		}
	}
}
