/*
 * Shows the picture code from a UDB login reply in an alert dialog with a text field where the
 * user types that code. OK passes the login reply and the typed text to the caller's listener, and
 * the listener's return value decides whether the dialog closes. Refresh asks OpenUdbSdk for a new
 * picture, then on the UI thread puts it into the same ImageView or shows the failure message as a
 * toast. All views and listeners belong to the single view inflated at the start, which becomes
 * the window's content.
 */
package com.yy.huanjubao.ui.window;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.yy.android.udbopensdk.OpenUdbSdk;
import com.yy.android.udbopensdk.callback.IUdbResult;
import com.yy.android.udbopensdk.callback.OnResultListener;
import com.yy.android.udbopensdk.entity.GetPicCodeAck;
import com.yy.android.udbopensdk.entity.LoginAck2;
import com.yy.huanjubao.app.R;

public class PicTokenDialog {

    /**
     * Return true to close the dialog, or false to keep it open, for example so the user can try
     * another code.
     */
    public interface PicTokenComfirmListener {
        public boolean onComfirmInput(LoginAck2 result, String dynamicToken);
    }

    public static void show(final Activity c, final LoginAck2 result,
            final PicTokenComfirmListener listener) {

        // This is the instance that becomes the window content, so its buttons and fields are the
        // ones wired below.
        View view = LayoutInflater.from(c).inflate(
                R.layout.pic_token_input_dialog, null);

        final View vCancel = view.findViewById(R.id.tvCancle);
        final View vOk = view.findViewById(R.id.tvOk);

        final View tvReflesh = view.findViewById(R.id.tvReflesh);
        final ImageView ivPicCode = (ImageView) view
                .findViewById(R.id.ivPicCode);
        final EditText etDynamicToken = (EditText) view
                .findViewById(R.id.etDynamicToken);

        // picData must be non-null; if the bytes do not decode, decodeByteArray returns null and
        // the image stays empty.
        Bitmap bm = BitmapFactory.decodeByteArray(result.picData, 0,
                result.picData.length);
        ivPicCode.setImageBitmap(bm);
        ivPicCode.setBackgroundColor(0xffffff);

        final AlertDialog dlg = new AlertDialog.Builder(c).create();
        dlg.setView(LayoutInflater.from(c).inflate(
                R.layout.pic_token_input_dialog, null));

        // The dialog is shown first so its window exists before it is sized and given content.
        dlg.show();
        final Window window = dlg.getWindow();
        DisplayMetrics metrics = c.getResources().getDisplayMetrics();
        // Converts 16 dp to pixels: at 320 dpi, 16 * (320 / 160) = 32 px.
        int marginLeftRight = (int) (16*(metrics.densityDpi / 160f));
        // On a 720 px wide screen at 320 dpi this gives 720 - 32 = 688 px.
        int width = metrics.widthPixels - marginLeftRight;
        // Converts 170 dp to pixels: at 320 dpi this is 340 px.
        int height = (int) (170* (metrics.densityDpi / 160f));
        window.setLayout(width, height);
        window.setContentView(view);
        // Keeps the soft keyboard visible so the code can be typed straight away.
        window.setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        vCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });
        vOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // With no listener, OK does nothing and the dialog stays open.
                    boolean isDismiss = listener.onComfirmInput(result,etDynamicToken.getText().toString());
                    if (isDismiss) {
                        dlg.dismiss();
                    }
                }
            }
        });
        tvReflesh.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Requests a fresh picture code; the result is posted to the UI thread before any
                // view is touched.
                OpenUdbSdk.INSTANCE.refreshIdentifyCode(new OnResultListener() {

                    @Override
                    public void onResult(final IUdbResult result) {
                        c.runOnUiThread(new Runnable() {
                            
                            @Override
                            public void run() {
                                // Result types other than GetPicCodeAck are ignored, leaving the
                                // old picture in place.
                                if (result != null && result instanceof GetPicCodeAck) {
                                    GetPicCodeAck getPicCodeAck = (GetPicCodeAck) result;

                                    Bitmap bm = BitmapFactory.decodeByteArray(getPicCodeAck.imgByte, 0,
                                            getPicCodeAck.imgByte.length);
                                    
                                    ivPicCode.setImageBitmap(bm);
                                    ivPicCode.setBackgroundColor(0xffffff);
                                }
                            }
                        });
                    }

                    @Override
                    public void onFail(final String message) {
                        c.runOnUiThread(new Runnable() {
                            
                            @Override
                            public void run() {
                                // String concatenation turns a null message into the text "null"
                                // instead of throwing.
                                Toast.makeText(c, ""+message, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                });
            }
        });
    }
}
