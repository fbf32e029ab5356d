/*
 * Stores each restaurant as a Gson JSON string in one SQLite table keyed by virtual restaurant id.
 * saveRestaurants replaces the whole table in one transaction. restaurantDetailsByRestaurant reads
 * one row back, parses it into a Restaurant and returns only its details.
 */
package ie.welvitec.welvitec_android.model.data_base;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;

import ie.welvitec.welvitec_android.dao.model.Restaurant;
import ie.welvitec.welvitec_android.dao.model.RestaurantDetails;

import java.util.List;

/** The restaurants of the latest load (SQLite), keyed by virtual restaurant id. */
public class RestaurantDao {
    private final SQLiteOpenHelper mHelper;
    private final Gson mGson = new Gson();

    public RestaurantDao(Context context) {
        // Database version 1; the table is created the first time the database is opened.
        mHelper = new SQLiteOpenHelper(context, "restaurants.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE restaurant (virtual_id INTEGER PRIMARY KEY, data TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    /** Replaces the stored restaurants with these. */
    public void saveRestaurants(List<Restaurant> restaurants) {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            // Deletes and then inserts inside the transaction, so an exception rolls back to the
            // previous rows.
            db.delete("restaurant", null, null);
            for (Restaurant restaurant : restaurants) {
                // Restaurants without a virtual id cannot be keyed and are skipped.
                if (restaurant.getVirtualRestaurantId() == null) continue;
                ContentValues values = new ContentValues();
                values.put("virtual_id", restaurant.getVirtualRestaurantId());
                values.put("data", mGson.toJson(restaurant));
                // When two restaurants share one virtual id, only the later one is kept.
                db.insertWithOnConflict("restaurant", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** The stored details of that restaurant, or null (also for a null restaurant). */
    public RestaurantDetails restaurantDetailsByRestaurant(Restaurant restaurant) {
        if (restaurant == null || restaurant.getVirtualRestaurantId() == null) return null;
        // The id is bound as a parameter, and try-with-resources closes the cursor.
        try (Cursor c = mHelper.getReadableDatabase().rawQuery("SELECT data FROM restaurant WHERE virtual_id = ?",
                new String[]{String.valueOf(restaurant.getVirtualRestaurantId())})) {
            // No matching row gives null.
            return c.moveToFirst() ? mGson.fromJson(c.getString(0), Restaurant.class).getRestaurantDetails() : null;
        }
    }
}
