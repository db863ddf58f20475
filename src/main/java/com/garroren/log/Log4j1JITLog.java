/*
 * Adapts a log4j 1.x Logger to the JITLog interface by passing each call straight to the wrapped
 * Logger. Debug and info checks map to the Logger's own methods, while warn and error checks go
 * through isEnabledFor with a Level.
 */
package com.garroren.log;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * JITLog 的 log4j 1.x 实现
 */
public class Log4j1JITLog implements JITLog {

	private final Logger log;

	public Log4j1JITLog(Logger log) {
		this.log = log;
	}

	public void trace(String msg, Throwable t) {
		log.trace(msg, t);
	}

	public void debug(String msg, Throwable t) {
		log.debug(msg, t);
	}

	public void warn(String msg, Throwable t) {
		log.warn(msg, t);
	}

	public void info(String msg, Throwable t) {
		log.info(msg, t);
	}

	public void error(String msg, Throwable t) {
		log.error(msg, t);
	}

	public void trace(String msg) {
		log.trace(msg);
	}

	public void debug(String msg) {
		log.debug(msg);
	}

	public void warn(String msg) {
		log.warn(msg);
	}

	public void info(String msg) {
		log.info(msg);
	}

	public void error(String msg) {
		log.error(msg);
	}

	public boolean isDebugEnabled() {
		return log.isDebugEnabled();
	}

	public boolean isWarnEnabled() {
		// The log4j 1.x Logger has no isWarnEnabled or isErrorEnabled, so the level is asked for
		// explicitly.
		return log.isEnabledFor(Level.WARN);
	}

	public boolean isInfoEnabled() {
		return log.isInfoEnabled();
	}

	public boolean isErrorEnabled() {
		return log.isEnabledFor(Level.ERROR);
	}
}
