/*
 * Tests the card through SDFInterface and the password device through PwServerInterface, both
 * against the server at StandIn.URL. They cover signing with internal keys and verifying with
 * exported public keys, that failing steps leave no handles open, the device and session handle
 * life cycle, and SM4 and SM1 round trips.
 */
package com.garroren;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garroren.exception.PwServerExcepption;
import com.garroren.exception.SDFExcepption;
import com.garroren.po.PwServerInterface;
import com.garroren.po.SDFInterface;
import com.garroren.po.SOFInterface;

import java.net.URL;
import java.util.Arrays;

import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import stub.Devices;

/** The crypto card and the password device through the stand-in. */
class DeviceTest {

	/**
	 * One card per test instance, all pointed at StandIn.URL.
	 */
	private final SDFInterface card = new SDFInterface(StandIn.URL);

	/**
	 * The card PIN is read from the sdf.password system property, so it must be set before any
	 * test signs.
	 */
	@BeforeAll
	static void cardPassword() {
		System.setProperty("sdf.password", Devices.CARD_PIN);
	}

	@Test
	void cardSignsAndVerifies() throws Exception {
		String signature = card.SDF_InternalSign_ECC("1", "data to sign");
		String pk = card.SDF_ExportSignPublicKey_ECC("1");
		// A signature from key 1 must verify with key 1's exported public key, and also through
		// SOF_verifySignedData against the server certificate.
		assertTrue(card.SDF_ExternalVerify_ECC(pk, signature, "data to sign"));
		SOFInterface sof = StandIn.sof();
		assertTrue(sof.SOF_verifySignedData(sof.SOF_getServerCertificate(), "data to sign".getBytes(), signature));

		// A failed card verification throws SDFExcepption, while the SOF check on the same
		// mismatch returns false.
		assertThrows(SDFExcepption.class, () -> card.SDF_ExternalVerify_ECC(pk, signature, "other data"));
		assertFalse(sof.SOF_verifySignedData(sof.SOF_getServerCertificate(), "other data".getBytes(), signature));
		// Port 1 on the loopback address is expected to refuse connections, so signing must fail
		// with SDFExcepption rather than return null.
		assertThrows(SDFExcepption.class, () -> new SDFInterface("http://127.0.0.1:1").SDF_InternalSign_ECC("", "data"));

		String signature2 = card.SDF_InternalSign_ECC("2", "data to sign");
		assertTrue(card.SDF_ExternalVerify_ECC(card.SDF_ExportSignPublicKey_ECC("2"), signature2, "data to sign"));
		// A signature made with key 2 must not verify under key 1's public key.
		assertThrows(SDFExcepption.class, () -> card.SDF_ExternalVerify_ECC(pk, signature2, "data to sign"));
	}

	@Test
	void cardReleasesHandlesWhenAStepFails() throws Exception {
		// Counts open handles before the failing calls so the test can show none leak.
		int open = Devices.openHandles();
		assertThrows(SDFExcepption.class, () -> card.SDF_ExternalVerify_ECC("bad key", "c2ln", "data"));
		// A wrong PIN makes signing fail; finally restores the right one so later tests still
		// sign.
		System.setProperty("sdf.password", "wrong-pin");
		try {
			assertThrows(SDFExcepption.class, () -> card.SDF_InternalSign_ECC("1", "data"));
		} finally {
			System.setProperty("sdf.password", Devices.CARD_PIN);
		}
		// Equal counts mean a bad key and a bad PIN each released every handle they opened.
		assertEquals(open, Devices.openHandles());
	}

	@Test
	void cardHandles() throws Exception {
		String device = card.SDF_OpenDevice();
		String session = card.SDF_OpenSession(device);
		// The first close succeeds; after that the session handle is dead for closing and for
		// SDF_HashFinal alike.
		assertTrue(card.SDF_CloseSession(session));
		assertThrows(SDFExcepption.class, () -> card.SDF_CloseSession(session));
		assertThrows(SDFExcepption.class, () -> card.SDF_HashFinal(session));
		assertTrue(card.SDF_CloseDevice(device));
		// Once the device is closed, its handle can no longer open sessions.
		assertThrows(SDFExcepption.class, () -> card.SDF_OpenSession(device));
	}

	@Test
	void passwordDeviceSm4AndSm1() throws Exception {
		URL url = new URL(StandIn.URL);
		// PwServerInterface takes host and port apart, so both are split out of the URL.
		PwServerInterface pw = new PwServerInterface(url.getHost(), String.valueOf(url.getPort()));
		pw.SDF_OpenDevice();
		// 24 bytes, deliberately not a multiple of 16, with the flag set to true.
		byte[] data = "sixteen bytes!!!and more".getBytes();
		// An IV of 16 zero bytes, used for both modes.
		byte[] iv = new byte[16];
		for (String mode : new String[] { "ECB", "CBC" }) {
			byte[] enc = pw.InternalSM4Enc(7, mode, true, data, iv);
			// ISO-8859-1 maps every byte to one char, so this checks that the plaintext bytes do
			// not appear in the ciphertext.
			assertFalse(new String(enc, "ISO-8859-1").contains("sixteen"));
			assertArrayEquals(data, pw.InternalSM4Dec(7, mode, true, enc, iv));
		}
		SecretKeySpec key = new SecretKeySpec("0123456789abcdef".getBytes(), "SM4");
		// Exactly 16 bytes, one block, with the flag set to false.
		byte[] block = "exactly16 bytes!".getBytes();
		byte[] enc = pw.ExternalSM1Enc("CBC", false, block, key, iv);
		assertArrayEquals(block, pw.ExternalSM1Dec("CBC", false, enc, key, iv));
		// Decrypting with a different key of the same length must not return the original block.
		assertFalse(Arrays.equals(block, pw.ExternalSM1Dec("CBC", false, enc, new SecretKeySpec(new byte[16], "SM4"), iv)));
		// An empty mode name is rejected with PwServerExcepption.
		assertThrows(PwServerExcepption.class, () -> pw.InternalSM4Enc(7, "", true, data, iv));
	}
}
