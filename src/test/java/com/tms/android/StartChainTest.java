package com.tms.android;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import org.junit.Test;

public class StartChainTest extends AppTest {

    @Test
    public void officeUserReachesMainMenu() {
        Activity menu = signIn("office", "office1");
        assertEquals(View.VISIBLE, menu.findViewById(R.id.btnCustomers).getVisibility());
    }
}
