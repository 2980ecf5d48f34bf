package daldatix.khataforbusiness.services;

import android.app.IntentService;
import android.appwidget.AppWidgetManager;
import android.content.Intent;

import androidx.annotation.Nullable;

import daldatix.khataforbusiness.acticvity.NewAppWidget;

/**
 * Redraws every home-screen widget whose id NewAppWidget passes in
 * AppWidgetManager.EXTRA_APPWIDGET_IDS.
 */
public class UpdateWidgetService extends IntentService {

    public UpdateWidgetService() {
        super("UpdateWidgetService");
    }

    @Override
    public void onHandleIntent(@Nullable Intent intent) {
        int[] appWidgetIds = intent == null ? null : intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
        if (appWidgetIds == null) {
            return;
        }
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getApplicationContext());
        NewAppWidget widget = new NewAppWidget();
        for (int appWidgetId : appWidgetIds) {
            widget.updateWidgetViews(getApplicationContext(), appWidgetManager, appWidgetId);
        }
    }
}
