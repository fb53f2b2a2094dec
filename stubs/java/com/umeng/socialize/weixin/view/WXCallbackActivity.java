// Stand-in for the Umeng social SDK's WeChat callback activity (com.umeng.socialize.weixin.view) in this project:
// no WeChat here, so it is a plain Activity.
package com.umeng.socialize.weixin.view;

import android.app.Activity;

public class WXCallbackActivity extends Activity {
}
