/*
 * Groups the three views of one bottom button with its position and its selected and normal icon
 * and name-colour values.
 */
package com.p7091583.android.bean;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class BottomBean {
    public LinearLayout llButton = null;
    public ImageView imgIcon = null;
    public TextView txtName = null;

    /**
     * Stays -1 until a position is assigned.
     */
    public int position = -1;
    public int iconSelect = 0;
    public int iconNormal = 0;
    public int nameSelectColor = 0;
    public int nameNormalColor = 0;
}
