// Stand-in for androidx DrawerLayout: an empty FrameLayout, present only for the compiler-generated
// Trace$$ExternalSyntheticApiModelOutline0.
package androidx.drawerlayout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class DrawerLayout extends FrameLayout {
    public DrawerLayout(Context context) {
        super(context);
    }

    public DrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
