package com.bririvan.userService.bean;

/**
 * 精品明细列表的一项。BoutiqueAddDetailItemActivity只建立这种对象的空列表，不读写任何成员。
 */
public class BoutiqueListBean {
}
