/*
 * Holds one ACL record as plain strings: the device ip, the ACL text, and the operator and time
 * that set it. Every field starts null and is read and written only through its getter and setter.
 */
package com.hp.ngecc.acl.domain;

/**
 * An ACL line recorded on a network device, with who set it and when.
 */
public class AclInfo {
	private String ip;
	private String aclContent;
	private String operator;
	private String operateTime;

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getAclContent() {
		return aclContent;
	}

	public void setAclContent(String aclContent) {
		this.aclContent = aclContent;
	}

	public String getOperator() {
		return operator;
	}

	public void setOperator(String operator) {
		this.operator = operator;
	}

	public String getOperateTime() {
		return operateTime;
	}

	public void setOperateTime(String operateTime) {
		this.operateTime = operateTime;
	}
}
