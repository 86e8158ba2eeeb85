/*
 * Lists catalogs in the main activity's Catalog tab. The adapter starts from the activity's
 * allCatalog and is refreshed from each EventEyjbCatalogLoaded, while pull-to-refresh asks the
 * activity to reload. Picking a row or the all-products row posts EventEyjbCurrentCatalog and
 * switches the host back to the Home tab.
 */
package com.yy.huanjubao.eyjb.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.yy.huanjubao.app.R;
import com.yy.huanjubao.common.BaseFragment;
import com.yy.huanjubao.common.hjbview.widget.XListView;
import com.yy.huanjubao.event.eyjb.EventEyjbCatalogLoaded;
import com.yy.huanjubao.event.eyjb.EventEyjbCurrentCatalog;
import com.yy.huanjubao.eyjb.adapter.EyjbProductCatalogAdapter;
import com.yy.huanjubao.eyjb.model.EyjbCatalog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class EyjbProductCatalogFragment extends BaseFragment {

    private View mView = null;
    private EyjbProductCatalogAdapter adapter;
    private XListView mListView;

    private EyjbMainActivity mainActivity;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast assumes this fragment is only hosted by EyjbMainActivity, whose catalog and tab
        // host it uses.
        mainActivity = (EyjbMainActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View mView;
        // The inflated view is kept across view destruction and reused after detaching it from its
        // old parent, since a view can have only one parent. Registration is checked again because
        // onDestroyView unregisters.
        if (this.mView != null) {
            if (this.mView.getParent() != null
                    && this.mView.getParent() instanceof ViewGroup) {
                ((ViewGroup) this.mView.getParent()).removeView(this.mView);
            }
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
            mView = this.mView;
        } else {
            this.mView = inflater.inflate(R.layout.eyjb_catalog_fragement,
                    null);
            init(this.mView);
            EventBus.getDefault().register(this);
            mView = this.mView;
        }
        return mView;
    }

    private void init(View view) {
        mListView = (XListView) view.findViewById(R.id.listView);
        mListView.setPullRefreshEnable(true);
        // Load-more is off because the whole catalog arrives in one response.
        mListView.setPullLoadEnable(false);
        mListView.setXListViewListener(new OnListViewDragListener());
        adapter = new EyjbProductCatalogAdapter(view.getContext(), mainActivity.getAllCatalog());
        mListView.setAdapter(adapter);
        View rlAll = view.findViewById(R.id.rlAll);
        rlAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds the same empty-id all-products entry that the activity's
                // getCurrentCatalog uses as its default.
                EyjbCatalog catalog = new EyjbCatalog();
                catalog.setCatalogId("");
                catalog.setCatalogDesc("全部商品");
                catalog.setCatalogName("全部商品");
                catalog.setCatalogLogo("");
                EventBus.getDefault().post(new EventEyjbCurrentCatalog(catalog));
                mainActivity.getmTabHost().setCurrentTabByTag("Home");
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // the list header takes position 0
                EyjbCatalog catalog = (EyjbCatalog) adapter.getItem(position - 1);
                EventBus.getDefault().post(new EventEyjbCurrentCatalog(catalog));
                mainActivity.getmTabHost().setCurrentTabByTag("Home");
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCatalogLoaded(EventEyjbCatalogLoaded e) {
        // Also runs for the initial load, where stopping a refresh that was never started is
        // simply part of every update.
        mListView.stopRefresh();
        adapter.setCatalogs(e.getCatalogs());
        adapter.notifyDataSetChanged();
    }


    public void refresh() {
        // Same reload as pulling the list down, with failures only showing a message.
        mainActivity.loadCatalog(true);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }


    //------------------------------------------------------[OnListViewDragListener]----------------------------------------------------------

    class OnListViewDragListener implements XListView.IXListViewListener {

        @Override
        public void onRefresh() {
            mainActivity.loadCatalog(true);
        }

        @Override
        public void onLoadMore() {
            // There is no paging, so this only stops the indicator.
            mListView.stopLoadMore();
        }
    }

}
