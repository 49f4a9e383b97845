package ch.abacus.auth.pkce;

/**
 * PKCE code challenge methods (RFC 7636, section 4.2).
 */
public enum CodeChallengeMethod {
    /** code_challenge = code_verifier */
    PLAIN,
    /** code_challenge = BASE64URL-ENCODE(SHA256(ASCII(code_verifier))) */
    SHA256
}
