/* Stand-in for android.support.v7.widget.Space (gridlayout-v7 before 28, not served here): an empty
 * view that takes room in a layout. The platform's Space is final, so this builds on the served
 * support-core-ui android.support.v4.widget.Space. */
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;

public class Space extends android.support.v4.widget.Space {
    public Space(Context context) {
        super(context);
    }

    public Space(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
