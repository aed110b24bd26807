package com.evdeza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.evdeza.activity.R;
import com.evdeza.activity.RechargeCenterActivity;
import com.evdeza.activity.RechargeListActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

public class RechargeTypeTest extends SdkTestBase {
    private RechargeCenterActivity center;

    /** Taps the center's pay row, opens the list it starts, checks which row is ticked, taps a view. */
    private void pick(int ticked, int tapRow) {
        center.findViewById(R.id.rl_pay).performClick();
        ShadowActivity.IntentForResult req = shadowOf(center).getNextStartedActivityForResult();
        RechargeListActivity list = Robolectric.buildActivity(RechargeListActivity.class, req.intent).setup().get();
        RecyclerView rv = list.findViewById(R.id.recycler_view);
        for (int i = 0; i < 4; i++) {
            View row = rv.findViewHolderForAdapterPosition(i).itemView;
            assertEquals(i == ticked ? View.VISIBLE : View.GONE, row.findViewById(R.id.iv_recharge_check).getVisibility());
        }
        (tapRow < 0 ? list.findViewById(R.id.iv_return) : rv.findViewHolderForAdapterPosition(tapRow).itemView)
                .performClick();
        assertTrue(list.isFinishing());
        shadowOf(center).receiveResult(req.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
    }

    @Test
    public void payRowPicksTypeAndBackKeepsIt() {
        center = Robolectric.buildActivity(RechargeCenterActivity.class).setup().get();
        TextView payName = center.findViewById(R.id.tv_pay_name);
        assertEquals("支付宝", payName.getText().toString());
        pick(0, 2);
        assertEquals("银行卡", payName.getText().toString());
        pick(2, -1);
        assertEquals("银行卡", payName.getText().toString());
    }
}
