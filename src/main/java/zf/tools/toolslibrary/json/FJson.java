package zf.tools.toolslibrary.json;

public class FJson extends FStream {

	/**
	 * json语法：将对像转换为json字符串
	 */
	@Override
	public String toJson(Object obj) {
		// A fresh XJson per call starts with cleared flags.
		XJson xjson = new XJson();
		// XJson reads the registered generic classes through this reference when the root object
		// is a List.
		xjson.fStream = this;
		return xjson.toJson(obj, mapAlias_tj, isViewClassName);
	}

	/**
	 * json语法：将json字符串还原到obj中
	 * 
	 * @param jsonStr
	 *            json字符串
	 * @param obj
	 *            不能为Null,否则不能转换成功,必须写泛型<br>
	 * @return 返回obj
	 * @throws Exception
	 */
	@Override
	public Object toObject(String jsonStr, Object obj) throws Exception {
		XJson xjson = new XJson();
		xjson.fStream = this;
		return xjson.toObject(jsonStr, obj, mapAlias_tj, isViewClassName);
	}

}
