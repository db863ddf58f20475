/*
 * Stand-in for the crypto card (under card/) and the password device (at the root): no hardware.
 * The card's key index 1 is the stand-in's one SM2 key; any other index gets its own SM2 key on
 * first use. Signing needs the index's access right, granted to a session for the card's PIN
 * (CARD_PIN). The SM2 signing equations run on the hash given.
 * SM1 has no public implementation, so the password device's SM1 calls use SM4 in its place.
 */
package stub;

import static stub.CryptoServer.b64;
import static stub.CryptoServer.ok;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.spec.ECGenParameterSpec;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.BlockCipher;
import org.bouncycastle.crypto.BufferedBlockCipher;
import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.crypto.engines.SM4Engine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.paddings.PKCS7Padding;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;
import org.bouncycastle.crypto.signers.StandardDSAEncoding;
import org.bouncycastle.crypto.util.PublicKeyFactory;
import org.bouncycastle.jce.interfaces.ECPrivateKey;
import org.bouncycastle.math.ec.ECAlgorithms;
import org.bouncycastle.math.ec.ECPoint;

public class Devices {

	/** The password that SDF_GetPrivateKeyAccessRight must send. */
	public static final String CARD_PIN = "card-pin";

	private static final X9ECParameters SM2 = GMNamedCurves.getByName("sm2p256v1");
	private static final Set<String> DEVICES = new HashSet<String>();
	/** Open sessions, each with the SM3 hash it is computing (null before SDF_HashInit). */
	private static final Map<String, SM3Digest> SESSIONS = new HashMap<String, SM3Digest>();
	/** The "session/key index" pairs that hold a private key access right. */
	private static final Set<String> ACCESS = new HashSet<String>();
	private static final Map<String, KeyPair> CARD_KEYS = new HashMap<String, KeyPair>();
	private static final Map<String, byte[]> SM4_KEYS = new HashMap<String, byte[]>();

	static void register() {
		CARD_KEYS.put("1", CryptoServer.KEYS);
		Map<String, CryptoServer.Endpoint> m = CryptoServer.ENDPOINTS;
		m.put("card/SDF_OpenDevice", f -> {
			String handle = UUID.randomUUID().toString();
			DEVICES.add(handle);
			return ok("hDeviceHandle", handle);
		});
		m.put("card/SDF_OpenSession", f -> {
			if (!DEVICES.contains(f.get("hDeviceHandle"))) {
				return CryptoServer.fail();
			}
			String handle = UUID.randomUUID().toString();
			SESSIONS.put(handle, null);
			return ok("hSessionHandle", handle);
		});
		m.put("card/SDF_CloseDevice", f -> known(DEVICES.remove(f.get("hDeviceHandle"))));
		m.put("card/SDF_CloseSession", f -> {
			session(f);
			SESSIONS.remove(f.get("hSessionHandle"));
			ACCESS.removeIf(a -> a.startsWith(f.get("hSessionHandle") + "/"));
			return ok();
		});
		m.put("card/SDF_GetPrivateKeyAccessRight", f -> {
			session(f);
			String pin = f.get("ucPassword");
			return known(CARD_PIN.equals(pin) && String.valueOf(pin.length()).equals(f.get("uiPwdLength"))
					&& ACCESS.add(right(f, "uiKeyIndex")));
		});
		m.put("card/SDF_ReleasePrivateKeyAccessRight", f -> known(ACCESS.remove(right(f, "uiKeyIndex"))));
		m.put("card/SDF_ExportSignPublicKey_ECC", f -> {
			session(f);
			return ok("ucPublicKey", b64(cardKey(f.get("uiKeyIndex")).getPublic().getEncoded()));
		});
		// This stub ignores the uiAlgID and uiIDLength fields. It always hashes with SM3 and
		// always starts from the SM2 Z value, so ucPublicKey and ucID must be sent. Under the SDF
		// standard, Z is computed only when the ID length is non-zero; a zero length gives a plain
		// SM3 hash of the data.
		m.put("card/SDF_HashInit", f -> {
			SM3Digest sm3 = new SM3Digest();
			byte[] z = userHash(publicPoint(f.get("ucPublicKey")), b64(f.get("ucID")));
			sm3.update(z, 0, z.length);
			session(f);
			SESSIONS.put(f.get("hSessionHandle"), sm3);
			return ok();
		});
		m.put("card/SDF_HashUpdate", f -> {
			byte[] data = b64(f.get("ucData"));
			session(f).update(data, 0, data.length);
			return ok();
		});
		m.put("card/SDF_HashFinal", f -> {
			SM3Digest sm3 = session(f);
			byte[] hash = new byte[32];
			sm3.doFinal(hash, 0);
			SESSIONS.put(f.get("hSessionHandle"), null);
			return ok("ucHash", b64(hash));
		});
		m.put("card/SDF_InternalSign_ECC", f -> {
			if (!ACCESS.contains(right(f, "uiISKIndex"))) {
				return CryptoServer.fail();
			}
			return ok("ucSignature", b64(sign(((ECPrivateKey) cardKey(f.get("uiISKIndex")).getPrivate()).getD(), b64(f.get("ucData")))));
		});
		m.put("card/SDF_ExternalVerify_ECC", f -> {
			session(f);
			return CryptoServer.verdict(verify(publicPoint(f.get("ucPublicKey")), b64(f.get("ucDataInput")), b64(f.get("ucSignature"))));
		});

		m.put("SDF_OpenDevice", f -> ok());
		m.put("InternalSM4Enc", f -> ok("outdata", b64(sm4(true, f, internalKey(f.get("keyid"))))));
		m.put("InternalSM4Dec", f -> ok("outdata", b64(sm4(false, f, internalKey(f.get("keyid"))))));
		m.put("ExternalSM1Enc", f -> ok("outdata", b64(sm4(true, f, b64(f.get("key"))))));
		m.put("ExternalSM1Dec", f -> ok("outdata", b64(sm4(false, f, b64(f.get("key"))))));
	}

	/** How many card devices and sessions are open. */
	public static int openHandles() {
		return DEVICES.size() + SESSIONS.size();
	}

	private static Map<String, String> known(boolean known) {
		return known ? ok() : CryptoServer.fail();
	}

	/** The "session/key index" entry of ACCESS for the key index in the given field. */
	private static String right(Map<String, String> f, String indexField) {
		return f.get("hSessionHandle") + "/" + f.get(indexField);
	}

	/** The SM2 key under a card key index; keys other than index 1 are made on first use. */
	private static KeyPair cardKey(String index) throws Exception {
		KeyPair keys = CARD_KEYS.get(index);
		if (keys == null) {
			KeyPairGenerator gen = KeyPairGenerator.getInstance("EC", "BC");
			gen.initialize(new ECGenParameterSpec("sm2p256v1"));
			keys = gen.generateKeyPair();
			CARD_KEYS.put(index, keys);
		}
		return keys;
	}

	/** The hash that a known session has started; throws otherwise. */
	private static SM3Digest session(Map<String, String> f) {
		String handle = f.get("hSessionHandle");
		if (!SESSIONS.containsKey(handle)) {
			throw new IllegalArgumentException("unknown session");
		}
		return SESSIONS.get(handle);
	}

	private static ECPoint publicPoint(String b64Key) throws Exception {
		return ((ECPublicKeyParameters) PublicKeyFactory.createKey(b64(b64Key))).getQ();
	}

	/** Z = SM3(ENTL || ID || a || b || xG || yG || xA || yA), as SM2 signing computes it. */
	private static byte[] userHash(ECPoint q, byte[] id) {
		SM3Digest d = new SM3Digest();
		int bits = id.length * 8;
		d.update((byte) (bits >> 8));
		d.update((byte) bits);
		d.update(id, 0, id.length);
		ECPoint g = SM2.getG().normalize();
		q = q.normalize();
		for (byte[] b : new byte[][] { SM2.getCurve().getA().getEncoded(), SM2.getCurve().getB().getEncoded(),
				g.getAffineXCoord().getEncoded(), g.getAffineYCoord().getEncoded(),
				q.getAffineXCoord().getEncoded(), q.getAffineYCoord().getEncoded() }) {
			d.update(b, 0, b.length);
		}
		byte[] z = new byte[32];
		d.doFinal(z, 0);
		return z;
	}

	private static byte[] sign(BigInteger d, byte[] hash) throws Exception {
		BigInteger n = SM2.getN();
		BigInteger e = new BigInteger(1, hash);
		while (true) {
			BigInteger k = new BigInteger(n.bitLength(), CryptoServer.RANDOM).mod(n.subtract(BigInteger.ONE)).add(BigInteger.ONE);
			BigInteger x1 = SM2.getG().multiply(k).normalize().getAffineXCoord().toBigInteger();
			BigInteger r = e.add(x1).mod(n);
			if (r.signum() == 0 || r.add(k).equals(n)) {
				continue;
			}
			BigInteger s = d.add(BigInteger.ONE).modInverse(n).multiply(k.subtract(r.multiply(d))).mod(n);
			if (s.signum() != 0) {
				return StandardDSAEncoding.INSTANCE.encode(n, r, s);
			}
		}
	}

	private static boolean verify(ECPoint q, byte[] hash, byte[] signature) throws Exception {
		BigInteger n = SM2.getN();
		BigInteger[] rs = StandardDSAEncoding.INSTANCE.decode(n, signature);
		BigInteger t = rs[0].add(rs[1]).mod(n);
		if (t.signum() == 0) {
			return false;
		}
		ECPoint p = ECAlgorithms.sumOfTwoMultiplies(SM2.getG(), rs[1], q, t).normalize();
		return new BigInteger(1, hash).add(p.getAffineXCoord().toBigInteger()).mod(n).equals(rs[0]);
	}

	private static byte[] internalKey(String keyid) {
		byte[] key = SM4_KEYS.get(keyid);
		if (key == null) {
			key = new byte[16];
			CryptoServer.RANDOM.nextBytes(key);
			SM4_KEYS.put(keyid, key);
		}
		return key;
	}

	/** SM4 in mode ECB or CBC (with iv), PKCS#7 padding when ispad is true. */
	private static byte[] sm4(boolean encrypt, Map<String, String> f, byte[] key) throws Exception {
		boolean cbc = "CBC".equalsIgnoreCase(f.get("mode"));
		if (!cbc && !"ECB".equalsIgnoreCase(f.get("mode"))) {
			throw new IllegalArgumentException("unknown mode");
		}
		BlockCipher engine = cbc ? CBCBlockCipher.newInstance(new SM4Engine()) : new SM4Engine();
		BufferedBlockCipher cipher = Boolean.parseBoolean(f.get("ispad")) ? new PaddedBufferedBlockCipher(engine, new PKCS7Padding())
				: new BufferedBlockCipher(engine);
		CipherParameters params = cbc ? new ParametersWithIV(new KeyParameter(key), b64(f.get("iv"))) : new KeyParameter(key);
		cipher.init(encrypt, params);
		byte[] in = b64(f.get("indata"));
		byte[] out = new byte[cipher.getOutputSize(in.length)];
		int len = cipher.processBytes(in, 0, in.length, out, 0);
		len += cipher.doFinal(out, len);
		return Arrays.copyOf(out, len);
	}
}
