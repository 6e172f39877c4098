/*
 * GridView that measures itself tall enough to show every row instead of scrolling its own
 * content.
 */
package zf.tools.toolslibrary.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class NSGridView extends GridView {

	public NSGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public NSGridView(Context context) {
        super(context);
    }
    public NSGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// let the grid take the full height of all its items
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		// MeasureSpec keeps its mode in the top two bits, so Integer.MAX_VALUE shifted right by 2
		// is the largest size that fits; under AT_MOST the grid adds up its row heights up to that
		// bound.
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
