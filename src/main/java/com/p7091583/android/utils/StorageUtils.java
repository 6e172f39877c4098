/*
 * Eagerly created singleton that holds the session for the whole process. It keeps the user id and
 * auth token, the user record, map rights, a district selection and image-loader display options.
 * Its fields are public and mutable, and Tools reads them for its access checks.
 */
package com.p7091583.android.utils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.p7091583.android.bean.SokingDistrictBean;
import com.p7091583.android.bean.UserBean;

public class StorageUtils {

    private static StorageUtils mInstance = new StorageUtils();

    private StorageUtils() {

    }

    public long userid = 0;
    public String userauth = "";
    public UserBean user = new UserBean();

    public int todaycount = -1;
    /**
     * Comma-separated map codes; while it is empty, Tools.isUserMap matches no code.
     */
    public String mapauth = "";
    public boolean currentMapAuth = false;

    public SokingDistrictBean sokingDistrictBean = new SokingDistrictBean();

    public DisplayImageOptions displayImageOptionsProivision = null;
    public DisplayImageOptions displayImageOptionsAD = null;
    public DisplayImageOptions displayImageOptionsImageShow = null;

    public static StorageUtils getInstance() {
        return mInstance;
    }
}
