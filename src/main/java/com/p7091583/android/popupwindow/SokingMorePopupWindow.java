/*
 * Wraps a focusable PopupWindow that shows three rows from popupwindow_sokingmore. A tap on a row
 * first dismisses the popup. It then reports the row to the listener as type 0, 1 or 2, with
 * position 0 and a null item. The listener may be set or replaced at any time, because each click
 * reads the field when it fires.
 */
package com.p7091583.android.popupwindow;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.p7091583.android.R;
import com.p7091583.android.myinterface.OnItemClickLitener;

public class SokingMorePopupWindow {

    private PopupWindow popupWindow = null;

    /**
     * Raw-typed; while it is null, a tap only closes the popup.
     */
    private OnItemClickLitener litener = null;

    public SokingMorePopupWindow(Context context) {
        init(context);
    }

    public void init(Context context) {
        View rootView = LayoutInflater.from(context).inflate(R.layout.popupwindow_sokingmore, null);
        LinearLayout llbtnSendSMS = (LinearLayout) rootView.findViewById(R.id.llbtnSendSMS);
        LinearLayout llbtnImportBook = (LinearLayout) rootView.findViewById(R.id.llbtnImportBook);
        LinearLayout llbtnClearBook = (LinearLayout) rootView.findViewById(R.id.llbtnClearBook);
        llbtnSendSMS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The window is only built at the end of init, but a click can only happen once it
                // is shown, so popupWindow is set by then.
                popupWindow.dismiss();
                if (litener != null) {
                    // Type 0 is the llbtnSendSMS row; llbtnImportBook reports 1 and llbtnClearBook
                    // reports 2.
                    litener.onItemClick(view, 0, 0, null);
                }
            }
        });
        llbtnImportBook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
                if (litener != null) {
                    litener.onItemClick(view, 1, 0, null);
                }
            }
        });
        llbtnClearBook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
                if (litener != null) {
                    litener.onItemClick(view, 2, 0, null);
                }
            }
        });
        // The last argument makes the popup focusable, so it takes key and touch focus while
        // shown.
        popupWindow = new PopupWindow(rootView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,true);
        popupWindow.setTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
    }

    public void showAsDropDown(View view) {
        if (popupWindow != null) {
            popupWindow.showAsDropDown(view);
        }
    }

    public void dismiss() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    public void setOnItemClickLitener(OnItemClickLitener onItemClickLitener) {
        this.litener = onItemClickLitener;
    }
}
