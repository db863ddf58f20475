package com.garroren.util;

/**
 * 用户自定义异常类
 */
public class NewSOFException extends Exception {
	
	/**
	 * Exception carrying a server error code, position, description and server stack besides the
	 * usual message.
	 */
	private static final long serialVersionUID = -7264811683894539957L;
	
	// 错误代码
	private String code = null;

	// 发生错误的位置
	private String position = null;

	// 具体描述信息
	private String description = null;

	// 服务器栈信息
	private String stack = null;

	/**
	 * 无参构造函数
	 */
	public NewSOFException() {
	}

	/**
	 * 获取具体描述信息
	 * 
	 * @return
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * 构造函数，传递错误信息
	 * 
	 * @param message
	 */
	public NewSOFException(String message) {
		super(message);
	}

	/**
	 * 构造函数，传递错误代码和描述信息
	 * 
	 * @param code
	 * @param description
	 */
	public NewSOFException(String code, String description) {
		super(description);
		this.code = code;
		this.description = description;
	}

	/**
	 * 带参数的构造函数
	 * 
	 * @param code
	 * @param position
	 * @param description
	 */
	public NewSOFException(String code, String position, String description) {
		super(description);
		this.code = code;
		this.position = position;
		this.description = description;
	}

	/**
	 * 带参数的构造函数
	 * 
	 * @param code
	 * @param position
	 * @param description
	 * @param stack
	 */
	public NewSOFException(String code, String position, String description, String stack) {
		super(description);
		this.code = code;
		this.position = position;
		this.description = description;
		this.stack = stack;
	}

	/**
	 * 构造函数，传递错误信息和对象
	 * 
	 * @param message
	 * @param cause
	 */
	public NewSOFException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * 构造函数，传递错误信息和对象
	 * 
	 * @param code
	 * @param description
	 * @param cause
	 */
	public NewSOFException(String code, String description, Throwable cause) {
		super(description, cause);
		this.code = code;
		this.description = description;
	}

	/*
	 * 获取错误信息代码
	 */
	public String getCode() {
		return code;
	}

	/**
	 * 获取错误发生位置
	 * 
	 * @return
	 */
	public String getPosition() {
		return position;
	}

	/**
	 * 获取服务器端栈信息
	 * 
	 * @return
	 */
	public String getStackTraceElement() {
		return stack;
	}

	@Override
	public String getMessage() {
		// getMessage is routed through toString, so every logger or printStackTrace shows the
		// code-prefixed form.
		return toString();
	}

	@Override
	public String getLocalizedMessage() {
		// The raw message: super.getLocalizedMessage calls getMessage, which calls toString, whose
		// fallback super.toString calls this again.
		return super.getMessage();
	}

	/**
	 * 整理异常信息
	 */
	public String toString() {
		// When code, position and description are all null or blank, the plain Throwable format is
		// used; the stack alone does not count.
		if (((this.code == null || this.code.trim().length() == 0) && (this.position == null || this.position.trim().length() == 0) && (this.description == null || this.description.trim()
				.length() == 0))) {
			return super.toString();
		} else {
			// Result is code followed by description with no separator, "XXX#" standing in for a
			// blank part; for example code "-10100001" with no description gives "-10100001XXX#".
			// position is never included.
			StringBuffer message = new StringBuffer();
			if (code != null && code.trim().length() != 0) {
				message.append(code);
			} else {
				message.append("XXX#");
			}
			if (description != null && description.trim().length() != 0) {
				message.append(description);
			} else {
				message.append("XXX#");
			}
			// A blank server stack is left out entirely instead of being replaced with a
			// placeholder.
			if(stack != null && stack.trim().length()>0){
				message.append(stack);
			}
			
			return message.toString();
		}
	}

	public String getStack() {
		return stack;
	}

	public void setStack(String stack) {
		this.stack = stack;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
