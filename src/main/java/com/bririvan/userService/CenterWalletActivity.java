/*
 * Shows the wallet balance passed in the Intent and a pull-to-refresh grid of DictPackage items
 * loaded through BusinessSender.loadPackage with mark "397". excute receives replies, and for the
 * matching code and mark it refills the list the adapter was built with. Tapping an item opens
 * PayActivity with the balance and that package, and the title button opens InformationActivity. A
 * broadcast receiver on the PAY action closes the screen; onDestroy unregisters it and clears the
 * static instance reference.
 */
package com.bririvan.userService;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.bririvan.userService.adapter.CenterWalletAdapter;
import com.bririvan.userService.util.TcpClient;
import com.bririvan.userService.util.business.BusinessSender;
import com.mq.db.module.BusinessEntity;
import com.mq.db.module.DictPackage;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 钱包界面
 */

public class CenterWalletActivity extends BaseActivity {

    private TextView walletTv;
    private PullToRefreshGridView gv;

    private ImageView titleIv;
    private TextView titleTv;
    private TextView titleEndTv;

    private static CenterWalletActivity centerWalletActivity;
    private CenterWalletAdapter adapter;
    /**
     * Created once in onCreate and handed to the adapter; excute changes it in place with clear
     * and add, then calls notifyDataSetChanged.
     */
    private List<DictPackage> list;

    /**
     * The raw string from the Intent, forwarded unchanged to PayActivity and displayed divided by
     * 100.
     */
    private String balance;

    private BroadcastReceiver flushReceiver;
    private IntentFilter flushFilter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        centerWalletActivity = this;
        isCanClickList = true;

        TcpClient.sendMsg("ping");

        setContentView(R.layout.center_wallet);


        titleTv = (TextView) findViewById(R.id.title_tv);
        titleEndTv = (TextView) findViewById(R.id.title_end_tv);
        titleIv = (ImageView) findViewById(R.id.title_iv);
        walletTv = (TextView) findViewById(R.id.wallet_tv);
        gv = (PullToRefreshGridView) findViewById(R.id.gv);

        balance = getIntent().getStringExtra("balance");

        // A missing or empty balance leaves the layout's own text. Otherwise, for example, "1250"
        // is shown as "¥12.5". A non-numeric string makes Float.valueOf throw.
        if(balance!=null&&!"".equals(balance))
        walletTv.setText("¥"+ Float.valueOf(balance)/100);

        titleIv.setImageResource(R.drawable.top_bnt_back);
        titleTv.setText("钱包");
        titleEndTv.setText("查看明细");


        list = new ArrayList<DictPackage>();

        adapter = new CenterWalletAdapter(CenterWalletActivity.this, list);

        gv.setAdapter(adapter);

        //设置可以拖动刷新
        gv.setMode(PullToRefreshBase.Mode.BOTH);
        //设置上提加载文案
        gv.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载");
        //刷新时显示内容
        gv.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在刷新");
        //松开时显示文案
        gv.getLoadingLayoutProxy(false, true).setReleaseLabel("松开加载");


        gv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                // The list is emptied and the adapter notified in excute, when the reply arrives.
                BusinessSender.loadPackage("397");
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                // Pulling up loads nothing; this call only ends the refresh indicator so the grid
                // does not stay in the refreshing state.
                gv.onRefreshComplete();
            }
        });

        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(CenterWalletActivity.this, PayActivity.class);
                intent.putExtra("balance", balance);
                Bundle bundle = new Bundle();
                // Position i indexes straight into list, which holds the packages from the last
                // matching reply.
                bundle.putSerializable("DictPackage", (Serializable) list.get(i));
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        titleIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleEndTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CenterWalletActivity.this, InformationActivity.class);
                intent.putExtra("isInfo", 10);
                startActivity(intent);
            }
        });
        flushReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context arg0, Intent intent) {
                // Any broadcast matching PAY closes this screen, whatever the Intent carries.
                CenterWalletActivity.this.finish();
            }
        };
        flushFilter = new IntentFilter(PAY);
        // Stays registered for the activity's whole life, until onDestroy unregisters it.
        registerReceiver(flushReceiver,flushFilter);

        // The initial load fills the empty list. Each reply replaces the list contents.
        BusinessSender.loadPackage("397");
    }

    public static CenterWalletActivity getInstance() {
        return centerWalletActivity;
    }

    @Override
    public void excute(BusinessEntity businessEntity) {
        // Replies with another code or mark are ignored entirely, including the refresh indicator,
        // which only ends here for a matching reply.
        if("LoadPackagedone".equals(businessEntity.getCode()) && "397".equals(businessEntity.getMark())){
            gv.onRefreshComplete();
            list.clear();
            // Each entry of getJsons is one JSON object that gson parses into a DictPackage; an
            // empty reply leaves the grid empty.
            for (int i=0;i<businessEntity.getJsons().size();i++){
                DictPackage dictPackage = gson.fromJson(businessEntity.getJsons().get(i), DictPackage.class);
                list.add(dictPackage);
            }
            adapter.notifyDataSetChanged();

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared only while it still refers to this instance, so a newer instance set in onCreate
        // keeps its reference.
        if (centerWalletActivity == this) {
            centerWalletActivity = null;
        }
        // Both fields are set together in onCreate just before registration, so this holds once
        // onCreate has registered the receiver.
        if(flushReceiver!=null&&flushFilter!=null){
            unregisterReceiver(flushReceiver);
        }
    }
}
