package com.cynodor.bluetipz;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.cynodor.bluetipz.activity.HomeActivity;
import com.cynodor.bluetipz.service.SweetToothServiceV2;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class HomeActivityTest extends AppTest {

    @Test
    public void startsBoundAndAsksForTheService() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Application app = RuntimeEnvironment.getApplication();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(SweetToothServiceV2.class.getName(), started.getComponent().getClassName());
        assertEquals("Not scanning", ((TextView) home.findViewById(R.id.activity_home_lbl_scanning)).getText().toString());
    }
}
