/*
 * Image view that measures itself square, for items laid out in a grid. The width given by the
 * parent becomes the height as well, and the three constructors just pass their arguments through
 * to the base view.
 */
package lt.zalvanor.jokes.other;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class GridViewItem  extends AppCompatImageView {
    public GridViewItem(Context context) {
        super(context);
    }

    public GridViewItem(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public GridViewItem(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    // Uses the width for both dimensions to keep the item square
    @Override
    public void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
