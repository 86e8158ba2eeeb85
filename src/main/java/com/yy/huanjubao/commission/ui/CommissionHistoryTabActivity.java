/*
 * Shows a two-tab commission history screen, where a RadioGroup switches between a detail fragment
 * and a settlement fragment kept in the FragmentManager under the DETAIL and SETTLE tags.
 * setContent creates a tab's fragment the first time it is shown; after that it only shows that
 * fragment and hides the other, so each fragment keeps its state across switches. mCur records the
 * visible tag, so checking the same tab again does nothing.
 */
package com.yy.huanjubao.commission.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioGroup;

import com.yy.huanjubao.app.R;
import com.yy.huanjubao.commission.ui.fragment.CommissionHisotryDetailFragment;
import com.yy.huanjubao.commission.ui.fragment.CommissionHistorySettlelFragment;
import com.yy.huanjubao.common.BaseFragmentActivity;

public class CommissionHistoryTabActivity extends BaseFragmentActivity {

    
    private static final String SETTLE = "SETTLE";
    public static final String DETAIL = "DETAIL";
    private View btnBack;
    private RadioGroup rgTabs;
    private String mCur;
  
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_commission_history_tab);
        init();
        // Detail is the starting tab; fragments restored by the FragmentManager are found by tag,
        // so they are shown or hidden rather than added twice.
        setContent(DETAIL,SETTLE);
    }
    
    private void init(){
        btnBack = findViewById(R.id.btnBack);
        rgTabs = (RadioGroup)findViewById(R.id.rgTabs);
        rgTabs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if(checkedId==R.id.rbDetail){
                    // The mCur guard skips the transaction when the tab already shown is checked
                    // again.
                    if(!DETAIL.equals(mCur)){
                        setContent(DETAIL,SETTLE);
                    }
                }else if(checkedId==R.id.rbSettle){
                    if(!SETTLE.equals(mCur)){
                        setContent(SETTLE,DETAIL);
                    }
                }
            }
        });
        
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    /**
     * Takes the tag to show and the tag to hide. Any tag other than SETTLE creates the detail
     * fragment, and a new fragment gets an empty arguments Bundle.
     */
    private void setContent(String showTag,String hidTag){
        FragmentManager fm = getSupportFragmentManager();
        Fragment showF = fm.findFragmentByTag(showTag);
        Fragment hidF = fm.findFragmentByTag(hidTag);

        FragmentTransaction ft = fm.beginTransaction();
        if(showF==null){
            Fragment f = new CommissionHisotryDetailFragment();
            if(SETTLE.equals(showTag)){
                f = new CommissionHistorySettlelFragment();
            }
            Bundle args = new Bundle();
            f.setArguments(args);
            ft.add(R.id.container, f, showTag);
        }else{
            ft.show(showF);
        }
        // On the first call the other fragment does not exist yet, so nothing is hidden.
        if(hidF!=null){
            ft.hide(hidF);
        }
        ft.commit();
        // Set right after commit, which only schedules the transaction, so mCur can name a tab
        // whose change has not been applied yet.
        mCur = showTag;
    }
    class ViewOnClickListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            switch(v.getId()){
            case R.id.btnBack:
                finish();
                break;
            }
        }
    }
}
