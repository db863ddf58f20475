/*
 * Computes an HMAC over SM3 with the Bouncy Castle lightweight API: init with the key, feed the
 * whole message, then write the tag into an array sized by getMacSize.
 */
package com.garroren.util;

import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.crypto.macs.HMac;
import org.bouncycastle.crypto.params.KeyParameter;

/**
 * 基于 SM3 的 HMAC
 */
public class SM3Hmac {

	public static byte[] hmac_sm3(byte[] key, byte[] message) {
		HMac mac = new HMac(new SM3Digest());
		mac.init(new KeyParameter(key));
		// A null message throws here, since its length is read before anything is hashed.
		mac.update(message, 0, message.length);
		byte[] result = new byte[mac.getMacSize()];
		mac.doFinal(result, 0);
		return result;
	}
}
