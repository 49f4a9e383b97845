/*
 * Stateless PKCE helpers. The verifier is 32 random bytes in base64url. The challenge is either
 * the verifier itself (PLAIN) or the base64url SHA-256 digest of its ASCII bytes, also 43
 * characters. A third method gives the matching request parameter value.
 */
package ch.abacus.auth.pkce;

import com.google.common.io.BaseEncoding;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

/**
 * Proof Key for Code Exchange (RFC 7636): code verifier, code challenge and the request parameter
 * of the challenge method.
 */
public class PkceHelper {

    /** 32 random octets give a 43 character verifier, the minimum length of RFC 7636. */
    private static final int CODE_VERIFIER_OCTETS = 32;

    /**
     * RFC 7636 uses base64url without padding for both the verifier and the challenge.
     */
    private static final BaseEncoding BASE64URL = BaseEncoding.base64Url().omitPadding();

    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * Creates a new random code verifier: base64url (without padding) of 32 random octets.
     */
    public static String generateCodeVerifier() {
        byte[] octets = new byte[CODE_VERIFIER_OCTETS];
        RANDOM.nextBytes(octets);
        return BASE64URL.encode(octets);
    }

    /**
     * Derives the code challenge sent with the authorization request from the code verifier.
     */
    public static String createCodeChallenge(String codeVerifier, CodeChallengeMethod method) {
        // Any method other than PLAIN, including null, takes the SHA-256 path, just as 970 maps it
        // to "S256".
        if (method == CodeChallengeMethod.PLAIN) {
            return codeVerifier;
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            // A generated verifier is already ASCII, so US_ASCII encoding keeps its bytes
            // unchanged.
            return BASE64URL.encode(digest.digest(codeVerifier.getBytes(StandardCharsets.US_ASCII)));
        } catch (NoSuchAlgorithmException e) {
            // every Java platform has SHA-256
            throw new IllegalStateException(e);
        }
    }

    /**
     * The value of the code_challenge_method request parameter: "S256" or "plain".
     */
    public static String getCodeChallengeMethodAsRequestParam(CodeChallengeMethod method) {
        return method == CodeChallengeMethod.PLAIN ? "plain" : "S256";
    }
}
