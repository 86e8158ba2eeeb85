/*
 * Hosts the multi-image selector fragment and returns the chosen image paths to the caller as a
 * string list under RESULT_SELECTED_PICTURE. Intent extras give the maximum count, whether to show
 * the camera and the paths already selected, and these are copied into the fragment's arguments.
 * With a maximum above 1 a counter button shows "selected/max", and tapping it returns the
 * fragment's current list. Otherwise, a single selection or a camera shot returns a one-item list
 * at once.
 */
package com.yy.huanjubao.eyjb.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;

import com.yy.huanjubao.app.R;
import com.yy.huanjubao.common.BaseFragmentActivity;
import com.yy.huanjubao.eyjb.ui.multi_image_selector.MultiImageSelectorFragment;

import java.io.File;
import java.util.ArrayList;

public class PhotoPickerActivity extends BaseFragmentActivity implements MultiImageSelectorFragment.Callback, View.OnClickListener {
    /**
     * Result extra key; its value is an ArrayList of file path strings.
     */
    public static final String RESULT_SELECTED_PICTURE = "selectedPicture";
    public static final String EXTRA_SELECT_COUNT = "max_select_count";
    public static final String EXTRA_SHOW_CAMERA = "show_camera";
    public static final String EXTRA_DEFAULT_SELECTED_LIST = "default_list";
    MultiImageSelectorFragment fragment;
    private int maxCount = 1;
    private Button countV;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_picker);
        countV = (Button) findViewById(R.id.countV);
        countV.setOnClickListener(this);

        Intent intent = getIntent();
        // Missing extras default to a single pick with the camera shown.
        maxCount = intent.getIntExtra(EXTRA_SELECT_COUNT, 1);
        boolean showCamera = intent.getBooleanExtra(EXTRA_SHOW_CAMERA, true);
        ArrayList<String> list = intent.getStringArrayListExtra(EXTRA_DEFAULT_SELECTED_LIST);

        Bundle bundle = new Bundle();
        bundle.putInt("max_select_count", maxCount);
        // The mode is 1 for multi-select when more than one image is allowed, else 0; the counter
        // button below follows the same test.
        bundle.putInt("select_count_mode", maxCount > 1 ? 1 : 0);
        bundle.putBoolean("show_camera", showCamera);
        // The default list is forwarded only when it is non-empty.
        if(list != null && !list.isEmpty()){
            bundle.putStringArrayList("default_list", list);
        }

        if (maxCount > 1) {
            // 图片多选模式
            countV.setVisibility(View.VISIBLE);
            // The counter starts at the number of preselected paths, for example "2/9" with two
            // preselected and a maximum of 9.
            int size = list == null ? 0 : list.size();

            countV.setText(size + "/" + maxCount);
        } else {
            // 图片单选模式
            countV.setVisibility(View.GONE);
        }

        // On recreation the fragment manager has already restored the fragment, so it is looked up
        // in the container rather than added a second time.
        if (savedInstanceState == null) {
            fragment = (MultiImageSelectorFragment) Fragment.instantiate(this, MultiImageSelectorFragment.class.getName(), bundle);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, fragment)
                    .commit();
        } else {
            fragment = (MultiImageSelectorFragment) getSupportFragmentManager().findFragmentById(R.id.container);
        }
        findViewById(R.id.navBackV).setOnClickListener(this);
    }


    @Override
    public void onSingleImageSelected(String path) {
        this.selectBackSingle(path);
    }

    @Override
    public void onImageSelected(String path) {
        // The count is read back from the fragment, so the label matches its selection after each
        // toggle.
        countV.setText(fragment.selectedCount() + "/" + maxCount);
    }

    @Override
    public void onImageUnselected(String path) {
        countV.setText(fragment.selectedCount() + "/" + maxCount);
    }

    @Override
    public void onCameraShot(File imageFile) {
        this.selectBackSingle(imageFile.getAbsolutePath());
    }

    @Override
    public void onClick(View v) {
        // Back finishes without calling setResult, so the caller gets the default RESULT_CANCELED.
        switch (v.getId()) {
            case R.id.navBackV:
                finish();
                break;

            case R.id.countV:
                selectBack();
                break;
        }

    }

    /**
     * Wraps one path in a list so single and multi results share one extra format.
     */
    private void selectBackSingle(String path) {
        ArrayList<String> temp = new ArrayList<String>(1);
        temp.add(path);

        Intent intent = new Intent();
        intent.putExtra(RESULT_SELECTED_PICTURE, temp);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void selectBack() {
        ArrayList<String> temp = fragment.getResultList();


        Intent intent = new Intent();
        intent.putExtra(RESULT_SELECTED_PICTURE, temp);
        setResult(RESULT_OK, intent);
        finish();
    }


}
