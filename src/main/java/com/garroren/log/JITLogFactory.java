package com.garroren.log;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.log4j.Logger;
import org.slf4j.LoggerFactory;

public class JITLogFactory {

	/**
	 * 1 means log4j 1.x, 0 means logback, 99 means commons-logging; only meaningful once loadedLog
	 * is true.
	 */
	public static int logType = 1;
	
	/**
	 * Set by the first getLog call, which holds the class lock while it probes the frameworks.
	 */
	public static boolean loadedLog = false;
	
	public static JITLogClassLoader classLoader;
	
	static{
		//创建CLASS LOADER
		classLoader = new JITLogClassLoader();
	}
	
	public static JITLog getLog(Class clazz){
		return getLog(clazz,true);
	}
	
	/**
	 * A String is treated as a logger name and never as a class.
	 */
	public static JITLog getLog(String name){
		return getLog(name,false);
	}
	
	/**
	 * The first call probes log4j 1.x, then logback, then commons-logging, and records the result;
	 * later calls reuse that choice. Only Errors are caught here, so an Error during loading makes
	 * this return null.
	 */
	public static synchronized JITLog getLog(Object obj,boolean isClass){
		JITLog jitLog = null;
		try {
			//是否已经装载，会根据实际装载的日志框架进行处理使用
			if(!loadedLog){
				//尝试加载不同的日志框架，返回包装后的 SDK 日志
				jitLog = loadGetLog4j1(obj,isClass);
				if(jitLog != null){
					loadedLog = true;
					logType = 1;
					return jitLog;
				}
				
				// Finding org.slf4j.Logger is taken as a sign that logback is present, even though
				// other slf4j bindings would also pass this check.
				jitLog = loadGetLogback(obj,isClass);
				if(jitLog != null){
					loadedLog = true;
					logType = 0;
					System.out.println("Log module is logback");
					return jitLog;
				}
				
				//默认返回 Commlogging 日志框架输出
				jitLog = getCommLoggingLogger(obj,isClass);
	        	loadedLog = true;
	        	logType = 99;
	        	System.out.println("Log module is JITLog");
			}
			else{
				//这里直接使用已经判定的日志框架，不需要再次尝试加载
				//# 1 log4j1,
				//# 0 logBack,
				//# 99 Commlogging
				if(logType == 0){
					//使用 LogBack日志
					jitLog = getLogbackLogger(obj,isClass);
				}else if(logType == 1){
					//使用log4j 1.x日志
					jitLog = getLog4j1Logger(obj,isClass);
				}else{
					//默认使用CommLogging日志
					jitLog = getCommLoggingLogger(obj,isClass);
				}
			}
		} catch (Error e) {
			System.out.println("Log module load error");
			e.printStackTrace();
		}
        return jitLog;
    }	

	
	/**
	 * 判断log4j1 是否存在
	 * @return
	 */
	private static JITLog loadGetLog4j1(Object obj,boolean isClass){
		JITLog jitLog = null;
		try {
			//class loader log4j
			// Throws if log4j 1.x is not on the classpath, which sends the caller on to the
			// logback check.
			classLoader.loadClass("org.apache.log4j.Logger");
			jitLog = getLog4j1Logger(obj,isClass);			
		} catch(Exception e){
			System.out.println("Has Exception,Log module is not log4j 1.x");
		} catch (Error e) {
			System.out.println("Has Error,Log module is not log4j 1.x");
		}
		return jitLog;
	}
	
	/**
	 * 判断logback是否存在
	 * @return
	 */
	private static JITLog loadGetLogback(Object obj,boolean isClass){
		JITLog jitLog = null;
		try {
			//class loader logback
			classLoader.loadClass("org.slf4j.Logger");

			//返回logback日志
			jitLog = getLogbackLogger(obj,isClass);
			
		} catch(Exception e){
			System.out.println("Has Exception,Log module is not logback");
		} catch (Error e) {
			System.out.println("Has Error,Log module is not logback");
		}
		return jitLog;
	}
	
	
	/**
	 * 返回 Log4j 日志
	 * @param obj
	 * @param isClass
	 * @return
	 */
	private static JITLog getLog4j1Logger(Object obj,boolean isClass){
		Logger log;
		if(isClass){
			// The cast depends on isClass matching the type of obj; a mismatch throws
			// ClassCastException.
			log = Logger.getLogger((Class<?>) obj);
		}else{
			log = Logger.getLogger((String) obj);
		}
		return new Log4j1JITLog(log);
	}
	
	/**
	 * 返回logback 日志
	 * @param obj
	 * @param isClass
	 * @return
	 */
	private static JITLog getLogbackLogger(Object obj,boolean isClass){
		org.slf4j.Logger log;
		if(isClass){
			log = LoggerFactory.getLogger((Class<?>) obj);
		}else{
			log = LoggerFactory.getLogger((String) obj);
		}
		return new LogbackJITLog(log);
	}
	
	private static JITLog getCommLoggingLogger(Object obj,boolean isClass){
		Log log;
		//默认返回 Commlogging 日志框架输出
		if(isClass){
			log = LogFactory.getLog((Class<?>) obj);
		}else{
			log = LogFactory.getLog((String) obj);
		}
		return new CommloggingJITLog(log);
	}
	
}
