/*
 * Describes one map item, with contact details, coordinates, region and search data, together with
 * the index and constraint hints for its SQLite table.
 */
package com.p7091583.android.bean;

import java.util.HashMap;

import zf.tools.toolslibrary.json.IUserClass;
import zf.tools.toolslibrary.sqlite.IBean;

public class MapItemBean implements IUserClass, IBean {
    /**
     * _id is separate from id; getFieldConstraint attaches its constraint values to _id only.
     */
    public int _id = 0;
    public long id = 0L;
    public String maptype = "";
    public String name = "";
    public String address = "";
    public String phone = "";
    public String hintPhone = "";
    /**
     * Coordinates are doubles here, while ResultMapItemValueBean carries them as strings.
     */
    public double lon = 0D;
    public double lat = 0D;
    public long user_id = 0L;
    public String province = "";
    public String city = "";
    public String county = "";
    public String keyword = "";
    public int phonecount = 0;
    public long searchtime = 0L;
    public int ismobile = 0;
    public int isfixed = 0;
    public long created_at_json = 0L;

    /**
     * Not present in ResultMapItemValueBean.
     */
    public int phonesplitcount = 0;

    /**
     * Each key names an index, and the first array element lists its fields, comma-joined when
     * there are two. The second entry adds "INDEX" as a second element, which the single-field
     * entry lacks.
     */
    @Override
    public HashMap<String, String[]> getFieldIndex() {
        HashMap<String, String[]> hashMapIndex = new HashMap<>();
        hashMapIndex.put("maptype_index", new String[]{"maptype"});
        hashMapIndex.put("maptype_created_at_json_index", new String[]{"maptype,created_at_json", "INDEX"});
        return hashMapIndex;
    }

    @Override
    public HashMap<String, String[]> getFieldConstraint() {
        HashMap<String, String[]> hashMapConstraint = new HashMap<>();
        hashMapConstraint.put("_id", new String[]{"_pk", "_a"});
        return hashMapConstraint;
    }
}
