// Stand-in for LitePal's org.litepal.LitePal (not served by any registry here): real storage in
// Android's SQLite (litepal.db). Each record class gets a table named after it, with an id key and
// one column per stored field (int, String), made on first use;
// @Column(unique, nullable) adds UNIQUE / NOT NULL. Values and conditions are bound as parameters.
package org.litepal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.litepal.annotation.Column;
import org.litepal.crud.LitePalSupport;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class LitePal {

    private static final String DATABASE = "litepal.db";
    private static final Field ID;
    private static final Map<Class<?>, List<Field>> FIELDS = new HashMap<>();
    private static final Set<Class<?>> TABLES = new HashSet<>();
    private static SQLiteOpenHelper sHelper;

    static {
        try {
            ID = LitePalSupport.class.getDeclaredField("baseObjId");
            ID.setAccessible(true);
        } catch (NoSuchFieldException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    public static synchronized void initialize(Context context) {
        // The database name and version are fixed here; the real LitePal takes them and the list
        // of mapped classes from litepal.xml in the assets. Its onUpgrade alters tables when that
        // version rises; here both callbacks are empty.
        sHelper = new SQLiteOpenHelper(context.getApplicationContext(), DATABASE, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        TABLES.clear();
    }

    /** All records of the class, in the order they were first saved. */
    public static <T> List<T> findAll(Class<T> modelClass) {
        return query(modelClass, null, null, null);
    }

    public static Query where(String condition, String... args) {
        return new Query(condition, args);
    }

    public static class Query {
        private final String mCondition;
        private final String[] mArgs;

        Query(String condition, String[] args) {
            mCondition = condition;
            mArgs = args;
        }

        /** The first matching record (lowest id), or null if none matches. */
        public <T> T findFirst(Class<T> modelClass) {
            List<T> found = query(modelClass, mCondition, mArgs, "1");
            return found.isEmpty() ? null : found.get(0);
        }
    }

    public static synchronized boolean store(LitePalSupport record) {
        SQLiteDatabase db = database(record.getClass());
        ContentValues values = new ContentValues();
        try {
            for (Field field : fields(record.getClass())) {
                put(values, field.getName(), field.get(record));
            }
            long id = ID.getLong(record);
            if (id > 0 && db.update(table(record.getClass()), values, "id = ?", new String[]{String.valueOf(id)}) > 0) {
                return true;
            }
            id = db.insert(table(record.getClass()), null, values);
            if (id <= 0) {
                return false;
            }
            ID.setLong(record, id);
            return true;
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        } catch (SQLException e) {
            return false;
        }
    }

    public static synchronized int remove(LitePalSupport record) {
        try {
            long id = ID.getLong(record);
            if (id <= 0) {
                return 0;
            }
            int rows = database(record.getClass()).delete(table(record.getClass()), "id = ?", new String[]{String.valueOf(id)});
            ID.setLong(record, 0);
            return rows;
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static synchronized <T> List<T> query(Class<T> modelClass, String condition, String[] args, String limit) {
        SQLiteDatabase db = database(modelClass);
        List<T> result = new ArrayList<>();
        try (Cursor cursor = db.query(table(modelClass), null, condition, args, null, null, "id", limit)) {
            while (cursor.moveToNext()) {
                T record = modelClass.getDeclaredConstructor().newInstance();
                ID.setLong(record, cursor.getLong(cursor.getColumnIndexOrThrow("id")));
                for (Field field : fields(modelClass)) {
                    int index = cursor.getColumnIndex(field.getName());
                    if (index >= 0) {
                        field.set(record, read(cursor, index, field.getType()));
                    }
                }
                result.add(record);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot build " + modelClass.getName(), e);
        }
        return result;
    }

    /** The open database, with the table of the class created on its first use. */
    private static SQLiteDatabase database(Class<?> modelClass) {
        if (sHelper == null) {
            throw new IllegalStateException("LitePal.initialize(Context) was not called");
        }
        SQLiteDatabase db = sHelper.getWritableDatabase();
        if (TABLES.add(modelClass)) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ")
                    .append(table(modelClass)).append(" (id INTEGER PRIMARY KEY AUTOINCREMENT");
            for (Field field : fields(modelClass)) {
                sql.append(", ").append(field.getName()).append(' ').append(sqlType(field.getType()));
                Column column = field.getAnnotation(Column.class);
                if (column != null && column.unique()) {
                    sql.append(" UNIQUE");
                }
                if (column != null && !column.nullable()) {
                    sql.append(" NOT NULL");
                }
            }
            // CREATE TABLE IF NOT EXISTS leaves an existing table unchanged, so a field added to a
            // record class later gets no column. store then fails with SQLException and returns
            // false, and query leaves that field at its default.
            db.execSQL(sql.append(')').toString());
        }
        return db;
    }

    private static String table(Class<?> modelClass) {
        return modelClass.getSimpleName().toLowerCase();
    }

    /** The stored fields of the class and its superclasses below LitePalSupport. */
    private static synchronized List<Field> fields(Class<?> modelClass) {
        List<Field> fields = FIELDS.get(modelClass);
        if (fields == null) {
            fields = new ArrayList<>();
            for (Class<?> c = modelClass; c != null && c != LitePalSupport.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    int modifiers = field.getModifiers();
                    if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers)
                            && !field.isSynthetic() && sqlType(field.getType()) != null) {
                        field.setAccessible(true);
                        fields.add(field);
                    }
                }
            }
            FIELDS.put(modelClass, fields);
        }
        return fields;
    }

    /**
     * Only int and String are stored. Fields of other types, such as long, boolean, double or
     * Date, which the real LitePal maps to columns, get no column and are skipped without notice.
     */
    private static String sqlType(Class<?> type) {
        if (type == int.class) {
            return "INTEGER";
        }
        return type == String.class ? "TEXT" : null;
    }

    private static void put(ContentValues values, String name, Object value) {
        if (value == null) {
            values.putNull(name);
        } else if (value instanceof Integer) {
            values.put(name, (Integer) value);
        } else {
            values.put(name, (String) value);
        }
    }

    private static Object read(Cursor cursor, int index, Class<?> type) {
        if (type == int.class) {
            return cursor.getInt(index);
        }
        return cursor.getString(index);
    }
}
