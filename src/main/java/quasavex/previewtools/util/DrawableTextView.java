package quasavex.previewtools.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView that draws one drawable of a given size beside its text.
 */
public class DrawableTextView extends TextView {
    public static final int LEFT = 0;
    public static final int TOP = 1;
    public static final int RIGHT = 2;
    public static final int BOTTOM = 3;

    public DrawableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Draws drawable at width x height on the side given by position (LEFT, TOP, RIGHT or
     * BOTTOM). A null drawable removes the drawables.
     */
    public void drawDrawable(Drawable drawable, int width, int height, int position) {
        if (drawable == null) {
            setCompoundDrawables(null, null, null, null);
            return;
        }
        drawable.setBounds(0, 0, width, height);
        setCompoundDrawables(position == LEFT ? drawable : null, position == TOP ? drawable : null,
                position == RIGHT ? drawable : null, position == BOTTOM ? drawable : null);
    }
}
