/*
 * Robolectric shadows for screens built from tabs. The four empty shadows add no methods of their
 * own. LocalActivities replaces LocalActivityManager: startActivity builds or reuses one activity
 * per tab id and records the current id, and the three getters read that state back. A TabHost
 * that calls startActivity therefore receives a running activity's window, and later lookups by
 * id, or of the current tab, return that same instance.
 */
package com.melvolor.jatcabpassenger;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.view.Window;
import android.widget.TabHost;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * The host's part of tab activities, which Android does and Robolectric's own shadows don't: the
 * framework's TabHost and TabActivity run as they are, and each tab's activity is started for it.
 */
public class TabHostShadows {
    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }

    @Implements(ActivityGroup.class)
    public static class RealActivityGroup extends ShadowActivity {
    }

    @Implements(TabActivity.class)
    public static class RealTabActivity extends RealActivityGroup {
    }

    @Implements(LocalActivityManager.class)
    public static class LocalActivities {
        /**
         * Activities keyed by tab id; before any startActivity call currentId is null and
         * getCurrentActivity gives null.
         */
        private final Map<String, Activity> started = new HashMap<>();
        private String currentId;

        @Implementation
        protected Window startActivity(String id, Intent intent) throws ClassNotFoundException {
            Activity activity = started.get(id);
            // An id's activity is reused only when the new intent names the same component; a
            // reused activity keeps its first intent, so new extras do not reach it.
            if (activity == null || !activity.getIntent().getComponent().equals(intent.getComponent())) {
                Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
                        .asSubclass(Activity.class);
                // The activity is taken through create, start, postCreate and resume, and its
                // window is what the caller receives.
                activity = Robolectric.buildActivity(type, intent).create().start().postCreate(null).resume().get();
                started.put(id, activity);
            }
            currentId = id;
            return activity.getWindow();
        }

        @Implementation
        protected Activity getActivity(String id) {
            return started.get(id);
        }

        @Implementation
        protected Activity getCurrentActivity() {
            return started.get(currentId);
        }

        @Implementation
        protected String getCurrentId() {
            return currentId;
        }
    }
}
