/*
 * Holds one Room database file, app.db, with the SaleItem table. init sets it in a static field,
 * and getInstance hands it out.
 */
package com.obtevia.xilnex.fnbgo.cache.room.database;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import lib.pos.app.core.local.room.dao.SaleItemDao;
import lib.pos.app.core.local.room.entity.SaleItem;

/**
 * The app's own database on the device. App.onCreate calls init once.
 */
@Database(entities = {SaleItem.class}, version = 1, exportSchema = false)
public abstract class AppDatabase extends RoomDatabase {

    // Null until init runs; a second call to init replaces it with a new database object.
    private static AppDatabase instance;

    public static void init(Context context) {
        // Uses the application context, so the database does not hold on to an activity.
        instance = Room.databaseBuilder(context.getApplicationContext(), AppDatabase.class, "app.db").build();
    }

    public static AppDatabase getInstance() {
        return instance;
    }

    public abstract SaleItemDao saleItemDao();
}
