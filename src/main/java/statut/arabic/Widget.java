/*
 * Widget provider. On each update it reads today's quote from the database and pushes its body
 * into every placed widget at once.
 */
package statut.arabic;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.text.Html;
import android.widget.RemoteViews;

import com.statut.arabic.R;

import statut.arabic.database.QuoteDatabase;

/**
 * Home-screen widget showing the quote of the day.
 */
public class Widget extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager manager, int[] appWidgetIds) {
        String body = QuoteDatabase.getInstance(context).getQuoteOfTheDay().getBody();
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget);
        // Html.fromHtml turns markup in the stored body into styled text, so tags are not shown
        // raw.
        views.setTextViewText(R.id.widget_body, Html.fromHtml(body));
        // One RemoteViews object is applied to every id in the batch.
        manager.updateAppWidget(appWidgetIds, views);
    }
}
