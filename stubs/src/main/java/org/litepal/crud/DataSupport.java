// Stand-in for LitePal's DataSupport: a small ORM over Android's SQLite. Each model class (a subclass)
// has a table of its simple name, made on first use, with an "id" key column and one column per
// non-static field of type String, int, long, boolean or double (a field named id holds the key).
// Conditions are LitePal-style: the clause first ("msgid = ?"), then its values, passed as SQL
// parameters.
package org.litepal.crud;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.litepal.tablemanager.Connector;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DataSupport {

    private static final String ID = "id";

    /** The row's id once this object has been saved or read; 0 before. */
    private long baseObjId;

    public static Query where(String... conditions) {
        return new Query(conditions);
    }

    /** Deletes the rows of the model's table that match the conditions (all rows without any). */
    public static int deleteAll(Class<?> modelClass, String... conditions) {
        SQLiteDatabase db = open(modelClass);
        return db.delete(modelClass.getSimpleName(), clause(conditions), args(conditions));
    }

    /** Inserts this object, or updates its row when it has been saved or read already. */
    public boolean save() {
        SQLiteDatabase db = open(getClass());
        String table = getClass().getSimpleName();
        ContentValues values = values(false);
        if (baseObjId > 0) {
            db.update(table, values, ID + " = ?", new String[] {String.valueOf(baseObjId)});
            return true;
        }
        long id = db.insert(table, null, values);
        if (id == -1) {
            return false;
        }
        setId(this, id);
        return true;
    }

    /**
     * Sets, in the rows that match the conditions, the fields of this object that don't hold their
     * default value (null, 0, false).
     */
    public int updateAll(String... conditions) {
        ContentValues values = values(true);
        if (values.size() == 0) {
            return 0;
        }
        SQLiteDatabase db = open(getClass());
        return db.update(getClass().getSimpleName(), values, clause(conditions), args(conditions));
    }

    /** The rows that match the conditions given to where(). */
    public static class Query {

        private final String[] conditions;

        Query(String[] conditions) {
            this.conditions = conditions;
        }

        public <T> List<T> find(Class<T> modelClass) {
            SQLiteDatabase db = open(modelClass);
            List<T> result = new ArrayList<T>();
            Cursor cursor = db.query(modelClass.getSimpleName(), null, clause(conditions), args(conditions),
                    null, null, ID);
            try {
                while (cursor.moveToNext()) {
                    result.add(read(modelClass, cursor));
                }
            } finally {
                cursor.close();
            }
            return result;
        }
    }

    private static String clause(String[] conditions) {
        return conditions != null && conditions.length > 0 ? conditions[0] : null;
    }

    private static String[] args(String[] conditions) {
        return conditions != null && conditions.length > 1
                ? Arrays.copyOfRange(conditions, 1, conditions.length) : null;
    }

    /** The database, with the model's table made if it isn't there yet. */
    private static SQLiteDatabase open(Class<?> modelClass) {
        SQLiteDatabase db = Connector.getDatabase();
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(modelClass.getSimpleName())
                .append(" (").append(ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Field field : columns(modelClass)) {
            Class<?> type = field.getType();
            sql.append(", ").append(field.getName()).append(type == String.class ? " TEXT"
                    : type == double.class ? " REAL" : " INTEGER");
        }
        db.execSQL(sql.append(")").toString());
        return db;
    }

    /** The fields that have a column, from the model class up to (not including) DataSupport. */
    private static List<Field> columns(Class<?> modelClass) {
        List<Field> fields = new ArrayList<Field>();
        for (Class<?> c = modelClass; c != null && c != DataSupport.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                Class<?> type = field.getType();
                boolean stored = type == String.class || type == int.class || type == long.class
                        || type == boolean.class || type == double.class;
                if (stored && !Modifier.isStatic(field.getModifiers()) && !field.isSynthetic()
                        && !ID.equalsIgnoreCase(field.getName())) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    private ContentValues values(boolean changedOnly) {
        ContentValues values = new ContentValues();
        try {
            for (Field field : columns(getClass())) {
                Object value = field.get(this);
                if (changedOnly && (value == null || Boolean.FALSE.equals(value)
                        || (value instanceof Number && ((Number) value).doubleValue() == 0))) {
                    continue;
                }
                String name = field.getName();
                if (value == null) {
                    values.putNull(name);
                } else if (value instanceof String) {
                    values.put(name, (String) value);
                } else if (value instanceof Boolean) {
                    values.put(name, (Boolean) value ? 1 : 0);
                } else if (value instanceof Double) {
                    values.put(name, (Double) value);
                } else {
                    values.put(name, ((Number) value).longValue());
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return values;
    }

    private static <T> T read(Class<T> modelClass, Cursor cursor) {
        try {
            Constructor<T> constructor = modelClass.getDeclaredConstructor();
            constructor.setAccessible(true);
            T model = constructor.newInstance();
            for (Field field : columns(modelClass)) {
                int index = cursor.getColumnIndex(field.getName());
                if (index < 0 || cursor.isNull(index)) {
                    continue;
                }
                Class<?> type = field.getType();
                if (type == String.class) {
                    field.set(model, cursor.getString(index));
                } else if (type == int.class) {
                    field.setInt(model, cursor.getInt(index));
                } else if (type == long.class) {
                    field.setLong(model, cursor.getLong(index));
                } else if (type == boolean.class) {
                    field.setBoolean(model, cursor.getInt(index) != 0);
                } else {
                    field.setDouble(model, cursor.getDouble(index));
                }
            }
            setId(model, cursor.getLong(cursor.getColumnIndexOrThrow(ID)));
            return model;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot read " + modelClass.getName(), e);
        }
    }

    /** Records the row id in baseObjId and in the model's own id field, if it has one. */
    private static void setId(Object model, long id) {
        if (model instanceof DataSupport) {
            ((DataSupport) model).baseObjId = id;
        }
        for (Class<?> c = model.getClass(); c != null && c != DataSupport.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (ID.equalsIgnoreCase(field.getName()) && !Modifier.isStatic(field.getModifiers())) {
                    try {
                        field.setAccessible(true);
                        if (field.getType() == long.class) {
                            field.setLong(model, id);
                        } else if (field.getType() == int.class) {
                            field.setInt(model, (int) id);
                        }
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                    return;
                }
            }
        }
    }
}
