/*
 * Binds two widget ids to CalmariaWidget, delivers one update broadcast carrying both ids, and
 * checks that clicking each widget's text view launches MainActivity. idle(0) runs the queued
 * broadcast, and with it the provider's update, without moving the clock.
 */
package com.evtavia.breathing

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Intent
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CalmariaWidgetTest {

    @Test
    fun updateMakesEachWidgetOpenTheApp() {
        val app = RuntimeEnvironment.getApplication()
        val widgets = shadowOf(AppWidgetManager.getInstance(app))
        val ids = intArrayOf(1, 2)
        ids.forEach { widgets.bindAppWidgetId(it, ComponentName(app, CalmariaWidget::class.java)) }
        app.sendBroadcast(
            Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setClass(app, CalmariaWidget::class.java)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids)
        )
        idle(0)
        for (id in ids) {
            widgets.getViewFor(id).findViewById<View>(R.id.appwidget_text).performClick()
            // Each click queues its own start intent, so the loop pops one per widget. A widget
            // without a click handler leaves the queue empty, and the test then fails on the null.
            assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        }
    }
}
