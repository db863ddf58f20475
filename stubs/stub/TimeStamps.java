/*
 * Stand-in for the remote timestamp service: RFC 3161 requests and responses made with
 * BouncyCastle's TSP classes, signed with SM3withSM2 by the stand-in's key under its timestamping
 * certificate. Sequence numbers are ignored.
 */
package stub;

import static stub.CryptoServer.b64;
import static stub.CryptoServer.ok;

import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Map;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.gm.GMObjectIdentifiers;
import org.bouncycastle.asn1.oiw.OIWObjectIdentifiers;
import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x500.style.IETFUtils;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoGeneratorBuilder;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.bouncycastle.tsp.TSPAlgorithms;
import org.bouncycastle.tsp.TimeStampRequest;
import org.bouncycastle.tsp.TimeStampRequestGenerator;
import org.bouncycastle.tsp.TimeStampResponse;
import org.bouncycastle.tsp.TimeStampResponseGenerator;
import org.bouncycastle.tsp.TimeStampToken;
import org.bouncycastle.tsp.TimeStampTokenGenerator;

class TimeStamps {

	private static final ASN1ObjectIdentifier POLICY = new ASN1ObjectIdentifier("1.2.156.1");

	static void register() {
		Map<String, CryptoServer.Endpoint> m = CryptoServer.ENDPOINTS;
		m.put("tsGetReq", f -> {
			byte[] data = b64(f.get("inData"));
			SM3Digest sm3 = new SM3Digest();
			sm3.update(data, 0, data.length);
			byte[] hash = new byte[32];
			sm3.doFinal(hash, 0);
			TimeStampRequestGenerator gen = new TimeStampRequestGenerator();
			gen.setCertReq(true);
			return ok("data", b64(gen.generate(GMObjectIdentifiers.sm3, hash).getEncoded()));
		});
		m.put("tsGetResp", f -> {
			TimeStampTokenGenerator tokens = new TimeStampTokenGenerator(
					new JcaSimpleSignerInfoGeneratorBuilder().setProvider("BC").build("SM3withSM2", CryptoServer.KEYS.getPrivate(), CryptoServer.TSA_CERT),
					new JcaDigestCalculatorProviderBuilder().build().get(new AlgorithmIdentifier(OIWObjectIdentifiers.idSHA1)), POLICY);
			tokens.addCertificates(new JcaCertStore(Collections.singletonList(CryptoServer.TSA_CERT)));
			TimeStampResponseGenerator gen = new TimeStampResponseGenerator(tokens, TSPAlgorithms.ALLOWED);
			TimeStampResponse resp = gen.generate(new TimeStampRequest(b64(f.get("tsReq"))),
					new BigInteger(64, CryptoServer.RANDOM), new Date());
			return ok("data", b64(resp.getEncoded()));
		});
		m.put("tsValidateResp", f -> {
			TimeStampToken token = new TimeStampResponse(b64(f.get("tsResp"))).getTimeStampToken();
			token.validate(new JcaSimpleSignerInfoVerifierBuilder().setProvider("BC").build(signer(token)));
			return ok();
		});
		m.put("tsGetRespDetail", f -> {
			TimeStampToken token = new TimeStampResponse(b64(f.get("tsResp"))).getTimeStampToken();
			X500Name subject = signer(token).getSubject();
			return ok("timeStamp", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(token.getTimeStampInfo().getGenTime()),
					"originData", b64(token.getTimeStampInfo().getMessageImprintDigest()),
					"signerCN", part(subject, BCStyle.CN), "signerCountry", part(subject, BCStyle.C),
					"signerOrg", part(subject, BCStyle.O), "signerCity", part(subject, BCStyle.L),
					"signerEmail", part(subject, BCStyle.E));
		});
	}

	/** The token's signing certificate; throws for a token that is missing or holds none. */
	private static X509CertificateHolder signer(TimeStampToken token) {
		return (X509CertificateHolder) token.getCertificates().getMatches(token.getSID()).iterator().next();
	}

	private static String part(X500Name name, ASN1ObjectIdentifier type) {
		RDN[] rdns = name.getRDNs(type);
		return rdns.length == 0 ? null : IETFUtils.valueToString(rdns[0].getFirst().getValue());
	}
}
