/*
 * Turns Java bean classes into SQLite schema by reflection. Each class's simple name becomes a
 * table, and each column field (see isColumn) becomes a column, typed through
 * SQLiteFieldUtil.Class2DBType. Beans that implement IBean also supply per-field constraints and
 * named indexes. These are read from a throwaway instance made with newInstance, so a bean class
 * needs an accessible no-argument constructor. createTable, createTables and hasTable check for or
 * build tables, while createIndex and dropTable handle indexes and removal. init fills the shared
 * maps in SQLiteFieldUtil and runs from that class's static initializer.
 */
package zf.tools.toolslibrary.sqlite;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

import zf.tools.toolslibrary.log.FLog;

public class SQLiteMethodUtil {
    /**
     * 初始化数据库操作工具相关参数
     */
    public static void init() {
        // Keys are exact classes, so a field whose type is not listed here, such as a Date or a
        // List, never becomes a column; Boolean maps to TEXT, so booleans are stored as text.
        // Calling init again only re-puts the same entries.
        SQLiteFieldUtil.Class2DBType.put(Integer.class, "INTEGER");
        SQLiteFieldUtil.Class2DBType.put(int.class, "INTEGER");
        SQLiteFieldUtil.Class2DBType.put(Float.class, "FLOAT");
        SQLiteFieldUtil.Class2DBType.put(float.class, "FLOAT");
        SQLiteFieldUtil.Class2DBType.put(Short.class, "SHORT");
        SQLiteFieldUtil.Class2DBType.put(short.class, "SHORT");
        SQLiteFieldUtil.Class2DBType.put(Long.class, "LONG");
        SQLiteFieldUtil.Class2DBType.put(long.class, "LONG");
        SQLiteFieldUtil.Class2DBType.put(Double.class, "DOUBLE");
        SQLiteFieldUtil.Class2DBType.put(double.class, "DOUBLE");
        SQLiteFieldUtil.Class2DBType.put(Boolean.class, "TEXT");
        SQLiteFieldUtil.Class2DBType.put(boolean.class, "TEXT");
        SQLiteFieldUtil.Class2DBType.put(String.class, "TEXT");
        SQLiteFieldUtil.Class2DBType.put(Byte[].class, "BLOB");
        SQLiteFieldUtil.Class2DBType.put(byte[].class, "BLOB");

        // These map the IBean constraint keys to the SQL text appended after a column's type.
        SQLiteFieldUtil.FieldParams.put(SQLiteConstant.FIELDCONSTRAINT_KEY_PRIMARYKEY, "primary key");
        SQLiteFieldUtil.FieldParams.put(SQLiteConstant.FIELDCONSTRAINT_KEY_AUTOINCREMENT, "autoincrement");
        SQLiteFieldUtil.FieldParams.put(SQLiteConstant.FIELDCONSTRAINT_KEY_NOTNULL, "NOT NULL");
    }

    /**
     * 获取创建表的SQL语句(字段限制只对实现IBean接口的Java Bean有效)
     *
     * @param clazz Bean对应的类
     * @return 创建表的SQL语句
     * @throws IllegalAccessException
     * @throws InstantiationException
     */
    public static String getCreateTableSQL(Class<?> clazz) throws IllegalAccessException, InstantiationException {
        StringBuilder builder = new StringBuilder();
        builder.append("create table ");
        builder.append(getTableNameByClass(clazz));
        builder.append("(");
        // The instance exists only to ask an IBean for its constraints; a class without an
        // accessible no-argument constructor throws InstantiationException or
        // IllegalAccessException here.
        Object o = clazz.newInstance();
        HashMap<String, String[]> fieldConstraint = null;
        if (o instanceof IBean) {
            fieldConstraint = ((IBean) o).getFieldConstraint();
        }
        Field[] fields = clazz.getDeclaredFields();
        Class<?> typeClass;
        for (Field field : fields) {
            field.setAccessible(true);
            // Filtering non-columns first means the Class2DBType lookup below always finds a type.
            if (!isColumn(field)) {
                continue;
            }
            typeClass = field.getType();
            builder.append(field.getName());
            builder.append(" ");
            builder.append(SQLiteFieldUtil.Class2DBType.get(typeClass));
            builder.append(" ");
            //FIELDCONSTRAINT_KEY_PRIMARYKEY,FIELDCONSTRAINT_KEY_AUTOINCREMENT,FIELDCONSTRAINT_KEY_NOTNULL
            if (fieldConstraint != null) {
                String[] constraints = fieldConstraint.get(field.getName());
                // Constraints are appended in array order, so primary key must come before
                // autoincrement for SQLite to accept the statement.
                for (int i = 0; constraints != null && i < constraints.length; i++) {
                    builder.append(SQLiteFieldUtil.FieldParams.get(constraints[i]));
                    builder.append(" ");
                }
            }
            builder.append(",");
        }
        // Removes the comma left after the last column, which needs at least one column field. For
        // example, int id with {_pk,_a} and String name produce: create table Person(id INTEGER
        // primary key autoincrement ,name TEXT ).
        builder.deleteCharAt(builder.lastIndexOf(","));
        builder.append(")");

        return builder.toString();
    }

    /**
     * A field is a column unless its name starts with "$", it is static, or its type has no column
     * type. DBAdapter reads and writes the same columns.
     */
    static boolean isColumn(Field field) {
        return !field.getName().startsWith("$") && !Modifier.isStatic(field.getModifiers()) && SQLiteFieldUtil.Class2DBType.containsKey(field.getType());
    }

    /**
     * 创建一个表（已存在时跳过）
     *
     * @param db    数据库操作
     * @param clazz Bean对应的类
     * @throws SQLException
     * @throws IllegalAccessException
     * @throws InstantiationException
     */
    public static void createTable(SQLiteDatabase db, Class<?> clazz) throws SQLException, IllegalAccessException, InstantiationException {
        createTable(db, clazz, true);
    }

    /**
     * 创建一个表
     *
     * @param db    数据库操作
     * @param clazz Bean对应的类
     * @param check 是否检查
     * @throws SQLException
     * @throws IllegalAccessException
     * @throws InstantiationException
     */
    public static void createTable(SQLiteDatabase db, Class<?> clazz, boolean check) throws SQLException, IllegalAccessException, InstantiationException {
        String tablename = getTableNameByClass(clazz);
        // The two-argument overload passes true and skips an existing table; with false, SQLite
        // rejects a create on an existing table with an SQLException.
        if (check) {
            if (hasTable(db, tablename)) {
                return;
            }
        }
        db.execSQL(getCreateTableSQL(clazz));
    }

    /**
     * 删除Bean对应的已存在的表
     */
    public static void dropTable(SQLiteDatabase db, Class<?> clazz) throws SQLException, IllegalAccessException, InstantiationException {
        // With "if exists", dropping a missing table does nothing; SQLite removes the table's
        // indexes along with it.
        db.execSQL("drop table if exists " + getTableNameByClass(clazz));
    }

    /**
     * 批量创建表
     *
     * @param db     数据库操作
     * @param clazzs Bean对应的类
     * @return 处理的表数量
     * @throws SQLException
     * @throws IllegalAccessException
     * @throws InstantiationException
     */
    public static int createTables(SQLiteDatabase db, Class<?>[] clazzs) throws SQLException, IllegalAccessException, InstantiationException {
        int count = 0;
        if (clazzs != null) {
            for (Class<?> clazz : clazzs) {
                // Existing tables are skipped but still counted. An exception stops the loop and
                // propagates, while tables created before it remain.
                createTable(db, clazz);
                count++;
            }
        }
        return count;
    }

    /**
     * 是否存在表
     */
    public static boolean hasTable(SQLiteDatabase db, String name) {
        String sqlText = "select count(*) as c from sqlite_master where type='table' and name=?";
        boolean isTableExist = false;
        // The name is bound as a parameter, not spliced into the SQL; count(*) yields a single row
        // whose first column holds the match count.
        Cursor cursor = db.rawQuery(sqlText, new String[]{String.valueOf(name)});
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            int count = cursor.getInt(0);
            if (count > 0) {
                isTableExist = true;
            }
            cursor.close();
        }
        return isTableExist;
    }

    public static boolean hasTable(SQLiteDatabase db, Class<?> clazz) {
        return hasTable(db, getTableNameByClass(clazz));
    }

    /**
     * 新建索引(注意：此处只适用于Java Bean实现IBean接口)
     *
     * @param db    SQLiteDatabase数据源
     * @param clazz Java Bean的类
     * @throws InstantiationException
     * @throws IllegalAccessException
     */
    public static void createIndex(SQLiteDatabase db, Class<?> clazz) throws InstantiationException, IllegalAccessException {
        Object o = clazz.newInstance();
        HashMap<String, String[]> fieldIndex = null;
        if (o instanceof IBean) {
            fieldIndex = ((IBean) o).getFieldIndex();
        }
        if (fieldIndex != null && fieldIndex.keySet().size() > 0) {
            StringBuilder builder;
            String[] value;
            for (Map.Entry<String, String[]> entry : fieldIndex.entrySet()) {
                value = entry.getValue();
                if (value == null || value.length == 0) {
                    continue;
                }
                builder = new StringBuilder();
                builder.append("create ");
                // A missing second element falls back to INDEX: {"ID"} under key index_id on
                // Person gives "create INDEX index_id ON Person(ID)", and {"ID","UNIQUE INDEX"}
                // gives "create UNIQUE INDEX index_id ON Person(ID)".
                builder.append(value.length >= 2 ? value[1] : SQLiteConstant.FIELDINDEX_NORMAL);
                builder.append(" ");
                builder.append(entry.getKey());
                builder.append(" ON ");
                builder.append(getTableNameByClass(clazz));
                builder.append("(");
                builder.append(value[0]);
                builder.append(")");
                FLog.i("createIndex:" + builder.toString());
                // The statement has no IF NOT EXISTS, so an index name that already exists makes
                // execSQL throw SQLException.
                db.execSQL(builder.toString());
            }
        }
    }

    /**
     * 根据类返回创建的表名
     *
     * @param clazz 类
     */
    public static String getTableNameByClass(Class<?> clazz) {
        // Only the simple name is used, so same-named classes in different packages share one
        // table.
        return clazz.getSimpleName();
    }
}
