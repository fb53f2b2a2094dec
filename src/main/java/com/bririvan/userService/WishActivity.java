/*
 * Shows the signed-in user's wish orders in a pull-to-refresh grid. onCreate builds the views,
 * starts a wait animation and requests orders for the saved UserId with mark "364". Replies reach
 * excute, which appends parsed orders to the list shared with the adapter and switches the wait
 * and empty-result views. A reply with code "MakeWishOrderdone" and mark "366" clears the list and
 * asks again. The back button and the title icon reset the grid state the same way before leaving.
 */
package com.bririvan.userService;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.bririvan.userService.adapter.WishAdapter;
import com.bririvan.userService.util.ResourceUtil;
import com.bririvan.userService.util.TcpClient;
import com.bririvan.userService.util.business.BusinessSender;
import com.mq.db.module.BusinessEntity;
import com.mq.db.module.TabOrder;

import java.util.ArrayList;
import java.util.List;

public class WishActivity extends BaseActivity {
    /**
     * Returned by getInstance; onDestroy clears it only while it still points at this instance.
     */
    private static WishActivity wishActivity;
    private ImageView titleIv;
    private TextView titleTv;
    private ImageView waitIv;
    private RelativeLayout waitLayout;
    private ImageView noResultIv;
    private PullToRefreshGridView gv;
    private WishAdapter adapter;
    private List<TabOrder> list;
    /**
     * Replaced by the page number of each non-empty reply.
     */
    private int page = 1;
    private int pageSize = 12;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        wishActivity = this;
        super.onCreate(savedInstanceState);
        TcpClient.sendMsg("ping");
        setContentView(R.layout.wish);
        gv = (PullToRefreshGridView) findViewById(R.id.gv);
        titleIv = (ImageView) findViewById(R.id.title_iv);
        titleTv = (TextView) findViewById(R.id.title_tv);
        waitIv = (ImageView) findViewById(R.id.wait_iv);
        waitLayout = (RelativeLayout) findViewById(R.id.wait_layout);
        noResultIv = (ImageView) findViewById(R.id.no_result_iv);
        titleIv.setImageResource(R.drawable.top_bnt_back);
        titleTv.setText("许愿单");
        // The list starts clickable; the back paths set this flag again before leaving.
        isCanClickList = true;
        // The wait animation runs until the first reply hides waitLayout.
        final AnimationDrawable animationDrawable = ResourceUtil.getDiyAnimateView(getApplicationContext());
        waitIv.setImageDrawable(animationDrawable);
        animationDrawable.start();
        list = new ArrayList<TabOrder>();
        // The adapter holds the same list object, so every change to list is followed by
        // notifyDataSetChanged.
        adapter = new WishAdapter(this, list, sp);
        gv.setAdapter(adapter);
        gv.setMode(PullToRefreshBase.Mode.BOTH);
        // The request asks for the whole list, so a pull from either end loads it again in place of the rows shown.
        gv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {

            @Override
            public void onRefresh(PullToRefreshBase<GridView> refreshView) {
                // The grid is emptied before the query, so it shows no rows until the reply
                // arrives.
                list.clear();
                adapter.notifyDataSetChanged();
                TabOrder tabOrder = new TabOrder();
                tabOrder.setUserId(sp.getString("UserId", null));
                BusinessSender.queryWishOrder(tabOrder, "364");
            }
        });

        // Restores the grid's enabled state, list clicking and two-way pull mode before finishing,
        // the same steps as onBackPressed.
        titleIv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gv.setEnabled(true);
                isCanClickList = true;
                gv.setMode(PullToRefreshBase.Mode.BOTH);
                finish();
            }
        });
        // The first load uses the same request as the refresh listener; a missing UserId is sent
        // as null.
        TabOrder tabOrder = new TabOrder();
        tabOrder.setUserId(sp.getString("UserId", null));
        BusinessSender.queryWishOrder(tabOrder, "364");
    }

    public static WishActivity getInstance() {
        return wishActivity;
    }

    @Override
    public void excute(BusinessEntity entity) {
        if (entity.getCode().equals("MakeWishOrderdone") && entity.getMark().equals("364")) {
            gv.onRefreshComplete();
            // An empty or null reply shows the empty image only if the list holds nothing; a
            // refresh that cleared the list and got zero rows shows it, and existing rows keep it
            // hidden.
            if (entity.getJsons() == null || entity.getJsons().size() == 0) {
                toastUtils.makeText("已经到底了");
                if (list.size() == 0) {
                    noResultIv.setVisibility(View.VISIBLE);
                }else {
                    noResultIv.setVisibility(View.GONE);
                }
                waitLayout.setVisibility(View.GONE);
            }else {
                page = entity.getPage();
                // Parsed orders are appended, not swapped in, so the refresh and delete paths
                // clear the list first to avoid duplicate rows.
                for (String str : entity.getJsons()) {
                    TabOrder order = gson.fromJson(str, TabOrder.class);
                    list.add(order);
                }
                toastUtils.makeText("加载完成");
                waitLayout.setVisibility(View.GONE);
                noResultIv.setVisibility(View.GONE);
            }
            adapter.notifyDataSetChanged();
        } else if (entity.getCode().equals("MakeWishOrderdone") && entity.getMark().equals("366")) {
            toastUtils.makeText("删除成功");
            gv.onRefreshComplete();
            list.clear();
            adapter.notifyDataSetChanged();
            TabOrder tabOrder = new TabOrder();
            tabOrder.setUserId(sp.getString("UserId", null));
            BusinessSender.queryWishOrder(tabOrder, "364");
        }
    }

    @Override
    public void onBackPressed() {
        gv.setEnabled(true);
        isCanClickList = true;
        gv.setMode(PullToRefreshBase.Mode.BOTH);
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        if (wishActivity == this) {
            wishActivity = null;
        }
        super.onDestroy();
    }

}
