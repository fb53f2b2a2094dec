/*
 * An Android screen that lists patterns one per row for the chosen subject button, with a search
 * panel, sort tabs and a price menu on top, pulling rows page by page over TcpClient. onCreate
 * wires the views and listeners, then asks for the label list (mark 431) and the subject buttons
 * (mark 430). Replies come back through excute: the button reply makes setLayout build the button
 * row, and on its first run setLayout selects button 0 and sends the first page-1 query. Every
 * query is a BusinessEntity carrying the selected button's code and a JSON PatternsQueryModel
 * built from the shared fields order, label, searchEt's text and the stored user id. Replies
 * marked 429 fill careList. No query can go out before buttonList arrives, since each request path
 * checks buttonList and currentProject first.
 */
package com.bririvan.userService;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.bririvan.userService.adapter.CareAdapter;
import com.bririvan.userService.bean.ScreenSizeBean;
import com.bririvan.userService.util.OtherUtil;
import com.bririvan.userService.util.ResourceUtil;
import com.bririvan.userService.util.TcpClient;
import com.bririvan.userService.util.business.BusinessSender;
import com.mq.db.module.BusinessEntity;
import com.mq.db.module.DictLabel;
import com.mq.db.module.DictSubjectButton;
import com.mq.db.module.PatternsQueryModel;
import com.mq.db.module.TabManicurePattern;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * The grid's touch listener returns without calling performClick, so the lint warning for that is
 * silenced on the class.
 */
@SuppressLint("ClickableViewAccessibility")
public class Diy3Activity extends BaseActivity {
    /**
     * Adapter over careList; the class also hands it activity results and ValidQrCode replies
     * through scanned and validQrCode.
     */
    private CareAdapter careAdapter;
    /**
     * Rows on screen. Each new query clears it, and excute appends each reply's rows. The adapter
     * holds this same list, so a change shows after notifyDataSetChanged.
     */
    private List<TabManicurePattern> careList;
    private PullToRefreshGridView careGv;
    private ImageView titleEndIv, titleIv, waitIv, noResultIv;
    private ImageView diySearchIconIv;
    private LinearLayout buttonLayout2;
    private TextView titleTv;
    /**
     * Loading overlay with the animated waitIv; excute hides it on the first pattern reply,
     * whether or not that reply has rows.
     */
    private RelativeLayout waitLayout;
    /**
     * page is the last page whose rows arrived; a pull-up asks for page + 1. pageSize is the row
     * count asked for in every request.
     */
    private int page = 1, pageSize = 12;
    /**
     * Raw "button" extra from the launching intent, passed unchanged to loadSubjectButton; it may
     * be null if the extra is absent.
     */
    private String button;
    /**
     * headLayout2 is the grid header holding the subject-button row; bouLayout is the sort bar
     * that the scroll listener moves so it sticks to the top.
     */
    private RelativeLayout headLayout2, bouLayout;
    private GridView bouGv, careBouGv;
    private EditText searchEt;
    private RelativeLayout searchLayout;
    private GridView searchGv;
    private ArrayAdapter<DictLabel> searchAdapter;
    /**
     * Labels for the search panel. Null until the 431 reply; after that, entry 0 is the local "全部"
     * entry whose id is null.
     */
    private List<DictLabel> searchList;
    private TextView comprehensiveTv, popularityTv, priceTv;
    /**
     * Sent as orderStr in every query. It holds either a sort ("" default, "orders desc", "price
     * desc", "price asc") or a price range ("0-100", "100-200"), because the price menu reuses
     * this one field.
     */
    private String order = "";
    private RelativeLayout priceLayout;
    private TextView priceTv1, priceTv2;
    private TextView priceTv3, priceTv4;
    private TextView priceTv5;
    private ImageView priceIv1, priceIv2, priceIv3, priceIv4, priceIv5;
    private BroadcastReceiver receiver, exitToHomeReceiver;
    private IntentFilter filter, exitToHomeFilter;
    /**
     * Active label filter; null means no label id goes into the query. Set from the search panel
     * and reset when a subject button is tapped.
     */
    private DictLabel label = null;
    /**
     * Single static instance for getInstance; onDestroy clears it only while it still points at
     * the instance being destroyed.
     */
    private static Diy3Activity diyActivity;
    /**
     * Broadcast action that makes this screen reload page 1 with its current filters.
     */
    public final static String FLUSH = "flush";
    private int preCurrentProject;
    private String status = "";
    /**
     * Index into buttonList of the selected subject button; the click handler takes it from the
     * tapped image's view id. It starts at 0 to match the button setLayout selects first.
     */
    private int currentProject = 0;
    /**
     * Subject buttons from the 430 reply; stays null until then, and every query path checks it
     * before reading it.
     */
    private List<DictSubjectButton> buttonList;
    /**
     * Lets setLayout auto-select button 0 and send the first query only once; later 430 replies
     * rebuild the row without doing so.
     */
    private boolean isFirstLoad = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so getInstance already returns this instance while the
        // base class sets up.
        diyActivity = this;
        super.onCreate(savedInstanceState);
        TcpClient.sendMsg("ping");
        setContentView(R.layout.diy_3);
        careGv = (PullToRefreshGridView) findViewById(R.id.care_gv);
        titleEndIv = (ImageView) findViewById(R.id.title_end_iv);
        titleIv = (ImageView) findViewById(R.id.title_iv);
        titleTv = (TextView) findViewById(R.id.title_tv);
        waitIv = (ImageView) findViewById(R.id.wait_iv);
        waitLayout = (RelativeLayout) findViewById(R.id.wait_layout);
        noResultIv = (ImageView) findViewById(R.id.no_result_iv);
        searchEt = (EditText) findViewById(R.id.diy_search);
        diySearchIconIv = (ImageView) findViewById(R.id.diy_search_icon);
        comprehensiveTv = (TextView) findViewById(R.id.comprehensive_tv);
        popularityTv = (TextView) findViewById(R.id.popularity_tv);
        priceTv = (TextView) findViewById(R.id.price_tv);
        searchLayout = (RelativeLayout) findViewById(R.id.search_layout);
        searchGv = (GridView) findViewById(R.id.search_gv);
        priceLayout = (RelativeLayout) findViewById(R.id.price_layout);
        priceTv1 = (TextView) findViewById(R.id.price1_tv);
        priceTv2 = (TextView) findViewById(R.id.price2_tv);
        priceTv3 = (TextView) findViewById(R.id.price3_tv);
        priceTv4 = (TextView) findViewById(R.id.price4_tv);
        priceTv5 = (TextView) findViewById(R.id.price5_tv);
        priceIv1 = (ImageView) findViewById(R.id.price1_iv);
        priceIv2 = (ImageView) findViewById(R.id.price2_iv);
        priceIv3 = (ImageView) findViewById(R.id.price3_iv);
        priceIv4 = (ImageView) findViewById(R.id.price4_iv);
        priceIv5 = (ImageView) findViewById(R.id.price5_iv);
        bouLayout = (RelativeLayout) findViewById(R.id.bou_layout);


        // The header is inflated without a parent and added to the grid below; its button row
        // stays empty until setLayout fills it from the 430 reply.
        headLayout2 = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.diy_head, null);
        buttonLayout2 = (LinearLayout) headLayout2.findViewById(R.id.button_layout);


        button = getIntent().getStringExtra("button");
        titleIv.setImageResource(R.drawable.top_bnt_back);
        titleEndIv.setImageResource(R.drawable.diy_search);
        titleTv.setText("美妆");

        // List taps start enabled. Opening the search panel or price menu turns this off, and
        // closing them turns it back on.
        isCanClickList=true;

          /*加载图片动画*/
        AnimationDrawable animationDrawable = ResourceUtil.getDiyAnimateView(getApplicationContext());
        // The frame animation keeps running in waitIv until excute hides waitLayout.
        waitIv.setImageDrawable(animationDrawable);
        animationDrawable.start();

        // The grid stays hidden until a subject button is selected, either by the first setLayout
        // run or by a tap.
        careGv.setVisibility(View.GONE);
        careList = new ArrayList<TabManicurePattern>();
        // Only pull-from-end is enabled, so the empty pull-down handler is never reached; pulling
        // up loads the next page.
        careGv.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        PullToRefreshGridView.InternalGridView big = careGv.getGridView();
        // One column, so each pattern row spans the full width under the header.
        big.setNumColumn(1);
        big.addHeaderView(headLayout2);
        careAdapter = new CareAdapter(this, careList,sp);
        careGv.setAdapter(careAdapter);
        // The (false, true) proxy targets only the end (pull-up) loading layout, which is the only
        // one enabled.
        careGv.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载");
        careGv.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在刷新");
        // The inner GridView; the scroll listener reads its visible children to measure how far
        // the list has scrolled.
        careBouGv = careGv.getRefreshableView();
        careBouGv.setOnScrollListener(new OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            // Estimates the scroll offset as first-child height × firstVisibleItem − first-child
            // top. Example: height 300, firstVisibleItem 2, top −50 gives 650. The bar's top
            // margin is header height − offset − bar height, floored at 0. With a 500 px header
            // and an 80 px bar, offset 100 gives 320, and offset 450 (over 420) gives 0, so the
            // bar rides the header's bottom edge and then pins to the top.
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // Before the first layout the grid has no children, so the offset can't be
                // measured and the bar is left in place.
                if (careBouGv.getChildAt(0) != null) {
                    int top = careBouGv.getChildAt(0).getHeight()
                            * firstVisibleItem
                            - careBouGv.getChildAt(0).getTop();
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) bouLayout
                            .getLayoutParams();
                    if (top > headLayout2.getHeight() - bouLayout.getHeight()) {
                        layoutParams.topMargin = 0;
                    } else {
                        layoutParams.topMargin = headLayout2.getHeight() - top
                                - bouLayout.getHeight();
                    }
                    bouLayout.setLayoutParams(layoutParams);
                }

            }
        });
        careGv.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // With two rows or fewer, DOWN and MOVE are consumed here, so the pull-to-refresh
                // never sees the gesture and a near-empty list can't be pulled to load more. With
                // more rows, false lets the normal scrolling and pulling run.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (careList.size() <= 2) {
                        return true;
                    } else {
                        return false;
                    }
                }
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    if (careList.size() <= 2) {
                        return true;
                    } else {
                        return false;
                    }
                }
                return false;
            }
        });
        careGv.setOnRefreshListener(new OnRefreshListener2<GridView>() {

            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<GridView> refreshView) {

            }

            // Requests page + 1 with the same filters as the current list but does not change
            // page; excute moves page only when the reply brings rows.
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {

                if (buttonList != null && buttonList.size() > currentProject) {
                    BusinessEntity entity = new BusinessEntity();
                    entity.setCode(buttonList.get(currentProject).getCode());
                    PatternsQueryModel pqm = new PatternsQueryModel();
                    if (order != null) {
                        pqm.setOrderStr(order);
                    }
                    if (label != null && label.getLabelId() != null) {
                        pqm.setLabelId(label.getLabelId());
                    }
                    // searchEt's text goes in as the keyword; it is an empty string when nothing
                    // is typed.
                    if (searchEt.getText().toString() != null) {
                        pqm.setKeyword(searchEt.getText().toString());
                    }
                    // The user id is read from the shared preferences and sent only when one is
                    // stored.
                    if (sp.getString("UserId", null) != null) {
                        pqm.setUserId(sp.getString("UserId", null));
                    }
                    // The query model travels as one JSON string in the entity's json list; the
                    // entity itself is serialized again below before sending.
                    entity.addJson(gson.toJson(pqm));
                    entity.setPage(page + 1);
                    entity.setPageSize(pageSize);
                    // Mark 429 and the button's method are set only for button 0, and excute
                    // handles QueryPatternsNewdone replies only when their mark is 429.
                    if (currentProject == 0) {
                        entity.setMark("429");
                        entity.setMethod(buttonList.get(currentProject)
                                .getMethod());
                    }
                    TcpClient.sendMsg(gson.toJson(entity));
                }
            }

        });

        // On a FLUSH broadcast the list resets to page 1 and is re-requested with the current
        // button, order, label and keyword.
        receiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                page = 1;
                careList.clear();
                careAdapter.notifyDataSetChanged();
                if (buttonList != null && buttonList.size() > currentProject) {


                    BusinessEntity entity = new BusinessEntity();
                    entity.setCode(buttonList.get(currentProject).getCode());
                    PatternsQueryModel pqm = new PatternsQueryModel();
                    if (order != null) {
                        pqm.setOrderStr(order);
                    }
                    if (label != null && label.getLabelId() != null) {
                        pqm.setLabelId(label.getLabelId());
                    }
                    if (searchEt.getText().toString() != null) {
                        pqm.setKeyword(searchEt.getText().toString());
                    }
                    if (sp.getString("UserId", null) != null) {
                        pqm.setUserId(sp.getString("UserId", null));
                    }
                    entity.addJson(gson.toJson(pqm));
                    entity.setPage(page);
                    entity.setPageSize(pageSize);
                    if (currentProject == 0) {
                        entity.setMark("429");
                        entity.setMethod(buttonList.get(currentProject)
                                .getMethod());
                    }
                    TcpClient.sendMsg(gson.toJson(entity));
                }

            }
        };
        filter = new IntentFilter(FLUSH);
        // Registered for this activity's lifetime; onDestroy unregisters it.
        registerReceiver(receiver, filter);
        // Closes this screen when EXIT_TO_HOME is broadcast.
        exitToHomeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                finish();
            }
        };
        exitToHomeFilter = new IntentFilter(EXIT_TO_HOME);
        registerReceiver(exitToHomeReceiver, exitToHomeFilter);

        // The label list is tagged 431; its reply fills searchList, which the search panel needs
        // before it can show labels.
        BusinessSender.loadCosmetologyLabel(null, "431");
        // The subject buttons are tagged 430; their reply builds the button row, and that first
        // build sends the first pattern query.
        BusinessSender.loadSubjectButton(button, "430");

        titleIv.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Back arrow: with the search panel or price menu open it closes them and restores
                // list taps and pull-up; otherwise it finishes the activity. The keyboard is
                // hidden in both cases.
                if (searchLayout.getVisibility() == View.VISIBLE
                        || priceLayout.getVisibility() == View.VISIBLE) {
                    searchLayout.setVisibility(View.GONE);
                    searchEt.setVisibility(View.GONE);
                    diySearchIconIv.setVisibility(View.GONE);
                    isCanClickList=true;
                    priceLayout.setVisibility(View.GONE);
                    setEnabled(true);
                    careGv.setEnabled(true);
                    careGv.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
                } else {
                    finish();
                }
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(searchEt.getWindowToken(), 0);
            }
        });
        titleEndIv.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The tap is ignored whenever isFastClick returns true.
                if (!OtherUtil.isFastClick()) {
                    // First tap opens the search panel; a tap while it is open hides the keyboard
                    // and starts Diy3SearchActivity with the current label, text, method and code.
                    if (searchLayout.getVisibility() == View.VISIBLE) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(searchEt.getWindowToken(),
                                0);
                        // The launch runs on a new thread after a 500 ms pause that follows the
                        // keyboard hide request. It does nothing if the buttons never arrived.
                        new Thread() {
                            public void run() {
                                super.run();
                                try {
                                    Thread.sleep(500L);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                if (buttonList == null) {
                                    return;
                                }
                                Intent intent = new Intent(Diy3Activity.this,
                                        Diy3SearchActivity.class);
                                Bundle b = new Bundle();
                                // label may be null here, in which case the search screen receives
                                // no label.
                                b.putSerializable("label", label);
                                intent.putExtras(b);
                                intent.putExtra("search", searchEt.getText()
                                        .toString());
                                intent.putExtra("method", buttonList
                                        .get(currentProject == -1 ? 0
                                                : currentProject).getMethod());
                                intent.putExtra("code",
                                        buttonList.get(currentProject)
                                                .getCode());

                                startActivity(intent);
                            }
                        }.start();

                    } else {

                        searchLayout.setVisibility(View.VISIBLE);
                        searchEt.setVisibility(View.VISIBLE);
                        diySearchIconIv.setVisibility(View.VISIBLE);
                        priceLayout.setVisibility(View.GONE);
                        // Opening clears the old search text and turns off list taps and pulling
                        // while the panel covers the list.
                        searchEt.setText("");
                        careGv.setEnabled(false);
                        isCanClickList=false;
                        careGv.setMode(PullToRefreshBase.Mode.DISABLED);
                        // Without the 431 reply the label grid gets no adapter. Otherwise a fresh
                        // ArrayAdapter is built on each open, so the label list is read again
                        // every time.
                        if (searchList != null) {
                            searchAdapter = new ArrayAdapter<DictLabel>(
                                    Diy3Activity.this,
                                    R.layout.boutique_search_item, searchList);
                            if (searchGv != null && searchAdapter != null) {
                                try {
                                    searchGv.setAdapter(searchAdapter);
                                    // A transparent ColorDrawable removes the default selection
                                    // highlight on the label grid.
                                    searchGv.setSelector(new ColorDrawable(0));
                                    searchGv.setOnItemClickListener(new OnItemClickListener() {

                                        @Override
                                        public void onItemClick(
                                                AdapterView<?> parent,
                                                View view, int position, long id) {

                                            if (buttonList != null
                                                    && buttonList.size() > currentProject) {
                                                // Choosing the "全部" entry (null id) clears the
                                                // label; any other entry becomes label. That label
                                                // then also filters later sort, price and pull-up
                                                // queries on this screen until a subject button is
                                                // tapped.
                                                label = searchList.get(position)
                                                        .getLabelId() == null ? null
                                                        : searchList
                                                        .get(position);
                                                Intent intent = new Intent(
                                                        Diy3Activity.this,
                                                        Diy3SearchActivity.class);
                                                Bundle b = new Bundle();
                                                b.putSerializable("label", label);
                                                intent.putExtras(b);
                                                intent.putExtra("search",
                                                        searchEt.getText()
                                                                .toString());
                                                intent.putExtra(
                                                        "method",
                                                        buttonList
                                                                .get(currentProject == -1 ? 0
                                                                        : currentProject)
                                                                .getMethod());
                                                intent.putExtra(
                                                        "code",
                                                        buttonList
                                                                .get(currentProject)
                                                                .getCode());

                                                startActivity(intent);
                                            }

                                        }
                                    });
                                } catch (Exception e) {

                                }
                            }
                        }
                    }
                }
            }
        });
        // Every sort or price choice resets to page 1 and clears the list before requesting, and
        // the page-1 reply starts the list afresh, so results of different orders never mix.
        comprehensiveTv.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Default sort: order becomes "" and the first page is requested again with the
                // current label and keyword.
                if (!OtherUtil.isFastClick()) {
                    comprehensiveTv
                            .setBackgroundResource(R.drawable.rob_menu_select);
                    popularityTv.setBackgroundResource(R.drawable.rob_menu);
                    priceTv.setBackgroundResource(R.drawable.rob_menu);
                    // The chosen tab gets the selected background and pink text; the other two
                    // revert to the plain background and black text.
                    comprehensiveTv.setTextColor(Color.parseColor("#ed3470"));
                    popularityTv.setTextColor(Color.parseColor("#000000"));
                    priceTv.setTextColor(Color.parseColor("#000000"));
                    priceLayout.setVisibility(View.GONE);

                    // Also closes the price menu state by re-enabling list taps and pull-up.
                    setEnabled(true);
                    order = "";
                    page = 1;
                    careList.clear();
                    careAdapter.notifyDataSetChanged();
                    if (buttonList != null
                            && buttonList.size() > currentProject) {
                        {

                            BusinessEntity entity = new BusinessEntity();
                            entity.setCode(buttonList.get(currentProject)
                                    .getCode());
                            PatternsQueryModel pqm = new PatternsQueryModel();
                            if (order != null) {
                                pqm.setOrderStr(order);
                            }
                            if (label != null && label.getLabelId() != null) {
                                pqm.setLabelId(label.getLabelId());
                            }
                            if (searchEt.getText().toString() != null) {
                                pqm.setKeyword(searchEt.getText().toString());
                            }
                            if (sp.getString("UserId", null) != null) {
                                pqm.setUserId(sp.getString("UserId", null));
                            }
                            entity.addJson(gson.toJson(pqm));
                            entity.setPage(page);
                            entity.setPageSize(pageSize);
                            if (currentProject == 0) {
                                entity.setMark("429");
                                entity.setMethod(buttonList.get(currentProject)
                                        .getMethod());
                            }
                            TcpClient.sendMsg(gson.toJson(entity));
                        }
                    }
                }
            }
        });
        popularityTv.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Popularity sort sends "orders desc" and restarts at page 1 like the other tabs.
                if (!OtherUtil.isFastClick()) {
                    comprehensiveTv.setBackgroundResource(R.drawable.rob_menu);
                    popularityTv
                            .setBackgroundResource(R.drawable.rob_menu_select);
                    priceTv.setBackgroundResource(R.drawable.rob_menu);
                    comprehensiveTv.setTextColor(Color.parseColor("#000000"));
                    popularityTv.setTextColor(Color.parseColor("#ed3470"));
                    priceTv.setTextColor(Color.parseColor("#000000"));
                    priceLayout.setVisibility(View.GONE);

                    setEnabled(true);
                    order = "orders desc";
                    page = 1;
                    careList.clear();
                    careAdapter.notifyDataSetChanged();
                    if (buttonList != null
                            && buttonList.size() > currentProject) {
                        BusinessEntity entity = new BusinessEntity();
                        entity.setCode(buttonList.get(currentProject).getCode());
                        PatternsQueryModel pqm = new PatternsQueryModel();
                        if (order != null) {
                            pqm.setOrderStr(order);
                        }
                        if (label != null && label.getLabelId() != null) {
                            pqm.setLabelId(label.getLabelId());
                        }
                        if (searchEt.getText().toString() != null) {
                            pqm.setKeyword(searchEt.getText().toString());
                        }
                        if (sp.getString("UserId", null) != null) {
                            pqm.setUserId(sp.getString("UserId", null));
                        }
                        entity.addJson(gson.toJson(pqm));
                        entity.setPage(page);
                        entity.setPageSize(pageSize);
                        if (currentProject == 0) {
                            entity.setMark("429");
                            entity.setMethod(buttonList.get(currentProject)
                                    .getMethod());
                        }
                        TcpClient.sendMsg(gson.toJson(entity));
                    }
                }
            }
        });
        priceTv.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The price tab has no fast-click guard and sends no query itself. It only toggles
                // the price menu, and the five options below do the querying.
                comprehensiveTv.setBackgroundResource(R.drawable.rob_menu);
                popularityTv.setBackgroundResource(R.drawable.rob_menu);
                priceTv.setBackgroundResource(R.drawable.rob_menu_select);
                comprehensiveTv.setTextColor(Color.parseColor("#000000"));
                popularityTv.setTextColor(Color.parseColor("#000000"));
                priceTv.setTextColor(Color.parseColor("#ed3470"));
                // Closing the menu restores list taps and pull-up. Opening it disables both and
                // closes the search panel, so only one overlay is open at a time.
                if (priceLayout.getVisibility() == View.VISIBLE) {
                    priceLayout.setVisibility(View.GONE);
                    setEnabled(true);
                } else {
                    priceLayout.setVisibility(View.VISIBLE);
                    isCanClickList=false;
                    careGv.setMode(PullToRefreshBase.Mode.DISABLED);
                    searchLayout.setVisibility(View.GONE);
                }
            }
        });
        priceTv1.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each option shows the check mark only on its own row and writes its text into
                // the price tab.
                priceIv1.setImageResource(R.drawable.selected);
                priceIv2.setImageResource(0);
                priceIv3.setImageResource(0);
                priceIv4.setImageResource(0);
                priceIv5.setImageResource(0);
                priceLayout.setVisibility(View.GONE);
                priceTv.setText("价格排序");

                setEnabled(true);
                // The first option goes back to the default "" order, the same as the default tab,
                // but leaves the price tab highlighted.
                order = "";
                page = 1;
                careList.clear();
                careAdapter.notifyDataSetChanged();
                if (buttonList != null
                        && buttonList.size() > currentProject) {
                    BusinessEntity entity = new BusinessEntity();
                    entity.setCode(buttonList.get(currentProject).getCode());
                    PatternsQueryModel pqm = new PatternsQueryModel();
                    if (order != null) {
                        pqm.setOrderStr(order);
                    }
                    if (label != null && label.getLabelId() != null) {
                        pqm.setLabelId(label.getLabelId());
                    }
                    if (searchEt.getText().toString() != null) {
                        pqm.setKeyword(searchEt.getText().toString());
                    }
                    if (sp.getString("UserId", null) != null) {
                        pqm.setUserId(sp.getString("UserId", null));
                    }
                    entity.addJson(gson.toJson(pqm));
                    entity.setPage(page);
                    entity.setPageSize(pageSize);
                    if (currentProject == 0) {
                        entity.setMark("429");
                        entity.setMethod(buttonList.get(currentProject)
                                .getMethod());
                    }
                    TcpClient.sendMsg(gson.toJson(entity));
                }
            }
        });
        priceTv2.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                priceIv1.setImageResource(0);
                priceIv2.setImageResource(R.drawable.selected);
                priceIv3.setImageResource(0);
                priceIv4.setImageResource(0);
                priceIv5.setImageResource(0);
                priceLayout.setVisibility(View.GONE);
                priceTv.setText("从高到低");

                setEnabled(true);
                // Descending price; like every option, it resets to page 1 and clears the list
                // before asking.
                order = "price desc";
                page = 1;
                careList.clear();
                careAdapter.notifyDataSetChanged();
                if (buttonList != null && buttonList.size() > currentProject) {
                    BusinessEntity entity = new BusinessEntity();
                    entity.setCode(buttonList.get(currentProject).getCode());
                    PatternsQueryModel pqm = new PatternsQueryModel();
                    if (order != null) {
                        pqm.setOrderStr(order);
                    }
                    if (label != null && label.getLabelId() != null) {
                        pqm.setLabelId(label.getLabelId());
                    }
                    if (searchEt.getText().toString() != null) {
                        pqm.setKeyword(searchEt.getText().toString());
                    }
                    if (sp.getString("UserId", null) != null) {
                        pqm.setUserId(sp.getString("UserId", null));
                    }
                    entity.addJson(gson.toJson(pqm));
                    entity.setPage(page);
                    entity.setPageSize(pageSize);
                    if (currentProject == 0) {
                        entity.setMark("429");
                        entity.setMethod(buttonList.get(currentProject)
                                .getMethod());
                    }
                    TcpClient.sendMsg(gson.toJson(entity));
                }
            }
        });
        priceTv3.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                priceIv1.setImageResource(0);
                priceIv2.setImageResource(0);
                priceIv3.setImageResource(R.drawable.selected);
                priceIv4.setImageResource(0);
                priceIv5.setImageResource(0);
                priceLayout.setVisibility(View.GONE);
                priceTv.setText("从低到高");

                setEnabled(true);
                // Ascending price.
                order = "price asc";
                page = 1;
                careList.clear();
                careAdapter.notifyDataSetChanged();
                if (buttonList != null && buttonList.size() > currentProject) {
                    {

                        BusinessEntity entity = new BusinessEntity();
                        entity.setCode(buttonList.get(currentProject).getCode());
                        PatternsQueryModel pqm = new PatternsQueryModel();
                        if (order != null) {
                            pqm.setOrderStr(order);
                        }
                        if (label != null && label.getLabelId() != null) {
                            pqm.setLabelId(label.getLabelId());
                        }
                        if (searchEt.getText().toString() != null) {
                            pqm.setKeyword(searchEt.getText().toString());
                        }
                        if (sp.getString("UserId", null) != null) {
                            pqm.setUserId(sp.getString("UserId", null));
                        }
                        entity.addJson(gson.toJson(pqm));
                        entity.setPage(page);
                        entity.setPageSize(pageSize);
                        if (currentProject == 0) {
                            entity.setMark("429");
                            entity.setMethod(buttonList.get(currentProject)
                                    .getMethod());
                        }
                        TcpClient.sendMsg(gson.toJson(entity));
                    }
                }
            }
        });
        priceTv4.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                priceIv1.setImageResource(0);
                priceIv2.setImageResource(0);
                priceIv3.setImageResource(0);
                priceIv4.setImageResource(R.drawable.selected);
                priceIv5.setImageResource(0);
                priceLayout.setVisibility(View.GONE);
                priceTv.setText("0-100");

                setEnabled(true);
                // The price range rides in the same orderStr field as the sorts, so picking a
                // range replaces any chosen sort, and the reverse.
                order = "0-100";
                page = 1;
                careList.clear();
                careAdapter.notifyDataSetChanged();
                if (buttonList != null && buttonList.size() > currentProject) {

                    BusinessEntity entity = new BusinessEntity();
                    entity.setCode(buttonList.get(currentProject).getCode());
                    PatternsQueryModel pqm = new PatternsQueryModel();
                    if (order != null) {
                        pqm.setOrderStr(order);
                    }
                    if (label != null && label.getLabelId() != null) {
                        pqm.setLabelId(label.getLabelId());
                    }
                    if (searchEt.getText().toString() != null) {
                        pqm.setKeyword(searchEt.getText().toString());
                    }
                    if (sp.getString("UserId", null) != null) {
                        pqm.setUserId(sp.getString("UserId", null));
                    }
                    entity.addJson(gson.toJson(pqm));
                    entity.setPage(page);
                    entity.setPageSize(pageSize);
                    if (currentProject == 0) {
                        entity.setMark("429");
                        entity.setMethod(buttonList.get(currentProject)
                                .getMethod());
                    }
                    TcpClient.sendMsg(gson.toJson(entity));
                }
            }
        });
        priceTv5.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                priceIv1.setImageResource(0);
                priceIv2.setImageResource(0);
                priceIv3.setImageResource(0);
                priceIv4.setImageResource(0);
                priceIv5.setImageResource(R.drawable.selected);
                priceLayout.setVisibility(View.GONE);
                priceTv.setText("100-200");

                setEnabled(true);
                // Second price range, handled the same way as the first.
                order = "100-200";
                page = 1;
                careList.clear();
                careAdapter.notifyDataSetChanged();
                if (buttonList != null && buttonList.size() > currentProject) {

                    BusinessEntity entity = new BusinessEntity();
                    entity.setCode(buttonList.get(currentProject).getCode());
                    PatternsQueryModel pqm = new PatternsQueryModel();
                    if (order != null) {
                        pqm.setOrderStr(order);
                    }
                    if (label != null && label.getLabelId() != null) {
                        pqm.setLabelId(label.getLabelId());
                    }
                    if (searchEt.getText().toString() != null) {
                        pqm.setKeyword(searchEt.getText().toString());
                    }
                    if (sp.getString("UserId", null) != null) {
                        pqm.setUserId(sp.getString("UserId", null));
                    }
                    entity.addJson(gson.toJson(pqm));
                    entity.setPage(page);
                    entity.setPageSize(pageSize);
                    if (currentProject == 0) {
                        entity.setMark("429");
                        entity.setMethod(buttonList.get(currentProject)
                                .getMethod());
                    }
                    TcpClient.sendMsg(gson.toJson(entity));
                }
            }
        });
    }

    /**
     * Single switch for list interaction: it sets the grid's enabled state, the list-click flag
     * and the pull mode together, with PULL_FROM_END when enabled and DISABLED otherwise.
     */
    private void setEnabled(boolean enabled) {
        careGv.setEnabled(enabled);
        isCanClickList=enabled;
        if (enabled) {
            careGv.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        } else {
            careGv.setMode(PullToRefreshBase.Mode.DISABLED);
        }
    }



    /**
     * Returns the most recently created instance, or null once it is destroyed.
     */
    public static Diy3Activity getInstance() {
        return diyActivity;
    }

    /**
     * Every result is passed on to the adapter with the tag "443", whatever the request code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        careAdapter.scanned(requestCode, resultCode, data, "443");
    }

    @Override
    public void excute(BusinessEntity entity) {
        // A separate if, not part of the chain below, so a ValidQrCode reply is handed to the
        // adapter and the checks below still run.
        if (entity.getCode().startsWith("ValidQrCode")) {
            careAdapter.validQrCode(entity, toastUtils);
        }
        if (entity.getCode().equals("QueryPatternsNewdone")
                && entity.getMark().equals("429")) {
            // Ends the pull-up spinner for every pattern reply, with or without rows.
            careGv.onRefreshComplete();
            // Page 1 is asked only right after the list is reset, and replies come back in the order
            // asked, so a page-1 reply starts the list afresh: rows of an earlier query that came in
            // after the reset go with it.
            if (Integer.valueOf(1).equals(entity.getPage())) {
                page = 1;
                careList.clear();
            }
            // page moves to the reply's page only when rows arrive. Example: with page 2 loaded, a
            // pull asks for 3; an empty reply leaves page at 2, so the next pull asks for 3 again.
            if (entity.getJsons() != null && entity.getJsons().size() != 0) {

                page = entity.getPage();
                for (String str : entity.getJsons()) {
                    TabManicurePattern pattern = gson.fromJson(str,
                            TabManicurePattern.class);
                    careList.add(pattern);
                }
                toastUtils.makeText("加载完成");
                waitLayout.setVisibility(View.GONE);

                noResultIv.setVisibility(View.GONE);
            } else {
                toastUtils.makeText("已经到底了");
                if (careList.size() == 0) {
                    noResultIv.setVisibility(View.VISIBLE);
                } else {
                    noResultIv.setVisibility(View.GONE);
                }
                waitLayout.setVisibility(View.GONE);

            }
            // Runs after both branches, so a page-1 clear is shown even when the reply is empty.
            careAdapter.notifyDataSetChanged();
        } else if (entity.getCode().equals("LoadLabeldone")
                && entity.getMark().equals("431")) {
            // The label list is rebuilt in place on each 431 reply, with the local "全部" entry
            // first and then the reply's labels in order.
            if (searchList == null) {
                searchList = new ArrayList<DictLabel>();
            } else {
                searchList.clear();
            }
            DictLabel dl = new DictLabel();
            dl.setLabelId(null);
            dl.setLabelName("全部");
            searchList.add(dl);
            if (entity.getJsons() != null) {
                for (String str : entity.getJsons()) {

                    searchList.add(gson.fromJson(str, DictLabel.class));
                }
            }

        } else if (entity.getCode().equals("LoadSubjectButtondone")
                && entity.getMark().equals("430")) {
            // buttonList is refilled in place. The row is then rebuilt from scratch so each
            // column's view id still equals its buttonList index.
            if (buttonList == null) {
                buttonList = new ArrayList<DictSubjectButton>();
            } else {
                buttonList.clear();
            }

            for (int i = 0; i < entity.getJsons().size(); i++) {
                buttonList.add(gson.fromJson(entity.getJsons().get(i),
                        DictSubjectButton.class));
            }
            buttonLayout2.removeAllViews();
            setLayout(buttonLayout2);
            return;
        }
    }


    /**
     * Builds one equal-weight vertical column per button: the image (view id = index, click
     * selects that button), a hidden arrow and a 1 px divider. The first time it runs, it also
     * selects button 0 and sends the first page-1 query.
     */
    private void setLayout(final LinearLayout btnLayout) {
        for (int i = 0; i < buttonList.size(); i++) {
            LinearLayout layout = new LinearLayout(this);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setGravity(Gravity.CENTER_HORIZONTAL);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.weight = 1;
            layout.setLayoutParams(params);

            int width = ScreenSizeBean.getInstance().getScreenW();
            // Image height is a quarter of the screen width minus 60 px; on a 1080 px screen that
            // is 270 − 60 = 210.
            int buttonWH = width / 4 - 60;

            final ImageView iv = new ImageView(this);
            // The click handler reads this id back as currentProject, so ids must match buttonList
            // positions; removeAllViews before each rebuild keeps them aligned.
            iv.setId(i);
            LinearLayout.LayoutParams ivparams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, buttonWH);
            ivparams.topMargin = 30;
            ivparams.bottomMargin = 30;
            iv.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // A tap selects the button, clears the search text and label, resets to page 1
                    // and shows the grid before querying; the current sort order is kept.
                    if (!OtherUtil.isFastClick()) {
                        preCurrentProject = currentProject + 1;
                        currentProject = iv.getId();

                        searchEt.setText("");
                        // Before the label list (431) arrives, label becomes null. Index 0 is the "全部"
                        // entry with a null id, so label always becomes null here and the label
                        // filter is dropped when switching buttons.
                        label = searchList == null || searchList.get(0).getLabelId() == null ? null
                                : searchList.get(0);
                        page = 1;
                        careList.clear();
                        careAdapter.notifyDataSetChanged();
                        careGv.setVisibility(View.VISIBLE);

                        if (buttonList != null && buttonList.size() > currentProject) {
                            BusinessEntity entity = new BusinessEntity();
                            // The code comes from the tapped button. This guard checks
                            // currentProject, which was just set to that same id.
                            entity.setCode(buttonList.get(iv.getId()).getCode());
                            PatternsQueryModel pqm = new PatternsQueryModel();
                            if (order != null) {
                                pqm.setOrderStr(order);
                            }
                            if (label != null && label.getLabelId() != null) {
                                pqm.setLabelId(label.getLabelId());
                            }
                            if (searchEt.getText().toString() != null) {
                                pqm.setKeyword(searchEt.getText().toString());
                            }
                            if (sp.getString("UserId", null) != null) {
                                pqm.setUserId(sp.getString("UserId", null));
                            }
                            entity.addJson(gson.toJson(pqm));
                            entity.setPage(page);
                            entity.setPageSize(pageSize);


                            // reset every button's animation and arrow
                            for (int i = 0; i < buttonLayout2.getChildCount(); i++) {
                                LinearLayout preView = (LinearLayout) buttonLayout2
                                        .getChildAt(i);
                                ImageView iv = (ImageView) preView.getChildAt(0);
                                iv.clearAnimation();
                                ImageView iconIv = (ImageView) preView
                                        .getChildAt(1);
                                iconIv.setVisibility(View.INVISIBLE);
                            }
                            // Only button 0 gets mark 429, its method, the raised animation and
                            // the arrow. The loop above has already reset every column, so other
                            // buttons show no highlight.
                            if (iv.getId() == 0) {
                                entity.setMark("429");
                                entity.setMethod(buttonList.get(iv.getId())
                                        .getMethod());
                                Animation a = AnimationUtils.loadAnimation(
                                        Diy3Activity.this,
                                        R.anim.main_up);
                                // Fill-after keeps the image at the animation's end position once
                                // it finishes; fill-before is off so the start state does not
                                // apply early.
                                a.setFillEnabled(true);
                                a.setFillAfter(true);
                                a.setFillBefore(false);
                                LinearLayout preView = (LinearLayout) buttonLayout2
                                        .getChildAt(0);
                                ImageView iv = (ImageView) preView.getChildAt(0);
                                iv.startAnimation(a);
                                ImageView iconIv = (ImageView) preView
                                        .getChildAt(1);
                                iconIv.setVisibility(View.VISIBLE);
                            }


                            TcpClient.sendMsg(gson.toJson(entity));
                        }
                    }
                }
            });
            // Picasso loads the button image by name, with a size suffix "@{wh}h_{wh}w.png"
            // appended and the whole string passed through Uri.encode; with wh 210 the suffix is
            // "@210h_210w.png".
            Picasso
                    .with(this)
                    .load("http://img.cosmetics.example/"
                            + Uri.encode(buttonList.get(i).getButtonImage()
                            + "@" + buttonWH + "h_" + buttonWH
                            + "w.png")).into(iv);
            layout.addView(iv, ivparams);

            // Arrow under the image, shown only for the selected button; the tap handler reaches
            // it as child 1 of the column.
            final ImageView iconIv = new ImageView(this);
            iconIv.setImageResource(R.drawable.arrows_button);
            iconIv.setVisibility(View.INVISIBLE);
            LinearLayout.LayoutParams iconparams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            iconparams.topMargin = 10;
            layout.addView(iconIv, iconparams);

            // 1 px pink divider at the bottom of each column.
            ImageView lineIv = new ImageView(this);
            lineIv.setBackgroundColor(Color.parseColor("#ff85b3"));
            LinearLayout.LayoutParams lineparams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
            layout.addView(lineIv, lineparams);
            btnLayout.addView(layout);

            // Runs on index 0 only during the first build; getChildAt(0) exists because that
            // column was added just above.
            if (i == 0 && isFirstLoad) {
                /** 开始时默认执行第一个 */
                Animation a = AnimationUtils.loadAnimation(Diy3Activity.this,
                        R.anim.main_up);
                a.setFillEnabled(true);
                a.setFillAfter(true);
                a.setFillBefore(false);
                LinearLayout preView = (LinearLayout) buttonLayout2.getChildAt(0);
                ImageView firstIv = (ImageView) preView.getChildAt(0);
                firstIv.startAnimation(a);
                ImageView iconIv2 = (ImageView) preView.getChildAt(1);
                iconIv2.setVisibility(View.VISIBLE);


                // The same page-1 query a tap on button 0 would send, always carrying mark 429 so
                // excute accepts the reply.
                page = 1;
                careList.clear();
                careAdapter.notifyDataSetChanged();
                careGv.setVisibility(View.VISIBLE);
                BusinessEntity entity = new BusinessEntity();
                entity.setCode(buttonList.get(0).getCode());
                PatternsQueryModel pqm = new PatternsQueryModel();
                if (order != null) {
                    pqm.setOrderStr(order);
                }
                if (label != null && label.getLabelId() != null) {
                    pqm.setLabelId(label.getLabelId());
                }
                if (searchEt.getText().toString() != null) {
                    pqm.setKeyword(searchEt.getText().toString());
                }
                if (sp.getString("UserId", null) != null) {
                    pqm.setUserId(sp.getString("UserId", null));
                }
                entity.addJson(gson.toJson(pqm));
                entity.setPage(page);
                entity.setPageSize(pageSize);

                entity.setMark("429");
                entity.setMethod(buttonList.get(0).getMethod());
                TcpClient.sendMsg(gson.toJson(entity));
                // Cleared after the first query, so a later 430 reply rebuilds the row without
                // selecting or querying again.
                isFirstLoad = false;
            }
            // Ends any running pull indicator; it is called once per column built.
            careGv.onRefreshComplete();
        }
    }

    @Override
    public void onBackPressed() {
        // Matches the title back arrow: it closes an open search panel or price menu and restores
        // the list, and only leaves the screen when neither is open. The keyboard is hidden either
        // way.
        if (searchLayout.getVisibility() == View.VISIBLE
                || priceLayout.getVisibility() == View.VISIBLE) {
            careGv.setEnabled(true);
            isCanClickList=true;
            careGv.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
            priceLayout.setVisibility(View.GONE);
            setEnabled(true);
            searchLayout.setVisibility(View.GONE);
            searchEt.setVisibility(View.GONE);
            diySearchIconIv.setVisibility(View.GONE);
        }else {
            super.onBackPressed();
        }
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchEt.getWindowToken(), 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static instance only if it still points at this activity, so destroying an
        // older instance does not clear a newer one.
        if (diyActivity == this) {
            diyActivity = null;
        }
        // Both receivers were registered in onCreate; each is unregistered here once.
        if (receiver != null && filter != null) {
            unregisterReceiver(receiver);
        }
        if (exitToHomeReceiver != null && exitToHomeFilter != null) {
            unregisterReceiver(exitToHomeReceiver);
        }
    }


}
