/*
 * Base fragment that records which lifecycle callback ran last, shows toasts, launches activities
 * only when the network is up, and manages one shared progress dialog. Toast and dialog work is
 * posted through UiThreadExecutor.runTask. The dialog is reference-counted: each showProgress adds
 * one, each dismissProgress removes one, and the dialog closes when the count reaches zero, so
 * overlapping loads share a single dialog. onStop and onDestroyView each release one count.
 */
package com.yy.huanjubao.common;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.yy.huanjubao.HuanJuBaoApp;
import com.yy.huanjubao.util.NetworkUtils;
import com.yy.huanjubao.util.UiThreadExecutor;

public class BaseFragment extends Fragment {

    /**
     * The numbers follow lifecycle order, for example CREATE_VIEW is 50 so it falls between CREATE
     * at 0 and START at 100.
     */
    public static final int LIFE_STATE_CREATE = 0;
    public static final int LIFE_STATE_START = 100;
    public static final int LIFE_STATE_RESUME = 200;
    public static final int LIFE_STATE_PAUSE = 300;
    public static final int LIFE_STATE_STOP = 400;
    public static final int LIFE_STATE_DESTROY_VIEW = 450;
    public static final int LIFE_STATE_DESTROY = 500;
    public static final int LIFE_STATE_CREATE_VIEW = 50;

    protected Activity mActivity;
    protected HuanJuBaoApp mHuanJuBaoApp;

    /**
     * Set at the end of each lifecycle callback; isFragmentDestroyed compares it with
     * LIFE_STATE_DESTROY.
     */
    private int lifeState;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mActivity is null until onCreate unless setmActivity ran first; the application context
        // must be a HuanJuBaoApp or the cast throws.
        mActivity = getActivity();
        mHuanJuBaoApp = (HuanJuBaoApp) mActivity.getApplicationContext();
        lifeState = LIFE_STATE_CREATE;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        lifeState = LIFE_STATE_CREATE_VIEW;
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        lifeState = LIFE_STATE_START;
    }

    @Override
    public void onResume() {
        super.onResume();
        lifeState = LIFE_STATE_RESUME;
    }

    @Override
    public void onPause() {
        super.onPause();
        lifeState = LIFE_STATE_PAUSE;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Releases only one count, so with two pending showProgress calls the dialog stays open
        // after stop.
        dismissProgress();
        lifeState = LIFE_STATE_STOP;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        dismissProgress();
        lifeState = LIFE_STATE_DESTROY_VIEW;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        lifeState = LIFE_STATE_DESTROY;
    }

    /**
     * Maps a code to its text through ExceptionEnums.getDescByCode; the toast is skipped when the
     * host is a BaseFragmentActivity that reports itself destroyed, while other hosts are toasted
     * without a check.
     */
    private void showMessage(final int code) {
        UiThreadExecutor.runTask(new Runnable() {
            @Override
            public void run() {
                if (mActivity instanceof BaseFragmentActivity) {
                    if (!((BaseFragmentActivity) mActivity).isActivityDestroyed()) {
                        Toast.makeText(mActivity, ExceptionEnums.getDescByCode(code), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(mActivity, ExceptionEnums.getDescByCode(code), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    protected void showMessage(final String msg) {
        UiThreadExecutor.runTask(new Runnable() {
            @Override
            public void run() {
                if (mActivity instanceof BaseFragmentActivity) {
                    if (!((BaseFragmentActivity) mActivity).isActivityDestroyed()) {
                        Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * 跳转到另一个界面
     *
     * @param nextClass
     * @param bundleP
     */
    protected final void nextActivity(Class nextClass, Bundle bundleP) {
        // When offline only a toast is shown and no activity starts.
        if (!NetworkUtils.isNetworkAvailable(mActivity)) {
            UiThreadExecutor.runTask(new Runnable() {
                @Override
                public void run() {
                    if (mActivity instanceof BaseFragmentActivity) {
                        if (!((BaseFragmentActivity) mActivity).isActivityDestroyed()) {
                            Toast.makeText(mActivity, "当前网络不可用", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(mActivity, "当前网络不可用", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else {
            Intent intent = new Intent(mActivity, nextClass);
            // A null bundle is replaced by an empty one, so the target always receives extras.
            intent.putExtras(bundleP == null ? new Bundle() : bundleP);
            // 当前界面属于交易界面时，先记录到交易界面栈中
            if (getActivity() instanceof BaseTradeActivity) {
                BaseTradeActivity.addActivity(getActivity());
            }
            mActivity.startActivity(intent);
        }
    }

    public Activity getmActivity() {
        return mActivity;
    }

    public void setmActivity(Activity mActivity) {
        this.mActivity = mActivity;
    }

    public int getLifeState() {
        return lifeState;
    }

    public boolean isFragmentDestroyed() {
        return lifeState == LIFE_STATE_DESTROY;
    }

    /**
     * Both fields are changed only inside runnables passed to UiThreadExecutor.runTask.
     */
    private ProgressDialog progressDialog;
    private int progressCount;
    /**
     * Only the first call creates and shows the dialog with its message; later calls just add one
     * to the count and their message is ignored. Cancelling or dismissing the dialog resets the
     * count to zero.
     */
    public void showProgress(final String msg) {
        UiThreadExecutor.runTask(new Runnable() {
            @Override
            public void run() {
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(getActivity());
                    progressDialog.setMessage(msg);
                    progressDialog.setCancelable(true);
                    progressDialog.show();
                    progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            progressCount = 0;
                        }
                    });
                    progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            progressCount = 0;
                        }
                    });
                }
                progressCount++;
            }
        });
    }

    public void showProgress() {
        showProgress("正在加载数据..");
    }

    /**
     * Example: two shows give count 2, one dismiss leaves 1 and the dialog open, a second reaches
     * 0, dismisses it and clears the field so the next show builds a new one; with no dialog the
     * count is just reset to zero.
     */
    public void dismissProgress() {
        UiThreadExecutor.runTask(new Runnable() {
            @Override
            public void run() {
                if (progressDialog == null) {
                    progressCount = 0;
                } else {
                    progressCount--;
                    if (progressCount <= 0) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                }
            }
        });
    }

}
