/*
 * Holds the short keys that IBean implementations use to mark field constraints, and the two index
 * kinds written after "create" in index statements.
 */
package zf.tools.toolslibrary.sqlite;

public class SQLiteConstant
{
    /**
     * 主键
     */
    public static final String FIELDCONSTRAINT_KEY_PRIMARYKEY="_pk";
    /**
     * 自增
     */
    public static final String FIELDCONSTRAINT_KEY_AUTOINCREMENT="_a";
    /**
     * 不为空
     */
    public static final String FIELDCONSTRAINT_KEY_NOTNULL="_nu";
    /**
     * 唯一索引
     */
    public static final String FIELDINDEX_UNIQUE="UNIQUE INDEX";
    /**
     * 普通索引
     */
    public static final String FIELDINDEX_NORMAL="INDEX";
}
