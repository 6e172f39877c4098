/*
 * Maps one bean class to a SQLite table. The table name comes from SQLiteMethodUtil, the columns
 * are the declared fields that SQLiteMethodUtil.isColumn accepts, and per-field constraints come
 * from getFieldConstraint when the class implements IBean. Reads copy cursor columns into new
 * instances by reflection, and writes turn field values into ContentValues. Each call opens the
 * database through the helper and closes the helper when it finishes.
 */
package zf.tools.toolslibrary.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Reads and writes the table of one Java Bean class (see SQLiteMethodUtil) through a DatabaseHelper.
 * Values always go to SQLite as parameters. The helper is closed after each call, or for findData
 * when its cursor is closed.
 */
public class DBAdapter<T> {
    private DatabaseHelper databaseHelper = null;
    private Class<T> clazz = null;
    private String tableName = null;
    /**
     * Maps each field name to its constraint strings. It is null when the class is not an IBean;
     * then no field has a constraint, so autoincrement keys are inserted and delete(item) finds no
     * key and returns 0.
     */
    private HashMap<String, String[]> fieldConstraint = null;

    /**
     * Calls newInstance, so the bean class needs an accessible no-argument constructor; any
     * reflection failure propagates to the caller.
     */
    public DBAdapter(DatabaseHelper databaseHelper, Class<T> clazz) throws IllegalAccessException, InstantiationException {
        this.databaseHelper = databaseHelper;
        this.clazz = clazz;
        this.tableName = SQLiteMethodUtil.getTableNameByClass(clazz);
        Object o = clazz.newInstance();
        if (o instanceof IBean) {
            fieldConstraint = ((IBean) o).getFieldConstraint();
        }
    }

    private SQLiteDatabase getDatabase(DBOpenType type) {
        return type == DBOpenType.read ? databaseHelper.getReadableDatabase() : databaseHelper.getWritableDatabase();
    }

    /**
     * With {"id" -> [PRIMARYKEY, AUTOINCREMENT]}, hasConstraint("id", AUTOINCREMENT) is true; an
     * unknown field or a null map gives false.
     */
    private boolean hasConstraint(String fieldName, String constraint) {
        String[] constraints = fieldConstraint == null ? null : fieldConstraint.get(fieldName);
        for (int i = 0; constraints != null && i < constraints.length; i++) {
            if (constraint.equals(constraints[i])) {
                return true;
            }
        }
        return false;
    }

    /**
     * Arguments as SQLiteDatabase.query; the caller closes the cursor, which closes the helper.
     */
    public Cursor findData(boolean distinct, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy, String limit) {
        // The wrapper overrides close so that closing the cursor also closes the helper; a caller
        // that never closes it keeps the database open.
        return new CursorWrapper(getDatabase(DBOpenType.read).query(distinct, tableName, columns, selection, selectionArgs, groupBy, having, orderBy, limit)) {
            @Override
            public void close() {
                super.close();
                databaseHelper.close();
            }
        };
    }

    /**
     * Arguments as SQLiteDatabase.query; each row becomes a bean with the selected columns set.
     */
    public ArrayList<T> find(boolean distinct, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy, String limit) throws IllegalAccessException, InstantiationException {
        ArrayList<T> list = new ArrayList<>();
        Cursor cursor = findData(distinct, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
        try {
            while (cursor.moveToNext()) {
                T item = clazz.newInstance();
                for (Field field : clazz.getDeclaredFields()) {
                    int index = cursor.getColumnIndex(field.getName());
                    // Skips fields whose column was not selected, fields that are not columns, and
                    // SQL NULLs; those fields keep whatever value the constructor gave them.
                    if (index < 0 || !SQLiteMethodUtil.isColumn(field) || cursor.isNull(index)) {
                        continue;
                    }
                    field.setAccessible(true);
                    Class<?> type = field.getType();
                    if (type == int.class || type == Integer.class) {
                        field.set(item, cursor.getInt(index));
                    } else if (type == long.class || type == Long.class) {
                        field.set(item, cursor.getLong(index));
                    } else if (type == short.class || type == Short.class) {
                        field.set(item, cursor.getShort(index));
                    } else if (type == float.class || type == Float.class) {
                        field.set(item, cursor.getFloat(index));
                    } else if (type == double.class || type == Double.class) {
                        field.set(item, cursor.getDouble(index));
                    } else if (type == boolean.class || type == Boolean.class) {
                        // Booleans are read as text: "true" in any case gives true, and anything
                        // else, including "1", gives false. This matches insert, which stores
                        // Boolean values through toString.
                        field.set(item, Boolean.parseBoolean(cursor.getString(index)));
                    } else if (type == byte[].class) {
                        field.set(item, cursor.getBlob(index));
                    } else if (type == String.class) {
                        // Fields of any other type are left unset.
                        field.set(item, cursor.getString(index));
                    }
                }
                list.add(item);
            }
        } finally {
            // The finally block closes the cursor and helper even when reflection throws partway
            // through a row.
            cursor.close();
            databaseHelper.close();
        }
        return list;
    }

    /**
     * Inserts every column field except an autoincrement key; returns the new row id, or -1.
     */
    public long insert(T item) throws IllegalAccessException {
        ContentValues values = new ContentValues();
        for (Field field : clazz.getDeclaredFields()) {
            // Autoincrement fields are left out so that SQLite assigns the key.
            if (!SQLiteMethodUtil.isColumn(field) || hasConstraint(field.getName(), SQLiteConstant.FIELDCONSTRAINT_KEY_AUTOINCREMENT)) {
                continue;
            }
            field.setAccessible(true);
            Object value = field.get(item);
            if (value == null) {
                values.putNull(field.getName());
            } else if (value instanceof byte[]) {
                values.put(field.getName(), (byte[]) value);
            } else {
                // Non-blob values are stored as their toString text, so Integer 5 becomes "5" and
                // Boolean true becomes "true"; the column's type affinity then decides the stored
                // form.
                values.put(field.getName(), value.toString());
            }
        }
        try {
            return getDatabase(DBOpenType.write).insert(tableName, null, values);
        } finally {
            databaseHelper.close();
        }
    }

    /**
     * Deletes the row whose primary key field equals the item's; returns the rows deleted.
     */
    public int delete(T item) throws IllegalAccessException {
        for (Field field : clazz.getDeclaredFields()) {
            // Uses the first primary-key field only: a field id holding 7 becomes the clause
            // "id=?" with the argument {"7"}.
            if (hasConstraint(field.getName(), SQLiteConstant.FIELDCONSTRAINT_KEY_PRIMARYKEY)) {
                field.setAccessible(true);
                return delete(field.getName() + "=?", new String[]{String.valueOf(field.get(item))});
            }
        }
        // With no primary-key field, nothing is deleted and the database is never opened.
        return 0;
    }

    /**
     * Arguments as SQLiteDatabase.delete; a null where deletes every row.
     */
    public int delete(String whereClause, String[] whereArgs) {
        try {
            return getDatabase(DBOpenType.write).delete(tableName, whereClause, whereArgs);
        } finally {
            databaseHelper.close();
        }
    }
}
