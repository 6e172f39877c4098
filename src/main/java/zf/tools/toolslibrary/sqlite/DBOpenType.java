package zf.tools.toolslibrary.sqlite;

/**
 * 数据库打开方式
 */
public enum DBOpenType {
    /**
     * 读
     */
    read,
    /**
     * 写
     */
    write
}
