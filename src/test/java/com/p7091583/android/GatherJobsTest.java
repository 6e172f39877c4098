package com.p7091583.android;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.p7091583.android.activity.DistrictSelectActivity;
import com.p7091583.android.bean.DistrictBean;
import com.p7091583.android.fragment.ListFragment;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GatherJobsTest extends AppTestBase {

    @SuppressWarnings("unchecked")
    private static <T> ListFragment<T> listOf(android.support.v4.app.FragmentActivity a) {
        for (android.support.v4.app.Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f instanceof ListFragment) return (ListFragment<T>) f;
        }
        throw new AssertionError("no list");
    }

    /** Picks province, city (and district) in the picker as GatherMapActivity starts it; returns the result. */
    private static Intent pick(String level, String adcode, String... names) {
        Intent start = new Intent().putExtra("level", level).putExtra("mapcode", "MAP_GAODEDITU").putExtra("adcode", adcode);
        DistrictSelectActivity picker = Robolectric.buildActivity(DistrictSelectActivity.class, start).setup().get();
        for (String name : names) {
            RecyclerView list = rows(picker.getWindow().getDecorView(), 1);
            List<DistrictBean> items = GatherJobsTest.<DistrictBean>listOf(picker).getItems();
            int position = -1;
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).name.equals(name)) position = i;
            }
            assertTrue(name + " listed", position >= 0);
            String picked = items.get(position).adcode;
            tapRow(list, position);
            if (!picker.isFinishing()) waitFor(() -> GatherJobsTest.<DistrictBean>listOf(picker).getItems().get(0).paradcode.equals(picked));
        }
        assertTrue(picker.isFinishing());
        return shadowOf(picker).getResultIntent();
    }

    @Test
    public void districtPickerListsAMapDistricts() {
        Intent city = pick("province", "", "浙江省", "杭州市");
        assertEquals("杭州市", city.getStringExtra("name"));
        assertEquals("330100", city.getStringExtra("adcode"));
        assertEquals("330000", city.getStringExtra("paradcode"));
        Intent district = pick("district", "330100", "西湖区");
        assertEquals("330106", district.getStringExtra("adcode"));
        Intent all = pick("district", "330100", "全部");
        assertEquals("", all.getStringExtra("adcode"));
    }
}
