/*
 * Checked exception with a message and optional cause; PwServerInterface throws it on refused
 * responses.
 */
package com.garroren.exception;

public class TSAExcepption extends Exception
{
    public TSAExcepption(String msg) 
    { 
    	super(msg); 
    }
    
    public TSAExcepption(String msg, Throwable cause) 
    { 
    	super(msg, cause); 
    } 
}
