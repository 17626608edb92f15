/*
 * Shows a swipeable gallery of full-width images whose addresses arrive in the "urls" string-array
 * extra, opening at the page given by the "position" extra. onCreate builds one ImageView per
 * address up front, each starting with a loading picture. AsyncBigImageLoader fills each view
 * either at once or later through its callback. The pager adapter only adds and removes these
 * prebuilt views, and onDestroy asks the loader to release every address.
 */
package com.telrono.rom.activities;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.telrono.rom.util.AsyncBigImageLoader;

import java.util.ArrayList;
import java.util.List;

public class BigPictureActivity extends ROMActivity {

	private ViewPager viewPager;
	private List<View> views;
	private int mScreenWidth;
	BigPictureActivity mActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lookbigpicture);
		mActivity = this;
		mScreenWidth = getWindowManager().getDefaultDisplay().getWidth();
		viewPager = (ViewPager) findViewById(R.id.vPager);
		urls = getIntent().getStringArrayExtra("urls");
		position = getIntent().getIntExtra("position", -1);
		views = new ArrayList<View>();
		// The "urls" extra must be present because its length drives this loop; one page is built
		// per address, so three addresses give pages 0 to 2.
		for (int i = 0; i < urls.length; i++) {
			final ImageView image = new ImageView(mActivity);
			image.setImageResource(R.drawable.rom_bigpicture_loading);
			image.setScaleType(ImageView.ScaleType.FIT_XY);
			image.setLayoutParams(new LinearLayout.LayoutParams(mScreenWidth, LinearLayout.LayoutParams.FILL_PARENT));
			String url = urls[i];
			// The tag records which address this view shows, so the load callback can reject a
			// bitmap for any other address.
			image.setTag(url);
			Bitmap bitmap1 = AsyncBigImageLoader.getInstance().loadDrawable(mActivity, url, new AsyncBigImageLoader.ImageCallback() {
				@Override
				public void imageLoaded(String aUrl, Bitmap imageDrawable) {
					// 只在图片仍对应当前 url 时才显示
					String urString = (String) image.getTag();
					if (urString != null && aUrl.equals(urString)) {
						if (imageDrawable != null) {
							if (!imageDrawable.isRecycled()) {
								image.setImageBitmap(imageDrawable);
							}
						}
					}
				}
			});
			// A non-null return is shown immediately; otherwise the callback fills the view later.
			if (bitmap1 != null) {
				if (!bitmap1.isRecycled()) {
					image.setImageBitmap(bitmap1);
				}
			}
			// Tapping any page closes the gallery.
			image.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});
			views.add(image);
		}
		// 设置适配器
		viewPager.setAdapter(mPagerAdapter);
		// 设置当前显示条目
		viewPager.setCurrentItem(position);
	}

	int position;
	String[] urls;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (urls != null) {
			for (String urlString : urls) {
				AsyncBigImageLoader.getInstance().release(urlString);
			}
		}
		urls = null;
	}

	PagerAdapter mPagerAdapter = new PagerAdapter() {
		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// instantiateItem returns the view itself, so an identity comparison pairs each page
			// key with its view.
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Views stay in the list after removal, so instantiateItem can add the same object
			// back later.
			container.removeView(views.get(position));
		}

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(views.get(position));
			return views.get(position);
		}
	};
}
