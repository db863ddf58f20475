/*
 * Stand-in for the remote encryption service's envelopes: not the real service's format. An
 * envelope is SEQUENCE { SEQUENCE OF SEQUENCE { INTEGER serial, OCTET STRING SM2-encrypted key },
 * OCTET STRING SM4 ciphertext }. A signed envelope is SEQUENCE { signer Certificate, envelope of
 * SEQUENCE { OCTET STRING data, OCTET STRING SM3withSM2 signature } }.
 */
package stub;

import static stub.CryptoServer.b64;
import static stub.CryptoServer.ok;

import java.math.BigInteger;
import java.security.Key;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;

class Envelopes {

	static void register() {
		Map<String, CryptoServer.Endpoint> m = CryptoServer.ENDPOINTS;
		m.put("encryptData", f -> ok("encryptedData", b64(envelope(b64(f.get("inData")), f.get("cert").split("#")))));
		m.put("decryptData", f -> ok("plainData", b64(open(b64(f.get("encryptedData"))))));
		m.put("parseEnvelopedDataForMOF", f -> {
			if (!"1".equals(f.get("infoType"))) {
				return CryptoServer.fail();
			}
			List<String> serials = new ArrayList<String>();
			for (Object r : recipients(b64(f.get("envelopedData")))) {
				String sn = ASN1Integer.getInstance(ASN1Sequence.getInstance(r).getObjectAt(0)).getValue().toString(16);
				serials.add(sn.length() % 2 != 0 ? "0" + sn : sn);
			}
			return ok("info", String.join("|", serials));
		});
		m.put("envelopeAddRecip", f -> {
			byte[] env = b64(f.get("encryptedData"));
			ASN1EncodableVector recips = new ASN1EncodableVector();
			for (Object r : recipients(env)) {
				recips.add(ASN1Sequence.getInstance(r));
			}
			recips.add(recipient(CryptoServer.cert(f.get("CertOrSN")), contentKey(env)));
			return ok("newEncryptedData", b64(new DERSequence(new ASN1Encodable[] {
					new DERSequence(recips), ASN1Sequence.getInstance(env).getObjectAt(1) }).getEncoded()));
		});
		m.put("encryptDataAndSigner", f -> {
			byte[] data = b64(f.get("inData"));
			byte[] inner = new DERSequence(new ASN1Encodable[] { new DEROctetString(data),
					new DEROctetString(CryptoServer.sign(data)) }).getEncoded();
			return ok("encryptedData", b64(new DERSequence(new ASN1Encodable[] {
					ASN1Sequence.getInstance(CryptoServer.CERT.getEncoded()),
					ASN1Sequence.getInstance(envelope(inner, f.get("cert").split("#"))) }).getEncoded()));
		});
		m.put("decryptDataAndVerifySigner", f -> {
			ASN1Sequence msg = ASN1Sequence.getInstance(b64(f.get("encryptedData")));
			byte[] signer = msg.getObjectAt(0).toASN1Primitive().getEncoded();
			ASN1Sequence inner = ASN1Sequence.getInstance(open(msg.getObjectAt(1).toASN1Primitive().getEncoded()));
			byte[] data = ASN1OctetString.getInstance(inner.getObjectAt(0)).getOctets();
			byte[] signature = ASN1OctetString.getInstance(inner.getObjectAt(1)).getOctets();
			if (!CryptoServer.verify(CryptoServer.cert(b64(signer)).getPublicKey(), data, signature)) {
				return CryptoServer.fail();
			}
			return ok("plainData", b64(data), "cert", b64(signer));
		});
		m.put("extractCertFromSignedAndEnvelope", f -> ok("cert",
				b64(ASN1Sequence.getInstance(b64(f.get("msg"))).getObjectAt(0).toASN1Primitive().getEncoded())));
	}

	private static byte[] envelope(byte[] data, String[] certs) throws Exception {
		byte[] key = new byte[16];
		CryptoServer.RANDOM.nextBytes(key);
		ASN1EncodableVector recips = new ASN1EncodableVector();
		for (String c : certs) {
			recips.add(recipient(CryptoServer.cert(c), key));
		}
		return new DERSequence(new ASN1Encodable[] { new DERSequence(recips),
				new DEROctetString(sm4(Cipher.ENCRYPT_MODE, key, data)) }).getEncoded();
	}

	private static DERSequence recipient(X509Certificate cert, byte[] key) throws Exception {
		return new DERSequence(new ASN1Encodable[] { new ASN1Integer(cert.getSerialNumber()),
				new DEROctetString(sm2(Cipher.ENCRYPT_MODE, cert.getPublicKey(), key)) });
	}

	private static ASN1Sequence recipients(byte[] env) {
		return ASN1Sequence.getInstance(ASN1Sequence.getInstance(env).getObjectAt(0));
	}

	/** The SM4 key of an envelope, taken with the stand-in's key; throws when neither of its certificates is one. */
	private static byte[] contentKey(byte[] env) throws Exception {
		for (Object r : recipients(env)) {
			ASN1Sequence entry = ASN1Sequence.getInstance(r);
			BigInteger serial = ASN1Integer.getInstance(entry.getObjectAt(0)).getValue();
			if (serial.equals(CryptoServer.CERT.getSerialNumber()) || serial.equals(CryptoServer.ENC_CERT.getSerialNumber())) {
				return sm2(Cipher.DECRYPT_MODE, CryptoServer.KEYS.getPrivate(), ASN1OctetString.getInstance(entry.getObjectAt(1)).getOctets());
			}
		}
		throw new IllegalArgumentException("not a recipient");
	}

	private static byte[] open(byte[] env) throws Exception {
		byte[] body = ASN1OctetString.getInstance(ASN1Sequence.getInstance(env).getObjectAt(1)).getOctets();
		return sm4(Cipher.DECRYPT_MODE, contentKey(env), body);
	}

	private static byte[] sm2(int mode, Key key, byte[] data) throws Exception {
		Cipher c = Cipher.getInstance("SM2", "BC");
		c.init(mode, key, CryptoServer.RANDOM);
		return c.doFinal(data);
	}

	private static byte[] sm4(int mode, byte[] key, byte[] data) throws Exception {
		Cipher c = Cipher.getInstance("SM4/ECB/PKCS7Padding", "BC");
		c.init(mode, new SecretKeySpec(key, "SM4"));
		return c.doFinal(data);
	}
}
