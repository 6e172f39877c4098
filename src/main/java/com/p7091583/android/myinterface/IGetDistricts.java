/*
 * Callback that receives a list of DistrictBean results.
 */
package com.p7091583.android.myinterface;

import com.p7091583.android.bean.DistrictBean;

import java.util.List;

public interface IGetDistricts {

    public void getDistricts(List<DistrictBean> list);

}
