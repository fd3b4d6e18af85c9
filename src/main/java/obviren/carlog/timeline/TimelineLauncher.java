/*
 * Opens TimelineActivity from the given context with an explicit intent that carries no extras or
 * flags.
 */
package obviren.carlog.timeline;

import android.content.Context;
import android.content.Intent;

public final class TimelineLauncher {
    public static final void start(Context context) {
        Intent timelineIntent = new Intent(context, TimelineActivity.class);
        context.startActivity(timelineIntent);
    }
}
