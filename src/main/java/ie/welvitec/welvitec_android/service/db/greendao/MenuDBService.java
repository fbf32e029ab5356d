/*
 * Keeps menus in a local SQLite database named menus.db. Each menu is one row keyed by its id,
 * holding its version guid and its item list as Gson JSON. save writes or replaces a row,
 * getMenuVersion reads only the guid, readWithRelationsByMenuId rebuilds a Menu from the JSON, and
 * delete removes a row. A null id makes both readers return null without a query.
 */
package ie.welvitec.welvitec_android.service.db.greendao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import ie.welvitec.welvitec_android.dao.model.Menu;
import ie.welvitec.welvitec_android.dao.model.SectionItem;

import java.util.List;

/** Stored menus (SQLite): one row per menu id, its items with their options as JSON. */
public class MenuDBService {
    private final SQLiteOpenHelper mHelper;
    private final Gson mGson = new Gson();

    public MenuDBService(Context context) {
        // Schema version 1; onUpgrade is empty, so raising the version changes no schema.
        mHelper = new SQLiteOpenHelper(context, "menus.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // id is the primary key, so there is at most one row per menu.
                db.execSQL("CREATE TABLE menu (id INTEGER PRIMARY KEY, version_guid TEXT, items TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    /** The stored version guid of the menu, or null when it is not stored. */
    public String getMenuVersion(Long menuId) {
        if (menuId == null) return null;
        // try-with-resources closes the cursor; the database stays open in the helper.
        try (Cursor c = mHelper.getReadableDatabase().rawQuery(
                "SELECT version_guid FROM menu WHERE id = ?", new String[]{String.valueOf(menuId)})) {
            // With no matching row the result is null, the same as for a null id.
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    /** The stored menu with its items, options and elements, or null. */
    public Menu readWithRelationsByMenuId(Long menuId) {
        if (menuId == null) return null;
        try (Cursor c = mHelper.getReadableDatabase().rawQuery(
                "SELECT version_guid, items FROM menu WHERE id = ?", new String[]{String.valueOf(menuId)})) {
            if (!c.moveToFirst()) return null;
            // The TypeToken keeps the element type, so each entry is rebuilt as a SectionItem
            // rather than a generic map.
            List<SectionItem> items = mGson.fromJson(c.getString(1), new TypeToken<List<SectionItem>>() {}.getType());
            // Column 0 is version_guid, following the order of the SELECT.
            return new Menu(menuId, c.getString(0), items);
        }
    }

    public void save(Menu menu) {
        ContentValues values = new ContentValues();
        values.put("id", menu.getId());
        values.put("version_guid", menu.getVersionGuid());
        values.put("items", mGson.toJson(menu.getItems()));
        // CONFLICT_REPLACE means saving an id that already exists overwrites that row instead of
        // failing.
        mHelper.getWritableDatabase().insertWithOnConflict("menu", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void delete(Menu menu) {
        // Matches by id only; an id with no stored row deletes nothing.
        mHelper.getWritableDatabase().delete("menu", "id = ?", new String[]{String.valueOf(menu.getId())});
    }
}
