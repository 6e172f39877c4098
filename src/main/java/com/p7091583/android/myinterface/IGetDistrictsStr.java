/*
 * Callback that receives district data as one unparsed string.
 */
package com.p7091583.android.myinterface;

public interface IGetDistrictsStr {

    public void getDistricts(String districts);

}
