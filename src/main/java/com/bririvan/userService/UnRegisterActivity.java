/*
 * Shows the unregister screen: onCreate only inflates the unregister layout, with no listeners or
 * logic.
 */
package com.bririvan.userService;

import android.app.Activity;
import android.os.Bundle;

public class UnRegisterActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.unregister);
    }
}
