/*
 * Mutable result holder with a Boolean status, a status message and a time-stamp string; each has
 * a plain getter and setter, and status may be null because it is boxed.
 */
package com.garroren.bean;

public class TSAResult {
	
	private Boolean status;
	
	private String statusCodeMessage;
	
	private String timeStamp;

	public Boolean getStatus() {
		return status;
	}

	public void setStatus(Boolean status) {
		this.status = status;
	}

	public String getStatusCodeMessage() {
		return statusCodeMessage;
	}

	public void setStatusCodeMessage(String statusCodeMessage) {
		this.statusCodeMessage = statusCodeMessage;
	}

	public String getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(String timeStamp) {
		this.timeStamp = timeStamp;
	}
	
}
