/*
 * Checked exception with a message and optional cause; PwServerInterface methods rethrow every
 * failure as this.
 */
package com.garroren.exception;

public class PwServerExcepption extends Exception
{
    public PwServerExcepption(String msg) 
    { 
    	super(msg); 
    }
    
    public PwServerExcepption(String msg, Throwable cause) 
    { 
    	super(msg, cause); 
    } 
}
