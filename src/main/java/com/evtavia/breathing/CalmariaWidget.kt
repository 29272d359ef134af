/*
 * Makes each home-screen widget instance open MainActivity when tapped. onUpdate hands every
 * widget id to updateAppWidget, which builds the RemoteViews and pushes them.
 */
package com.evtavia.breathing

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.content.Intent
import android.widget.RemoteViews

/**
 * Implementation of App Widget functionality.
 */
class CalmariaWidget : AppWidgetProvider() {

    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {

        // There may be multiple widgets active, so update all of them
        for (appWidgetId in appWidgetIds) {
            updateAppWidget(context, appWidgetManager, appWidgetId)
        }

    }

    override fun onEnabled(context: Context) {
    }

    override fun onDisabled(context: Context) {
    }
}

fun updateAppWidget(context: Context, appWidgetManager: AppWidgetManager, appWidgetId: Int) {


    val intent = Intent(context, MainActivity::class.java)
    // Request code 0 with an equal intent gives every widget the same PendingIntent to launch
    // MainActivity.
    val pendingIntent = PendingIntent.getActivity(context, 0, intent, 0)

    val views = RemoteViews(context.packageName, R.layout.calmaria_widget)
    // Only the appwidget_text view responds to taps.
    views.setOnClickPendingIntent(R.id.appwidget_text, pendingIntent)

    appWidgetManager.updateAppWidget(appWidgetId, views)
}
