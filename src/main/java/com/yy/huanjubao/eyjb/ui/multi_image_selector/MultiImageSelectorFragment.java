/*
 * Settings arrive as fragment arguments and are read in onCreateView. The device images are then
 * queried on the IO thread and swapped into the grid on the UI thread. A tap goes either to the
 * camera or to selectImage, which updates resultList and tells the host through Callback. A photo
 * taken comes back through tmpFile and onActivityResult. resultList is the live selection the host
 * reads with getResultList.
 */
package com.yy.huanjubao.eyjb.ui.multi_image_selector;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.yy.huanjubao.app.R;
import com.yy.huanjubao.common.constant.HJBUtils;
import com.yy.huanjubao.util.UiThreadExecutor;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 图片选择：按时间倒序列出手机存储里的图片（MediaStore），可选第一格拍照。
 * 单选模式点一张即回调 onSingleImageSelected；多选模式点选/取消，最多 max_select_count 张。
 * 宿主 Activity 须实现 Callback。
 */
public class MultiImageSelectorFragment extends Fragment {

	/**
	 * Argument keys. A key left out falls back to one picture, single mode, camera shown and
	 * nothing preselected.
	 */
	public static final String EXTRA_SELECT_COUNT = "max_select_count";
	public static final String EXTRA_SELECT_MODE = "select_count_mode";
	public static final String EXTRA_SHOW_CAMERA = "show_camera";
	public static final String EXTRA_DEFAULT_SELECTED_LIST = "default_list";
	public static final int MODE_SINGLE = 0;
	public static final int MODE_MULTI = 1;

	private static final int REQUEST_CAMERA = 100;

	public interface Callback {
		void onSingleImageSelected(String path);

		void onImageSelected(String path);

		void onImageUnselected(String path);

		void onCameraShot(File imageFile);
	}

	/**
	 * Set from the host in onAttach; a host that does not implement Callback makes the cast throw
	 * ClassCastException.
	 */
	private Callback callback;
	private int maxCount;
	private int mode;
	private boolean showCamera;
	private ArrayList<String> resultList = new ArrayList<String>();
	/**
	 * Replaced, never edited, once the query finishes. It is empty until then, so the grid first
	 * shows only the camera cell, when the camera is enabled.
	 */
	private List<String> images = new ArrayList<String>();
	private ImageAdapter adapter;
	/**
	 * Set when the camera is launched and cleared once its result is handled; null means no shot
	 * is pending.
	 */
	private File tmpFile;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		callback = (Callback) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Bundle args = getArguments() == null ? new Bundle() : getArguments();
		maxCount = args.getInt(EXTRA_SELECT_COUNT, 1);
		mode = args.getInt(EXTRA_SELECT_MODE, MODE_SINGLE);
		showCamera = args.getBoolean(EXTRA_SHOW_CAMERA, true);
		ArrayList<String> defaults = args.getStringArrayList(EXTRA_DEFAULT_SELECTED_LIST);
		// Preselected paths are ignored in single mode, which keeps no selection.
		if (mode == MODE_MULTI && defaults != null) {
			resultList = new ArrayList<String>(defaults);
		}

		View view = inflater.inflate(R.layout.image_selector_fragment, container, false);
		GridView gvImages = (GridView) view.findViewById(R.id.gvImages);
		adapter = new ImageAdapter();
		gvImages.setAdapter(adapter);
		gvImages.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// With the camera shown, position 0 is the camera cell and every image position is
				// shifted by one.
				if (showCamera && position == 0) {
					showCameraAction();
				} else {
					selectImage((String) adapter.getItem(position));
				}
			}
		});
		loadImages();
		return view;
	}

	public int selectedCount() {
		return resultList.size();
	}

	public ArrayList<String> getResultList() {
		return resultList;
	}

	/**
	 * Runs the MediaStore query on the IO thread and closes the cursor in finally, even when the
	 * query throws.
	 */
	private void loadImages() {
		HJBUtils.getIoThread().execute(new Runnable() {
			@Override
			public void run() {
				final List<String> found = new ArrayList<String>();
				Activity activity = getActivity();
				Cursor cursor = null;
				try {
					if (activity != null) {
						// Newest first; the selection clause skips zero-byte entries, and the next
						// loop drops rows whose file no longer exists.
						cursor = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
								new String[] { MediaStore.Images.Media.DATA }, MediaStore.Images.Media.SIZE + ">0", null,
								MediaStore.Images.Media.DATE_ADDED + " DESC");
					}
					while (cursor != null && cursor.moveToNext()) {
						String path = cursor.getString(0);
						if (path != null && new File(path).exists()) {
							found.add(path);
						}
					}
				} catch (Exception e) {
					// 没有读存储的权限等情况下列表为空
					e.printStackTrace();
				} finally {
					if (cursor != null) {
						cursor.close();
					}
				}
				UiThreadExecutor.runTask(new Runnable() {
					@Override
					public void run() {
						// The fragment may have been detached while the query ran, and in that
						// case the result is dropped.
						if (!isAdded()) {
							return;
						}
						images = found;
						adapter.notifyDataSetChanged();
					}
				});
			}
		});
	}

	/**
	 * In multi mode a tap toggles. With maxCount 3 and three picked, tapping a picked path removes
	 * it and calls onImageUnselected, while tapping a new one shows a toast and changes nothing.
	 */
	private void selectImage(String path) {
		if (mode == MODE_SINGLE) {
			if (callback != null) {
				callback.onSingleImageSelected(path);
			}
			return;
		}
		if (resultList.contains(path)) {
			resultList.remove(path);
			if (callback != null) {
				callback.onImageUnselected(path);
			}
		} else {
			if (resultList.size() >= maxCount) {
				Toast.makeText(getActivity(), "最多只能选择" + maxCount + "张图片", Toast.LENGTH_SHORT).show();
				return;
			}
			resultList.add(path);
			if (callback != null) {
				callback.onImageSelected(path);
			}
		}
		adapter.notifyDataSetChanged();
	}

	private void showCameraAction() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		if (intent.resolveActivity(getActivity().getPackageManager()) == null) {
			Toast.makeText(getActivity(), "没有可用的相机", Toast.LENGTH_SHORT).show();
			return;
		}
		// Falls back to the internal cache when external storage has no cache directory.
		File dir = getActivity().getExternalCacheDir() != null ? getActivity().getExternalCacheDir() : getActivity().getCacheDir();
		tmpFile = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
		// The camera writes the full picture to tmpFile, so onActivityResult checks that file, not
		// the returned intent.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tmpFile));
		startActivityForResult(intent, REQUEST_CAMERA);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Ignores other request codes, and results that arrive when no shot is pending.
		if (requestCode != REQUEST_CAMERA || tmpFile == null) {
			return;
		}
		if (resultCode == Activity.RESULT_OK && tmpFile.exists()) {
			if (callback != null) {
				callback.onCameraShot(tmpFile);
			}
		} else {
			// A cancelled or failed shot deletes whatever file the camera may have left behind.
			tmpFile.delete();
		}
		tmpFile = null;
	}

	private class ImageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// One extra cell for the camera: 10 images with the camera shown give 11 cells.
			return images.size() + (showCamera ? 1 : 0);
		}

		@Override
		public Object getItem(int position) {
			// With the camera shown, position 0 maps to null, which is the camera cell, and
			// position 3 maps to images[2].
			if (showCamera) {
				return position == 0 ? null : images.get(position - 1);
			}
			return images.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.image_selector_item, parent, false);
			}
			ImageView ivImage = (ImageView) convertView.findViewById(R.id.ivImage);
			TextView tvCamera = (TextView) convertView.findViewById(R.id.tvCamera);
			View tvCheck = convertView.findViewById(R.id.tvCheck);
			String path = (String) getItem(position);
			// null marks the camera cell, which shows its text with no image and no check mark.
			if (path == null) {
				ivImage.setImageDrawable(null);
				tvCamera.setVisibility(View.VISIBLE);
				tvCheck.setVisibility(View.GONE);
			} else {
				tvCamera.setVisibility(View.GONE);
				Glide.with(MultiImageSelectorFragment.this).load(new File(path)).centerCrop().into(ivImage);
				tvCheck.setVisibility(mode == MODE_MULTI && resultList.contains(path) ? View.VISIBLE : View.GONE);
			}
			return convertView;
		}
	}
}
