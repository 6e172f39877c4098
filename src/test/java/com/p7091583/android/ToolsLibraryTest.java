/*
 * Robolectric tests of the app's helper library. They round-trip a bean list and a single value
 * through FJson with and without the class name written, store and rebuild objects in the bitmap
 * and soft-reference caches, delete contacts by name through the contacts provider stub, and
 * generate table SQL for a bean with an unmapped field.
 */
package com.p7091583.android;

import android.app.Application;
import android.graphics.Bitmap;

import com.p7091583.android.bean.SokingclassBean;
import com.p7091583.android.host.ContactsStubProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import zf.tools.toolslibrary.cache.BitmapCacheStr;
import zf.tools.toolslibrary.cache.SoftReferenceCache;
import zf.tools.toolslibrary.content.ContentBean;
import zf.tools.toolslibrary.content.ContentUtils;
import zf.tools.toolslibrary.json.FJson;
import zf.tools.toolslibrary.sqlite.SQLiteMethodUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

/** The app's own helper library (zf.tools.toolslibrary): JSON, caches, contacts and table definitions. */
@RunWith(RobolectricTestRunner.class)
public class ToolsLibraryTest {

    /** A bean with a field of a type that has no column type. */
    public static class Note {
        public int _id = 0;
        /**
         * Date is the field without a column type; the table SQL test expects it to be left out.
         */
        public Date at = null;
    }

    @Test
    @SuppressWarnings("unchecked")
    public void jsonRoundTripsListsAndSingleValuesWithOrWithoutRootName() throws Exception {
        SokingclassBean bean = new SokingclassBean();
        bean.id = 7;
        bean.name = "餐厅";
        // Each pass flips isViewClassName, so both JSON forms must read back the same values.
        for (boolean root : new boolean[]{false, true}) {
            FJson json = new FJson();
            json.isViewClassName = root;
            json.addGenericityClass(SokingclassBean.class);
            // The empty list is the template that toObject fills; addGenericityClass above gives
            // it the element type.
            ArrayList<SokingclassBean> back = (ArrayList<SokingclassBean>) json.toObject(json.toJson(new ArrayList<>(Arrays.asList(bean))), new ArrayList<SokingclassBean>());
            assertEquals("餐厅", back.get(0).name);
            // The template 0 makes the single value come back as an Integer, 5 for 5.
            assertEquals(5, json.toObject(json.toJson(5), 0));
        }
    }

    @Test
    public void cachesHoldWhatIsStoredAndHandBackWhatIsBuilt() throws Exception {
        Bitmap bmp = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        BitmapCacheStr.getInstance().addCacheBitmap("a.png", bmp);
        assertSame(bmp, BitmapCacheStr.getInstance().getBitmap("a.png", RuntimeEnvironment.getApplication()));

        // Rebuilt and not stored, the new object comes back, not the one stored before.
        SoftReferenceCache cache = SoftReferenceCache.getInstance("test");
        cache.addCache("old", "k", true);
        // The builder's value comes back, not the "old" value stored under the same key.
        assertEquals("new", cache.getCache("k", key -> "new", true, false));
    }

    @Test
    public void deleteContactDeletesEachListedName() {
        ContactsStubProvider.register();
        Application app = RuntimeEnvironment.getApplication();
        for (String name : new String[]{"KM-A", "KM-B", "KM-C"}) {
            // charAt(3) is the letter after "KM-", so the numbers are 1390000000A, 1390000000B and
            // 1390000000C.
            ContentUtils.insertPhone(app, name, "1390000000" + name.charAt(3));
        }
        ContentBean a = new ContentBean(), b = new ContentBean();
        a.name = "KM-A";
        b.name = "KM-B";
        ContentUtils.deleteContact(app, Arrays.asList(a, b), "");
        // Of the three KM- contacts, only KM-C remains after A and B are deleted, giving a count
        // of 1.
        assertEquals(1, ContentUtils.getContactByLike(app, "KM-%").getCount());
    }

    @Test
    public void tableDefinitionLeavesOutFieldsWithoutColumnType() throws Exception {
        // The word "null" in the SQL would show that the Date field was written out without a
        // type.
        assertFalse(SQLiteMethodUtil.getCreateTableSQL(Note.class).contains("null"));
    }
}
