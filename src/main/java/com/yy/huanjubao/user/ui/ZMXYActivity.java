/*
 * Runs an identity-verification screen: on each resume it fetches the user's pre-filled form data
 * and a request URL from the server, and lets the user pick front and back ID-card photos, which
 * are shrunk into a private cache and uploaded. It then posts the form, with the ids the upload
 * returned, to the fetched URL. The reply either opens a web page in WebviewActivity or carries
 * the parameters for the credit SDK's verification call. Photo processing and uploads run on an IO
 * executor and hand their results back to the UI thread, so imagePaths, imageUploaded and
 * uploading are only changed on the UI thread. Submitting before the uploads finish sets
 * hadSubmit, and the upload callback then runs submit again.
 */
package com.yy.huanjubao.user.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.moblie.zmxy.antgroup.creditsdk.app.CreditApp;
import com.android.moblie.zmxy.antgroup.creditsdk.app.ICreditListener;
import com.bumptech.glide.Glide;
import com.yy.huanjubao.app.R;
import com.yy.huanjubao.common.AbstractApi;
import com.yy.huanjubao.common.BaseFragmentActivity;
import com.yy.huanjubao.common.BaseReturn;
import com.yy.huanjubao.common.ResponseResult;
import com.yy.huanjubao.common.WebviewActivity;
import com.yy.huanjubao.common.constant.HJBUtils;
import com.yy.huanjubao.common.hjbview.widget.ZAlertDialog;
import com.yy.huanjubao.event.zmxy.EventZmxy;
import com.yy.huanjubao.eyjb.ui.PhotoPickerActivity;
import com.yy.huanjubao.user.api.UserApi;
import com.yy.huanjubao.util.ImageFactory;
import com.yy.huanjubao.util.InterfaceUtils;
import com.yy.huanjubao.util.JsonGenerator;
import com.yy.huanjubao.util.Logger;
import com.yy.huanjubao.util.MD5Util;
import com.yy.huanjubao.util.ShowMessageUtil;
import com.yy.huanjubao.util.UiThreadExecutor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;

public class ZMXYActivity extends BaseFragmentActivity implements View.OnClickListener{

    /**
     * Credit SDK entry point; it starts the in-app verification and also receives any activity
     * result whose request code is not one of the two photo-picker codes.
     */
    private CreditApp creditApp;

    /**
     * Request codes for the two photo slots; onActivityResult uses them to decide whether a picked
     * photo fills slot 0 or slot 1.
     */
    public final static int REQUEST_CODE_PHOTO_PICKER1 = 1001;
    public final static int REQUEST_CODE_PHOTO_PICKER2 = 1002;
    private final static String TAG = "ZMXYActivity";

    private EditText etUserName;
    private EditText etphone;
    private EditText etUserId;
    private TextView tvCommit;
    private View btnBack;
    private ProgressDialog pd;
    /**
     * Same object as this, kept so the async tasks can build dialogs without qualifying the outer
     * instance.
     */
    private ZMXYActivity mActivity;
    private ImageView vPhoto1;
    private ImageView vPhoto2;

    /**
     * Target of the form post; it is taken out of the user-info response, so it stays null until
     * AuthUserTask succeeds.
     */
    private String requestUrl;
    /**
     * Form fields returned by the user-info call; CommitTask edits this same map in place before
     * posting it, so fields left from an earlier submit remain unless overwritten or removed.
     */
    private Map<String, String> postData;

    /**
     * Set when the user submits while a photo still lacks an uploaded id; uploadPictureFinished
     * clears it and calls submit again.
     */
    private boolean hadSubmit;
    /**
     * True when the user-info fetch failed; submit then refuses to proceed until the next onResume
     * resets it.
     */
    private boolean getMsgErr;
    /**
     * Whether the server reports the ID number and the phone as already verified; those fields are
     * then locked in the form and left out of the post.
     */
    private boolean idNoCert, phoneCert;

    /**
     * Local cached paths of the processed photos: index 0 is the front of the ID card, index 1 the
     * back, null until picked.
     */
    String imagePaths[] = new String[2];

    /**
     * Maps a cached photo path to the value the upload returned for it; submit sends these values
     * as frontIdImage and backIdImage.
     */
    Map<String, String> imageUploaded = new HashMap<>(2);

    /**
     * Paths whose upload is in flight, so uploadImage does not send the same photo twice.
     */
    ArrayList<String> uploading = new ArrayList<>(2);

    private String cachePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        setContentView(R.layout.a_zmxy);
        tvCommit = (TextView) findViewById(R.id.tvCommit);
        etUserName = (EditText) findViewById(R.id.etUserName);
        etUserId = (EditText) findViewById(R.id.etUserId);
        etphone = (EditText) findViewById(R.id.etphone);
        btnBack = findViewById(R.id.btnBack);
        vPhoto1 = (ImageView) findViewById(R.id.vPhoto1);
        vPhoto2 = (ImageView) findViewById(R.id.vPhoto2);
        vPhoto1.setOnClickListener(this);
        vPhoto2.setOnClickListener(this);
        tvCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Uses the application context so the SDK instance is not tied to this activity.
        creditApp = CreditApp.getOrCreateInstance(this.getApplicationContext());

        // 获取缓存路径，用于存储芝麻信用认证时需要上传的本地照片
        cachePath = getFilesDir().getPath();
        cachePath += "/hjb/jpgcache";
        File cacheDir = new File(cachePath);
        // The directory is created and then emptied on every creation, so processed photos from an
        // earlier visit never match current slots; cleanDir deletes files only and leaves
        // subdirectories.
        cacheDir.mkdirs();
        cleanDir(cacheDir);
    }

    private void submit() {
        // Flow: both slots must be filled; if either photo has no uploaded id yet, an upload is
        // started and hadSubmit makes it call back here, otherwise the form is posted with both
        // ids.
        if(!getMsgErr) {
            if (imagePaths[0] == null) {
                ShowMessageUtil.showMessage(this, "请上传身份证正面照片");
            } else if(imagePaths[1] == null){
                ShowMessageUtil.showMessage(this, "请上传身份证反面照片");
            }
            else{
                String pic1 = imageUploaded.get(imagePaths[0]);
                String pic2 = imageUploaded.get(imagePaths[1]);
                // A photo can be picked but not yet uploaded, either because its upload is in
                // flight or because it failed; uploadImage skips in-flight paths and retries
                // failed ones.
                if(pic1 == null || pic2 == null) {
                    hadSubmit = true;
                    uploadImage();
                }
                else
                    new CommitTask().execute(pic1, pic2);

            }
        }
        else{
            ShowMessageUtil.showMessage(this, "获取信息失败，请稍后再试");
        }
    }

    /**
     * Recursively deletes the files under dir; a null listing (missing or unreadable directory) is
     * ignored.
     */
    private void cleanDir(File dir) {
        File[] files = dir.listFiles();
        if(files == null)
            return;
        for (File f : files) {
            if (f.isFile()) {
                f.delete();
            } else if (f.isDirectory()) {
                cleanDir(f);
            }
        }
    }

    private String getSDCardDir() {
        String sdDir = null;
        boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);   //判断sd卡是否存在
        if (sdCardExist) {
            File sdcardDir = Environment.getExternalStorageDirectory();//获取根目录
            sdDir = sdcardDir.getPath();//获取根目录
        }
        return sdDir;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the return from the photo picker or the web page, so the
        // flags are reset and the user info is fetched again each time.
        getMsgErr = false;
        idNoCert = false;
        phoneCert = false;
        new AuthUserTask().execute();
    }

    private void doCreditH5(String authUrl) {
        Intent intent = new Intent(this, WebviewActivity.class);
        intent.putExtra("title", "芝麻信用认证");
        intent.putExtra("url", authUrl);
        intent.putExtra("setJavaScriptEnabled", true);
        startActivity(intent);
    }

    /**
     * Hands the signed request from the post reply to the credit SDK; the extra param map is
     * always passed empty.
     */
    private void doCreditSdkRequest(String paramString, String appId, String signature) {
        final Map<String, String> param = new HashMap<>();
        try {
            // 开启授权认证
            creditApp.cerifyUserInfo(ZMXYActivity.this, appId, paramString, signature, param,
                    new ICreditListener() {
                        @Override
                        public void onComplete(Bundle mapResult) {
                            // Completion only means the flow ended on the client; on confirming
                            // the dialog an EventZmxy(true) is posted through EventBus so other
                            // screens can react, and this screen closes.
                            new ZAlertDialog.Builder(ZMXYActivity.this).setTitle("温馨提示")
                                    .setMessage("实名认证结果可能会有几分钟延时，请稍后查看！")
                                    .setButtons("确定").setListener(new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    EventBus.getDefault().post(new EventZmxy(true));
                                    finish();
                                }
                            }).build().show();
                        }

                        @Override
                        public void onError(Bundle errorResult) {
                            if (errorResult != null) {
                                Set<String> keySet = errorResult.keySet();
                                // Every key of the error bundle is logged to help diagnose the
                                // failure, and the user sees only a generic failure message.
                                for (String key : keySet) {
                                    Logger.i(TAG, key + " = " + errorResult.getString(key));
                                }
                            }
                            ShowMessageUtil.showMessage(ZMXYActivity.this, "认证失败");
                        }

                        @Override
                        public void onCancel() {
                            ShowMessageUtil.showMessage(ZMXYActivity.this, "用户取消认证");
                        }
                    });
        } catch (Exception e) {
            Log.e(TAG, "DemoPresenterImpl.doCreditAuthRequest" + ".exception="
                    + e.toString());
        }
    }

    class CommitTask extends AsyncTask<String, Void, String> {

        private ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            // Each task keeps its own dialog, so one task never dismisses the dialog the other one
            // is showing.
            pd = dialog = new ProgressDialog(mActivity);
            pd.setMessage("正在提交..");
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected String doInBackground(String... params) {
            // Verified fields are removed rather than sent, so an entry from the user-info
            // response or an earlier submit does not go out; unverified ones take the current text
            // of the fields.
            if(!idNoCert) {
                postData.put("idNo", etUserId.getText().toString());
                postData.put("name", etUserName.getText().toString());
            }
            else{
                //去掉已认证的参数
                postData.remove("idNo");
                postData.remove("name");
            }
            if(!phoneCert) {
                postData.put("phone", etphone.getText().toString());
            }
            else{
                postData.remove("phone");
            }
            // params[0] and params[1] are the upload ids of the front and back photos, passed in
            // that order by submit.
            postData.put("frontIdImage", params[0]);
            postData.put("backIdImage", params[1]);
            postData.put("addiParams", "{\"sourceType\": \"sdk\"}");
            Log.i(TAG, "post data final:" + postData.keySet());
            // Blocks on the network inside the background thread; the raw reply string goes to
            // onPostExecute.
            return AbstractApi.postExternUrl(postData, requestUrl);
        }

        @Override
        protected void onPostExecute(String jsonData) {
            if(dialog.isShowing())
                dialog.dismiss();
            try {
                Log.i(TAG, "post extern res before decode:" + jsonData);
                Map map = JsonGenerator.toMap(jsonData);
                // A successful reply must carry certifyUrl; if it starts with "http" it is shown
                // as a web page and this screen closes, otherwise it is itself JSON whose params,
                // app_id and sign are each URL-decoded as UTF-8 and passed to the SDK.
                if (map.get("statusCode").equals("CODE_SUCCESS")) {
                    if (map.get("certifyUrl") == null) {
                        Toast.makeText(ZMXYActivity.this, "解析数据错误", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    String certifyUrl =  map.get("certifyUrl").toString();
                    if(certifyUrl != null && certifyUrl.startsWith("http")) {
                        doCreditH5(certifyUrl);
                        finish();
                    }
                    else{
                        map = JsonGenerator.toMap(certifyUrl);
                        doCreditSdkRequest(URLDecoder.decode(map.get("params").toString(),"utf-8"), URLDecoder.decode(map.get("app_id").toString(),"utf-8"), URLDecoder.decode(map.get("sign").toString(),"utf-8"));
                    }
                } else {
                    Toast.makeText(ZMXYActivity.this, map.get("statusMsg").toString(), Toast.LENGTH_SHORT).show();
                }
            } catch (IOException e) {
                Toast.makeText(ZMXYActivity.this, "解析数据错误", Toast.LENGTH_SHORT).show();
            }
        }
    }

    class AuthUserTask extends AsyncTask<Void, Void, ResponseResult> {

        private ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            // Assigns both the shared pd field and this task's own dialog; onPostExecute dismisses
            // only its own.
            pd = dialog = new ProgressDialog(mActivity);
            pd.setMessage("正在获取用户信息..");
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected ResponseResult doInBackground(Void... params) {
            // Runs off the UI thread and asks the server for the verification data of the
            // logged-in account.
            return UserApi.zmxyAuthUser(mActivity,
                    mHuanJuBaoApp.getLoginUser().getAccountId());
        }

        @Override
        protected void onPostExecute(ResponseResult result) {
            if(dialog.isShowing())
                dialog.dismiss();
            // A result code of 0 means success; any other code marks getMsgErr so submit is
            // blocked and shows the server message.
            if (result.getResultCode() == 0) {
                postData = InterfaceUtils.getResponseResult(result
                        .getJsonData());
                Log.i(TAG, "post data received" + postData.keySet());
                // requestUrl, idNoCert and phoneCert are control values, not form fields, so they
                // are read and then removed; the rest of the map is posted later as it is.
                requestUrl = postData.get("requestUrl");
                postData.remove("requestUrl");
                // Boolean.parseBoolean yields true only for "true" in any case, so a missing or
                // other value counts as not verified.
                idNoCert = Boolean.parseBoolean(postData.get("idNoCert"));
                phoneCert = Boolean.parseBoolean(postData.get("phoneCert"));
                postData.remove("idNoCert");
                postData.remove("phoneCert");
                // A verified name and ID number are filled in from the server and made uneditable,
                // since CommitTask will not send them anyway.
                if(idNoCert){
                    etUserName.setText(postData.get("name"));
                    etUserName.setFocusable(false);
                    etUserName.setFocusableInTouchMode(false);
                    etUserName.setClickable(false);

                    etUserId.setText(postData.get("idNo"));
                    etUserId.setFocusable(false);
                    etUserId.setFocusableInTouchMode(false);
                    etUserId.setClickable(false);
                }
                if(phoneCert){
                    etphone.setText(postData.get("phone"));
                    etphone.setFocusable(false);
                    etphone.setFocusableInTouchMode(false);
                    etphone.setClickable(false);
                }
                try {
                    // paramToken arrives URL-encoded and is stored decoded, in place, before the
                    // later post.
                    postData.put("paramToken",URLDecoder.decode(postData.get("paramToken"),"utf-8"));
                } catch (UnsupportedEncodingException e) {
                    Log.i(TAG, "decode err:" + e.getMessage());
                }

            } else {
                getMsgErr = true;
                ShowMessageUtil.showMessage(ZMXYActivity.this, result);
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.vPhoto1:
                pickPhoto(vPhoto1);
                break;
            case R.id.vPhoto2:
                pickPhoto(vPhoto2);
                break;
            default:
                break;
        }
    }

    private void pickPhoto(ImageView v) {
        Intent intent = new Intent(this, PhotoPickerActivity.class);
        // Only one picture may be selected, and the picker may offer the camera.
        intent.putExtra("max_select_count", 1);
        intent.putExtra("show_camera", true);
        if(v == vPhoto1)
            startActivityForResult(intent, REQUEST_CODE_PHOTO_PICKER1);
        else
            startActivityForResult(intent, REQUEST_CODE_PHOTO_PICKER2);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_PHOTO_PICKER1:
                if (resultCode == Activity.RESULT_OK) {
                    // A cancelled pick or a missing list leaves the slot unchanged.
                    ArrayList<String> pictures = data.getStringArrayListExtra("selectedPicture");
                    if (pictures != null) {
                        processImages(pictures, 0);
                    }
                }
                break;
            case REQUEST_CODE_PHOTO_PICKER2:
                if (resultCode == Activity.RESULT_OK) {
                    ArrayList<String> pictures = data.getStringArrayListExtra("selectedPicture");
                    if (pictures != null) {
                        processImages(pictures, 1);
                    }
                }
                break;
            default:
                // Any other request code is assumed to belong to the credit SDK and is forwarded
                // to it.
                creditApp.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Processing runs on the IO executor, and only the first successfully processed picture fills
     * the slot; with the picker limited to one selection that is the single choice.
     */
    private void processImages(final List<String> srcImages, final int index) {
        HJBUtils.getIoThread().execute(new Runnable() {
            @Override
            public void run() {
                final List<String> process = new ArrayList<>(srcImages.size());
                for (String src : srcImages) {
                    // Cache names come from the MD5 of the source path, so picking the same file
                    // again reuses the same names; the _d file is the intermediate, the plain one
                    // the result.
                    String cachePath1 = cachePath + "/" + MD5Util.toMD5(src, "UTF-8") + "_d.jpg";
                    String cachePath2 = cachePath + "/" + MD5Util.toMD5(src, "UTF-8") + ".jpg";
                    try {
                        // The photo is first scaled to fit 1024 by 1024; a result of 1,048,576
                        // bytes or more is compressed further, for example a 1.5 MB output, while
                        // a 600 KB output is just renamed to the final name.
                        ImageFactory.ratioAndGenThumb(src, cachePath1, 1024, 1024, false);
                        if (new File(cachePath1).length() >= 1024 * 1024) {
                            ImageFactory.compressAndGenImage(cachePath1, cachePath2, 1024, true);
                        } else {
                            new File(cachePath1).renameTo(new File(cachePath2));
                        }
                        process.add(cachePath2);
                    } catch (FileNotFoundException e) {

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                UiThreadExecutor.runTask(new Runnable() {
                    @Override
                    public void run() {
                        // no image could be processed
                        if (isActivityDestroyed() || process.isEmpty()) {
                            return;
                        }
                        imagePaths[index] = process.get(0);
                        ImageView preview = imageViewForIndex(index);
                        Glide.with(ZMXYActivity.this).load(imagePaths[index]).placeholder(R.drawable.mis_default_error).fitCenter().into(preview);
                        // The upload starts at once after picking, so by submit time the id is
                        // usually ready.
                        uploadImage();
                    }
                });
            }
        });
    }

    /**
     * Maps a slot to its preview: 0 to the front view, 1 to the back view, and any other index to
     * null.
     */
    private ImageView imageViewForIndex(int index) {
        switch (index) {
            case 0:
                return vPhoto1;
            case 1:
                return vPhoto2;
            default:
                return null;
        }
    }

    /**
     * Collects every filled slot that is neither uploaded nor in flight and sends them in one
     * call; for example, with slot 0 already uploaded and slot 1 in flight, nothing is sent and
     * the pending upload's callback handles the rest.
     */
    private void uploadImage() {
        final List<String> pending = new ArrayList<>(imagePaths.length);
        for (String imagePath : imagePaths) {
            if (imagePath == null || imageUploaded.containsKey(imagePath) || uploading.contains(imagePath))
                continue;
            pending.add(imagePath);
            uploading.add(imagePath);
        }
        if (!pending.isEmpty()) {
            HJBUtils.getIoThread().execute(new Runnable() {
                @Override
                public void run() {
                    // Runs on the IO thread; the pending list is built before the hand-off and is
                    // not changed afterwards.
                    final BaseReturn<Map<String, String>> result = UserApi.uploadIdPicture(ZMXYActivity.this, pending);
                    UiThreadExecutor.runTask(new Runnable() {
                        @Override
                        public void run() {
                            // A result arriving after the activity is destroyed is discarded, and
                            // its paths stay marked as uploading.
                            if (isActivityDestroyed()) {
                                return;
                            }
                            uploadPictureFinished(result, pending);
                        }
                    });
                }
            });
        }
    }

    private void uploadPictureFinished(BaseReturn<Map<String, String>> result, List<String> paths) {
        // On success the returned map, keyed by local path, feeds imageUploaded; only returned
        // keys are cleared from uploading.
        if (result.getCode() == 0) {
            Map<String, String> resultMap = result.getResult();
            for (Map.Entry<String, String> one : resultMap.entrySet()) {
                uploading.remove(one.getKey());
            }
            imageUploaded.putAll(resultMap);
            // If the user had pressed submit, it runs again, now usually finding both ids and
            // starting CommitTask.
            if (hadSubmit) {
                hadSubmit = false;
                submit();
            } else {
                dismissProgress();
            }
        } else {
            // On failure the submit request is dropped and the paths are freed, so the next submit
            // or pick can retry their upload.
            hadSubmit = false;
            dismissProgress();
            for (String uploadPath : paths) {
                uploading.remove(uploadPath);
            }
            ShowMessageUtil.showMessage(this, result);
        }
    }
}
