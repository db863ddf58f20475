/*
 * Checked exception holding a message and, optionally, the underlying cause.
 */
package com.garroren.exception;

public class SDFExcepption extends Exception
{
    public SDFExcepption(String msg) 
    { 
    	super(msg); 
    }
    
    public SDFExcepption(String msg, Throwable cause) 
    { 
    	super(msg, cause); 
    } 
}
