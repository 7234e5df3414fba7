package com.navercorp.nng.android.sdk.ui.custom;

import sdk.config.Defaults;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import ui.BaseStackView;

/**
 * A horizontal, centered layout for page indicators.
 */
public final class IndicatorView extends LinearLayout implements BaseStackView.ViewPagerCallback {
	/** 표시 최대 갯수 */
	public int maxIndicator;
	/** 표시 아이콘 */
	public int indicatorBackgroundResId = Defaults.indicatorBackground;

	public IndicatorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	/**
	 * Children are laid out left to right and centered on both axes.
	 */
	public final void initView() {
		setOrientation(LinearLayout.HORIZONTAL);
		setGravity(Gravity.CENTER);
	}

	public final int getIndicatorBackgroundResId() {
		return indicatorBackgroundResId;
	}

	public final int getMaxIndicator() {
		return maxIndicator;
	}

	public final void setIndicatorBackgroundResId(int resId) {
		indicatorBackgroundResId = resId;
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setBackgroundResource(resId);
		}
	}

	/**
	 * Replaces the indicators with max new ones, each an ImageView the size of indicatorBackgroundResId; no range check.
	 */
	public final void setMaxIndicator(int max) {
		maxIndicator = max;
		removeAllViews();
		for (int i = 0; i < max; i++) {
			View indicator = new ImageView(getContext());
			indicator.setBackgroundResource(indicatorBackgroundResId);
			addView(indicator);
		}
	}

	/**
	 * Marks the child at the page's position selected and the others not.
	 */
	@Override
	public void onViewPagerPageSelected(int position) {
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setSelected(i == position);
		}
	}

}
