/*
 * Signature result type that adds only a serialization id to SignResult's fields.
 */
package com.garroren.po.mof.bean;

/**
 * 签名结果
 */
public class MOFSignResult extends SignResult {

    private static final long serialVersionUID = 1L;

}
