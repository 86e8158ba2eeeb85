/*
 * The caller opens the screen with the winner's nickname, product name, avatar and activity id as
 * intent extras. The picked paths live in pictures, which the picker result writes and
 * showPictures reads. submit copies those paths and, on the IO thread, uploads the files, maps
 * each path to its returned URL and posts the share. It then returns to the UI thread to report
 * the result or finish, and the submitting flag blocks a second submit while one runs.
 */
package com.yy.huanjubao.eyjb.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.yy.huanjubao.app.R;
import com.yy.huanjubao.common.BaseFragmentActivity;
import com.yy.huanjubao.common.BaseReturn;
import com.yy.huanjubao.common.constant.HJBUtils;
import com.yy.huanjubao.event.eyjb.EventEyjbShareOrder;
import com.yy.huanjubao.eyjb.api.DuobaoShareApi;
import com.yy.huanjubao.util.HJBStringUtils;
import com.yy.huanjubao.util.ShowMessageUtil;
import com.yy.huanjubao.util.UiThreadExecutor;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 中奖晒单：写晒单内容、选最多 3 张图片，先上传图片再提交晒单；成功后发出 EventEyjbShareOrder
 */
public class EyjbAddShareActivity extends BaseFragmentActivity implements View.OnClickListener {

	/**
	 * Keys the caller must use for its extras. A missing activity id reads as 0, and missing texts
	 * leave their views empty.
	 */
	public static final String EXTRA_USER_NICKNAME = "UserNickname";
	public static final String EXTRA_PRODUCT_NAME = "ProductName";
	public static final String EXTRA_USER_LOGO = "UserLogo";
	public static final String EXTRA_ACTIVITY_ID = "ActivityId";

	/**
	 * One value sets the picker's selection cap, how far its result is trimmed and when the add
	 * button hides.
	 */
	private static final int MAX_PICTURES = 3;
	private static final int REQUEST_CODE_PHOTO_PICKER = 1;

	private long activityId;
	private EditText etContent;
	private ImageView[] photoViews;
	private View ivAddPhoto;
	/**
	 * Local file paths in picking order. The list is replaced whole on each picker result and sent
	 * back to the picker as its preselection.
	 */
	private ArrayList<String> pictures = new ArrayList<String>();
	/**
	 * Set before the upload starts and cleared on the UI thread when it ends, even if the screen
	 * has been destroyed.
	 */
	private boolean submitting = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_eyjb_add_share);
		Intent intent = getIntent();
		activityId = intent.getLongExtra(EXTRA_ACTIVITY_ID, 0L);

		((TextView) findViewById(R.id.tvNickname)).setText(intent.getStringExtra(EXTRA_USER_NICKNAME));
		((TextView) findViewById(R.id.tvProductName)).setText(intent.getStringExtra(EXTRA_PRODUCT_NAME));
		String logo = intent.getStringExtra(EXTRA_USER_LOGO);
		if (!HJBStringUtils.isBlank(logo)) {
			Glide.with(this).load(logo).into((ImageView) findViewById(R.id.ivUserLogo));
		}

		etContent = (EditText) findViewById(R.id.etContent);
		photoViews = new ImageView[] { (ImageView) findViewById(R.id.ivPhoto1), (ImageView) findViewById(R.id.ivPhoto2),
				(ImageView) findViewById(R.id.ivPhoto3) };
		ivAddPhoto = findViewById(R.id.ivAddPhoto);
		ivAddPhoto.setOnClickListener(this);
		findViewById(R.id.btnSubmit).setOnClickListener(this);
		findViewById(R.id.btnA1Back).setOnClickListener(this);
		showPictures();
	}

	private void showPictures() {
		// Slot i shows pictures[i]. With two pictures, slots 0 and 1 load them, slot 2 is cleared
		// and hidden, and the add button stays visible because 2 < 3.
		for (int i = 0; i < photoViews.length; i++) {
			if (i < pictures.size()) {
				photoViews[i].setVisibility(View.VISIBLE);
				Glide.with(this).load(pictures.get(i)).centerCrop().into(photoViews[i]);
			} else {
				photoViews[i].setImageDrawable(null);
				photoViews[i].setVisibility(View.GONE);
			}
		}
		ivAddPhoto.setVisibility(pictures.size() < MAX_PICTURES ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnA1Back:
			back();
			break;
		case R.id.ivAddPhoto:
			Intent intent = new Intent(this, PhotoPickerActivity.class);
			intent.putExtra(PhotoPickerActivity.EXTRA_SELECT_COUNT, MAX_PICTURES);
			intent.putExtra(PhotoPickerActivity.EXTRA_SHOW_CAMERA, true);
			intent.putStringArrayListExtra(PhotoPickerActivity.EXTRA_DEFAULT_SELECTED_LIST, pictures);
			startActivityForResult(intent, REQUEST_CODE_PHOTO_PICKER);
			break;
		case R.id.btnSubmit:
			submit();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker or a missing data intent leaves the current selection unchanged.
		if (requestCode == REQUEST_CODE_PHOTO_PICKER && resultCode == Activity.RESULT_OK && data != null) {
			ArrayList<String> selected = data.getStringArrayListExtra(PhotoPickerActivity.RESULT_SELECTED_PICTURE);
			// Replaced rather than appended to, because the picker returns the whole selection; a
			// missing list therefore clears every picture.
			pictures = new ArrayList<String>();
			if (selected != null) {
				// 多选页可能带回超过上限的图片，只留前 3 张
				for (int i = 0; i < selected.size() && i < MAX_PICTURES; i++) {
					pictures.add(selected.get(i));
				}
			}
			showPictures();
		}
	}

	private void submit() {
		final String content = etContent.getText().toString().trim();
		if (HJBStringUtils.isBlank(content)) {
			Toast.makeText(this, "请输入晒单内容", Toast.LENGTH_SHORT).show();
			return;
		}
		if (pictures.isEmpty()) {
			Toast.makeText(this, "请至少选择一张图片", Toast.LENGTH_SHORT).show();
			return;
		}
		// Checked after validation, so the prompts still appear while a submit runs, but a second
		// upload never starts.
		if (submitting) {
			return;
		}
		submitting = true;
		showProgress("正在提交晒单..");
		// A copy, so a picker result that arrives during the upload cannot change which files are
		// sent.
		final List<String> paths = new ArrayList<String>(pictures);
		HJBUtils.getIoThread().execute(new Runnable() {
			@Override
			public void run() {
				BaseReturn<Map<String, String>> upload = DuobaoShareApi.uploadSharePicture(EyjbAddShareActivity.this, paths);
				// Starts as the upload result, so an upload failure is reported directly and
				// addShareItem is never called.
				BaseReturn<?> ret = upload;
				if (upload.isSuccess()) {
					Map<String, String> urls = upload.getResult();
					List<String> files = new ArrayList<String>(paths.size());
					// Keeps the selection order: each local path is looked up in the returned map
					// from path to URL.
					for (String path : paths) {
						files.add(urls.get(path));
					}
					Map<String, Object> params = new HashMap<String, Object>();
					params.put("activityId", activityId);
					params.put("content", content);
					params.put("files", files);
					ret = DuobaoShareApi.addShareItem(EyjbAddShareActivity.this, params);
				}
				dismissProgress();
				final BaseReturn<?> result = ret;
				UiThreadExecutor.runTask(new Runnable() {
					@Override
					public void run() {
						// Cleared before the destroyed check, so the flag is reset whatever has
						// happened to the screen.
						submitting = false;
						if (isActivityDestroyed()) {
							return;
						}
						if (result.isSuccess()) {
							Toast.makeText(EyjbAddShareActivity.this, "晒单成功", Toast.LENGTH_SHORT).show();
							// Announces the new share with its activity id on the default bus,
							// then closes the screen.
							EventBus.getDefault().post(new EventEyjbShareOrder(activityId));
							finish();
						} else {
							ShowMessageUtil.showMessage(EyjbAddShareActivity.this, result);
						}
					}
				});
			}
		});
	}
}
