/*
 * Booking form for one service pattern: it takes a TabOrder from the intent, shows the pattern's
 * name, price, picture, material and color, and lets the user pick address, time, staff member,
 * coupon, notes and payment way. Each pick is made on another screen, and onResume reads the
 * choices back from this class's public static fields and from AppointmentTimeActivity.tabOrder,
 * writes them into the order and recomputes the price. Server requests go out through
 * BusinessSender with a mark string, and the replies come back into excute, which branches on code
 * plus mark. Confirming runs checkOrder ("439"), then sendOrder, which validates the order, runs
 * the wallet checks for payment "2" and submits with mark "406". onCreate clears the static
 * fields, because they outlive any one form.
 */
package com.bririvan.userService;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.bririvan.userService.adapter.PayAdapter;
import com.bririvan.userService.bean.ScreenSizeBean;
import com.bririvan.userService.util.OtherUtil;
import com.bririvan.userService.util.TcpClient;
import com.bririvan.userService.util.business.BusinessSender;
import com.mq.db.module.BusinessEntity;
import com.mq.db.module.DictMaterialType;
import com.mq.db.module.DictPayway;
import com.mq.db.module.TabManicurePattern;
import com.mq.db.module.TabOrder;
import com.mq.db.module.TabShop;
import com.mq.db.module.TabUser;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class AppointmentActivity extends BaseActivity
{

    /**
     * Instance returned by getInstance; onDestroy clears it only while it still points to the
     * instance being destroyed, so a newer form keeps its reference.
     */
    private static AppointmentActivity appointmentActivity;

    /**
     * Shown in the staff field on every onResume; set back to "" whenever the time or address text
     * changes, since the free-staff list depends on both.
     */
    public static String currentChooseEmployeeName = "";

    /**
     * Address text at the last free-staff reply that listed at least one staff member; onResume
     * compares the field against it to decide whether to query again.
     */
    private String originAddress;

    /**
     * Time text matching originAddress; it starts null, so the first onResume always differs and
     * always sends a free-staff query.
     */
    private String originOrderDate;

    /**
     * Copied into the order's employee id on each onResume; null lets the order go without a
     * chosen staff member.
     */
    public static String currentChooseEmployeeId;

    /**
     * Address shown and written into the order on each onResume; in addToShop mode it is preset
     * from the order's own address.
     */
    public static String currentName;

    /**
     * Coupon types "A" to "E" make couponAmount the price itself; any other type subtracts
     * couponAmount from the package price.
     */
    public static String couponType;

    public static String couponName;

    /**
     * The value -1 means no coupon; the price formulas apply a coupon only when this is not -1 and
     * couponId is not null.
     */
    public static double couponAmount = -1;

    public static String couponId = null;

    /**
     * Notes text copied into the order's extra field and into descEt on each onResume.
     */
    public static String desc = "";

    /**
     * Discount of the payment way last tapped in the grid; it stays 0 until a way is chosen, so
     * the first price shown has no discount.
     */
    private float discount;

    /**
     * Final price after coupon and discount; sendOrder writes it into the order amount and
     * compares it with the wallet balance.
     */
    private double currentAmount;

    /** The package's price as the form opened: the discount and coupon apply to it once. */
    private float packageAmount;

    /**
     * When equal to "addToShop", the address comes from the order and the address field is
     * disabled.
     */
    private String addToShop;

    /**
     * Wallet PIN typed in sendOrder's dialog; while empty, a wallet payment asks for it, and a
     * passwordError reply empties it again.
     */
    private String walletPassword = "";

    /**
     * Finishes this form when a BaseActivity.EXIT_TO_HOME broadcast arrives; registered in
     * onCreate and unregistered in onDestroy.
     */
    private BroadcastReceiver exitToHomeReceiver;

    private IntentFilter exitToHomeFilter;

    /**
     * Order being built; onResume may replace it with AppointmentTimeActivity.tabOrder once that
     * one carries an order date.
     */
    private TabOrder tabOrder;

    private TabManicurePattern pattern;

    private List<DictPayway> paywayList;

    private PayAdapter adapter;

    /**
     * Last free-staff reply; while it is null or empty, the staff field shows a toast instead of
     * opening the picker.
     */
    private BusinessEntity tabEmployeeEtity;

    private boolean isBody;

    private TextView titleTv;

    private ImageView titleIv;

    private ImageView iconIv;

    private TextView nameTv;

    private TextView priceTv;

    private EditText materialEt;

    private EditText colorEt;

    private EditText appointmentAddressEt;

    private EditText aappointmentTimeEt;

    private EditText appointmentManicureEt;

    private EditText appointmentCouponEt;

    private EditText descEt;

    /**
     * Staff row: hidden when the pattern has no shop id, shown once a free-staff reply arrives and
     * both remembered address and time are non-empty.
     */
    private RelativeLayout appointmentManicureLayout;

    private PullToRefreshGridView gv;

    private Button enterBt;

    private RelativeLayout materialLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        appointmentActivity = this;

        TcpClient.sendMsg("ping");

        setContentView(R.layout.appointment);
        titleTv = (TextView) findViewById(R.id.title_tv);
        titleIv = (ImageView) findViewById(R.id.title_iv);
        iconIv = (ImageView) findViewById(R.id.icon_iv);
        nameTv = (TextView) findViewById(R.id.name_tv);
        priceTv = (TextView) findViewById(R.id.price_tv);
        materialLayout = (RelativeLayout) findViewById(R.id.material_layout);
        appointmentManicureLayout = (RelativeLayout) findViewById(R.id.appointment_manicure_layout);
        materialEt = (EditText) findViewById(R.id.material_et);
        colorEt = (EditText) findViewById(R.id.color_et);
        appointmentAddressEt = (EditText) findViewById(R.id.appointment_address_et);
        aappointmentTimeEt = (EditText) findViewById(R.id.appointment_time_et);
        appointmentManicureEt = (EditText) findViewById(R.id.appointment_manicure_et);
        appointmentCouponEt = (EditText) findViewById(R.id.appointment_coupon_et);
        descEt = (EditText) findViewById(R.id.desc_et);
        gv = (PullToRefreshGridView) findViewById(R.id.pay_gv);
        gv.setMode(PullToRefreshBase.Mode.DISABLED); // 支付方式列表不刷新
        enterBt = (Button) findViewById(R.id.enter_bt);

        //初始化
        currentName = "";
        // The static fields still hold the previous form's picks, so they are cleared before
        // anything reads them; otherwise an old coupon or staff choice would carry over.
        currentChooseEmployeeId = null;
        currentChooseEmployeeName = "";
        couponAmount = -1;
        couponId = null;
        couponType = null;
        couponName = "";
        desc = "";
        walletPassword = "";

        exitToHomeReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                AppointmentActivity.this.finish();
            }
        };
        exitToHomeFilter = new IntentFilter(BaseActivity.EXIT_TO_HOME);
        registerReceiver(exitToHomeReceiver, exitToHomeFilter);

        titleIv.setImageResource(R.drawable.top_bnt_back);
        titleTv.setText("订单预约");

        addToShop = getIntent().getStringExtra("addToShop");
        isBody = getIntent().getBooleanExtra("isBody", false);
        tabOrder = (TabOrder) getIntent().getSerializableExtra("tabOrder");
        // Taken once here because sendOrder later overwrites the order amount with the discounted
        // price; every price formula starts from this value instead.
        packageAmount = tabOrder.getAmount();
        pattern = tabOrder.getPattern();
        paywayList = new ArrayList<DictPayway>();
        adapter = new PayAdapter(this, paywayList);
        gv.setAdapter(adapter);
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> adapter,
                                    View view,
                                    int position,
                                    long id)
            {
                // Each grid item is treated as a RelativeLayout whose child at index 3 is the
                // check icon: all visible items are set to unselected first, then the tapped one
                // is marked.
                for (int i = 0; i < adapter.getChildCount(); i++)
                {
                    ((ImageView) (((RelativeLayout) adapter.getChildAt(i))
                            .getChildAt(3))).setImageResource(R.drawable.pay_no_selected);
                }
                ((ImageView) ((RelativeLayout) adapter.getChildAt(position))
                        .getChildAt(3)).setImageResource(R.drawable.pay_selected);

                // The payment type decides sendOrder's branch ("2" runs the wallet checks) and
                // excute's screen after ordering ("1" opens Pay2Activity).
                tabOrder.setPayment(paywayList.get(position).getType());

                // Only positions 0 to 2 update the discount; a tap at a later position keeps the
                // discount already stored.
                if (position == 0)
                {
                    discount = paywayList.get(0).getDiscount();
                }
                else if (position == 1)
                {
                    discount = paywayList.get(1).getDiscount();
                }
                else if (position == 2)
                {
                    discount = paywayList.get(2).getDiscount();
                }

                // Same price rule as onResume; e.g. package 100 with discount 5: no coupon gives
                // 95, coupon type "B" of 60 gives 55, any other type worth 20 gives 75.
                if (couponAmount != -1 && couponId != null)
                {
                    if (couponType.equals("A") || couponType.equals("B")
                            || couponType.equals("C") || couponType.equals("D") || couponType.equals("E"))
                    {
                        priceTv.setText("¥"
                                + (couponAmount - discount));
                        currentAmount = couponAmount - discount;
                    }
                    else
                    {
                        priceTv.setText("¥"
                                + (packageAmount - couponAmount - discount));

                        currentAmount = packageAmount
                                - couponAmount - discount;
                    }
                }
                else
                {
                    priceTv.setText("¥"
                            + (packageAmount - discount));
                    currentAmount = packageAmount - discount;
                }
            }

        });

        appointmentAddressEt.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // This screen returns no result here; onResume reads currentName afterwards.
                Intent intent = new Intent(AppointmentActivity.this,
                        AppointmentSearchActivity.class);
                startActivity(intent);
            }
        });

        aappointmentTimeEt.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(AppointmentActivity.this,
                        AppointmentTimeActivity.class);
                // The time screen gets the order and isBody; onResume takes its chosen order back
                // through AppointmentTimeActivity.tabOrder.
                intent.putExtra("isBody", isBody);
                Bundle bundle = new Bundle();
                bundle.putSerializable("tabOrder", tabOrder);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        appointmentManicureEt.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                System.out.println("aappointmentTimeEt.getText().toString() : "
                        + aappointmentTimeEt.getText().toString());
                System.out.println("appointmentAddressEt.getText().toString() : "
                        + appointmentAddressEt.getText().toString());
                // The staff picker needs a time first, then an address, then a non-empty
                // free-staff reply, because staff availability was queried for that time and
                // address.
                if (aappointmentTimeEt.getText().toString() == null
                        || "".equals(aappointmentTimeEt.getText().toString()))
                {
                    toastUtils.makeText("请选择时间。");
                }
                else if (appointmentAddressEt.getText().toString() == null
                        || "".equals(appointmentAddressEt.getText().toString()))
                {
                    toastUtils.makeText("请选择地址。");
                }
                else
                {
                    if (tabEmployeeEtity == null || tabEmployeeEtity.getJsons().size() <= 0)
                    {
                        toastUtils.makeText("暂无可选择服务人员，建议系统分配。");
                    }
                    else
                    {
                        Intent intent = new Intent(AppointmentActivity.this,
                                ManicureDivisionActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("tabEmployeeEtity",
                                tabEmployeeEtity);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                }
            }
        });

        appointmentCouponEt.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(AppointmentActivity.this,
                        CouponActivity.class);
                // The coupon screen gets the undiscounted package price and the pattern's type and
                // id; the coupon it yields is read from the static coupon fields in onResume.
                intent.putExtra("Amount", packageAmount);
                intent.putExtra("typeId", pattern.getTypeId());
                intent.putExtra("patternId", pattern.getPatternId());
                startActivity(intent);
            }
        });

        descEt.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(AppointmentActivity.this,
                        DescActivity.class);
                startActivity(intent);
            }
        });

        if (pattern != null)
        {
            nameTv.setText(pattern.getPatternName());
            priceTv.setText("¥"
                    + String.format("%.2f", tabOrder.getAmount()));
            int width = ScreenSizeBean.getInstance().getScreenW();
            // Thumbnail side is screen width / 4.2, capped at 400: a 1080 px screen gives 257, a
            // 2000 px screen gives 476 and is capped to 400.
            int headWH = (int) (width / 4.2f);
            if (headWH > 400)
            {
                headWH = 400;
            }
            // Only type ids "1" and "2" show material and color; for other types the material row
            // is hidden.
            if ("1".equals(pattern.getTypeId())
                    || "2".equals(pattern.getTypeId()))
            {
                StringBuffer stbu = new StringBuffer();
                if (tabOrder.getMaterial() != null
                        && tabOrder.getMaterial().getTypes() != null
                        && tabOrder.getMaterial().getTypes().size() > 0)
                {
                    // Joins the material type descriptions with " + " and then cuts the trailing 3
                    // characters; e.g. types X and Y give "X + Y", and exactly three types get
                    // "自然甲 + " in front.
                    int count = 0;
                    for (int i = 0; i < tabOrder.getMaterial().getTypes().size(); i++)
                    {
                        stbu.append(((DictMaterialType) tabOrder.getMaterial().getTypes().get(i))
                                .getTypeDesc());
                        stbu.append(" + ");
                        count++;
                    }
                    if (stbu.toString().length()>0)
                    {
                        stbu.delete(stbu.toString().length() - 3,
                                stbu.toString().length());
                    }
                    if (count == 3)
                    {
                        materialEt.setText("自然甲 + "
                                + stbu.toString());
                    }
                    else
                    {
                        materialEt.setText(stbu.toString());
                    }
                }
                // Color "Y" shows 是 and "N" shows 否; any other value leaves the field unchanged.
                if ("Y".equals(tabOrder.getColor()))
                {
                    colorEt.setText("是");
                }
                else if ("N".equals(tabOrder.getColor()))
                {
                    colorEt.setText("否");
                }
                // The image path is the pattern's image URL plus a size suffix built from headWH,
                // passed through Uri.encode before being appended to the host; bg_pic shows until
                // it loads.
                Picasso.with(this)
                        .load("http://img.appointment.example/"
                        + Uri.encode(pattern.getImageUrl() + "@"
                        + headWH + "w_" + headWH + "h_1e|0-0-"
                        + headWH + "-" + headWH + "a.jpg"))
                        .placeholder(R.drawable.bg_pic).into(iconIv);
            }
            else
            {
                materialLayout.setVisibility(View.GONE);
                Picasso.with(this)
                        .load("http://img.appointment.example/"
                        + Uri.encode(pattern.getImageUrl() + "@"
                        + headWH + "w_" + headWH + "h_1e|0-0-"
                        + headWH + "-" + headWH + "a.jpg"))
                        .placeholder(R.drawable.bg_pic).into(iconIv);
            }

            if (pattern.getShopId() == null
                    || pattern.getShopId().length() == 0)
            {
                appointmentManicureLayout.setVisibility(View.GONE);
            }

            // In addToShop mode the address is fixed from the order, so the field is filled and
            // disabled.
            if ("addToShop".equals(addToShop))
            {
                currentName = tabOrder.getAddress();
                appointmentAddressEt.setText(currentName);
                appointmentAddressEt.setEnabled(false);

            }

        }

        enterBt.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {

                AlertDialog.Builder b = new AlertDialog.Builder(
                        AppointmentActivity.this);
                b.setTitle("立即预约");
                b.setMessage("是否立即预约？");
                b.setPositiveButton("是", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // isFastClick skips repeated taps; checkOrder's answer comes back in
                        // excute as code "Y" or "N" with mark "439".
                        if (!OtherUtil.isFastClick())
                        {
                            BusinessSender.checkOrder(tabOrder, "439");
                        }
                    }
                });
                b.setNegativeButton("否", null);
                b.show();
            }
        });

        titleIv.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                AppointmentActivity.this.finish();
            }
        });

        // A suit time of -1 selects the "loadSuitPayway" variant; sendOrder uses the same test to
        // choose "makeSuitOrder". The reply fills the grid under mark "402".
        if (tabOrder.getPattern().getSuitTime().intValue() == -1)
        {
            BusinessSender.loadPayWay(pattern.getPatternId(),"loadSuitPayway", "402");
        }
        else
        {
            BusinessSender.loadPayWay(pattern.getPatternId(),"", "402");
        }

    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Picks made on other screens arrive only through static fields, so they are copied into
        // the view and the order on every return.
        appointmentAddressEt.setText(currentName);
        tabOrder.setAddress(currentName);

        appointmentManicureEt.setText(currentChooseEmployeeName);
        tabOrder.setEmployeeId(currentChooseEmployeeId);

        // The time screen's order replaces this one only when it has an order date; a screen left
        // without choosing a time leaves the current order in place.
        if(AppointmentTimeActivity.tabOrder != null && AppointmentTimeActivity.tabOrder.getOrderDate() != null){
        	tabOrder = AppointmentTimeActivity.tabOrder;
        	aappointmentTimeEt.setText(
            		new SimpleDateFormat("yyyy-MM-dd HH:mm").format(tabOrder.getOrderDate()));
        }

        //若地址或时间有修改，则重置服务人员并重新查询空闲服务人员
        String address = appointmentAddressEt.getText().toString();
        String orderDate = aappointmentTimeEt.getText().toString();
        // Compares the current text with the text at the last non-empty staff reply; any
        // difference clears the staff choice and sends a new free-staff query.
        if (!aappointmentTimeEt.getText().toString().equals(originOrderDate)
                || !appointmentAddressEt.getText().toString().equals(originAddress))
        {
            currentChooseEmployeeId = null;
            currentChooseEmployeeName = "";

            appointmentManicureEt.setText(currentChooseEmployeeName);
            tabOrder.setEmployeeId(currentChooseEmployeeId);

            TabShop tabShop = new TabShop();
            tabShop.setShopId(pattern.getShopId());
            // An empty style id falls back to the pattern's style type before it is sent in the
            // query and, later, tested for "T1" in sendOrder.
            if(tabOrder.getStyleId() == null || "".equals(tabOrder.getStyleId())){
				tabOrder.setStyleId(pattern.getStyleType());
			}

            // The free-staff reply returns with mark "382"; take time is sent as its string form.
            BusinessSender.queryFreeEmployeeATNew(tabShop,
                    orderDate,
                    pattern.getTakeTime() + "",
                    address,
                    tabOrder.getStyleId(),
                    pattern.getPatternId(),
                    "382");

        }

        if (couponName != null)
        {
            appointmentCouponEt.setText(couponName);
        }
        // Recomputes the price from the package price on each return, so an earlier discounted
        // value never stacks; the coupon id is set on the order only when a coupon is present.
        if (couponAmount != -1 && couponId != null)
        {
            if (couponType.equals("A") || couponType.equals("B")
                    || couponType.equals("C") || couponType.equals("D") || couponType.equals("E"))
            {
                priceTv.setText("¥"
                        + (couponAmount - discount));
                currentAmount = couponAmount - discount;
            }
            else
            {
                priceTv.setText("¥"
                        + (packageAmount - couponAmount - discount));

                currentAmount = packageAmount
                        - couponAmount - discount;
            }
            tabOrder.setCouponId(couponId);
        }
        else
        {
            priceTv.setText("¥"
                    + (packageAmount - discount));
            currentAmount = packageAmount - discount;
        }

        tabOrder.setExtra(desc);
        descEt.setText(desc);

        // User info is reloaded on each return (mark "403"), so the card password and balance
        // checked in sendOrder come from the latest reply.
        BusinessSender.loadUserInfo(sp.getString("UserId", null), "403");
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Cleared only when the static still points here, since a newer form may already have
        // replaced it.
        if (appointmentActivity == this)
        {
            appointmentActivity = null;
        }
        if(AppointmentTimeActivity.tabOrder != null){
        	// Clears the time screen's order date so the next form's onResume does not take over
        	// this form's time.
        	AppointmentTimeActivity.tabOrder.setOrderDate(null);
        }
        // Only part of the static state is reset here; onCreate clears the rest, including coupon
        // id, coupon type and staff id.
        walletPassword = "";
        desc = "";
        currentName = "";
        currentChooseEmployeeName = "";
        couponAmount = -1;
        couponName = "";
        if (exitToHomeReceiver != null
                && exitToHomeFilter != null)
        {
            unregisterReceiver(exitToHomeReceiver);
        }
    }

    public static AppointmentActivity getInstance()
    {
        return appointmentActivity;
    }

    @Override
    public void excute(BusinessEntity entity)
    {
        // Replies are told apart by code plus the mark given to the request, so a code with
        // another mark is ignored.
        if (entity.getCode().equals("LoadPayWaydone")
                && entity.getMark().equals("402"))
        {
            gv.onRefreshComplete();

            // Each JSON string becomes one DictPayway appended in order; the grid click handler
            // indexes this list by position.
            for (String json : entity.getJsons())
            {
                DictPayway dictPayway = gson.fromJson(json,
                        DictPayway.class);
                paywayList.add(dictPayway);
            }
            adapter.notifyDataSetChanged();
        }
        else if (entity.getCode().equals(
                "QueryFreeEmployeedone")
                && entity.getMark().equals("382"))
        {
            tabEmployeeEtity = entity;
            // The remembered address and time move only when at least one staff member came back,
            // so after an empty reply the next onResume queries again.
            if (tabEmployeeEtity.getJsons().size() > 0)
            {
                originAddress = appointmentAddressEt.getText().toString();
                originOrderDate = aappointmentTimeEt.getText().toString();
            }
            if (originAddress != null && !"".equals(originAddress)
                    && originOrderDate != null && !"".equals(originOrderDate))
            {
                appointmentManicureLayout.setVisibility(View.VISIBLE);
            }
        }
        else if ("UserInfodone".equals(entity.getCode())
                && "403".equals(entity.getMark()))
        {

            // The first JSON string is the user; attaching it gives sendOrder the card, password
            // and balance it checks.
            TabUser tabUser = gson.fromJson(entity.getJsons().get(0), TabUser.class);
            if (tabUser != null)
            {
                tabOrder.setUser(tabUser);
                if (tabUser.getCard() != null
                        && tabUser.getCard().getPassword() != null)
                {

                    tabOrder.setPassword(tabUser.getCard().getPassword());

                }
            }

        }
        else if ("MakeAptOrderdone".equals(entity.getCode())
                && "406".equals(entity.getMark()))
        {

            TabOrder to = gson.fromJson(entity.getJsons().get(0), TabOrder.class);
            // Payment "1" goes to Pay2Activity with the order id, the discounted amount set in
            // sendOrder and the formatted date; other payments go to ShopAppointmentActivity, and
            // this form closes.
            if ("1".equals(tabOrder.getPayment()))
            {
                tabOrder.setOrderId(to.getOrderId());
                Intent intent = new Intent(AppointmentActivity.this,
                        Pay2Activity.class);
                intent.putExtra("orderId", tabOrder.getOrderId());
                intent.putExtra("amount", tabOrder.getAmount());
                intent.putExtra("patternName", pattern.getPatternName());
                intent.putExtra("orderDate", new SimpleDateFormat(
                        "yyyy-MM-dd HH:mm").format(tabOrder.getOrderDate()));
                Bundle bundle = new Bundle();
                bundle.putSerializable("tabOrder", tabOrder);
                intent.putExtras(bundle);
                startActivity(intent);
            }
            else
            {
                tabOrder.setOrderId(to.getOrderId());
                Intent intent = new Intent(AppointmentActivity.this,
                        ShopAppointmentActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("tabOrder", tabOrder);
                intent.putExtras(bundle);
                startActivity(intent);
                toastUtils.makeText("预约成功");
                finish();
            }

        }
        else if ("passwordError".equals(entity.getCode())
                && "406".equals(entity.getMark()))
        {
            toastUtils.makeText("密码错误");
            // Clearing the PIN makes the next sendOrder ask for it again.
            walletPassword = "";
        }
        else if ("MakeAptOrdererror".equals(entity.getCode())
                && "406".equals(entity.getMark()))
        {
            toastUtils.makeText("预约失败");
        }
        else if ("Y".equals(entity.getCode())
                && "439".equals(entity.getMark()))
        {
            // "Y" from checkOrder goes straight to sendOrder; "N" lets the user place the order
            // anyway or open the order list.
            sendOrder();
        }
        else if ("N".equals(entity.getCode())
                && "439".equals(entity.getMark()))
        {
            AlertDialog.Builder b = new AlertDialog.Builder(
                    AppointmentActivity.this);
            b.setTitle("订单提醒");
            b.setMessage("您的当前时间已经下过订单。");
            b.setPositiveButton("继续", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    sendOrder();
                }
            });
            b.setNegativeButton("查看订单", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    Intent intent = new Intent(AppointmentActivity.this, OrderActivity.class);
                    intent.putExtra("isAppointmentActivityCheckOrder", true);
                    startActivity(intent);
                }
            });
            b.show();
        }

    }

    /**
     * 预约
     */
    private void sendOrder()
    {
        // Address, then date, then payment are checked in that order; the first one missing shows
        // its toast and nothing is sent.
        if (tabOrder.getAddress() == null
                || "".equals(tabOrder.getAddress()))
        {
            toastUtils.makeText("服务地址不能为空");
        }
        else if (tabOrder.getOrderDate() == null)
        {
            toastUtils.makeText("服务时间不能为空");
        }
        else if (tabOrder.getPayment() == null
                || "".equals(tabOrder.getPayment()))
        {
            toastUtils.makeText("请选择支付方式");
        }
        else
        {
            // Wallet payment passes three gates in order (card password set, enough balance, PIN
            // known); each failing gate shows a dialog and returns without sending.
            if ("2".equals(tabOrder.getPayment()))
            {
                if (tabOrder.getUser() == null || tabOrder.getUser().getCard() == null
                        || tabOrder.getUser().getCard().getPassword() == null
                        || "".equals(tabOrder.getUser().getCard().getPassword()))
                {
                    AlertDialog.Builder b = new AlertDialog.Builder(AppointmentActivity.this);
                    b.setTitle("设置钱包密码");
                    b.setMessage("您的钱包还没有设置密码，是否去设置？");

                    b.setPositiveButton("是", new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            Intent intent = new Intent(AppointmentActivity.this,
                                    ConfigWalletPasswordActivity.class);
                            startActivity(intent);
                        }
                    });
                    b.setNegativeButton("否", null);
                    b.show();
                    return;
                }
                // The balance is divided by 100 before comparing: a balance of 5000 gives 50.0,
                // which is below a price of 55, so the top-up dialog appears.
                if (tabOrder.getUser().getCard().getBalance().doubleValue()
                        / 100 < currentAmount)
                {
                    AlertDialog.Builder b = new AlertDialog.Builder(AppointmentActivity.this);
                    b.setTitle("余额不足");
                    b.setMessage("您的钱包余额不足，是否去充值？");

                    b.setPositiveButton("是", new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            Intent intent = new Intent(AppointmentActivity.this,
                                    CenterWalletActivity.class);
                            intent.putExtra("balance", tabOrder.getUser()
                                    .getCard().getBalance()
                                    .toString());
                            startActivity(intent);
                        }
                    });
                    b.setNegativeButton("否", null);
                    b.show();
                    return;
                }
                // With no PIN yet, the order is submitted from the dialog itself; unlike the path
                // below, the rank is set there before both the suit and the normal request.
                if (walletPassword == null || "".equals(walletPassword))
                {
                    AlertDialog.Builder b = new AlertDialog.Builder(AppointmentActivity.this);
                    b.setTitle("请输入钱包密码");

                    final EditText et = new EditText(AppointmentActivity.this);
                    et.setInputType(InputType.TYPE_CLASS_NUMBER
                            | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    b.setView(et);
                    b.setPositiveButton("是", new DialogInterface.OnClickListener()
                    {

                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            if (!OtherUtil.isFastClick()){

                                // The PIN must be exactly 6 characters; an empty or wrong-length
                                // entry only shows a toast and nothing is sent.
                                if ("".equals(et.getText().toString()))
                                {
                                    toastUtils.makeText("密码不能为空");
                                }
                                else if (et.getText().toString().length() != 6)
                                {
                                    toastUtils.makeText("密码长度必须是6位");
                                }
                                else
                                {
                                    walletPassword = et.getText().toString();
                                    tabOrder.setPassword(walletPassword);
                                    // The double price turns into a float through its string form,
                                    // e.g. 95.0 becomes "95.0" and then 95.0f.
                                    tabOrder.setAmount(Float
                                            .valueOf(currentAmount +
                                                    ""));
                                    if (tabOrder.getStyleId() != null
                                            && tabOrder.getStyleId().equals(
                                            "T1"))
                                    {
                                        tabOrder.setRank("1");
                                    }
                                    else
                                    {
                                        tabOrder.setRank("0");
                                    }

                                    BusinessSender.makeAptOrderV2(tabOrder, tabOrder.getPattern().getSuitTime().intValue() == -1
                                            ? "makeSuitOrder" : "makeAptOrderV2", "406");
                                }
                            }

                        }
                    });
                    b.setNegativeButton("否", null);
                    b.show();
                    return;
                }
            } else if("1".equals(tabOrder.getPayment())){

            } else if ("3".equals(tabOrder.getPayment())){

        	}
            // Payments "1" and "3", and a wallet payment whose PIN is already known, reach this
            // point and send the discounted amount.
            tabOrder.setAmount(Float
                    .valueOf(currentAmount +
                            ""));
            // Suit orders (suit time -1) go out as "makeSuitOrder" without a rank; other orders
            // get rank "1" for style "T1" and "0" otherwise.
            if (tabOrder.getPattern().getSuitTime().intValue() == -1)
            {
                BusinessSender.makeAptOrderV2(tabOrder, "makeSuitOrder", "406");
            }
            else
            {
                if (tabOrder.getStyleId() != null
                        && tabOrder.getStyleId().equals("T1"))
                {
                    tabOrder.setRank("1");
                }
                else
                {
                    tabOrder.setRank("0");
                }
                BusinessSender.makeAptOrderV2(tabOrder, "makeAptOrderV2", "406");
            }
        }
    }
}
