/*
 * Shows a list of product catalogs fetched from the trade API, and tapping one hands its catalogId
 * to the host activity and switches to the "Home" tab. onCreateView builds the view once, and init
 * wires the list, adapter and listeners, then starts the first load. Every load (the first one,
 * refresh() and pull-down) runs a HistoryTask. The task fetches on a background thread and then
 * replaces the whole adapter list on the UI thread. Pull-up makes no request; it only stops the
 * footer and shows a "no more" hint.
 */
package com.yy.huanjubao.ui.fragment;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.yy.huanjubao.adapter.EyjbProductCatalogAdapter;
import com.yy.huanjubao.api.DuobaoTradeApi;
import com.yy.huanjubao.api.ResponseResult;
import com.yy.huanjubao.app.R;
import com.yy.huanjubao.model.CommonListResponse;
import com.yy.huanjubao.ui.EyjbMainActivity;
import com.yy.huanjubao.ui.widget.XListView;
import com.yy.huanjubao.util.InterfaceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 商品分类Fragment
 */
public class EyjbProductCatalogFragment extends BaseFragment {
  private EyjbMainActivity mainActivity;
  private View     mView = null;
  private XListView         mListView;
  private EyjbProductCatalogAdapter adapter;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The host must be an EyjbMainActivity, or this cast throws ClassCastException; the item click
    // handler later relies on this reference.
    mainActivity = (EyjbMainActivity) getActivity();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // The view is built once and reused. On later calls it is detached from its old parent first, if
    // it still has one, because a view can't be added to a second parent.
    if (null != mView) {
      ViewGroup parent = (ViewGroup) mView.getParent();
      if (null != parent) {
        parent.removeView(mView);
      }
    } else {
      mView = inflater.inflate(R.layout.eyjb_catalog_fragement, null);
      init(mView);
    }
    return mView;
  }

  private void init(View view) {
    mListView = (XListView) view.findViewById(R.id.listView);
    mListView.setPullRefreshEnable(true);
    mListView.setPullLoadEnable(true);
    mListView.setXListViewListener(new OnListViewDragListener());
    // Starts with an empty list so the adapter is valid before the first response arrives.
    adapter = new EyjbProductCatalogAdapter(view.getContext(), new ArrayList<Map<String, String>>());
    mListView.setAdapter(adapter);
    mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position 包含列表头，减一对应数据下标
        String catalogId = (String) ((Map) adapter.getItem(position - 1)).get("catalogId");
        mainActivity.setCatalogId(catalogId);
        mainActivity.getmTabHost().setCurrentTabByTag("Home");
      }
    });
    // Runs only when the view is first built, because later onCreateView calls reuse mView and
    // skip init.
    new HistoryTask().execute();
  }

  /**
   * 初始化测试数据
   */
  private void initTestData(){
    Map<String, String> catalogMap = new HashMap<String, String>();
    catalogMap.put("catalogId", "100");
    catalogMap.put("catalogName", "电脑外设");
    catalogMap.put("catalogDesc", "潮流之选");
    catalogMap.put("logo", "http://onegoods.nosdn.127.net/goods/349/5c6ccb7cf93dddbbbf745d2c05eed562.jpg");

    Map<String, String> catalogMap1 = new HashMap<String, String>();
    catalogMap1.put("catalogId", "200");
    catalogMap1.put("catalogName", "个人护理");
    catalogMap1.put("catalogDesc", "懂你的");
    catalogMap1.put("logo", "http://onegoods.nosdn.127.net/goods/349/5c6ccb7cf93dddbbbf745d2c05eed562.jpg");
    List<Map<String, String>> catalogList = new ArrayList<Map<String, String>>();
    catalogList.add(catalogMap);
    catalogList.add(catalogMap1);
    adapter.setList(catalogList);
    adapter.notifyDataSetChanged();
  }

  /**
   * 刷新数据
   */
  public void refresh(){
    // Each call starts a new fetch whose result replaces the whole list.
    new HistoryTask().execute();
  }

  /**
   * Fetches the catalog list with a progress dialog shown; the dialog is shown in onPreExecute and
   * dismissed in onPostExecute.
   */
  class HistoryTask extends AsyncTask<Void, Void, CommonListResponse> {
    private ProgressDialog pd;

    @Override
    protected void onPreExecute() {
      ((ListView) mView.findViewById(R.id.listView)).setVisibility(View.VISIBLE);
      pd = new ProgressDialog(mActivity);
      pd.setMessage("数据加载中..");
      pd.show();
    }

    @Override
    protected CommonListResponse doInBackground(Void... params) {
      ResponseResult responseResult = new ResponseResult();
      // The "-1" argument is passed through as it stands.
      responseResult = DuobaoTradeApi.queryYyjbCatalogApi(mActivity, "-1");
      Log.i("catalogList", responseResult.toString());
      CommonListResponse info = new CommonListResponse();
      info.code = responseResult.getResultCode();
      info.msg = responseResult.getMsg();
      // The list is parsed only on result code 0; on any other code only code and msg are filled,
      // and onPostExecute then uses just msg.
      if (responseResult.getResultCode() == 0) {
        // catalogList is itself a JSON string inside jsonData, so it is parsed twice: first into a
        // map, then from that string into a list of maps.
        String orderInfoList = (String) InterfaceUtils.getResponseResult(responseResult.getJsonData()).get("catalogList");
        info.list = InterfaceUtils.getResponseResultToList(orderInfoList);
      }
      return info;
    }

    @Override
    protected void onPostExecute(CommonListResponse result) {
      try {
        if (result.code == 0) {
          adapter.setList(result.list);
          adapter.notifyDataSetChanged();
        } else {
          Toast toast = Toast.makeText(mActivity, "数据加载失败:" + result.msg, Toast.LENGTH_SHORT);
          toast.setGravity(Gravity.CENTER, 0, 0);
          toast.show();
        }
        // 停止下拉
        mListView.stopRefresh();
      } finally {
        // Inside finally so the dialog is dismissed even if updating the list or stopping the
        // refresh throws.
        if (pd != null && pd.isShowing()) {
          pd.dismiss();
        }
      }
    }
  }

  class OnListViewDragListener implements XListView.IXListViewListener {
    @Override
    public void onRefresh() {
      // 异步加载数据
      new HistoryTask().execute();
    }

    @Override
    public void onLoadMore() {
      // 停止加载
      mListView.stopLoadMore();
      // 提示没有更多了
      mListView.getmFooterView().getmHintView().setText("没有更多了");
    }

  }
}
