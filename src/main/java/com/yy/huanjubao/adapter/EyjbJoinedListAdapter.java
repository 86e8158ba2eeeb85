/*
 * Renders the rows of the signed-in user's joined-activity list and handles the actions those rows
 * offer. getView inflates a row, fills the shared fields, then uses the numeric status to pick one
 * of four state methods that show or hide the progress, winner, delivery and close widgets. A tap
 * on the number link runs QueryTask, which loads the user's orders for that activity off the main
 * thread and lists their numbers in a dialog. For a won prize awaiting receipt, a tap opens
 * UdapteDeliverFragment, which stores a progress dialog on the adapter and runs UpdateDeliver;
 * that task dismisses the dialog and calls the activity's refresh on success. The hosting context
 * must be an EyjbJoinedListActivity, because the constructor, the fragment and the update task all
 * use it as one.
 */
package com.yy.huanjubao.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.yy.huanjubao.api.DuobaoTradeApi;
import com.yy.huanjubao.api.ResponseResult;
import com.yy.huanjubao.app.R;
import com.yy.huanjubao.enums.DeliverStatus;
import com.yy.huanjubao.model.CommonListResponse;
import com.yy.huanjubao.ui.EyjbJoinedListActivity;
import com.yy.huanjubao.ui.EyjbOrderDetailActivity;
import com.yy.huanjubao.util.HJBStringUtils;
import com.yy.huanjubao.util.InterfaceUtils;
import com.yy.huanjubao.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class EyjbJoinedListAdapter extends BaseMapListAdapter {

    /**
     * Activity status codes matched against the row's "status" value in getView; INIT_STATUS has
     * no case there, so such rows only get the shared fields.
     */
    static final int INIT_STATUS = 0;
    static final int RUNNING_STATUS = 1;
    static final int WAITING_SATUS = 2;
    static final int DONE_STATUS = 3;
    static final int CLOSE_STATUS = 4;
    /**
     * Created and shown by UdapteDeliverFragment just before it starts UpdateDeliver, and
     * dismissed in UpdateDeliver.onPostExecute, so it must be set before that task finishes.
     */
    private ProgressDialog mProgressDialog;
    /**
     * The signed-in account, compared with each row's dealAccountId to decide whether the user
     * won; it is also passed to the order-detail screen.
     */
    private String accountId = null;
    /**
     * Holds the index of the row most recently built by getView.
     */
    private int position;
    private EyjbJoinedListActivity mActivity;

    public EyjbJoinedListAdapter(Context context, String accountId,
                                 List<Map<String, String>> list) {
        super(context, list);
        // Any other kind of Context makes this cast throw ClassCastException at construction.
        this.mActivity = (EyjbJoinedListActivity) context;
        this.accountId = accountId;
    }

    /**
     * The "smallImage" entry holds a serialized structure that InterfaceUtils.getResponseResult
     * parses into a map; the URL is read from its "smallImageUrl" key, and if that key is absent
     * the toString call throws NullPointerException.
     */
    private String getProductSmallUrl(Map<String, String> item) {
        Map<String, ?> map = InterfaceUtils.getResponseResult(
                item.get("smallImage"));
        return ((String) map.get("smallImageUrl")).toString();
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is never reused: every call inflates a fresh row, so each widget starts from
        // the layout's defaults and the state methods need not undo settings left by another row.
        View view = inflater.inflate(R.layout.eyjb_joined_list_item, null);
        this.position = position;
        // Declared final because the number-link listener below captures it.
        final Map<String, String> item = (Map<String, String>) getItem(position);
        ImageView ivProduct = (ImageView) view.findViewById(R.id.ivProduct);
        ImageLoader.getInstance().displayImage(getProductSmallUrl(item),
                ivProduct);
        TextView tvOpenTime = (TextView) view.findViewById(R.id.tvOpenTime);
        // 隐藏开奖时间
        tvOpenTime.setVisibility(View.GONE);

        TextView tvProductTitle = (TextView) view
                .findViewById(R.id.tvProductTitile);
        // The title goes through fitLengthDisplay with a limit of 20 before it is shown.
        String productTitle = HJBStringUtils.fitLengthDisplay(
                item.get("productTitle"), 20);

        tvProductTitle.setText(productTitle);

        // 本期参与
        TextView tvJointCount = (TextView) view
                .findViewById(R.id.tvJointCount);
        tvJointCount.setText("本期参与：" + item.get("myQuantity") + "次");

        // 显示我的所有宝号
        TextView tvShowNumber = (TextView) view
                .findViewById(R.id.tvShowNumber);
        // The listener hands QueryTask the activity id and the activity's total "quantity", which
        // the task keeps as totalQuantity.
        tvShowNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new QueryTask().execute(item.get("activityId"),
                        item.get("quantity"));
            }
        });
        // status must be a decimal integer or parseInt throws; a code outside 1 to 4 matches no
        // case, leaving the row with only the fields set above.
        int activityStatus = Integer.parseInt(item.get("status"));
        switch (activityStatus) {
            case RUNNING_STATUS:
                viewOfRunning(item, view);
                break;
            case WAITING_SATUS:
                viewOfWating(item, view);
                break;
            case DONE_STATUS:
                viewOfDone(item, view);
                break;
            case CLOSE_STATUS:
                viewOfClosed(item, view);
                break;
        }
        return view;
    }

    /**
     * Remaining slots are the total minus those already taken; quantity "100" and applyQuantity
     * "37" give "63". Either value missing or non-numeric makes parseInt throw.
     */
    private String getAvailQuantity(Map<String, String> item) {
        String quantity = item.get("quantity");
        String applyQuantity = item.get("applyQuantity");
        return String.valueOf(Integer.parseInt(quantity)
                - Integer.parseInt(applyQuantity));
    }

    /**
     * 进行中
     */
    private void viewOfRunning(Map<String, String> item, View view) {
        // 活动状态
        TextView tvActivityStatus = (TextView) view
                .findViewById(R.id.tvActivityStatus);
        tvActivityStatus.setText("正在聚宝");
        tvActivityStatus.setTextColor(Color.rgb(0, 255, 0));
        LinearLayout laProgress = (LinearLayout) view
                .findViewById(R.id.laProgress);
        laProgress.setVisibility(View.VISIBLE);

        String total = item.get("quantity");
        String apply = item.get("applyQuantity");
        // 剩余
        getAvailQuantity(item);
        TextView tvTotal = (TextView) view.findViewById(R.id.tvTotal);
        tvTotal.setText("共需" + total);

        TextView tvAvail = (TextView) view.findViewById(R.id.tvAvail);
        tvAvail.setText("剩余" + getAvailQuantity(item));

        ProgressBar progressBar = (ProgressBar) view
                .findViewById(R.id.progressBar);
        // The bar's maximum is the total and its progress the taken count, so 37 taken of 100
        // fills 37 percent of the bar.
        progressBar.setMax(Integer.parseInt(total));
        progressBar.setProgress(Integer.parseInt(apply));

        LinearLayout laLucker = (LinearLayout) view.findViewById(R.id.laLucker);
        laLucker.setVisibility(View.GONE);

        TextView tvOpenTips = (TextView) view.findViewById(R.id.tvOpenTips);
        tvOpenTips.setVisibility(View.GONE);

        TextView tvActivityCloseTips = (TextView) view
                .findViewById(R.id.tvActivityCloseTips);
        tvActivityCloseTips.setVisibility(View.GONE);

        TextView tvOpenTime = (TextView) view.findViewById(R.id.tvOpenTime);
        tvOpenTime.setVisibility(View.GONE);
    }

    /**
     * 准备开奖
     */
    private void viewOfWating(Map<String, String> item, View view) {
        // 活动状态
        TextView tvActivityStatus = (TextView) view
                .findViewById(R.id.tvActivityStatus);
        tvActivityStatus.setText("即将揭晓");
        tvActivityStatus.setTextColor(Color.rgb(255, 128, 0));
        LinearLayout laProgress = (LinearLayout) view
                .findViewById(R.id.laProgress);
        laProgress.setVisibility(View.VISIBLE);

        String total = item.get("quantity");
        String apply = item.get("applyQuantity");

        ProgressBar progressBar = (ProgressBar) view
                .findViewById(R.id.progressBar);
        progressBar.setMax(Integer.parseInt(total));
        progressBar.setProgress(Integer.parseInt(apply));

        LinearLayout laLucker = (LinearLayout) view.findViewById(R.id.laLucker);
        laLucker.setVisibility(View.GONE);

        // Unlike the running state, the total and remaining texts are hidden here, while the bar
        // is still filled from the same two counts.
        TextView tvTotal = (TextView) view.findViewById(R.id.tvTotal);
        tvTotal.setVisibility(View.GONE);

        TextView tvAvail = (TextView) view.findViewById(R.id.tvAvail);
        tvAvail.setVisibility(View.GONE);

        TextView tvActivityCloseTips = (TextView) view
                .findViewById(R.id.tvActivityCloseTips);
        tvActivityCloseTips.setVisibility(View.GONE);

    }

    /**
     * 已开奖
     */
    private void viewOfDone(final Map<String, String> item, View view) {
        // The winner section is shown for both outcomes; the texts set below depend on whether the
        // signed-in account is the winner.
        LinearLayout laLucker = (LinearLayout) view.findViewById(R.id.laLucker);
        laLucker.setVisibility(View.VISIBLE);
        String dealAccountId = item.get("dealAccountId");

        String deliverStatus = item.get("deliver_status");// 发货状态

        String s = item.get("activityId");
        String productTitle = item.get("productTitle");
        // isYb is decided from the product title and controls whether the address-confirmation
        // button appears in the initial delivery state.
        boolean isYb = HJBStringUtils.isYbProduct(productTitle);
        Log.i("viewOfDone", item.toString());

        TextView tvActivityStatus = (TextView) view
                .findViewById(R.id.tvActivityStatus);
        TextView tvLucker = (TextView) view.findViewById(R.id.tvLucker);
        final TextView tvConfirmAddr = (TextView) view
                .findViewById(R.id.tvConfirmAddr);// 奖品确认按钮
        TextView tvGoodsPosting = (TextView) view
                .findViewById(R.id.tvGoodsPosting);// 物品已发货
        TextView tvHasConfirm = (TextView) view
                .findViewById(R.id.tvHasConfirm);// 确认信息已提交
        TextView tvConfirmGot = (TextView) view
                .findViewById(R.id.tvConfirmGot);// 商品已经收到
        // accountId must be non-null here or equals throws; a null dealAccountId simply counts as
        // not winning.
        if (accountId.equals(dealAccountId)) {
            // 主显中奖状态
            tvLucker.setText("恭喜你成功聚宝！");
            tvActivityStatus.setText("聚宝成功");
            tvActivityStatus.setTextColor(Color.rgb(255, 0, 0));
            // A missing or blank delivery status leaves every delivery widget at its layout
            // default.
            if (deliverStatus == null || deliverStatus.trim().equals("")) {
                // 不显示确认信息
            } else {
                // The code must be a decimal integer or parseInt throws; a null result from
                // getObjectByCode skips the switch and also leaves the delivery widgets untouched.
                DeliverStatus d = DeliverStatus.getObjectByCode(Integer.parseInt(deliverStatus));
                if (d != null) {
                    // The case labels are DeliverStatus enum constants; the INIT_STATUS below is
                    // the enum's, not this class's int field.
                    switch (d) {
                        case INIT_STATUS: // 状态初始化
                            tvGoodsPosting.setVisibility(View.GONE);
                            tvConfirmGot.setVisibility(View.GONE);
                            tvHasConfirm.setVisibility(View.GONE);
                            // 如果不是圆宝商品才显示该按钮
                            if (!isYb) {
                                // The button is made clickable only in this state; its listener
                                // opens EyjbOrderDetailActivity with the account, activity id,
                                // product name, joined count and image URL.
                                tvConfirmAddr.setVisibility(View.VISIBLE);
                                tvConfirmAddr.setClickable(true);
                                tvConfirmAddr
                                        .setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // 把信息传输到EyjbOrderDetailActivity
                                                Intent i = new Intent(context, EyjbOrderDetailActivity.class);
                                                i.putExtra("accountId", accountId);
                                                i.putExtra("activityId", item.get("activityId"));
                                                i.putExtra("productName", item.get("productTitle"));
                                                i.putExtra("invokedTimes", item.get("myQuantity"));
                                                i.putExtra("productImageUrl", getProductSmallUrl(item));
                                                context.startActivity(i);
                                            }
                                        });
                            }
                            break;
                        // This state and the three after it produce the same result here: only the
                        // "goods posted" label is shown.
                        case BIND_ADDRESS: // 信息提交但是没有绑定收货地址
                            tvConfirmAddr.setVisibility(View.GONE);
                            tvGoodsPosting.setVisibility(View.VISIBLE);
                            tvConfirmGot.setVisibility(View.GONE);
                            tvHasConfirm.setVisibility(View.GONE);
                            break;
                        case DELIVERING: // 正常安排发货
                            tvConfirmAddr.setVisibility(View.GONE);
                            tvGoodsPosting.setVisibility(View.VISIBLE);
                            tvConfirmGot.setVisibility(View.GONE);
                            tvHasConfirm.setVisibility(View.GONE);
                            break;
                        case DELIVER_SUCC: // 发货以及通知用户成功
                            tvConfirmAddr.setVisibility(View.GONE);
                            tvGoodsPosting.setVisibility(View.VISIBLE);

                            tvConfirmGot.setVisibility(View.GONE);
                            tvHasConfirm.setVisibility(View.GONE);
                            break;
                        case DELIVER_FAIL: // 发货以及通知用户失败
                            tvConfirmAddr.setVisibility(View.GONE);
                            tvGoodsPosting.setVisibility(View.VISIBLE);
                            tvConfirmGot.setVisibility(View.GONE);
                            tvHasConfirm.setVisibility(View.GONE);
                            break;
                        case NOTIFY_USER: // 通知用户成功等待确认收货
                            tvConfirmAddr.setVisibility(View.GONE);
                            tvGoodsPosting.setVisibility(View.GONE);

                            // Only this state shows the receipt button; a tap opens
                            // UdapteDeliverFragment through the activity's support FragmentManager
                            // with an empty tag.
                            tvConfirmGot.setVisibility(View.VISIBLE);
                            tvHasConfirm.setVisibility(View.GONE);
                            // 设置商品已收到回调
                            tvConfirmGot
                                    .setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // 弹出dialog提示确认收货
                                            new UdapteDeliverFragment(item.get("activityId"))
                                                    .show(mActivity.getSupportFragmentManager(), "");
                                        }
                                    });
                            break;
                        case USER_CONFIRM: // 用户确认收货成功

                            tvConfirmAddr.setVisibility(View.GONE);
                            tvGoodsPosting.setVisibility(View.GONE);

                            tvConfirmGot.setVisibility(View.GONE);
                            // Once receipt is confirmed, only the "confirmation submitted" label
                            // remains among the delivery widgets.
                            tvHasConfirm.setVisibility(View.VISIBLE);
                            break;
                        default:
                            break;
                    }
                }
            }
        } else {
            // For another winner the text names them and their join count, e.g. nickname "A" with
            // dealQuantity "5" gives "A获得了本期商品，TA本期参与了5次".
            String dealAccountNickname = item.get("dealAccountNickname");
            String dealQuantity = item.get("dealQuantity");
            tvLucker.setText(dealAccountNickname + "获得了本期商品，TA本期参与了"
                    + dealQuantity + "次");
            tvActivityStatus.setText("未获得");
            tvActivityStatus.setTextColor(Color.rgb(0, 0, 0));
            // Only the confirm button is hidden in this branch; the other delivery labels keep
            // their layout visibility.
            tvConfirmAddr.setVisibility(View.GONE);
        }
        // 中奖号码；
        String dealNumber = item.get("dealNumber");
        TextView tvDealNumber = (TextView) view
                .findViewById(R.id.tvDealNumber);
        tvDealNumber.setText(dealNumber);

        // 中奖时间
        String dealTime = item.get("dealTime");
        // 成交时间是秒
        dealTime = TimeUtil.getTimestampString(Long.parseLong(dealTime) * 1000);
        // dealTime was scaled from seconds to milliseconds above, e.g. 1500000000 becomes
        // 1500000000000, before TimeUtil formatted it; a non-numeric value makes parseLong throw.
        TextView tvDealTime = (TextView) view.findViewById(R.id.tvDealTime);
        tvDealTime.setText(dealTime);
        LinearLayout laProgress = (LinearLayout) view
                .findViewById(R.id.laProgress);
        // Finished rows drop the progress section, since the winner section replaces it.
        laProgress.setVisibility(View.GONE);

        TextView tvActivityCloseTips = (TextView) view
                .findViewById(R.id.tvActivityCloseTips);
        tvActivityCloseTips.setVisibility(View.GONE);
    }

    /**
     * 已关闭
     */
    private void viewOfClosed(Map<String, String> item, View view) {
        // 活动状态
        TextView tvActivityStatus = (TextView) view
                .findViewById(R.id.tvActivityStatus);
        // Closed rows show a refund status and hide the progress and winner sections.
        tvActivityStatus.setText("超时退款");
        tvActivityStatus.setTextColor(Color.rgb(0, 0, 0));

        // 隐藏掉进度条和幸运儿
        LinearLayout laProgress = (LinearLayout) view
                .findViewById(R.id.laProgress);
        laProgress.setVisibility(View.GONE);

        TextView tvLucker = (TextView) view.findViewById(R.id.tvLucker);
        LinearLayout laLucker = (LinearLayout) view.findViewById(R.id.laLucker);
        laLucker.setVisibility(View.GONE);
        tvLucker.setVisibility(View.GONE);

        TextView tvShowNumber = (TextView) view
                .findViewById(R.id.tvShowNumber);
        // Hiding the number link means QueryTask cannot be started from a closed row.
        tvShowNumber.setVisibility(View.GONE);

        TextView tvJointCount = (TextView) view
                .findViewById(R.id.tvJointCount);
        // The joined count is read from "myRefundQuantity" rather than the "myQuantity" used in
        // getView.
        tvJointCount
                .setText("本期参与：" + item.get("myRefundQuantity") + "次");

        // 本次活动已关闭
        TextView tvActivityCloseTips = (TextView) view
                .findViewById(R.id.tvActivityCloseTips);
        tvActivityCloseTips.setVisibility(View.VISIBLE);
        tvActivityCloseTips.setText("因参与人数不足，超过期限无法开奖。\n已退款至您欢聚宝账号余额，请参与其他聚宝活动。");
    }

    /**
     * Builds a dialog from the eyjb_number_list layout that lists showList through an
     * ArrayAdapter, with a header stating the total and the joined count.
     */
    private void showAlertDialog(List<String> showList, String totalQuantity,
                                 int numberCount) {
        ListAdapter mAdapter = new ArrayAdapter<>(context,
                R.layout.eyjb_number_list_item, showList);

        View view = LayoutInflater.from(context).inflate(
                R.layout.eyjb_number_list, null);
        TextView tvTitle = (TextView) view.findViewById(R.id.titleView);
        tvTitle.setText("我的所有宝号");
        TextView tvNumberCount = (TextView) view
                .findViewById(R.id.tvNumberCount);
        tvNumberCount.setText("共" + totalQuantity + "个宝号，本期参与"
                + numberCount + "次");
        ListView listview = (ListView) view.findViewById(android.R.id.list);
        listview.setAdapter(mAdapter);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        // The custom view is installed with setContentView after show(), replacing the window's
        // content; the width is fixed at 400 pixels and the height wraps the content.
        final AlertDialog dlg = builder.create();
        dlg.show();
        dlg.getWindow().setGravity(Gravity.CENTER);
        dlg.getWindow().setLayout(400, ViewGroup.LayoutParams.WRAP_CONTENT);
        dlg.getWindow().setContentView(view);
        // tvOk belongs to the custom view, and tapping it dismisses the dialog.
        TextView tvOk = (TextView) view.findViewById(R.id.tvOk);
        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });
    }

    /**
     * Sends the receipt confirmation for one activity: params[0] is the activity id and params[1]
     * is passed to updateDelierApi as its last argument, with null in between.
     */
    public class UpdateDeliver extends
            AsyncTask<String, Void, ResponseResult> {

        String myActivityId = null;

        @Override
        protected ResponseResult doInBackground(String... params) {
            myActivityId = params[0];
            ResponseResult responseResult = DuobaoTradeApi
                    .updateDelierApi(mActivity, myActivityId, null,
                            params[1]);
            return responseResult;
        }

        @Override
        protected void onPostExecute(ResponseResult res) {
            // Relies on mProgressDialog having been created before execute; it is dismissed
            // whatever the result.
            mProgressDialog.dismiss();
            Log.i("EyjbJoinedListAdapter", res.toString());
            // Success needs both a zero result code and non-null JSON data; only then is the
            // activity's refresh called, otherwise a failure toast is shown.
            if (res.getResultCode() == 0 && res.getJsonData() != null) {
                mActivity.refresh();
            } else {
                Toast.makeText(mActivity, "确认收货失败", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Confirmation dialog for receipt of a prize, shown from a row in the NOTIFY_USER delivery
     * state.
     */
    public static class UdapteDeliverFragment extends DialogFragment {

        String myActivityId = null;

        /**
         * The empty constructor lets the framework recreate the fragment, which then takes the
         * activity id from its arguments.
         */
        public UdapteDeliverFragment() {
        }

        public UdapteDeliverFragment(String activityId) {
            this.myActivityId = activityId;
            // Kept in the arguments too, so a dialog the system recreates confirms the same one.
            Bundle args = new Bundle();
            args.putString("activityId", activityId);
            setArguments(args);
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Reading the id from the arguments rather than the field also covers an instance
            // built by the framework.
            myActivityId = getArguments().getString("activityId");
            final EyjbJoinedListActivity mActivity = (EyjbJoinedListActivity) getActivity();
            // The adapter is fetched from the activity, so the progress dialog and task below
            // belong to the adapter that owns the list.
            final EyjbJoinedListAdapter adapter = mActivity.getAdapter();
            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
            builder.setTitle(R.string.dialog_goods_got_title);
            builder.setMessage(R.string.dialog_goods_got_content)
                    .setPositiveButton(R.string.dialog_commit,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    // The progress dialog is stored on the adapter before the task
                                    // starts, because UpdateDeliver.onPostExecute dismisses that
                                    // same field.
                                    adapter.mProgressDialog = new ProgressDialog(
                                            mActivity);
                                    adapter.mProgressDialog
                                            .setMessage("正在提交...");
                                    adapter.mProgressDialog
                                            .setCancelable(true);
                                    adapter.mProgressDialog.show();
                                    // The literal "4" is passed as the second task parameter and
                                    // reaches updateDelierApi unchanged.
                                    String[] params = {myActivityId, "4"};
                                    adapter.new UpdateDeliver()
                                            .execute(params);
                                    dialog.dismiss();
                                }
                            })
                    .setNegativeButton(R.string.dialog_cancel,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int id) {
                                    dialog.dismiss();
                                }
                            });
            return builder.create();
        }
    }

    /**
     * Loads the user's orders for one activity and shows every purchased number, grouped under its
     * order time.
     */
    class QueryTask extends AsyncTask<String, String, CommonListResponse> {

        String totalQuantity;

        @Override
        protected CommonListResponse doInBackground(String... params) {
            ResponseResult result = new ResponseResult();
            // totalQuantity keeps params[1], the activity's total "quantity" from the row.
            totalQuantity = params[1];
            result = DuobaoTradeApi.queryYyjbOrderApi(
                    (Activity) context, params[0]);
            Log.i("queryYyjbOrderApi", result.toString());
            CommonListResponse info = new CommonListResponse();

            info.code = result.getResultCode();
            info.msg = result.getMsg();
            // list and data are filled only on result code 0, and onPostExecute reads list only in
            // that case.
            if (result.getResultCode() == 0) {
                // The JSON data holds "orderInfoList" as a string, which is parsed a second time
                // into a list of string maps.
                Map<String, ?> resultMap = InterfaceUtils
                        .getResponseResult(result.getJsonData());
                String orderInfoList = (String) resultMap
                        .get("orderInfoList");
                info.list = InterfaceUtils
                        .getResponseResultToList(orderInfoList);
                info.data = orderInfoList;
            }
            return info;
        }

        // 处理业务，构造List
        private List<String> getShowList(List<Map<String, String>> orderList) {
            // For an order whose numberList is "[10001,10002]", the result gains the formatted
            // orderTime followed by "10001" and "10002"; orders are kept in their given order.
            List<String> list = new ArrayList<String>();
            for (Map<String, String> itemMap : orderList) {
                String numberListStr = itemMap.get("numberList");
                String orderStatus = itemMap.get("orderStatus");
                // 等于0说明不是成功购买的
                if ("0".equals(orderStatus))
                    continue;
                if (numberListStr == null)
                    continue;
                String nList = numberListStr.replaceAll("\\[", "")
                        .replaceAll("\\]", "");
                // split always returns at least one element, so each kept order adds its time
                // line; "[]" gives a time line and one empty entry.
                String[] numbers = nList.split(",");
                if (numbers.length > 0) {
                    String orderTime = itemMap.get("orderTime");
                    list.add(TimeUtil.getTimestampString(Long
                            .parseLong(orderTime)));
                }
                for (int i = 0; i < numbers.length; i++) {
                    list.add(numbers[i]);
                }

            }
            return list;
        }

        @Override
        protected void onPostExecute(CommonListResponse result) {
            if (result.code == 0) {
                // A successful response with no orders shows a centered toast instead of a dialog.
                if (result.list.size() == 0) {
                    Toast toast = Toast.makeText(context, "没有任何记录呢~", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                } else {
                    // 实现AlertDialog
                    List<String> showList = getShowList(result.list);
                    int i = showList.size() - result.list.size();
                    // The items get no click listener; the negative button has a null listener, so
                    // it just closes the dialog.
                    AlertDialog.Builder dlg = new AlertDialog.Builder(context)
                            .setTitle("我的所有宝号")
                            .setItems(
                                    showList.toArray(new String[showList
                                            .size()]), null)
                            .setNegativeButton("确定", null);
                    dlg.show();
                }
            } else {
                // On any non-zero code, the server message is shown in a centered toast.
                Toast toast = Toast.makeText(context, "数据加载失败:" + result.msg, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        }
    }

}
