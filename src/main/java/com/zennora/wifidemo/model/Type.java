package com.zennora.wifidemo.model;

/*********************************
 * 列表中的一个类别（如职业）：id与名称
 */
public class Type {
	public Type(String typeId, String typename){
		this.typeId = typeId;
		this.typename = typename;
	}

	private String typeId;//类别id
	private String typename;//类别名称
	public String getTypeId() {
		return typeId;
	}
	public String getTypename() {
		return typename;
	}

}
