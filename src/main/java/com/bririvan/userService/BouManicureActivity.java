/*
 * Shows a one-column, pull-to-refresh list of shops under a header row of category buttons, and
 * pages through the shops over the shared TcpClient connection. Requests are BusinessEntity
 * objects sent as Gson JSON, and each reply comes back through excute, matched by code and mark. A
 * 432 reply builds the button row, and the first build starts the first query. Queries are page-1
 * project queries (433 for button 0, 434 for button 1), page+1 pull-ups, or nearby queries (323,
 * 435). The shared state (page, order, search text, currentProject, isNearBy) is reset by every
 * button, sort tab, search toggle and FLUSH broadcast before it sends a fresh page-1 query.
 */
package com.bririvan.userService;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.bririvan.userService.adapter.BouManicureShopDetailAdapter;
import com.bririvan.userService.bean.ScreenSizeBean;
import com.bririvan.userService.util.GeoInfoListener;
import com.bririvan.userService.util.OtherUtil;
import com.bririvan.userService.util.ResourceUtil;
import com.bririvan.userService.util.TcpClient;
import com.bririvan.userService.util.business.BusinessSender;
import com.mq.db.module.BusinessEntity;
import com.mq.db.module.DictSubjectButton;
import com.mq.db.module.TabShop;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 美甲
 *
 */
public class BouManicureActivity extends BaseActivity{

    /**
     * The raw GridView inside shopGv, used for its scroll listener.
     */
    private GridView headGv;

    private TextView titleTv;
    private ImageView titleIv;
    private ImageView diySearchIconIv;
    private EditText searchEt;
    private ImageView noResultIv;
    private ImageView waitIv;
    private ImageView titleEndIv;
    /**
     * Rows shown by shopAdapter; every reset clears this list in place so the adapter keeps the
     * same list object.
     */
    private List<TabShop> shopList;

    private BouManicureShopDetailAdapter shopAdapter;

    private PullToRefreshGridView shopGv;

    private TextView orderPopularityTv;
    private TextView orderStarTv;
    private TextView orderNearTv;

    private RelativeLayout shopLayout;
    private RelativeLayout headLayout2;
    private RelativeLayout waitLayout;

    private LinearLayout buttonLayout2;
    private List<DictSubjectButton> buttonList;

    /**
     * Last page loaded. It only moves forward when a reply with rows arrives, so an empty reply
     * leaves it unchanged and the next pull-up asks for the same page again.
     */
    private int page = 1;
    private int pageSize = 12;
    /**
     * Sort clause sent as the first JSON element of each project query. It stays empty until a
     * sort tab is chosen, and the nearby tab sets it back to empty.
     */
    private String order = "";
    /**
     * True while the nearby results are shown; pull-up paging is turned off in that mode.
     */
    private boolean isNearBy;
    /**
     * Broadcast action that makes this screen reload page 1 of the current project.
     */
    public final static String FLUSH = "flush";
    private IntentFilter filter;
    private BroadcastReceiver receiver;
    private BroadcastReceiver exitToHomeReceiver;
    private IntentFilter exitToHomeFilter;
    /**
     * Cleared when a nearby query is sent and set again in excute.
     */
    private boolean isCanFlushNearBy = true;

    /**
     * Index into buttonList of the selected button. It chooses the code, method and mark of every
     * project query.
     */
    private int currentProject = 0;
    private int preCurrentProject;

    /**
     * Intent extra "button", passed to loadSubjectButton to ask for the header buttons.
     */
    private String button;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The static instance is set before super.onCreate, so getInstance returns this activity
        // from that point on.
        bouManicureActivity = this;
        super.onCreate(savedInstanceState);
        TcpClient.sendMsg("ping");
        setContentView(R.layout.around);
        shopGv = (PullToRefreshGridView) findViewById(R.id.shop_gv);
        titleEndIv = (ImageView) findViewById(R.id.title_end_iv);
        titleIv = (ImageView) findViewById(R.id.title_iv);
        diySearchIconIv = (ImageView) findViewById(R.id.diy_search_icon);
        searchEt = (EditText) findViewById(R.id.diy_search);
        waitIv = (ImageView) findViewById(R.id.wait_iv);
        waitLayout = (RelativeLayout) findViewById(R.id.wait_layout);
        noResultIv = (ImageView) findViewById(R.id.no_result_iv);
        titleTv = (TextView) findViewById(R.id.title_tv);
        orderPopularityTv = (TextView) findViewById(R.id.order_popularity_tv);
        orderStarTv = (TextView) findViewById(R.id.order_star_tv);
        orderNearTv = (TextView) findViewById(R.id.order_near_tv);
        shopLayout = (RelativeLayout) findViewById(R.id.shop_layout);
        headLayout2 = (RelativeLayout) LayoutInflater.from(this).inflate(
                R.layout.diy_head, null);
        buttonLayout2 = (LinearLayout) headLayout2.findViewById(R.id.button_layout);
        // The waiting animation runs until the first shop reply hides waitLayout.
        AnimationDrawable animationDrawable = ResourceUtil.getDiyAnimateView(getApplicationContext());
        waitIv.setImageDrawable(animationDrawable);
        animationDrawable.start();
        button = getIntent().getStringExtra("button");

        titleIv.setImageResource(R.drawable.top_bnt_back);
        titleEndIv.setImageResource(R.drawable.diy_search);
        isCanClickList = true;

        shopGv.setVisibility(View.VISIBLE);
        titleTv.setText("微店");

        shopList = new ArrayList<TabShop>();
        // Only pull-up is enabled; a fresh load comes from the buttons, tabs, search and FLUSH
        // instead of pull-down.
        shopGv.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        PullToRefreshGridView.InternalGridView big = shopGv.getGridView();
        // One column makes the grid act as a list, and the header is list position 0, which shifts
        // every row index by one.
        big.setNumColumn(1);
        big.addHeaderView(headLayout2);
        shopAdapter = new BouManicureShopDetailAdapter(this, shopList);
        shopGv.setAdapter(shopAdapter);
        shopGv.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载");
        shopGv.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在刷新");
        headGv = shopGv.getRefreshableView();
        headGv.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (headGv.getChildAt(0) != null) {
                    // Scroll offset in pixels, found from the index of the first visible child
                    // times its height, less that child's top. This assumes rows share one height.
                    int top = (firstVisibleItem) * headGv.getChildAt(0).getHeight() - headGv.getChildAt(0).getTop();
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) shopLayout.getLayoutParams();
                    // The sort bar sits just under the header until the header has scrolled far
                    // enough, then it stays at the top. Example: header 400, bar 80, offset 100
                    // gives a margin of 400-100-80 = 220. An offset of 350 is above 320, so the
                    // margin becomes 0.
                    if (top > headLayout2.getHeight() - shopLayout.getHeight()) {
                        lp.topMargin = 0;
                    } else {
                        lp.topMargin = headLayout2.getHeight() - top - shopLayout.getHeight();
                    }
                    shopLayout.setLayoutParams(lp);
                }
            }
        });
        shopGv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    // With two or fewer rows, down and move events are consumed, so no scroll or
                    // pull-up starts on a nearly empty list.
                    return shopList.size() <= 2;
                }
                if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
                    return shopList.size() <= 2;
                }
                return false;
            }
        });
        shopGv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> gridViewPullToRefreshBase) {

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> gridViewPullToRefreshBase) {
                // Nearby results are not paged, so the pull is ended at once with no request.
                if (isNearBy) {
                    shopGv.onRefreshComplete();
                } else {
                    // The guard covers a pull before the 432 reply has filled buttonList.
                    if (buttonList != null && buttonList.size() > currentProject) {
                        BusinessEntity entity = new BusinessEntity();
                        entity.setCode(buttonList.get(currentProject).getCode());
                        if (order != null) {
                            // The sort clause is always added before the search text, so the JSON
                            // list has the same order in every project query.
                            entity.addJson(order);
                        }
                        if (searchEt.getText().toString() != null) {
                            entity.addJson(searchEt.getText().toString());
                        }
                        // The next page is asked for, but page itself is updated only when excute
                        // gets rows back. Example: with page 2 loaded, this asks for 3, and a
                        // non-empty reply sets page to 3.
                        entity.setPage(page + 1);
                        entity.setPageSize(pageSize);
                        if (currentProject == 0) {
                            entity.setMark("433");
                            entity.setMethod(buttonList.get(currentProject).getMethod());
                        } else if (currentProject == 1) {
                            entity.setMark("434");
                            entity.setMethod(buttonList.get(currentProject).getMethod());
                        }
                        TcpClient.sendMsg(gson.toJson(entity));
                    }
                }
            }
        });
        shopGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                try {
                    Intent intent = new Intent(BouManicureActivity.this,
                            BouManicureShopDetailActivity.class);
                    // The header takes position 0, so row n is shopList index n-1. A tap on the
                    // header gives index -1, and the catch drops the resulting exception.
                    intent.putExtra("ShopId", shopList.get(position - 1).getShopId());
                    startActivity(intent);
                } catch (Exception e) {
                }
            }
        });
        receiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // Reloads page 1 of the current project with the current sort and search text,
                // clearing the old rows first.
                page = 1;
                shopList.clear();
                shopAdapter.notifyDataSetChanged();
                if (buttonList != null && buttonList.size() > currentProject) {
                    BusinessEntity entity = new BusinessEntity();
                    entity.setCode(buttonList.get(currentProject).getCode());
                    if (order != null) {
                        entity.addJson(order);
                    }
                    if (searchEt.getText().toString() != null) {
                        entity.addJson(searchEt.getText().toString());
                    }
                    entity.setPage(page);
                    entity.setPageSize(pageSize);
                    if (currentProject == 0) {
                        entity.setMark("433");
                        entity.setMethod(buttonList.get(currentProject).getMethod());
                    } else if (currentProject == 1) {
                        entity.setMark("434");
                        entity.setMethod(buttonList.get(currentProject).getMethod());
                    }
                    TcpClient.sendMsg(gson.toJson(entity));
                }
            }
        };
        filter = new IntentFilter(FLUSH);
        registerReceiver(receiver, filter);
        // Closes this screen when the app-wide exit-to-home broadcast arrives.
        exitToHomeReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                finish();
            }
        };
        exitToHomeFilter = new IntentFilter(EXIT_TO_HOME);
        registerReceiver(exitToHomeReceiver, exitToHomeFilter);

        // Asks for the header buttons; the 432 reply goes to excute, which calls setLayout.
        BusinessSender.loadSubjectButton(button, "432");

        titleIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //模拟一次返回键:隐藏键盘
                InputMethodManager imm = (InputMethodManager) getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(searchEt.getWindowToken(), 0);

                // Waits 500 ms on a background thread, so the UI thread is not blocked while the
                // keyboard hides, then finishes.
                new Thread() {
                    public void run() {
                        super.run();
                        try {
                            sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        isCanClickList = true;
                        finish();
                    }
                }.start();
            }
        });
        titleEndIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!OtherUtil.isFastClick()) {
                    //模拟一次返回键:隐藏键盘
                    InputMethodManager imm = (InputMethodManager) getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(searchEt.getWindowToken(), 0);

                    isNearBy = false;
                    // The search icon toggles the box. Closing it runs the query with the typed
                    // text still in it; opening it sends nothing.
                    if (searchEt.getVisibility() == View.VISIBLE) {
                        searchEt.setVisibility(View.GONE);
                        diySearchIconIv.setVisibility(View.GONE);
                        page = 1;
                        shopList.clear();
                        shopAdapter.notifyDataSetChanged();
                        if (buttonList != null && buttonList.size() > currentProject) {
                            BusinessEntity entity = new BusinessEntity();
                            entity.setCode(buttonList.get(currentProject).getCode());
                            if (order != null) {
                                entity.addJson(order);
                            }
                            if (searchEt.getText().toString() != null) {
                                entity.addJson(searchEt.getText().toString());
                            }
                            entity.setPage(page);
                            entity.setPageSize(pageSize);
                            if (currentProject == 0) {
                                entity.setMark("433");
                                entity.setMethod(buttonList.get(currentProject).getMethod());
                            } else if (currentProject == 1) {
                                entity.setMark("434");
                                entity.setMethod(buttonList.get(currentProject).getMethod());
                            }
                            TcpClient.sendMsg(gson.toJson(entity));
                        }
                    } else {
                        // Only shows the box; the search runs on the next tap, when the box
                        // closes.
                        searchEt.setVisibility(View.VISIBLE);
                        diySearchIconIv.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        orderPopularityTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!OtherUtil.isFastClick()) {
                    orderPopularityTv.setBackgroundResource(R.drawable.rob_menu_select);
                    orderStarTv.setBackgroundResource(R.drawable.rob_menu);
                    orderNearTv.setBackgroundResource(R.drawable.rob_menu);
                    orderPopularityTv.setTextColor(Color.parseColor("#ed3470"));
                    orderStarTv.setTextColor(Color.parseColor("#000000"));
                    orderNearTv.setTextColor(Color.parseColor("#000000"));
                    // Sort by order amount, highest first. page is reset and nearby mode is left,
                    // so this is a fresh page-1 query that keeps any search text.
                    order = "order_amount desc";
                    page = 1;
                    isNearBy = false;
                    shopList.clear();
                    shopAdapter.notifyDataSetChanged();
                    if (buttonList != null && buttonList.size() > currentProject) {
                        BusinessEntity entity = new BusinessEntity();
                        entity.setCode(buttonList.get(currentProject).getCode());
                        if (order != null) {
                            entity.addJson(order);
                        }
                        if (searchEt.getText().toString() != null) {
                            entity.addJson(searchEt.getText().toString());
                        }
                        entity.setPage(page);
                        entity.setPageSize(pageSize);
                        if (currentProject == 0) {
                            entity.setMark("433");
                            entity.setMethod(buttonList.get(currentProject).getMethod());
                        } else if (currentProject == 1) {
                            entity.setMark("434");
                            entity.setMethod(buttonList.get(currentProject).getMethod());
                        }
                        TcpClient.sendMsg(gson.toJson(entity));
                    }
                }
            }
        });
        orderStarTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!OtherUtil.isFastClick()) {
                    orderPopularityTv.setBackgroundResource(R.drawable.rob_menu);
                    orderStarTv.setBackgroundResource(R.drawable.rob_menu_select);
                    orderNearTv.setBackgroundResource(R.drawable.rob_menu);
                    orderPopularityTv.setTextColor(Color.parseColor("#000000"));
                    orderStarTv.setTextColor(Color.parseColor("#ed3470"));
                    orderNearTv.setTextColor(Color.parseColor("#000000"));
                    // Same flow as the popularity tab, but sorts by level, highest first.
                    order = "level desc";
                    page = 1;
                    isNearBy = false;
                    shopList.clear();
                    shopAdapter.notifyDataSetChanged();
                    if (buttonList != null && buttonList.size() > currentProject) {
                        BusinessEntity entity = new BusinessEntity();
                        entity.setCode(buttonList.get(currentProject).getCode());
                        if (order != null) {
                            entity.addJson(order);
                        }
                        if (searchEt.getText().toString() != null) {
                            entity.addJson(searchEt.getText().toString());
                        }
                        entity.setPage(page);
                        entity.setPageSize(pageSize);
                        if (currentProject == 0) {
                            entity.setMark("433");
                            entity.setMethod(buttonList.get(currentProject).getMethod());
                        } else if (currentProject == 1) {
                            entity.setMark("434");
                            entity.setMethod(buttonList.get(currentProject).getMethod());
                        }
                        TcpClient.sendMsg(gson.toJson(entity));
                    }
                }
            }
        });
        orderNearTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!OtherUtil.isFastClick()) {

                    orderPopularityTv.setBackgroundResource(R.drawable.rob_menu);
                    orderStarTv.setBackgroundResource(R.drawable.rob_menu);
                    orderNearTv.setBackgroundResource(R.drawable.rob_menu_select);
                    orderPopularityTv.setTextColor(Color.parseColor("#000000"));
                    orderStarTv.setTextColor(Color.parseColor("#000000"));
                    orderNearTv.setTextColor(Color.parseColor("#ed3470"));

                    // Blocks a second nearby query until excute clears the flag on a 323 or 435
                    // reply, or on any reply that falls through to the final else. The flag is
                    // set to false only when a query is actually sent.
                    if (isCanFlushNearBy) {
                        // With no known location, only the tab highlight changes and no query is
                        // sent.
                        if (GeoInfoListener.location != null) {
                            page = 1;
                            // Clearing the sort here means any later project query from a button
                            // goes out unsorted until a sort tab is chosen again.
                            order = "";
                            isNearBy = true;
                            shopList.clear();
                            shopAdapter.notifyDataSetChanged();
                            if (currentProject == 0) {
                                isCanFlushNearBy = false;
                                // Six decimals with Locale.US always give a '.' decimal mark
                                // whatever the device locale. For example, 121.4737 becomes
                                // "121.473700".
                                BusinessSender.queryAroundLonLatShop(
                                        String.format(Locale.US, "%.6f", GeoInfoListener.location.getLongitude()),
                                        String.format(Locale.US, "%.6f", GeoInfoListener.location.getLatitude()), page, pageSize, "323");
                            } else if (currentProject == 1) {
                                isCanFlushNearBy = false;
                                BusinessSender.queryBandNearByShops(
                                        String.format(Locale.US, "%.6f", GeoInfoListener.location.getLongitude()),
                                        String.format(Locale.US, "%.6f", GeoInfoListener.location.getLatitude()), page, pageSize, "435");
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * The current screen for code outside the activity; it is null before onCreate and after
     * onDestroy.
     */
    private static BouManicureActivity bouManicureActivity;

    public static BouManicureActivity getInstance() {
        return bouManicureActivity;
    }

    /**
     * Handles server replies. Shop-list replies for marks 433, 434, 323 and 435 append to
     * shopList, which a page-1 reply empties first. A 432 reply rebuilds the button row.
     */
    @Override
    public void excute(BusinessEntity entity) {
        // The 433 and 434 marks share one branch, since both are replies to project list queries.
        if (entity.getCode().equals("QueryShopInfodone") && entity.getMark().equals("433")
                || (entity.getCode().equals("QueryShopInfodone") && entity.getMark().equals("434"))) {
            shopGv.onRefreshComplete();
            // Page 1 is asked only right after the list is reset, and replies come back in the order
            // asked, so a page-1 reply starts the list afresh: rows of an earlier query that came in
            // after the reset go with it.
            if (Integer.valueOf(1).equals(entity.getPage())) {
                page = 1;
                shopList.clear();
            }
            // An empty or missing batch means the end was reached ("已经到底了"). The no-result image
            // shows only when the list is still empty, for example after an empty page-1 reply.
            if (entity.getJsons() == null || entity.getJsons().size() == 0) {
                toastUtils.makeText("已经到底了");
                if (shopList.size() == 0) {
                    noResultIv.setVisibility(View.VISIBLE);
                } else {
                    noResultIv.setVisibility(View.GONE);
                }
                waitLayout.setVisibility(View.GONE);
            } else {
                // The page number comes from the reply rather than the request, so page follows
                // what has actually loaded.
                page = entity.getPage();
                for (int i = 0; i < entity.getJsons().size(); i++) {
                    TabShop tabShop = gson.fromJson(entity.getJsons().get(i), TabShop.class);
                    shopList.add(tabShop);
                }
                toastUtils.makeText("加载完成");
                waitLayout.setVisibility(View.GONE);
                noResultIv.setVisibility(View.GONE);
            }
            shopAdapter.notifyDataSetChanged();
        } else if (entity.getCode().equals("QueryShopInfodone") && entity.getMark().equals("323")) {
            // This branch and the 435 one repeat the list handling, then reopen the nearby tab at
            // their end.
            shopGv.onRefreshComplete();
            // Page 1 is asked only right after the list is reset, and replies come back in the order
            // asked, so a page-1 reply starts the list afresh: rows of an earlier query that came in
            // after the reset go with it.
            if (Integer.valueOf(1).equals(entity.getPage())) {
                page = 1;
                shopList.clear();
            }
            if (entity.getJsons() == null || entity.getJsons().size() == 0) {
                toastUtils.makeText("已经到底了");
                if (shopList.size() == 0) {
                    noResultIv.setVisibility(View.VISIBLE);
                } else {
                    noResultIv.setVisibility(View.GONE);
                }
                waitLayout.setVisibility(View.GONE);
            } else {
                page = entity.getPage();
                for (int i = 0; i < entity.getJsons().size(); i++) {
                    TabShop tabShop = gson.fromJson(entity.getJsons().get(i), TabShop.class);
                    shopList.add(tabShop);
                }
                toastUtils.makeText("加载完成");
                waitLayout.setVisibility(View.GONE);
                noResultIv.setVisibility(View.GONE);
            }
            shopAdapter.notifyDataSetChanged();
            isCanFlushNearBy = true;
        } else if (entity.getCode().equals("QueryShopInfodone") && entity.getMark().equals("435")) {
            shopGv.onRefreshComplete();
            // Page 1 is asked only right after the list is reset, and replies come back in the order
            // asked, so a page-1 reply starts the list afresh: rows of an earlier query that came in
            // after the reset go with it.
            if (Integer.valueOf(1).equals(entity.getPage())) {
                page = 1;
                shopList.clear();
            }
            if (entity.getJsons() == null || entity.getJsons().size() == 0) {
                toastUtils.makeText("已经到底了");
                if (shopList.size() == 0) {
                    noResultIv.setVisibility(View.VISIBLE);
                } else {
                    noResultIv.setVisibility(View.GONE);
                }
                waitLayout.setVisibility(View.GONE);
            } else {
                page = entity.getPage();
                for (int i = 0; i < entity.getJsons().size(); i++) {
                    TabShop tabShop = gson.fromJson(entity.getJsons().get(i), TabShop.class);
                    shopList.add(tabShop);
                }
                toastUtils.makeText("加载完成");
                waitLayout.setVisibility(View.GONE);
                noResultIv.setVisibility(View.GONE);
            }
            shopAdapter.notifyDataSetChanged();
            isCanFlushNearBy = true;
        } else if (entity.getCode().equals("LoadSubjectButtondone") && entity.getMark().equals("432")) {
            // The list is reused on a later 432 reply; clearing it keeps the old buttons from
            // staying next to the new ones.
            if (buttonList == null) {
                buttonList = new ArrayList<DictSubjectButton>();
            } else {
                buttonList.clear();
            }
            for (int i = 0; i < entity.getJsons().size(); i++) {
                buttonList.add(gson.fromJson(entity.getJsons().get(i), DictSubjectButton.class));
            }
            // Old button views are removed before setLayout adds one view per entry, so a second
            // 432 reply does not double the row.
            buttonLayout2.removeAllViews();
            setLayout(buttonLayout2);
        } else {
            isCanFlushNearBy = true;
        }
    }

    /**
     * 设置按钮所在布局
     *
     * @param btnLayout
     */
    private void setLayout(final LinearLayout btnLayout) {

        // Each button gets a vertical box with weight 1, so the boxes share the row width evenly.
        // It holds the image as child 0, the arrow as child 1 and a 1 px line as child 2. The
        // click code reaches these by index, so the order of addView calls here must stay the
        // same.
        for (int i = 0; i < buttonList.size(); i++) {
            final LinearLayout layout = new LinearLayout(this);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setGravity(Gravity.CENTER_HORIZONTAL);
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            params.weight = 1;
            layout.setLayoutParams(params);
            int width = ScreenSizeBean.getInstance().getScreenW();
            // Image height is a quarter of the screen width less 60 px. Example: 1080 / 4 - 60 =
            // 210.
            int buttonWH = width / 4 - 60;
            final ImageView iv = new ImageView(this);
            // The view id holds the button's index in buttonList, and the click handler reads it
            // back as currentProject.
            iv.setId(i);
            LinearLayout.LayoutParams ivparams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, buttonWH);
            ivparams.topMargin = 30;
            ivparams.bottomMargin = 30;

            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!OtherUtil.isFastClick()) {
                        preCurrentProject = currentProject + 1;
                        currentProject = iv.getId();
                        isNearBy = false;
                        // Clearing the search box first means a button query always goes out with
                        // empty search text.
                        searchEt.setText("");
                        page = 1;
                        shopList.clear();
                        shopAdapter.notifyDataSetChanged();
                        if (buttonList != null && buttonList.size() > currentProject) {
                            BusinessEntity entity = new BusinessEntity();
                            entity.setCode(buttonList.get(currentProject).getCode());
                            if (order != null) {
                                entity.addJson(order);
                            }
                            if (searchEt.getText().toString() != null) {
                                entity.addJson(searchEt.getText().toString());
                            }
                            entity.setPage(page);
                            entity.setPageSize(pageSize);
                            // Stops the raise animation and hides the arrow on every button before
                            // the chosen one is marked.
                            for (int i = 0; i < buttonLayout2.getChildCount(); i++) {
                                ((ImageView) ((LinearLayout) buttonLayout2.getChildAt(i)).getChildAt(0)).clearAnimation();
                                ((ImageView) ((LinearLayout) buttonLayout2.getChildAt(i)).getChildAt(1)).setVisibility(View.INVISIBLE);
                            }
                            if (currentProject == 0) {
                                entity.setMark("433");
                                entity.setMethod(buttonList.get(currentProject).getMethod());
                                Animation scaleAnimation = AnimationUtils.loadAnimation(BouManicureActivity.this, R.anim.main_up);
                                // With fill after, the button stays in its raised end state after
                                // the animation stops, until clearAnimation resets it.
                                scaleAnimation.setFillEnabled(true);
                                scaleAnimation.setFillAfter(true);
                                scaleAnimation.setFillBefore(false);
                                ((ImageView) ((LinearLayout) buttonLayout2.getChildAt(0)).getChildAt(0)).startAnimation(scaleAnimation);
                                ((ImageView) ((LinearLayout) buttonLayout2.getChildAt(0)).getChildAt(1)).setVisibility(View.VISIBLE);
                            } else if (currentProject == 1) {
                                entity.setMark("434");
                                entity.setMethod(buttonList.get(currentProject).getMethod());
                                Animation scaleAnimation = AnimationUtils.loadAnimation(BouManicureActivity.this, R.anim.main_up);
                                scaleAnimation.setFillEnabled(true);
                                scaleAnimation.setFillAfter(true);
                                scaleAnimation.setFillBefore(false);
                                ((ImageView) ((LinearLayout) buttonLayout2.getChildAt(1)).getChildAt(0)).startAnimation(scaleAnimation);
                                ((ImageView) ((LinearLayout) buttonLayout2.getChildAt(1)).getChildAt(1)).setVisibility(View.VISIBLE);
                            }
                            TcpClient.sendMsg(gson.toJson(entity));
                        }
                    }
                }
            });
            // The image name carries a height and width suffix built from buttonWH, and Uri.encode
            // escapes the whole name, including the '@'.
            Picasso.with(this).load("http://img.shop-images.example/" + Uri.encode(buttonList.get(i).getButtonImage() + "@" + buttonWH + "h_" + buttonWH + "w.png")).into(iv);
            layout.addView(iv, ivparams);
            ImageView iconIv = new ImageView(this);
            iconIv.setImageResource(R.drawable.arrows_button);
            iconIv.setVisibility(View.INVISIBLE);
            LinearLayout.LayoutParams iconparams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            iconparams.topMargin = 10;
            layout.addView(iconIv, iconparams);
            ImageView lineIv = new ImageView(this);
            lineIv.setBackgroundColor(Color.parseColor("#ff85b3"));
            LinearLayout.LayoutParams lineparams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
            layout.addView(lineIv, lineparams);
            btnLayout.addView(layout);

            // On the first build only, button 0 is marked and its page-1 query (mark 433) is sent,
            // so the screen fills without a tap. It runs after addView, so child 0 already exists.
            if (i == 0 && isFirstLoad) {
                Animation scaleAnimation = AnimationUtils.loadAnimation(BouManicureActivity.this, R.anim.main_up);
                scaleAnimation.setFillEnabled(true);
                scaleAnimation.setFillAfter(true);
                scaleAnimation.setFillBefore(false);
                ((ImageView) ((LinearLayout) buttonLayout2.getChildAt(0)).getChildAt(0)).startAnimation(scaleAnimation);
                ((ImageView) ((LinearLayout) buttonLayout2.getChildAt(0)).getChildAt(1)).setVisibility(View.VISIBLE);
                page = 1;
                shopList.clear();
                shopAdapter.notifyDataSetChanged();
                BusinessEntity entity = new BusinessEntity();
                entity.setCode(buttonList.get(0).getCode());
                if (order != null) {
                    entity.addJson(order);
                }
                if (searchEt.getText().toString() != null) {
                    entity.addJson(searchEt.getText().toString());
                }
                entity.setPage(page);
                entity.setPageSize(pageSize);
                entity.setMark("433");
                entity.setMethod(buttonList.get(0).getMethod());
                TcpClient.sendMsg(gson.toJson(entity));
                // Cleared here, so a later 432 reply rebuilds the buttons without starting another
                // query.
                isFirstLoad = false;
            }
            // Ends any pull-up spinner still showing while the buttons are rebuilt.
            shopGv.onRefreshComplete();
        }
    }


    /**
     * 加载第一个按钮需要
     */
    private boolean isFirstLoad = true;

    @Override
    public void onBackPressed() {

        // The keyboard is hidden after super.onBackPressed, using the search box's window token.
        isCanClickList = true;
        super.onBackPressed();
        //模拟一次返回键:隐藏键盘
        InputMethodManager imm = (InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchEt.getWindowToken(), 0);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static only if it still points to this activity, so a newer instance is not
        // wiped by an older one's destroy.
        if (bouManicureActivity == this) {
            bouManicureActivity = null;
        }
        // Both receivers are registered in onCreate and must be unregistered here, so they stop
        // getting broadcasts after the screen is gone.
        if (receiver != null && filter != null) {
            unregisterReceiver(receiver);
        }
        if (exitToHomeReceiver != null && exitToHomeFilter != null) {
            unregisterReceiver(exitToHomeReceiver);
        }
    }
}
