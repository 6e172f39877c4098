/*
 * Holds the shared lookup maps used by SQLiteMethodUtil to turn bean fields into column types and
 * constraint keys into SQL text.
 */
package zf.tools.toolslibrary.sqlite;

import java.util.HashMap;

/**
 * 数据库字段工具
 */
public class SQLiteFieldUtil {
    /**
     * Java类型对应数据库类型
     */
    public static HashMap<Class<?>, String> Class2String = new HashMap<Class<?>, String>();
    /**
     * 数据库类型对应的Java类型
     */
    public static HashMap<String, Class<?>> String2Class = new HashMap<String, Class<?>>();
    /**
     * Java类型对应的数据库类型
     */
    public static HashMap<Class<?>, String> Class2DBType = new HashMap<Class<?>, String>();
    /**
     * 自定义字段限制对应的字段
     */
    public static HashMap<String, String> FieldParams = new HashMap<String, String>();

    static {
        // Fills the maps when the class loads, so any read of them, such as in isColumn, finds
        // them filled without an explicit init call.
        SQLiteMethodUtil.init();
    }


}
