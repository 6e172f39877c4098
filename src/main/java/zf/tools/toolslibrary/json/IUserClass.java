package zf.tools.toolslibrary.json;

/**
 * 自定义类接口(转换渠道)
 */
public interface IUserClass {
}
