package com.midaren.json;

/**
 * {@link JSONConvertor#unSerializableArray_Result} 的结果：逐项还原的对象及其类型
 */
public class JsonArrayResult {
	private Object[] objs;
	private Class[] paramClass;

	public void setObjs(Object[] objs) {
		this.objs = objs;
	}

	public void setParamClass(Class[] paramClass) {
		this.paramClass = paramClass;
	}
}
