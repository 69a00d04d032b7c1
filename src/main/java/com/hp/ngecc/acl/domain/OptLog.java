/*
 * Holds one operation-log entry as four strings: the device ip, the command text, the operator and
 * the operate time. Two entries count as the same when only their operator and time agree.
 */
package com.hp.ngecc.acl.domain;

import java.util.Objects;

/**
 * One operation-log entry: a command run on a device, with who ran it and when.
 */
public class OptLog {
	private String ip;
	private String optContent;
	private String operator;
	private String operateTime;

	/**
	 * Leaves every field null until a setter fills it.
	 */
	public OptLog() {
		
	}

	/**
	 * Sets only the two fields that equals and hashCode read; ip and content stay null until set.
	 */
	public OptLog(String operator, String operateTime) {
		this.operator = operator;
		this.operateTime = operateTime;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getOptContent() {
		return optContent;
	}

	public void setOptContent(String optContent) {
		this.optContent = optContent;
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

	/**
	 * Two logs are equal when they were made by the same operator at the same operate time,
	 * whatever their ip and content.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof OptLog)) {
			return false;
		}
		OptLog other = (OptLog)obj;
		return Objects.equals(operator, other.operator) && Objects.equals(operateTime, other.operateTime);
	}

	@Override
	public int hashCode() {
		// Uses the same two fields as equals. Two logs from one operator at one time therefore
		// share a hash, and a HashSet keeps only the first of them.
		return Objects.hash(operator, operateTime);
	}
}
