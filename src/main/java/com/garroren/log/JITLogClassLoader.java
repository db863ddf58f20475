/*
 * Plain ClassLoader subclass; findClass defers to super, so lookups come from parent loaders.
 */
package com.garroren.log;

public class JITLogClassLoader extends ClassLoader {

	@Override
	protected Class<?> findClass(String name) throws ClassNotFoundException {
		return super.findClass(name);
	}
	
	
}
