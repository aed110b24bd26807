/*
 * Callbacks for a loaded gift list and for a code claimed at a list position.
 */
package com.evdeza.view;

import com.evdeza.bean.GiftCode;
import com.evdeza.bean.GiftList;

public interface GiftCenterView extends BaseView {
    void getGiftListSuccess(GiftList giftList);

    void receiveGiftSuccess(GiftCode giftCode, int position);
}
