/*
 * Shows a web page whose address arrives in the "adsBImg" extra and turns taps on its links into
 * native screens instead of web navigation. The WebViewClient stops every link load and posts the
 * URL to a main-thread Handler, which picks the target screen from the text before and after the
 * colon. The signed-in user's data is requested on start and arrives later in excute, which fills
 * tabUser, so member and recharge links do nothing until then. A static reference to the live
 * instance is kept for getInstance and cleared in onDestroy.
 */
package com.bririvan.userService;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.bririvan.userService.util.business.BusinessSender;
import com.mq.db.module.BusinessEntity;
import com.mq.db.module.TabOrder;
import com.mq.db.module.TabUser;

@SuppressLint("JavascriptInterface")
public class AbsPageActivity extends BaseActivity {

    private TextView titleTv;
    private ImageView titleIv;
    private WebView webView;
    private String adsBImg;

    private Handler handler = new Handler();

    /**
     * Stays null until the "416" user-info reply is handled in excute; the member and recharge
     * branches check it, its card and its balance before opening anything.
     */
    private TabUser tabUser;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        absPageActivity = this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.abs_page);

        // Serves both as the page to load and as the reference URL the link handler ignores, so a
        // link equal to it is not treated as a command.
        adsBImg = getIntent().getStringExtra("adsBImg");

        titleTv = (TextView) findViewById(R.id.title_tv);
        titleIv = (ImageView) findViewById(R.id.title_iv);
        webView = (WebView) findViewById(R.id.wv);

        titleIv.setImageResource(R.drawable.top_bnt_back);
        titleTv.setText("悦颜");
        // 处理网页内点击的链接: column:xxx 跳转栏目, tel:xxx 拨打热线, 其余按 xxx:款式Id-类型 打开详情
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // The WebViewClient below puts the tapped URL in obj; this Handler was created on
                // the UI thread in onCreate, so messages run there and may start activities or
                // show dialogs.
                String url = (String) msg.obj;
                if (!adsBImg.equals(url)) {
                    try {
                        // The command type is the text before the first colon, e.g. "column:mall"
                        // gives type "column" and care "mall", which opens InformationActivity
                        // with isInfo 11.
                        String type = url.substring(0, url.indexOf(":"));
                        if ("column".equals(type.trim())) {
                            String care = url.substring(url.indexOf(":") + 1);
                            if ("care".equals(care.trim())) {
                                Intent intent = new Intent(AbsPageActivity.this,
                                        CareActivity.class);
                                startActivity(intent);
                            } else if ("eye".equals(care.trim())) {
                                Intent intent = new Intent(AbsPageActivity.this,
                                        CareActivity.class);
                                intent.putExtra("beauty", "beauty");
                                startActivity(intent);
                            } else if ("member".equals(care.trim())) {
                                // The balance is passed on as a string, so a missing user, card or
                                // balance means the tap is silently dropped rather than opening
                                // the screen without a value.
                                if (tabUser != null
                                        && tabUser.getCard() != null
                                        && tabUser.getCard().getBalance() != null) {
                                    Intent intent = new Intent(
                                            AbsPageActivity.this,
                                            CenterMemberActivity.class);
                                    intent.putExtra("balance", tabUser.getCard()
                                            .getBalance().toString());
                                    startActivity(intent);
                                }

                            } else if ("mall".equals(care.trim())) {
                                Intent intent = new Intent(AbsPageActivity.this,
                                        InformationActivity.class);
                                intent.putExtra("isInfo", 11);
                                startActivity(intent);
                            } else if ("recharge".equals(care.trim())) {
                                if (tabUser != null
                                        && tabUser.getCard() != null
                                        && tabUser.getCard().getBalance() != null) {
                                    Intent intent = new Intent(
                                            AbsPageActivity.this,
                                            CenterWalletActivity.class);
                                    intent.putExtra("balance", tabUser.getCard()
                                            .getBalance().toString());
                                    startActivity(intent);
                                }
                            }
                        }
                        if ("tel".equals(type.trim())) {
                            // The number is everything after the last colon with hyphens removed,
                            // e.g. "tel:12-34" becomes "1234"; nothing is dialled unless the user
                            // confirms in the dialog.
                            final String tel = url.substring(url.lastIndexOf(":") + 1).replaceAll("-", "");
                            AlertDialog.Builder builder = new AlertDialog.Builder(
                                    AbsPageActivity.this);
                            builder.setTitle("悦颜热线");
                            builder.setMessage("悦颜热线:" + tel);
                            builder.setPositiveButton("确定",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            Intent intent = new Intent(Intent.ACTION_CALL, Uri
                                                    .parse("tel:" + tel));
                                            startActivity(intent);
                                        }
                                    });
                            builder.setNegativeButton("返回",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                            int which) {

                                        }
                                    });
                            builder.show();

                        } else {
                            // Detail links take the form prefix:patternId-kind, e.g. "x:57-1"
                            // gives patternId "57" and kind "1"; a link without a hyphen makes
                            // substring throw, the catch below swallows it, and the tap does
                            // nothing.
                            String patternId = url.substring(url
                                    .indexOf(":") + 1, url.indexOf("-"));
                            String isBodyStr = url.substring(url
                                    .indexOf("-") + 1);

                            // Kinds "0" and "1" open the same detail screen with only the pattern
                            // id set in a fresh TabOrder; "1" also adds isBody true, and any other
                            // kind opens nothing.
                            if ("0".equals(isBodyStr)) {
                                Intent intent = new Intent(AbsPageActivity.this,
                                        BoutiqueDetailActivity.class);
                                TabOrder tabOrder = new TabOrder();
                                tabOrder.setPatternId(patternId);
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("tabOrder", tabOrder);
                                intent.putExtras(bundle);
                                startActivity(intent);
                            } else if ("1".equals(isBodyStr)) {
                                Intent intent = new Intent(AbsPageActivity.this,
                                        BoutiqueDetailActivity.class);
                                TabOrder tabOrder = new TabOrder();
                                tabOrder.setPatternId(patternId);
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("tabOrder", tabOrder);
                                intent.putExtras(bundle);
                                intent.putExtra("isBody", true);
                                startActivity(intent);
                            }

                        }
                    } catch (Exception e) {
                    }
                }

            }
        };


        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSavePassword(false);
        webSettings.setSaveFormData(false);
        webSettings.setSupportZoom(false);
        webSettings.setDefaultTextEncodingName("utf-8");
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        webView.loadUrl(adsBImg);
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                System.out.println("ads url : " + url);
                // A new Message is built for each tap; obj carries the raw URL string that
                // handleMessage parses.
                Message m = new Message();
                m.obj = url;
                handler.sendMessage(m);
                return true;// 返回true,链接交给handler处理,不再由WebView加载
            }

        });

        titleIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AbsPageActivity.this.finish();
            }
        });
        // The "416" mark tags this request so excute can pick out its own reply among business
        // results; the user id falls back to null when no "UserId" is stored.
        String userId = sp.getString("UserId", null);
        BusinessSender.loadUserInfo(userId, "416");
    }


    @Override
    public void excute(BusinessEntity business) {
        // Only the user-info reply carrying mark "416" is used; its first JSON element is parsed
        // with Gson into tabUser, replacing any earlier value.
        if ("UserInfodone".equals(business.getCode())
                && "416".equals(business.getMark())) {
            tabUser = gson.fromJson(business.getJsons().get(0),
                    TabUser.class);
        }
    }

    @Override
    protected void onDestroy() {
        // Cleared only while it still points at this instance, so a newer instance registered in
        // its own onCreate is not lost when an older one is destroyed.
        if (absPageActivity == this) {
            absPageActivity = null;
        }
        super.onDestroy();
    }

    /**
     * Set at the start of onCreate, before super.onCreate runs; getInstance returns null when no
     * instance is alive.
     */
    private static AbsPageActivity absPageActivity;

    public static AbsPageActivity getInstance() {
        return absPageActivity;
    }

}
