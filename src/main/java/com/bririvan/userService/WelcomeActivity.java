/*
 * Shows the splash screen, sets up shared services at startup and then decides which screen comes
 * next. onCreate starts the map SDK, seeds preferences, starts the TCP client and configures the
 * shared OSS service with a signing token generator. It then plays the intro animations and sends
 * a version check tagged "381". The reply reaches excute, which either shows an update dialog or
 * starts a polling thread that waits until 3 seconds have passed since startTime. The isRun flag
 * is shared by those threads, the cancel button and onDestroy. A user with a saved UserId goes
 * through handler to MenuActivityGroup, and a user without one goes to SlideActivity.
 */
package com.bririvan.userService;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.alibaba.sdk.android.oss.OSSService;
import com.alibaba.sdk.android.oss.OSSServiceProvider;
import com.alibaba.sdk.android.oss.model.AccessControlList;
import com.alibaba.sdk.android.oss.model.ClientConfiguration;
import com.alibaba.sdk.android.oss.model.TokenGenerator;
import com.alibaba.sdk.android.oss.util.OSSLog;
import com.alibaba.sdk.android.oss.util.OSSToolKit;
import com.baidu.mapapi.SDKInitializer;
import com.bririvan.userService.service.BDLocationService;
import com.bririvan.userService.util.CheckUtil;
import com.bririvan.userService.util.ConstUtil;
import com.bririvan.userService.util.ImgTool;
import com.bririvan.userService.util.TcpClient;
import com.bririvan.userService.util.business.BusinessSender;
import com.mq.db.module.BusinessEntity;
import com.mq.db.module.TabVersion;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushManager;

import org.json.JSONException;
import org.json.JSONObject;

public class WelcomeActivity extends BaseActivity {
    private ImageView welcomeNameIv;
    private ImageView welcomeContentIv1;
    private ImageView welcomeContentIv2;
    private ImgTool tool;
    /**
     * Set in onCreate and returned by getInstance; onDestroy clears it only while it still points
     * at this instance.
     */
    private static WelcomeActivity welcomeActivity;
    /**
     * Loop flag for the polling threads started in excute; the thread itself, the update dialog's
     * cancel button and onDestroy all set it false, which ends the loop at its next check.
     */
    private boolean isRun = true;
    /**
     * Taken after the layout is set; the polling threads measure the 3000 ms minimum splash time
     * from this value, not from the moment the server replies.
     */
    private long startTime;
    /**
     * True in onCreate, onResume and onRestart, false in onPause and onDestroy; other code can
     * read or override it through isShow and setShow.
     */
    private boolean isShow = false;
    private Handler handler;
    static final String accessKey = ConstUtil.ACCESS_KEY;
    static final String screctKey = ConstUtil.SCRECT_KEY;
    /**
     * Static, so the signer, host, time, ACL and client settings applied in onCreate are held by
     * this one shared field.
     */
    public static OSSService ossService = OSSServiceProvider.getService();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so getInstance already returns this activity while the
        // base class runs its own setup.
        welcomeActivity = this;
        isShow = true;
        super.onCreate(savedInstanceState);
        SDKInitializer.initialize(getApplicationContext());
        CheckUtil.check();
        // Preference seeding and TcpClient.start share one try; an exception is only printed, and
        // startup goes on with the OSS setup.
        try {
            // Writes the default "0,1,2,3" only when no value is stored, so a saved "serviceOpen"
            // is never overwritten here.
            if (sp.getString("serviceOpen", null) == null) {
                editor.putString("serviceOpen", "0,1,2,3");
                editor.commit();
            }
            // The saved address replaces the ConstUtil values only when both keys exist; -1 marks
            // a missing port, and in that case the current ConstUtil IP and port are used
            // unchanged.
            if (sp.getString("IP", null) != null && sp.getInt("PORT", -1) != -1) {
                ConstUtil.CurrentIP = sp.getString("IP", null);
                ConstUtil.CurrentPORT = sp.getInt("PORT", -1);
            }
            TcpClient.start(ConstUtil.CurrentIP, ConstUtil.CurrentPORT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ossService.setApplicationContext(getApplicationContext());
        ossService.setGlobalDefaultTokenGenerator(new TokenGenerator() {

            @Override
            public String generateToken(String httpMethod, String md5, String type, String date, String ossHeaders, String resource) {
                // Builds the string to sign as method, md5, type and date, each followed by a
                // newline, then ossHeaders and resource with no separator; for example GET with
                // empty md5, type and headers gives "GET\n\n\n<date>\n/bucket/key".
                String content = new StringBuilder().append(httpMethod).append("\n").append(md5).append("\n").append(type).append("\n").append(date).append("\n").append(ossHeaders).append(resource).toString();

                // Signs the assembled string with the two constant keys through OSSToolKit.
                return OSSToolKit.generateToken(accessKey, screctKey, content);
            }
        });
        ossService.setGlobalDefaultHostId("oss-cn-hangzhou.aliyuncs.com"); // 这里是杭州的外网endpoint
        // Gives the service the device clock in whole epoch seconds; integer division drops the
        // milliseconds, so 12,345,678 ms becomes 12,345 s.
        ossService.setCustomStandardTimeWithEpochSec(System.currentTimeMillis() / 1000);
        // Objects written through this service get public-read access unless a call sets another
        // ACL.
        ossService.setGlobalDefaultACL(AccessControlList.PUBLIC_READ);

        ClientConfiguration conf = new ClientConfiguration();
        conf.setConnectTimeout(15 * 1000); // 连接超时 15 秒
        conf.setSocketTimeout(15 * 1000); // socket 超时 15 秒
        conf.setMaxConnections(50); // 最大并发请求数
        ossService.setClientConfiguration(conf);

        System.out.println("===================================================================================");
        OSSLog.enableLog(true);
        setContentView(R.layout.welcome);
        welcomeNameIv = (ImageView) findViewById(R.id.welcome_name);
        welcomeContentIv1 = (ImageView) findViewById(R.id.welcome_content1);
        welcomeContentIv2 = (ImageView) findViewById(R.id.welcome_content2);
        // Recorded after the content view is set, so the 3-second wait includes the time the
        // animations take to start.
        startTime = System.currentTimeMillis();
        // Created in onCreate on the main thread, so handleMessage runs there whichever thread
        // sends the message; the message contents are ignored.
        handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Stores TypeId "1" and passes the same "1" as the "type" extra to
                // MenuActivityGroup before this screen finishes.
                editor.putString("TypeId", "1");
                editor.commit();
                Intent intent = new Intent(WelcomeActivity.this, MenuActivityGroup.class);
                intent.putExtra("type", "1");
                WelcomeActivity.this.startActivity(intent);
                WelcomeActivity.this.finish();
                // Called right after finish, so MenuActivityGroup fades in while the splash fades
                // out.
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }

        };
        // Each image view gets its own animation resource; the name image fades and the two
        // content images translate.
        Animation alphaAnimation = AnimationUtils.loadAnimation(this, R.anim.welcome_alpha);
        welcomeNameIv.startAnimation(alphaAnimation);
        Animation translateAnimation = AnimationUtils.loadAnimation(this, R.anim.welcome_translate);
        welcomeContentIv1.startAnimation(translateAnimation);
        Animation translateAnimation2 = AnimationUtils.loadAnimation(this, R.anim.welcome_translate3);
        welcomeContentIv2.startAnimation(translateAnimation2);
        // The version check carries the app's version name, type "U" and app type "A"; excute only
        // acts on a code paired with mark "381", so the mark passed here must stay the same as in
        // those checks.
        TabVersion tabVersion = new TabVersion();
        tabVersion.setVersion(ConstUtil.versionName);
        tabVersion.setType("U");
        tabVersion.setAppType("A");
        BusinessSender.checkVersion(tabVersion, "381");
        // Starts BDLocationService each time the splash is created.
        Intent intent = new Intent(this, BDLocationService.class);
        startService(intent);
        // IsShield defaults to false, so push registration runs unless that flag has been saved as
        // true.
        if (!sp.getBoolean("IsShield", false)) {
            // 信鸽推送注册
            registerPush();
        }

    }

    /**
     * Returns null before the first onCreate and after onDestroy has cleared the field.
     */
    public static WelcomeActivity getInstance() {
        return welcomeActivity;
    }

    /**
     * Dispatches on code and mark together: "update" and "force" show dialogs, and "newest",
     * "error" and the final else start the same timed thread. "CheckVersionerror" also starts a
     * timed thread but routes by saved status. Any code with a mark other than "381" falls into
     * the final else.
     */
    @Override
    public void excute(BusinessEntity entity) {
        if (entity.getCode().equals("update") && entity.getMark().equals("381")) {
            // Only the first JSON entry is parsed; the dialog is shown only when it yields a
            // TabOrder-like version object, so a null result leaves the splash waiting with no
            // thread started.
            final TabVersion tabVersion = gson.fromJson(entity.getJsons().get(0), TabVersion.class);
            if (tabVersion != null) {
                AlertDialog.Builder b = new AlertDialog.Builder(this);
                b.setTitle("您有一个新版本可以下载");
                b.setMessage("版本号:" + tabVersion.getVersion() + "\n" + tabVersion.getContent());
                // Download opens updateUrl through ACTION_VIEW and leaves this activity in place;
                // it does not move the user on to the next screen.
                b.setPositiveButton("下载", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        toastUtils.makeText("准备下载新版本...");
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        Uri content_url = Uri.parse(tabVersion.getUpdateUrl());
                        intent.setData(content_url);
                        startActivity(intent);
                    }
                });
                b.setNegativeButton("取消", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Clearing isRun first and then navigating immediately skips the 3-second
                        // wait that the polling threads apply.
                        isRun = false;
                        if (sp.getString("UserId", null) != null) {
                            handler.sendEmptyMessage(0);
                        }else {
                            Intent intent = new Intent(WelcomeActivity.this, SlideActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    }
                });
                b.show();
            }
        } else if (entity.getCode().equals("force") && entity.getMark().equals("381")) {
            final TabVersion tabVersion = gson.fromJson(entity.getJsons().get(0), TabVersion.class);
            if (tabVersion != null) {
                AlertDialog.Builder b = new AlertDialog.Builder(this);
                b.setTitle("您有一个新版本需要下载");
                b.setMessage("版本号:" + tabVersion.getVersion() + "\n" + tabVersion.getContent());
                b.setPositiveButton("下载", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        toastUtils.makeText("准备下载新版本...");
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        Uri content_url = Uri.parse(tabVersion.getUpdateUrl());
                        intent.setData(content_url);
                        startActivity(intent);
                    }
                });
                b.setNegativeButton("退出", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Finishing here closes the splash without navigating anywhere.
                        finish();
                    }
                });
                b.show();
            }
        } else if (entity.getCode().equals("newest") && entity.getMark().equals("381")) {
            new Thread() {

                @Override
                public void run() {
                    while (isRun) {
                        // If the reply arrives at 500 ms, the checks run at about 500, 1500, 2500
                        // and 3500 ms, so navigation happens near 3.5 s; a reply after 3 s
                        // navigates on the first check.
                        if (System.currentTimeMillis() - startTime >= 3000) {
                            isRun = false;
                            if (sp.getString("UserId", null) != null) {
                                handler.sendEmptyMessage(0);
                            }else {
                                Intent intent = new Intent(WelcomeActivity.this, SlideActivity.class);
                                startActivity(intent);
                                finish();
                            }
                        }
                        // The one-second sleep sets how often the elapsed time is checked; an
                        // interrupt is only printed and the loop continues while isRun is true.
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }.start();
        } else if (entity.getCode().equals("error") && entity.getMark().equals("381")) {
            // Handled exactly like "newest": wait out the 3 seconds, then go to the menu or
            // SlideActivity.
            new Thread() {

                @Override
                public void run() {
                    while (isRun) {
                        if (System.currentTimeMillis() - startTime >= 3000) {
                            isRun = false;
                            if (sp.getString("UserId", null) != null) {
                                handler.sendEmptyMessage(0);
                            }else {
                                Intent intent = new Intent(WelcomeActivity.this, SlideActivity.class);
                                startActivity(intent);
                                finish();
                            }
                        }
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }.start();
        } else if (entity.getCode().equals("CheckVersionerror") && entity.getMark().equals("381")) {
            new Thread() {

                @Override
                public void run() {
                    while (isRun) {
                        if (System.currentTimeMillis() - startTime >= 3000) {
                            isRun = false;
                            if (sp.getString("UserId", null) != null) {
                                // A saved UserId is routed by "status": "E" opens
                                // RegisterActivity, "1" opens RegisterD2Activity, "S" or "P"
                                // stores valid "N" and opens the menu, "O" opens the menu, and
                                // anything else, including a missing status read as "", goes
                                // through handler.
                                if (sp.getString("status", "").equals("E")) {
                                    Intent intent = new Intent(WelcomeActivity.this, RegisterActivity.class);
                                    startActivity(intent);
                                    finish();
                                } else if (sp.getString("status", "").equals("1")) {
                                    Intent intent = new Intent(WelcomeActivity.this, RegisterD2Activity.class);
                                    startActivity(intent);
                                    finish();
                                } else if (sp.getString("status", "").equals("S") || sp.getString("status", "").equals("P")) {
                                    editor.putString("valid", "N");
                                    editor.commit();
                                    Intent intent = new Intent(WelcomeActivity.this, MenuActivityGroup.class);
                                    startActivity(intent);
                                    finish();
                                } else if (sp.getString("status", "").equals("O")) {
                                    Intent intent = new Intent(WelcomeActivity.this, MenuActivityGroup.class);
                                    startActivity(intent);
                                } else {
                                    handler.sendEmptyMessage(0);
                                }
                            }else {
                                Intent intent = new Intent(WelcomeActivity.this, SlideActivity.class);
                                startActivity(intent);
                                finish();
                            }
                        }
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }.start();
        } else {
            // 开启线程
            new Thread() {

                @Override
                public void run() {
                    // Fallback for any other code or mark, using the same 3-second wait and UserId
                    // routing as "newest".
                    while (isRun) {
                        if (System.currentTimeMillis() - startTime >= 3000) {
                            isRun = false;
                            if (sp.getString("UserId", null) != null) {
                                handler.sendEmptyMessage(0);
                            }else {
                                Intent intent = new Intent(WelcomeActivity.this, SlideActivity.class);
                                startActivity(intent);
                                finish();
                            }
                        }
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }.start();
        }
    }

    @Override
    protected void onPause() {
        // Finishes whenever the splash leaves the foreground, so returning to the app does not
        // resume it.
        isShow = false;
        finish();
        super.onPause();
        // Reports the stop to XGPushManager; onStop reports it again.
        XGPushManager.onActivityStoped(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Set after super.onDestroy so any polling thread stops at its next check instead of
        // navigating from a destroyed screen.
        isRun = false;
        isShow = false;
        // The identity check keeps a newer instance's reference if it has already replaced this
        // one in the static field.
        if (welcomeActivity == this) {
            welcomeActivity = null;
        }

    }

    @Override
    protected void onResume() {
        isShow = true;
        super.onResume();
        // 信鸽推送
        XGPushClickedResult click = XGPushManager.onActivityStarted(this);
        if (null != click) { // 判断是否来自信鸽的打开方式
            System.out.println("click----" + gson.toJson(click));
            try {
                // The click result is serialised with gson and read back as JSON to get its
                // "customContent", which is itself a JSON string holding "status" and "orderId".
                String customContent = new JSONObject(gson.toJson(click)).getString("customContent");
                System.out.println("customContent : " + customContent);
                JSONObject child = new JSONObject(customContent);
                String status = child.getString("status");
                String orderId = child.getString("orderId");
                // Any status other than "canceled" leads to the order screen; a missing key throws
                // JSONException, which is caught and printed, so no navigation occurs.
                if (!"canceled".equals(status)) {

                    // Broadcasts EXIT_NOTIFICATION, starts a new splash, then opens
                    // OrderDetailActivity with the orderId and isNotifi true, and finishes this
                    // instance.
                    Intent intent = new Intent(EXIT_NOTIFICATION);
                    sendBroadcast(intent);

                    Intent intent3 = new Intent(WelcomeActivity.this, WelcomeActivity.class);
                    startActivity(intent3);

                    Intent intent2 = new Intent(WelcomeActivity.this, OrderDetailActivity.class);
                    intent2.putExtra("orderId", orderId);
                    intent2.putExtra("isNotifi", true);
                    startActivity(intent2);
                    finish();
                }
            } catch (JSONException e) {

                e.printStackTrace();
            }


        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        XGPushManager.onActivityStoped(this);
    }

    @Override
    protected void onRestart() {
    	isShow = true;
    	super.onRestart();
    }

    /**
     * Reports the visibility flag kept by the lifecycle methods above.
     */
    public boolean isShow() {
        return isShow;
    }



    public void setShow(boolean isShow) {
        this.isShow = isShow;
    }
}
