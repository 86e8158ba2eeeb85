/*
 * Reads the image list and the start index from the intent and hands the list to
 * ImageViewPagerAdapter. A page-change listener keeps the "n/total" label in step with the pager.
 * A missing list becomes empty, so the pager shows nothing and the label stays blank.
 */
package com.yy.huanjubao.eyjb.ui;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.yy.huanjubao.app.R;
import com.yy.huanjubao.common.BaseFragmentActivity;
import com.yy.huanjubao.common.ImageViewPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 晒单图片大图浏览：左右滑动查看 "ImageArray" 里的图片，从 "CurrentIndex" 那张开始
 */
public class ViewPagerActivity extends BaseFragmentActivity {

	public static final String EXTRA_IMAGE_ARRAY = "ImageArray";
	public static final String EXTRA_CURRENT_INDEX = "CurrentIndex";

	private ViewPager vPager;
	private TextView tvIndex;
	private List<String> images;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_view_pager);
		// The extra must be put as a Serializable ArrayList of strings; any other type makes this
		// cast fail.
		images = (ArrayList<String>) getIntent().getSerializableExtra(EXTRA_IMAGE_ARRAY);
		if (images == null) {
			images = new ArrayList<String>();
		}
		int current = getIntent().getIntExtra(EXTRA_CURRENT_INDEX, 0);

		vPager = (ViewPager) findViewById(R.id.vPager);
		tvIndex = (TextView) findViewById(R.id.tvIndex);
		ImageViewPagerAdapter adapter = new ImageViewPagerAdapter(getSupportFragmentManager());
		adapter.setListImageUrl(images);
		vPager.setAdapter(adapter);
		vPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showIndex(position);
			}
		});
		// An index outside the list is ignored, and the pager stays on its first page.
		if (current >= 0 && current < images.size()) {
			vPager.setCurrentItem(current);
		}
		showIndex(vPager.getCurrentItem());
	}

	private void showIndex(int position) {
		if (images.isEmpty()) {
			tvIndex.setText("");
		} else {
			// Shows a 1-based position: page 0 of 4 images reads 1/4.
			tvIndex.setText((position + 1) + "/" + images.size());
		}
	}
}
