/*
 * Robolectric shadow classes for tab hosting. The shadows of TabHost, TabSpec, TabActivity and
 * ActivityGroup are empty, so those classes run their own code. TabActivities replaces
 * LocalActivityManager: it keeps one activity controller per tab id, along with which tab is
 * current and whether that tab is resumed. startActivity, dispatchPause and dispatchResume share
 * this state and keep exactly one tab resumed at a time.
 */
package com.dorvenor.otp.activity;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.view.Window;
import android.widget.TabHost;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;

import java.util.HashMap;
import java.util.Map;

/**
 * Robolectric's own TabHost and TabActivity shadows are fakes that start no tab activity. The
 * first four shadows implement nothing, so the platform's real TabHost and TabActivity run; the
 * last is the host's part of LocalActivityManager: it creates each tab's activity as Robolectric
 * creates any activity, and pauses and resumes them as tabs change (robolectric.properties).
 */
public final class RealTabShadows {
    /**
     * Holder for the nested shadow classes only.
     */
    private RealTabShadows() {
    }

    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }

    @Implements(TabActivity.class)
    public static class RealTabActivity extends ShadowActivity {
    }

    @Implements(ActivityGroup.class)
    public static class RealActivityGroup extends ShadowActivity {
    }

    @Implements(LocalActivityManager.class)
    public static class TabActivities {
        /**
         * One controller per tab id, created on first use and reused when that tab is shown again.
         */
        private final Map<String, ActivityController<? extends Activity>> tabs = new HashMap<>();
        private ActivityController<? extends Activity> current;
        /**
         * Keeps resume and pause balanced, so repeated dispatchResume or dispatchPause calls do
         * not resume or pause an activity twice.
         */
        private boolean resumed;

        @Implementation
        protected void __constructor__(Activity parent, boolean singleMode) {
        }

        @Implementation
        @SuppressWarnings("unchecked")
        protected Window startActivity(String id, Intent intent) {
            ActivityController<? extends Activity> tab = tabs.get(id);
            // Pauses the outgoing tab. Showing the current tab again skips this, and
            // dispatchResume below then does nothing because it is already resumed.
            if (tab != current) {
                dispatchPause(false);
            }
            if (tab == null) {
                try {
                    // The intent must name a component; its class decides which activity is built.
                    Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
                    // Created, started and post-created here only; resuming is left to
                    // dispatchResume so the resumed flag stays accurate.
                    tab = Robolectric.buildActivity(type, intent).create().start().postCreate(null);
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
                tabs.put(id, tab);
            }
            current = tab;
            dispatchResume();
            // The real TabHost shows this window's decor view as the tab content.
            return tab.get().getWindow();
        }

        @Implementation
        protected Activity getCurrentActivity() {
            return current == null ? null : current.get();
        }

        @Implementation
        protected void dispatchResume() {
            if (current != null && !resumed) {
                current.resume();
                resumed = true;
            }
        }

        @Implementation
        protected void dispatchPause(boolean finishing) {
            if (current != null && resumed) {
                current.pause();
                resumed = false;
            }
        }

        @Implementation
        protected void dispatchCreate(android.os.Bundle state) {
        }

        @Implementation
        protected void dispatchStop() {
        }

        @Implementation
        protected void dispatchDestroy(boolean finishing) {
        }

        @Implementation
        protected android.os.Bundle saveInstanceState() {
            // Null means the host saves no state for its tabs.
            return null;
        }
    }
}
