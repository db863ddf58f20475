/*
 * Tests attached and detached signed messages made through SOFInterface and through the static
 * SignMessage helpers, all against StandIn.URL. Each test starts from a fresh SOFInterface with
 * the SM3/SM2 sign method and takes the server certificate and its type-8 certificate info. The
 * cases run from a few bytes up to several MiB, plus tampered text, wrong or null data, a broken
 * sign method and reading content back out of a message.
 */
package com.garroren;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garroren.constant.Constant;
import com.garroren.po.SOFInterface;
import com.garroren.po.signVerify.SignMessage;

import java.util.Base64;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Attached and detached messages through SOFInterface and SignMessage, and parsing a message. */
class MessageSigningTest {

	/**
	 * One MiB in bytes, 1048576.
	 */
	private static final int MIB = 1024 * 1024;

	private SOFInterface sof;
	private String cert;
	private String pk;
	private String url;

	@BeforeEach
	void setUp() {
		sof = StandIn.sof();
		sof.SOF_setSignMethod(Constant.SGD_SM3_SM2);
		cert = sof.SOF_getServerCertificate();
		// pk is certificate info type 8, passed to every SignMessage helper call.
		pk = sof.SOF_getCertInfo(cert, 8);
		// The SignMessage helpers take the base URL with a trailing slash.
		url = StandIn.URL + "/";
	}

	@Test
	void attachedAndDetachedMessages() throws Exception {
		byte[] data = StandIn.text(1000);
		String attached = sof.SOF_SignMessage(data);
		assertTrue(sof.SOF_verifySignedMessage(attached));
		// Changing one Base64 character in the middle must make verification fail.
		assertFalse(sof.SOF_verifySignedMessage(changedMiddle(attached)));

		String detached = sof.SOF_signMessageDetach(data);
		assertTrue(sof.SOF_verifySignedMessageDetach(data, detached));
		assertFalse(sof.SOF_verifySignedMessageDetach("124".getBytes(), detached));
		// Detached verification returns false for wrong data and for null data alike.
		assertFalse(sof.SOF_verifySignedMessageDetach(null, detached));

		// The shared static sign method set to -1 makes both signing calls return null and
		// detached verification return false.
		Constant.signmeth = -1L;
		assertNull(sof.SOF_SignMessage(data));
		assertNull(sof.SOF_signMessageDetach(data));
		assertFalse(sof.SOF_verifySignedMessageDetach(data, detached));
	}

	@Test
	void detachedMessagesInPieces() throws Exception {
		byte[] data = StandIn.binary(8 * MIB);
		String detached = sof.SOF_signMessageDetach(data);
		assertTrue(sof.SOF_verifySignedMessageDetach(data, detached));

		// 7864320 bytes is 7.5 MiB; Base64 alone makes that 10 MiB, so the signed message must be
		// longer than 10 MiB.
		byte[] largest = StandIn.binary(7864320);
		String attached = sof.SOF_SignMessage(largest);
		assertTrue(attached.length() > 10 * MIB);
		// The detached verifier also accepts an attached message when given the same data.
		assertTrue(sof.SOF_verifySignedMessageDetach(largest, attached));
		// Changing the first byte of the data must make it fail.
		largest[0]++;
		assertFalse(sof.SOF_verifySignedMessageDetach(largest, attached));
	}

	@Test
	void infoFromSignedMessage() throws Exception {
		String attached = sof.SOF_SignMessage("inside".getBytes());
		// Type 1 returns the signed content and type 3 the signer certificate as DER bytes.
		assertArrayEquals("inside".getBytes(), sof.SOF_getInfoFromSignedMessage(attached, (short) 1));
		assertArrayEquals(Base64.getDecoder().decode(cert), sof.SOF_getInfoFromSignedMessage(attached, (short) 3));
		// A detached message carries no content, so type 1 gives null, as does an empty message.
		assertNull(sof.SOF_getInfoFromSignedMessage(sof.SOF_signMessageDetach("x".getBytes()), (short) 1));
		assertNull(sof.SOF_getInfoFromSignedMessage("", (short) 1));
	}

	@Test
	void signMessageHelpersBelowAndPastTwoMiB() throws Exception {
		byte[] small = "few bytes".getBytes();
		// A small input gives an attached message, as its content can be read back below.
		String attached = SignMessage.SOF_SignMessage(small, url, "1", "password", pk);
		assertTrue(SignMessage.SOF_verifySignedMessage(attached, url, pk));
		assertArrayEquals(small, sof.SOF_getInfoFromSignedMessage(attached, (short) 1));

		byte[] large = StandIn.binary(3 * MIB);
		// A 3 MiB input gives a detached message: it verifies with the data, but no content can be
		// read out.
		String detached = SignMessage.SOF_SignMessage(large, url, "1", "password", pk);
		assertTrue(SignMessage.SOF_verifySignedMessageDetach(large, detached, url, pk, cert));
		assertNull(sof.SOF_getInfoFromSignedMessage(detached, (short) 1));

		// An attached 2 MiB message from SOFInterface verifies through both helpers, but not
		// against the 3 MiB data.
		String largeAttached = sof.SOF_SignMessage(StandIn.binary(2 * MIB));
		assertTrue(SignMessage.SOF_verifySignedMessage(largeAttached, url, pk));
		assertTrue(SignMessage.SOF_verifySignedMessageDetach(StandIn.binary(2 * MIB), largeAttached, url, pk, cert));
		assertFalse(SignMessage.SOF_verifySignedMessageDetach(large, largeAttached, url, pk, cert));
		assertFalse(SignMessage.SOF_verifySignedMessage(changedMiddle(largeAttached), url, pk));
	}

	@Test
	void signMessageDetachHelperBelowAndPast200Characters() throws Exception {
		byte[] small = "few bytes".getBytes();
		// Detached signing through the helper is checked for a short input and for one of 500
		// bytes.
		String detached = SignMessage.SOF_signMessageDetach(small, url, "1", "password", pk);
		assertTrue(SignMessage.SOF_verifySignedMessageDetach(small, detached, url, pk, cert));

		byte[] longer = StandIn.binary(500);
		String longerDetached = SignMessage.SOF_signMessageDetach(longer, url, "1", "password", pk);
		assertTrue(SignMessage.SOF_verifySignedMessageDetach(longer, longerDetached, url, pk, cert));
		// The 500-byte signature fails for other data and for null data.
		assertFalse(SignMessage.SOF_verifySignedMessageDetach(small, longerDetached, url, pk, cert));
		assertFalse(SignMessage.SOF_verifySignedMessageDetach(null, longerDetached, url, pk, cert));
		// Without pk the helper returns null rather than throwing.
		assertNull(SignMessage.SOF_signMessageDetach(longer, url, "1", "password", null));
	}

	/** The Base64 text with its middle character changed. */
	private static String changedMiddle(String b64) {
		// Uses the middle index and swaps in A, or B if the character is already A, so the text
		// always changes; "abcd" gives i=2 and "abAd".
		int i = b64.length() / 2;
		return b64.substring(0, i) + (b64.charAt(i) == 'A' ? 'B' : 'A') + b64.substring(i + 1);
	}
}
