/*
 * Keeps one process-wide instance that wraps a SQLiteOpenHelper over a single events table, where
 * dates are stored as epoch milliseconds. Every public method is synchronized on that instance, so
 * reads and writes run one at a time. Writes convert an Event with toValues. Reads go through
 * query, which rebuilds Events in ascending next-sending order. insertEvent writes the new row id
 * back into the event, and updateEvent and deleteEvent match rows by that id. An event must
 * therefore come from insertEvent or a read before it is updated or deleted.
 */
package tv.melsadex.teadsevent.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import tv.melsadex.teadsevent.model.Event;

/**
 * This class stores the events waiting to be sent in a SQLite database. The database is opened
 * again by any call made after {@link #closeDatabase()}.
 */
public class EventStorage {

    private static final String DATABASE_NAME = "melsadex_events.db";
    private static final int DATABASE_VERSION = 1;

    private static final String TABLE_EVENTS = "events";
    private static final String COLUMN_ID = "id";
    private static final String COLUMN_URL = "url";
    private static final String COLUMN_CREATION_DATE = "creation_date";
    private static final String COLUMN_LAST_SENDING = "last_sending";
    private static final String COLUMN_NEXT_SENDING = "next_sending";
    private static final String COLUMN_MAX_SENDING = "max_sending";
    private static final String COLUMN_FAILURE_COUNT = "failure_count";

    private static EventStorage instance;

    private final SQLiteOpenHelper helper;

    /**
     * The instance keeps the application context rather than the caller's, so it does not hold a
     * short-lived context such as an activity. Only the first call's context is used.
     */
    public static synchronized EventStorage getInstance(Context context) {
        if (instance == null) {
            instance = new EventStorage(context.getApplicationContext());
        }
        return instance;
    }

    private EventStorage(Context context) {
        helper = new SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // This runs only when the database file does not exist yet. onUpgrade is empty, so
                // raising DATABASE_VERSION leaves the table as it is.
                db.execSQL("CREATE TABLE " + TABLE_EVENTS + " ("
                        + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + COLUMN_URL + " TEXT, "
                        + COLUMN_CREATION_DATE + " INTEGER, "
                        + COLUMN_LAST_SENDING + " INTEGER, "
                        + COLUMN_NEXT_SENDING + " INTEGER, "
                        + COLUMN_MAX_SENDING + " INTEGER, "
                        + COLUMN_FAILURE_COUNT + " INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    /**
     * Store a new event and give it its identifier.
     *
     * @return the identifier of the event, -1 if it could not be stored.
     */
    public synchronized long insertEvent(@NonNull Event event) {
        // insert returns -1 on failure, and that -1 is also set as the event's id.
        long id = helper.getWritableDatabase().insert(TABLE_EVENTS, null, toValues(event));
        event.setId(id);
        return id;
    }

    /**
     * @return the events whose next sending date has come, oldest date first.
     */
    public synchronized List<Event> getPendingEvents() {
        // Due means next_sending is at or before the current time. For example, a row with
        // next_sending 1000 is returned when now is 1500 or exactly 1000.
        return query(COLUMN_NEXT_SENDING + " <= ?", new String[]{String.valueOf(new Date().getTime())}, null);
    }

    @Nullable
    public synchronized Event getEventById(long id) {
        List<Event> events = query(COLUMN_ID + " = ?", new String[]{String.valueOf(id)}, null);
        return events.isEmpty() ? null : events.get(0);
    }

    /**
     * @return the event to be sent first, null if there is none.
     */
    @Nullable
    public synchronized Event getNextEvent() {
        // There is no filter, only the ascending order and a limit of one row. The result is the
        // earliest next sending date, even if that date is still in the future.
        List<Event> events = query(null, null, "1");
        return events.isEmpty() ? null : events.get(0);
    }

    public synchronized void updateEvent(@NonNull Event event) {
        // Every column except id is overwritten with the event's current values.
        helper.getWritableDatabase().update(TABLE_EVENTS, toValues(event), COLUMN_ID + " = ?", new String[]{String.valueOf(event.getId())});
    }

    public synchronized void deleteEvent(@NonNull Event event) {
        helper.getWritableDatabase().delete(TABLE_EVENTS, COLUMN_ID + " = ?", new String[]{String.valueOf(event.getId())});
    }

    /**
     * Delete the events whose max sending date has passed.
     */
    public synchronized void deleteExpiredEvents() {
        // The comparison is strict, so an event whose max sending equals the current millisecond
        // is kept.
        helper.getWritableDatabase().delete(TABLE_EVENTS, COLUMN_MAX_SENDING + " < ?", new String[]{String.valueOf(new Date().getTime())});
    }

    public synchronized void closeDatabase() {
        helper.close();
    }

    private List<Event> query(String selection, String[] selectionArgs, String limit) {
        List<Event> events = new ArrayList<>();
        // A null column list selects every column. Ordering by next_sending here sets the order
        // for every read method.
        Cursor cursor = helper.getWritableDatabase().query(TABLE_EVENTS, null, selection, selectionArgs, null, null, COLUMN_NEXT_SENDING + " ASC", limit);
        try {
            while (cursor.moveToNext()) {
                Event event = new Event(cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_URL)));
                event.setId(cursor.getLong(cursor.getColumnIndexOrThrow(COLUMN_ID)));
                event.setCreationDate(new Date(cursor.getLong(cursor.getColumnIndexOrThrow(COLUMN_CREATION_DATE))));
                event.setLastSending(new Date(cursor.getLong(cursor.getColumnIndexOrThrow(COLUMN_LAST_SENDING))));
                event.setNextSending(new Date(cursor.getLong(cursor.getColumnIndexOrThrow(COLUMN_NEXT_SENDING))));
                event.setMaxSending(new Date(cursor.getLong(cursor.getColumnIndexOrThrow(COLUMN_MAX_SENDING))));
                event.setFailureCount(cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_FAILURE_COUNT)));
                events.add(event);
            }
        } finally {
            // Closing the cursor in finally releases it even when a column lookup throws.
            cursor.close();
        }
        return events;
    }

    private static ContentValues toValues(Event event) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_URL, event.getUrl());
        // getTime is called on all four dates, so each must be non-null or a NullPointerException
        // is thrown.
        values.put(COLUMN_CREATION_DATE, event.getCreationDate().getTime());
        values.put(COLUMN_LAST_SENDING, event.getLastSending().getTime());
        values.put(COLUMN_NEXT_SENDING, event.getNextSending().getTime());
        values.put(COLUMN_MAX_SENDING, event.getMaxSending().getTime());
        values.put(COLUMN_FAILURE_COUNT, event.getFailureCount());
        return values;
    }
}
