/*
 * Builds an SQLite schema from the bean classes that a subclass returns from getTablesClass. The
 * shorter constructors fall back to the file name mydatabase.db and to version 1. On first open,
 * onCreate creates each class's table and indexes through SQLiteMethodUtil. On a version change,
 * onUpgrade drops each listed table and then reruns onCreate, so stored rows are lost. A failure
 * on one class is printed and skipped, so the other classes are still processed.
 */
package zf.tools.toolslibrary.sqlite;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 数据库操作辅助类
 */
public abstract class DatabaseHelper extends SQLiteOpenHelper
{
    public DatabaseHelper(Context context)
    {
        this(context, "mydatabase.db", 1);
    }

    public DatabaseHelper(Context context, int version)
    {
        this(context, "mydatabase.db", version);
    }

    public DatabaseHelper(Context context, String name, int version)
    {
        super(context, name, null, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        Class<?>[] tablesClass = getTablesClass();
        for (Class<?> aClass : tablesClass)
        {
            try
            {
                // check is false because onCreate runs on a fresh database, so no existing table
                // needs testing; a class listed twice makes the second create throw, and that
                // exception is printed.
                SQLiteMethodUtil.createTable(db, aClass, false);
                SQLiteMethodUtil.createIndex(db, aClass);
            } catch (SQLException e)
            {
                e.printStackTrace();
            } catch (IllegalAccessException e)
            {
                e.printStackTrace();
            } catch (InstantiationException e)
            {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        Class<?>[] tablesClass = getTablesClass();
        for (Class<?> aClass : tablesClass)
        {
            try
            {
                SQLiteMethodUtil.dropTable(db, aClass);
                SQLiteMethodUtil.createIndex(db, aClass);
            } catch (SQLException e)
            {
                e.printStackTrace();
            } catch (IllegalAccessException e)
            {
                e.printStackTrace();
            } catch (InstantiationException e)
            {
                e.printStackTrace();
            }
        }
        onCreate(db);
    }

    /**
     * 获取数据库表对应的JAVA Bean的类
     *
     * @return 数据库表对应的JAVA Bean的类
     */
    public abstract Class<?>[] getTablesClass();
}
