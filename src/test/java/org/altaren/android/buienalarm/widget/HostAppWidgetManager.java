package org.altaren.android.buienalarm.widget;

import android.appwidget.AppWidgetManager;
import android.widget.RemoteViews;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

/** The home screen's part: partial updates are applied to the widget's view, as a launcher does. */
@Implements(AppWidgetManager.class)
public class HostAppWidgetManager extends ShadowAppWidgetManager {

    @Implementation
    protected void partiallyUpdateAppWidget(int appWidgetId, RemoteViews views) {
        views.reapply(RuntimeEnvironment.getApplication(), getViewFor(appWidgetId));
    }
}
