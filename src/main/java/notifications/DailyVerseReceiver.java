/*
 * Picks one row from BibleDatabase.getRandomVerse, stores it in the saved-verse order that AppInfo
 * documents, and posts a notification with the verse text. The cursor is closed by
 * try-with-resources before the notification is built.
 */
package notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import java.util.Arrays;

import easy.to.read.kjv.bible.R;
import easy.to.read.kjv.bible.core.BibleDatabase;
import helpers.AppInfo;

/**
 * Runs at the daily verse time: saves a random verse as "dailyVerse" and notifies with the
 * "Daily" action.
 */
public class DailyVerseReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String text;
        try (Cursor verse = BibleDatabase.getInstance(context).getRandomVerse()) {
            // An empty cursor ends the broadcast with nothing saved or shown.
            if (!verse.moveToFirst()) return;
            text = verse.getString(4);
            // By that order, column 6 is the chapter count, 4 the text, 1 the book id, 5 the book
            // name, 3 the verse and 2 the chapter. The unused slot is empty and the background is
            // "0".
            AppInfo.INSTANCE.saveVerse(context, "dailyVerse", Arrays.asList(verse.getString(6), text,
                    verse.getString(1), verse.getString(5), verse.getString(3), verse.getString(2), "", "0"));
        }
        NotificationHelper.INSTANCE.showNotification(context, context.getString(R.string.daily_title), text, "",
                "Daily", "");
    }
}
