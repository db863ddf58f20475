package com.garroren.log;

/**
 * 
 * JITLog 提供统一的日志处理接口
 *
 */
public interface JITLog {

	/**
	 * TRACE 级别日志输出,支持异常堆栈日志输出
	 * @param msg
	 * @param t
	 */
	public void trace(String msg,Throwable t);
	
	/**
	 * DEBUG 级别日志输出,支持异常堆栈日志输出
	 * @param msg
	 * @param t
	 */
	public void debug(String msg,Throwable t);
	
	/**
	 * WARN 级别日志输出,支持异常堆栈日志输出
	 * @param msg
	 * @param t
	 */
	public void warn(String msg,Throwable t);
	
	/**
	 * INFO 级别日志输出,支持异常堆栈日志输出
	 * @param msg
	 * @param t
	 */
	public void info(String msg,Throwable t);
	
	/**
	 * ERROR 级别日志输出,支持异常堆栈日志输出
	 * @param msg
	 * @param t
	 */
	public void error(String msg,Throwable t);
	
	/**
	 * TRACE 级别日志输出
	 * @param msg
	 */
	public void trace(String msg);
	
    /**
     * DEBUG 级别日志输出
     * @param msg
     */
	public void debug(String msg);
	
	/**
	 * WARN 级别日志输出
	 * @param msg
	 */
	public void warn(String msg);
	
	/**
	 * INFO 级别日志输出
	 * @param msg
	 */
	public void info(String msg);
	
	/**
	 * ERROR 级别日志输出
	 * @param msg
	 */
	public void error(String msg);
	
	/**
	 * 是否启用 DEBUG
	 * @return
	 */
	public boolean isDebugEnabled();
	
	/**
	 * 是否启用 WARN
	 * @return
	 */
	public boolean isWarnEnabled();
	
	/**
	 * 是否启用 INFO
	 * @return
	 */
	public boolean isInfoEnabled();

	/**
	 * 是否启用 Error
	 * @return
	 */
	public boolean isErrorEnabled();	
}
