package com.xys.libzxing.zxing.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import backend.Backend;
import cn.xtgyl.soldier.R;
import com.zenvitor.Soldier;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class FloorActivityTest {
    @BeforeClass
    public static void startBackend() {
        Backend.ensureStarted();
    }

    @Test
    public void listsTheFloorsTheBackendKeepsForTheShelfAndReturnsThePickedOne() throws Exception {
        Soldier.userToken = "token-station";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FloorActivity.class).putExtra("frameCode", "B");
        FloorActivity activity = Robolectric.buildActivity(FloorActivity.class, intent).setup().get();
        ListView list = activity.findViewById(R.id.floor_list);
        for (long end = System.currentTimeMillis() + 10000; list.getCount() == 0 && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // shelf B has two floors in the stand-in's data
        assertEquals(2, list.getCount());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("2", ((TextView) row.findViewById(R.id.floor)).getText().toString());
        assertEquals("下层", ((TextView) row.findViewById(R.id.floor_name)).getText().toString());

        shadowOf(list).performItemClick(1);
        ShadowActivity shadow = shadowOf(activity);
        assertEquals(4, shadow.getResultCode());
        assertEquals("2", shadow.getResultIntent().getStringExtra("select_floor"));
        assertEquals("下层", shadow.getResultIntent().getStringExtra("select_floor_name"));
    }
}
