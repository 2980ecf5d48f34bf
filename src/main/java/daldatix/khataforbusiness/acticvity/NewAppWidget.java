/*
 * Home-screen widget that shows the shop's credit and debit totals and turns taps into activity
 * launches. Each tap target carries a PendingIntent that broadcasts back to this provider with its
 * own action string, and onReceive maps that action to AutoReminderActivity or HomeActivity.
 * onUpdate first draws every widget without totals, then starts UpdateWidgetService with the
 * widget ids, and that service is where the totals come from.
 */
package daldatix.khataforbusiness.acticvity;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.RemoteViews;

import daldatix.khataforbusiness.R;
import daldatix.khataforbusiness.services.UpdateWidgetService;
import daldatix.khataforbusiness.utility.ViewConstant;

import org.json.JSONObject;

public class NewAppWidget extends AppWidgetProvider {

    /**
     * Action strings that tell the tap targets apart in onReceive. The first three all open
     * AutoReminderActivity and the fourth opens HomeActivity.
     */
    public static final String ACTION_AUTO_REMINDER_1 = "myOnClickTag1";
    public static final String ACTION_AUTO_REMINDER_2 = "myOnClickTag2";
    public static final String ACTION_AUTO_REMINDER_3 = "myOnClickTag3";
    public static final String ACTION_OPEN_HOME = "myOnClickTag4";

    /**
     * All four PendingIntents use request code 0, but intents with different actions do not match
     * each other for PendingIntent lookup, so each target keeps its own broadcast instead of
     * replacing another.
     */
    private PendingIntent getPendingSelfIntent(Context context, String actionName) {
        Intent intent = new Intent(context, NewAppWidget.class);
        intent.setAction(actionName);
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_MUTABLE);
    }

    /**
     * With null totals only the label and click handlers are set, and the amount views keep their
     * layout text. A key missing from totals shows as 0, because optInt defaults to 0.
     */
    public void updateWidgetViews(Context context, AppWidgetManager appWidgetManager,
                                  int appWidgetId, JSONObject totals) {

        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.new_app_widget);
        // register for button event
        remoteViews.setTextViewText(R.id.widget_button_stayarm, "Credit");
        remoteViews.setOnClickPendingIntent(R.id.widget_button_stayarm, getPendingSelfIntent(context, ACTION_AUTO_REMINDER_1));
        remoteViews.setOnClickPendingIntent(R.id.widget_button_awayarm, getPendingSelfIntent(context, ACTION_AUTO_REMINDER_2));
        remoteViews.setOnClickPendingIntent(R.id.widget_button_dissarm, getPendingSelfIntent(context, ACTION_AUTO_REMINDER_3));
        remoteViews.setOnClickPendingIntent(R.id.linear_widget_layout, getPendingSelfIntent(context, ACTION_OPEN_HOME));

        // The shop's totals, once UpdateWidgetService has fetched them.
        if (totals != null) {
            remoteViews.setTextViewText(R.id.credit_amount_widget_tv, ViewConstant.INDIAN_RUPEE + " " + totals.optInt("totalCredited"));
            remoteViews.setTextViewText(R.id.debit_amount_widget_tv, ViewConstant.INDIAN_RUPEE + " " + totals.optInt("totalDebited"));
        }

        // request for widget update
        Log.d("appWidgetId", "" + appWidgetId);
        appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
    }


    @Override
    public void onDisabled(Context context) {
        Log.d("PendingIntentWidget","onDisabled");
    }

    @Override
    public void onEnabled(Context context) {
        Log.d("PendingIntentWidget","onEnabled");
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The superclass call dispatches the standard widget broadcasts, such as updates, to
        // onUpdate and the other callbacks before the custom actions are checked.
        super.onReceive(context, intent);
        if(intent!=null) {
            Log.d("PendingIntentWidget", "" + intent.getAction());
            if (intent.getAction()!=null) {
                 Intent intent1;
                switch (intent.getAction()) {
                    case ACTION_AUTO_REMINDER_1:
                        intent1 = new Intent(context, AutoReminderActivity.class);
                        break;
                    case ACTION_AUTO_REMINDER_2:
                        intent1 = new Intent(context, AutoReminderActivity.class);
                        break;
                    case ACTION_AUTO_REMINDER_3:
                        intent1 = new Intent(context, AutoReminderActivity.class);
                        break;
                    case ACTION_OPEN_HOME:
                        intent1 = new Intent(context, HomeActivity.class);
                        break;
                        default:
                            intent1=null;
                }
                if (intent1!=null) {
                    // A broadcast receiver has no activity task of its own, so the launched
                    // activity needs FLAG_ACTIVITY_NEW_TASK.
                    intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent1);
                }
            }
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // There may be multiple widgets active, so update all of them
        for (int appWidgetId : appWidgetIds) {
            updateWidgetViews(context, appWidgetManager, appWidgetId, null);
        }
        Intent intent = new Intent(context.getApplicationContext(), UpdateWidgetService.class);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);

        context.startService(intent);
    }
}
