package zf.tools.toolslibrary.sqlite;

import java.util.HashMap;

/**
 * Implementations are built with Class.newInstance, so they need a no-argument constructor; either
 * map may be null to mean none.
 */
public interface IBean {
    /**
     * 获取字段对应的限制
     * 以字段名作为key，限制条件必须使用{@link zf.tools.toolslibrary.sqlite.SQLiteFieldUtil#FieldParams}中的KEY
     * <pre>
     *    例：map.put(field.getName(),new String[]{SQLiteConstant.FIELDCONSTRAINT_KEY_PRIMARYKEY,SQLiteConstant.FIELDCONSTRAINT_KEY_AUTOINCREMENT});
     * </pre>
     *
     * @return 字段对应的限制条件
     */
    HashMap<String, String[]> getFieldConstraint();

    /**
     * 获取字段对应的索引
     * 以索引名作为key，value的第一项为字段名，第二项为INDEX/UNIQUE INDEX，若无第二项则默认为INDEX
     * <pre>
     *    例1：map.put("index_id",new String[]{"ID"});
     *    例2：map.put("index_id",new String[]{"ID","INDEX"});
     *    例3：map.put("index_id",new String[]{"ID","UNIQUE INDEX"});
     * </pre>
     *
     * @return 字段对应的索引
     */
    HashMap<String, String[]> getFieldIndex();
}
