/*
 * Creates, parses and verifies timestamps through TSAInterface against the local server, then
 * builds a request and a response directly and checks them with BouncyCastle's TSP classes. The
 * expected signer fields match the subject that CryptoServer gives its timestamping certificate.
 * Digests are recomputed here with SM3 and compared with the message imprints.
 */
package com.garroren;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garroren.bean.TSAResult;
import com.garroren.exception.TSAExcepption;
import com.garroren.po.TSAInterface;

import java.util.Base64;
import java.util.Map;

import org.bouncycastle.asn1.gm.GMObjectIdentifiers;
import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.tsp.TimeStampRequest;
import org.bouncycastle.tsp.TimeStampResponse;
import org.junit.jupiter.api.Test;

/** Timestamps through the stand-in. */
class TimestampTest {

	/**
	 * JUnit creates a new instance for each test method, so each test gets its own TSAInterface;
	 * reading StandIn.URL starts the server first.
	 */
	private final TSAInterface tsa = new TSAInterface(StandIn.URL);

	@Test
	void createParseAndVerify() throws Exception {
		String data = "12311232131231231231231231321";
		String timestamp = tsa.createTimestamp(data);
		Map<String, String> detail = tsa.parseTimestamp(timestamp);
		// The time is expected as a four-digit year, then month, day, hour, minute and second.
		assertTrue(detail.get("timeStamp").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		// originData is expected to hold the SM3 digest of the string's bytes, not the data
		// itself.
		assertArrayEquals(sm3(data.getBytes()), Base64.getDecoder().decode(detail.get("originData")));
		assertEquals("Stub TSA", detail.get("signerCN"));
		assertEquals("CN", detail.get("signerCountry"));
		assertEquals("Stub Org", detail.get("signerOrg"));
		assertEquals("Nanjing", detail.get("signerCity"));
		assertEquals("stub@example.com", detail.get("signerEmail"));

		TSAResult result = tsa.verifyTimestamp(timestamp);
		assertTrue(result.getStatus());
		assertEquals(detail.get("timeStamp"), result.getTimeStamp());
	}

	@Test
	void emptyDataAndChangedTimestampFail() throws Exception {
		// Empty data must raise the library's exception instead of giving a timestamp.
		assertThrows(TSAExcepption.class, () -> tsa.createTimestamp(""));
		byte[] der = Base64.getDecoder().decode(tsa.createTimestamp("data"));
		// Flipping the low bit of a byte ten from the end alters the signed token, so verification
		// must throw; the last call passes Base64 that is not a timestamp.
		der[der.length - 10] ^= 1;
		String changed = Base64.getEncoder().encodeToString(der);
		assertThrows(TSAExcepption.class, () -> tsa.verifyTimestamp(changed));
		assertThrows(TSAExcepption.class, () -> tsa.parseTimestamp("bm90IGEgdGltZXN0YW1w"));
	}

	@Test
	void requestThenResponse() throws Exception {
		byte[] data = "request data".getBytes();
		// The request must use SM3, ask for the certificate, and hash the Base64 form of the data
		// rather than its raw bytes.
		TimeStampRequest request = new TimeStampRequest(tsa.CreateTSRequest(data, 0, null, 1));
		assertEquals(GMObjectIdentifiers.sm3, request.getMessageImprintAlgOID());
		assertArrayEquals(sm3(Base64.getEncoder().encode(data)), request.getMessageImprintDigest());
		assertTrue(request.getCertReq());

		byte[] response = tsa.CreateTSResponse(request.getEncoded(), 1);
		TimeStampResponse parsed = new TimeStampResponse(response);
		// BouncyCastle's validate throws if the response does not match the request, so reaching
		// the next line already proves they match.
		parsed.validate(request);
		assertEquals(0, parsed.getStatus());
		assertNotNull(parsed.getTimeStampToken());
		// verifyTimestamp is expected to accept a whole DER response as well as the output of
		// createTimestamp.
		assertTrue(tsa.verifyTimestamp(Base64.getEncoder().encodeToString(response)).getStatus());
	}

	/**
	 * Computes the 32-byte SM3 digest with BouncyCastle's digest class, apart from the code under
	 * test.
	 */
	private static byte[] sm3(byte[] data) {
		SM3Digest d = new SM3Digest();
		d.update(data, 0, data.length);
		byte[] out = new byte[32];
		d.doFinal(out, 0);
		return out;
	}
}
