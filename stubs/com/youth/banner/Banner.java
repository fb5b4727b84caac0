/*
 * Stand-in for the youth Banner library (com.youth.banner, not served here): a pager of images
 * (loaded with Glide) with a title strip. It can be swiped, goes on to the next page every
 * 2 seconds after start(), and reports a tapped page's index to its OnBannerListener.
 */
package com.youth.banner;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.youth.banner.listener.OnBannerListener;

import java.util.ArrayList;
import java.util.List;

public class Banner extends FrameLayout {
	private static final long DELAY_TIME = 2000;

	private final ViewPager viewPager;
	private final TextView titleView;
	private final List<Object> imageUrls = new ArrayList<>();
	private final List<String> titles = new ArrayList<>();
	private OnBannerListener listener;
	private boolean started;

	private final Runnable autoPlay = new Runnable() {
		@Override
		public void run() {
			if (imageUrls.size() > 1) {
				viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % imageUrls.size());
				postDelayed(this, DELAY_TIME);
			}
		}
	};

	public Banner(Context context) {
		this(context, null);
	}

	public Banner(Context context, AttributeSet attrs) {
		super(context, attrs);
		viewPager = new ViewPager(context);
		addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		titleView = new TextView(context);
		titleView.setTextColor(Color.WHITE);
		titleView.setBackgroundColor(0x66000000);
		int padding = (int) (8 * getResources().getDisplayMetrics().density);
		titleView.setPadding(padding, padding / 2, padding, padding / 2);
		titleView.setSingleLine(true);
		titleView.setVisibility(View.GONE);
		addView(titleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showTitle(position);
			}
		});
	}

	public Banner setImages(List<?> imageUrls) {
		this.imageUrls.clear();
		this.imageUrls.addAll(imageUrls);
		return this;
	}

	public Banner setBannerTitles(List<String> titles) {
		this.titles.clear();
		this.titles.addAll(titles);
		return this;
	}

	public Banner setOnBannerListener(OnBannerListener listener) {
		this.listener = listener;
		return this;
	}

	/** 按已设置的图片和标题建立各页，并开始轮播 */
	public Banner start() {
		viewPager.setAdapter(new BannerPagerAdapter());
		showTitle(0);
		removeCallbacks(autoPlay);
		started = true;
		postDelayed(autoPlay, DELAY_TIME);
		return this;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (started) {
			removeCallbacks(autoPlay);
			postDelayed(autoPlay, DELAY_TIME);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(autoPlay);
		super.onDetachedFromWindow();
	}

	private void showTitle(int position) {
		if (position < titles.size()) {
			titleView.setText(titles.get(position));
			titleView.setVisibility(View.VISIBLE);
		} else {
			titleView.setVisibility(View.GONE);
		}
	}

	private class BannerPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return imageUrls.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			ImageView imageView = new ImageView(container.getContext());
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			Glide.with(container.getContext()).load(String.valueOf(imageUrls.get(position))).into(imageView);
			imageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.OnBannerClick(position);
					}
				}
			});
			container.addView(imageView);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
