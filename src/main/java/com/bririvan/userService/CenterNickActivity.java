/*
 * Lets the user edit their nickname: the field starts with CenterActivity.nickName, and the save
 * button filters and validates the text and sends an update through BusinessSender. excute reacts
 * to the server reply. The filtered text is kept in the name field between the click and the
 * reply, so the reply handler stores the same value that was sent. A static reference to the live
 * instance is set in onCreate, cleared in onDestroy and returned by getInstance.
 */
package com.bririvan.userService;

import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bririvan.userService.util.TcpClient;
import com.bririvan.userService.util.business.BusinessSender;
import com.mq.db.module.BusinessEntity;
import com.mq.db.module.TabUser;

import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * 昵称修改界面
 */

public class CenterNickActivity extends BaseActivity {

    private EditText manicureEt ;
    private ImageView titleIv;
    private TextView titleTv;
    private TextView titleEndTv;

    private static CenterNickActivity centerNickActivity;
    private TabUser tabUser;
    private String name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        centerNickActivity = this;
        isCanClickList = true;

        TcpClient.sendMsg("ping");

        setContentView(R.layout.center_nick);


        titleTv = (TextView) findViewById(R.id.title_tv);
        titleEndTv = (TextView) findViewById(R.id.title_end_tv);
        titleIv = (ImageView) findViewById(R.id.title_iv);

        manicureEt = (EditText) findViewById(R.id.manicure_et);

        // The extra may be absent; then a valid save passes every check but sends nothing.
        tabUser = (TabUser) getIntent().getSerializableExtra("tabUser");

        manicureEt.setText(CenterActivity.nickName);

        titleIv.setImageResource(R.drawable.top_bnt_back);
        titleTv.setText("修改昵称");
        titleEndTv.setText("保存");



        titleIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager)getSystemService(CenterNickActivity.this.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(CenterNickActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                finish();
            }
        });

        titleEndTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                name = stringFilter(manicureEt.getText().toString());
                // stringFilter also drops spaces, so a gap inside the text changes the length: "a
                // b" trims to length 3 but filters to "ab" (2), which shows the special-character
                // message. Spaces only at the ends are removed on both sides, so they pass.
                if(name.length()!= manicureEt.getText().toString().trim().length()&&!"".equals(manicureEt.getText().toString().trim())){
                    toastUtils.makeText("请不要输入表情或特殊符号");
                }else if(name.trim().equals("")){
                    toastUtils.makeText("昵称不能为空");
                }else if(name.length()>6){
                    toastUtils.makeText("昵称不要超过6个字符");
                }else {
                    if (tabUser != null) {
                        // A new object holding only the user id and the new nickname is sent, not
                        // the tabUser passed in.
                        TabUser user = new TabUser();
                        user.setUserId(tabUser.getUserId());
                        user.setNickname(name);
                        BusinessSender.updateUserInfo(user, "391");
                    }
                }
            }
        });

    }

    public String stringFilter(String str) throws PatternSyntaxException {

        // Matches one character outside the allowed set: ASCII letters and digits, the CJK range
        // 4E00–9FA5, underscore and the listed ASCII and full-width punctuation. Spaces and each
        // half of an emoji surrogate pair match, so they are removed.
        String regEx = "^[^a-zA-Z0-9\u4E00-\u9FA5_,.，。!！、?？]"; //非法字符
        StringBuilder sb = new StringBuilder(str);
        int length = str.length();
        // Walks from the end so that deleting index i does not shift the positions still to be
        // checked; for example "ab#c" loses index 2 and returns "abc".
        for (int i = length-1; i>=0  ; i--) {
            String c = String.valueOf(str.charAt(i));
            if (Pattern.matches(regEx, c)) {
                sb.deleteCharAt(i);
            }
        }
        return sb.toString();
    }

    @Override
    protected void onDestroy() {
        // Cleared only when it still refers to this instance, so a newer instance's reference
        // survives an older one's teardown.
        if (centerNickActivity == this) {
            centerNickActivity = null;
        }
        super.onDestroy();
    }

    /**
     * Holds the most recently created instance until that instance is destroyed.
     */
    public static CenterNickActivity getInstance() {
        return centerNickActivity;
    }

    @Override
    public void excute(BusinessEntity businessEntity) {
        // Any reply with this code counts as success, whatever its mark; the stored nickname is
        // the filtered name from the last save click.
        if("UserInfodone".equals(businessEntity.getCode())){
            CenterActivity.nickName = name;
            toastUtils.makeText("修改成功");

            InputMethodManager imm = (InputMethodManager)getSystemService(CenterNickActivity.this.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(CenterNickActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

            finish();
        }
    }
}
