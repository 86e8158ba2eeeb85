/*
 * Builds and shows a styled alert dialog. Builder.build inflates the zalert_dialog layout and
 * fills in its title, content area, detail line and a row of index-tagged buttons. It then hands
 * that view tree, with a size and gravity, to a new ZAlertDialog. show() creates a fresh
 * AlertDialog each time and installs the same view tree, so the dialog can be shown again after
 * dismissal. Every button click goes through one shared listener that passes the button index to
 * the caller's listener.
 */
package com.yy.huanjubao.common.hjbview.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.yy.huanjubao.app.R;
import com.yy.huanjubao.util.AndroidUtils;
import com.yy.huanjubao.util.HJBStringUtils;

import java.util.ArrayList;
import java.util.List;

public class ZAlertDialog implements DialogInterface {

    private Context context;
    /**
     * Root of the whole inflated layout, not the inner content FrameLayout; it is reattached on
     * every show().
     */
    private View contentView;
    private DialogInterface.OnClickListener listener;
    /**
     * Null before show() and after dismiss() or cancel(), so getWindow() and setEditMode() work
     * only while the dialog is showing.
     */
    private AlertDialog dlg;
    /**
     * build sets width to three quarters of the screen width, height to WRAP_CONTENT and gravity
     * to CENTER; show() applies them to the window.
     */
    private int width;
    private int height;
    private int gravity;


    private View.OnClickListener buttonListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // The tag is the Integer position set in build, so the second of two buttons reports
            // index 1.
            int index = (Integer) view.getTag();
            // A supplied listener must close the dialog itself; only without one does a click
            // dismiss it.
            if (listener != null) {
                listener.onClick(ZAlertDialog.this, index);
            } else {
                dismiss();
            }
        }
    };

    /**
     * Instances come only from Builder, which writes the private fields directly.
     */
    private ZAlertDialog() {
    }

    @Override
    public void cancel() {
        // Clearing dlg makes repeated calls no-ops and lets a later show() create a new dialog.
        if (dlg != null) {
            dlg.dismiss();
            dlg = null;
        }
    }

    @Override
    public void dismiss() {
        if (dlg != null) {
            dlg.dismiss();
            dlg = null;
        }
    }

    public ZAlertDialog show() {
        AlertDialog.Builder builder = new AlertDialog.Builder((context));
        dlg = builder.create();
        dlg.show();
        dlg.getWindow().setGravity(this.gravity);
        dlg.getWindow().setLayout(this.width, this.height);
        // A View can have only one parent; on a repeat show() the tree is still attached to the
        // old dialog, and setContentView would throw IllegalStateException unless it is detached
        // first.
        if (contentView.getParent() instanceof ViewGroup) {
            ((ViewGroup) contentView.getParent()).removeView(contentView);
        }
        dlg.setContentView(contentView);
        return this;
    }

    public Window getWindow() {
        return dlg.getWindow();
    }

    /**
     * Clearing FLAG_ALT_FOCUSABLE_IM lets text fields in the content use the soft keyboard; with
     * autoKeyboard the keyboard is shown whenever the window gains focus.
     */
    public void setEditMode(boolean autoKeyboard) {
        dlg.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        if (autoKeyboard) {
            dlg.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    private void setLayout(int width, int height) {
        this.width = width;
        this.height = height;
    }

    private void setGravity(int gravity) {
        this.gravity = gravity;
    }

    public static class Builder {
        private Context context;
        private DialogInterface.OnClickListener listener;
        private View customerView;
        private ListAdapter adapter;
        private String message;
        private String title;
        private String detail;
        /**
         * setButtons appends, so repeated calls accumulate buttons, and list order decides each
         * index.
         */
        private List<String> buttons = new ArrayList<String>(2);

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setCustomerView(View view) {
            this.customerView = view;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setListener(DialogInterface.OnClickListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setDetail(String detail) {
            this.detail = detail;
            return this;
        }

        public Builder setAdapter(ListAdapter adapter) {
            this.adapter = adapter;
            return this;
        }

        public Builder setButtons(String... btns) {
            for (String t : btns) {
                buttons.add(t);
            }
            return this;
        }

        public ZAlertDialog build() {
            ZAlertDialog dialog = new ZAlertDialog();
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            int w_screen = dm.widthPixels;
            int h_screen = dm.heightPixels;
            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(R.layout.zalert_dialog, null);
            TextView tvTitleView = (TextView) view.findViewById(R.id.tvTitleView);
            FrameLayout contentView = (FrameLayout) view.findViewById(R.id.contentView);
            TextView tvDetail = (TextView) view.findViewById(R.id.tvDetail);
            LinearLayout llBtnContainer = (LinearLayout) view.findViewById(R.id.llBtnContainer);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Only one content source is used, in the order custom view, adapter, non-empty
            // message; with none the frame stays empty.
            if (customerView != null) {
                contentView.addView(customerView, params);
            } else if (adapter != null) {
                LimitListView listView = new LimitListView(context);
                // The limit is half the screen height, e.g. 960 on a 1920-pixel-tall screen.
                listView.setLimitHeight(h_screen / 2);
                listView.setAdapter(adapter);
                listView.setDivider(new ColorDrawable(0));
                contentView.addView(listView, params);
            } else if (!HJBStringUtils.isEmpty(message)) {
                TextView msg = new TextView(context);
                msg.setTextColor(0xff333333);
                msg.setTextSize(14);
                msg.setText(message);
                contentView.addView(msg, params);
            }

            if (!HJBStringUtils.isBlank(detail)) {
                tvDetail.setText(detail);
                tvDetail.setVisibility(View.VISIBLE);
            } else {
                tvDetail.setVisibility(View.GONE);
            }

            // A null or blank title falls back to the default text "提示".
            if (HJBStringUtils.isBlank(title)) {
                tvTitleView.setText("提示");
            } else {
                tvTitleView.setText(title);
            }

            // Each button has weight 1 and wrap-content width, so the spare row width is split
            // equally; its height is 36 dp in pixels.
            LinearLayout.LayoutParams btnParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, AndroidUtils.convertDpToPixel(context, 36));
            btnParam.weight = 1;

            LinearLayout.LayoutParams lineParam = new LinearLayout.LayoutParams(AndroidUtils.convertDpToPixel(context, 1), ViewGroup.LayoutParams.MATCH_PARENT);// 分割线
            // Dividers go only between buttons: three buttons give button, line, button, line,
            // button.
            for (int i = 0; i < buttons.size(); i++) {
                String btnTitle = buttons.get(i);
                TextView btn = new TextView(context);
                btn.setTextColor(0xff333333);
                btn.setTextSize(14);
                btn.setGravity(Gravity.CENTER);
                btn.setBackgroundResource(R.drawable.dialog_button_bg);
                btn.setText(btnTitle);
                btn.setOnClickListener(dialog.buttonListener);
                btn.setTag(i);
                llBtnContainer.addView(btn, btnParam);

                // 分割线
                if (i != buttons.size() - 1) {
                    View line = new View(context);
                    line.setBackgroundResource(R.color.line_grey);
                    llBtnContainer.addView(line, lineParam);
                }
            }
            dialog.listener = this.listener;
            dialog.contentView = view;
            dialog.context = this.context;
            dialog.setGravity(Gravity.CENTER);
            // For example, a 1080-pixel-wide screen gives an 810-pixel-wide dialog.
            dialog.setLayout(w_screen * 3 / 4, ViewGroup.LayoutParams.WRAP_CONTENT);
            return dialog;
        }
    }
}
