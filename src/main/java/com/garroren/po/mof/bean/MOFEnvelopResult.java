/*
 * Envelope result type that adds nothing to EnvelopResult beyond its own serialization id.
 */
package com.garroren.po.mof.bean;

public class MOFEnvelopResult extends EnvelopResult {

    private static final long serialVersionUID = 6032559702613134306L;
}
