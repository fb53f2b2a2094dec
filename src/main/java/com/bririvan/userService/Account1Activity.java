/*
 * Shows an account-detail list filled with twenty placeholder rows, each an Account1Bean with
 * fixed text, handed to Account1Adapter once in onCreate; it makes no requests and ignores
 * business results.
 */
package com.bririvan.userService;

import android.os.Bundle;
import android.widget.ListView;

import com.bririvan.userService.adapter.Account1Adapter;
import com.bririvan.userService.bean.Account1Bean;
import com.mq.db.module.BusinessEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 账户详情
 *
 */
public class Account1Activity extends BaseActivity {

    // 控件
    private ListView lv;

    private Account1Adapter adapter;
    private List<Account1Bean> list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.account_1);

        lv = (ListView) findViewById(R.id.lv);
        list = new ArrayList<Account1Bean>();

        // Twenty identical rows; the strings are placeholders, not data from the server.
        for (int i = 0; i < 20; i++) {
            Account1Bean bean = new Account1Bean(); // xx占位
            bean.setPicPath("图");
            bean.setShop("xx店");
            bean.setName("xx美甲师");
            bean.setCustomer("xx顾客");
            bean.setDateTime("xx时间");
            bean.setPrice("xx元");
            list.add(bean);
        }
        adapter = new Account1Adapter(this, list);
        lv.setAdapter(adapter);
    }

    @Override
    public void excute(BusinessEntity business) {

    }

    public static BaseActivity getInstance() {
        // No static instance is kept, so this always returns null.
        return null;
    }

}
