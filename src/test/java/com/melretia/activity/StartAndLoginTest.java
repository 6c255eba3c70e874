package com.melretia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.support.design.widget.NavigationView;

import com.melretia.AppTestCase;

import org.junit.Test;

public class StartAndLoginTest extends AppTestCase {

    @Test
    public void employeeLogsInFromTheLauncherAndLandsHome() throws Exception {
        HomeActivity home = login("qa:" + EMPLOYEE, "employee123");
        assertEquals(2, home.getSharedPreferences("CocoColaSharedpreferences", Context.MODE_PRIVATE).getInt("sp_prefix_index", -1));
        NavigationView nav = home.findViewById(R.id.nav_view);
        assertNotNull(nav.getMenu().findItem(R.id.nav_employee_new_prospect));
        assertTrue(server.api.tokens.size() > 0);
    }
}
