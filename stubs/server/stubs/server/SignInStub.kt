// Stand-in for the OpenID Connect sign-in server (the issuer "…/auth/realms/sso" of
// CommonEnvironmentConfiguration, reached through ch.abacus.auth's SpringRestOpenID1Client): discovery
// document, an authorization endpoint that approves the seed user at once and redirects with a code,
// the token endpoint (authorization_code with PKCE, refresh_token without rotating it) and userinfo.
// Not a sign-in service: no log-in page, no sessions, no signed ID tokens.
package stubs.server

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpsServer
import java.net.URLEncoder
import java.nio.charset.StandardCharsets.UTF_8
import java.security.MessageDigest
import java.security.SecureRandom
import java.util.Base64
import java.util.concurrent.ConcurrentHashMap
import javax.net.ssl.SSLContext

class SignInStub(seed: JsonObject, sslContext: SSLContext) {

    /** What a code or a refresh token stands for. */
    private class Grant(
        val clientId: String,
        val redirectUri: String?,
        val scope: Set<String>,
        val codeChallenge: String?,
        val codeChallengeMethod: String?
    )

    private class AccessToken(val clientId: String, val scope: Set<String>, val expiresAt: Long)

    private val settings: JsonObject = seed.getAsJsonObject("signIn") ?: JsonObject()
    private val user: JsonObject = seed.getAsJsonObject("user")
    private val clients: Map<String, Set<String>> = (settings.getAsJsonArray("clients") ?: JsonArray()).associate {
        val client = it.asJsonObject
        client.get("clientId").asString to client.getAsJsonArray("redirectUris").map { uri -> uri.asString }.toSet()
    }
    private val supportedScopes: Set<String> = (settings.getAsJsonArray("scopes") ?: JsonArray()).map { it.asString }.toSet()
    private val accessTokenSeconds: Long = settings.get("accessTokenSeconds")?.asLong ?: 300

    private val codes = ConcurrentHashMap<String, Grant>()
    private val refreshTokens = ConcurrentHashMap<String, Grant>()
    private val accessTokens = ConcurrentHashMap<String, AccessToken>()
    private val random = SecureRandom()

    private val realmPath = "/auth/realms/sso"
    private val noStore = mapOf("Cache-Control" to "no-store", "Pragma" to "no-cache")

    private val server: HttpsServer = startHttpsServer(sslContext, "sign-in-stub", ::handle)

    val issuer = "https://127.0.0.1:${server.address.port}$realmPath"
    private val authorizationEndpoint = "$issuer/protocol/openid-connect/auth"
    private val tokenEndpoint = "$issuer/protocol/openid-connect/token"
    private val userinfoEndpoint = "$issuer/protocol/openid-connect/userinfo"

    fun stop() = server.shutdown()

    /** True for an access token this stand-in issued, neither expired nor revoked, granted [scope] if given. */
    fun isValid(accessToken: String?, scope: String? = null): Boolean = validToken(accessToken, scope) != null

    private fun validToken(accessToken: String?, scope: String?): AccessToken? {
        val token = accessToken?.let { accessTokens[it] } ?: return null
        if (System.currentTimeMillis() >= token.expiresAt || (scope != null && scope !in token.scope)) return null
        return token
    }

    /** Tokens as the token endpoint gives them, without the browser step (for a seeded account row). */
    fun issueTokens(clientId: String, scope: Set<String>): JsonObject {
        require(clientId in clients) { "unknown client $clientId" }
        val grant = Grant(clientId, null, scope, null, null)
        val refreshToken = newToken()
        refreshTokens[refreshToken] = grant
        return tokenResponse(grant, scope, refreshToken)
    }

    /** Every access token issued so far stops working (401); refresh tokens still work. */
    fun expireAccessTokens() = accessTokens.clear()

    /** Every refresh token issued so far stops working (400 invalid_grant). */
    fun revokeRefreshTokens() = refreshTokens.clear()

    private fun handle(request: StubRequest) {
        val exchange = request.exchange
        try {
            when {
                request.method == "GET" && request.path == "$realmPath/.well-known/openid-configuration" ->
                    exchange.sendJson(200, discovery())
                request.method == "GET" && (request.path == "$realmPath/protocol/openid-connect/auth" ||
                        request.path == "$realmPath/protocol/openid-connect/registrations") -> authorize(request)
                request.method == "POST" && request.path == "$realmPath/protocol/openid-connect/token" -> token(request)
                request.path == "$realmPath/protocol/openid-connect/userinfo" -> userinfo(request)
                else -> throw HttpError(404, "not_found", "no such endpoint: ${request.method} ${request.path}")
            }
        } catch (e: HttpError) {
            exchange.sendJson(e.status, oauthError(e.error, e.message), noStore)
        } catch (e: Exception) {
            e.printStackTrace()
            exchange.sendJson(500, oauthError("server_error", e.toString()), noStore)
        }
    }

    private fun discovery() = JsonObject().apply {
        addProperty("issuer", issuer)
        addProperty("authorization_endpoint", authorizationEndpoint)
        addProperty("token_endpoint", tokenEndpoint)
        addProperty("userinfo_endpoint", userinfoEndpoint)
        add("scopes_supported", JsonArray().apply { supportedScopes.forEach { add(it) } })
        add("response_types_supported", JsonArray().apply { add("code") })
        add("grant_types_supported", JsonArray().apply { add("authorization_code"); add("refresh_token") })
        add("code_challenge_methods_supported", JsonArray().apply { add("S256"); add("plain") })
        add("token_endpoint_auth_methods_supported", JsonArray().apply { add("none") })
        add("subject_types_supported", JsonArray().apply { add("public") })
    }

    /** Approves the seed user at once: 302 to redirect_uri with code and state, or with error and state. */
    private fun authorize(request: StubRequest) {
        val clientId = request.param("client_id")
        val redirectUri = request.param("redirect_uri")
        // No redirect to an unchecked address (RFC 6749 4.1.2.1)
        if (clientId == null || clientId !in clients) throw HttpError(400, "invalid_client", "unknown client_id: $clientId")
        if (redirectUri == null || redirectUri !in clients.getValue(clientId)) {
            throw HttpError(400, "invalid_request", "redirect_uri not registered for $clientId: $redirectUri")
        }
        val state = request.param("state")
        val scope = request.param("scope")?.split(' ')?.filter { it.isNotEmpty() }?.toSet() ?: emptySet()
        val challenge = request.param("code_challenge")
        val method = request.param("code_challenge_method") ?: "plain"
        val params = LinkedHashMap<String, String>()
        when {
            request.param("response_type") != "code" ->
                params["error"] = "unsupported_response_type"
            // OAuth 2.0 lets a server accept an authorization request without code_challenge, but
            // this one always redirects with invalid_request when it is missing, so every client
            // must use PKCE.
            challenge == null -> {
                params["error"] = "invalid_request"
                params["error_description"] = "PKCE code_challenge required"
            }
            method != "S256" && method != "plain" -> {
                params["error"] = "invalid_request"
                params["error_description"] = "unsupported code_challenge_method $method"
            }
            !supportedScopes.containsAll(scope) -> {
                params["error"] = "invalid_scope"
                params["error_description"] = "unknown scope: ${(scope - supportedScopes).joinToString(" ")}"
            }
            else -> {
                val code = newToken()
                codes[code] = Grant(clientId, redirectUri, scope, challenge, method)
                params["code"] = code
            }
        }
        state?.let { params["state"] = it }
        val location = redirectUri + (if ('?' in redirectUri) "&" else "?") +
                params.entries.joinToString("&") { (k, v) -> "$k=${URLEncoder.encode(v, UTF_8).replace("+", "%20")}" }
        request.exchange.sendBytes(302, null, ByteArray(0), mapOf("Location" to location))
    }

    private fun token(request: StubRequest) {
        val form = request.form()
        fun value(name: String) = form[name]?.firstOrNull()
        val clientId = value("client_id")
        if (clientId == null || clientId !in clients) throw HttpError(400, "invalid_client", "unknown client_id: $clientId")
        when (value("grant_type")) {
            "authorization_code" -> {
                val code = value("code") ?: throw HttpError(400, "invalid_request", "code missing")
                // A code is good for one exchange
                val grant = codes.remove(code) ?: throw HttpError(400, "invalid_grant", "unknown or used code")
                if (grant.clientId != clientId) throw HttpError(400, "invalid_grant", "code was issued to another client")
                if (grant.redirectUri != value("redirect_uri")) throw HttpError(400, "invalid_grant", "redirect_uri differs from the authorization request")
                val verifier = value("code_verifier") ?: throw HttpError(400, "invalid_grant", "code_verifier missing")
                val expected = if (grant.codeChallengeMethod == "S256") {
                    Base64.getUrlEncoder().withoutPadding()
                        .encodeToString(MessageDigest.getInstance("SHA-256").digest(verifier.toByteArray(Charsets.US_ASCII)))
                } else verifier
                if (expected != grant.codeChallenge) throw HttpError(400, "invalid_grant", "PKCE verification failed")
                val refreshToken = newToken()
                refreshTokens[refreshToken] = grant
                request.exchange.sendJson(200, tokenResponse(grant, grant.scope, refreshToken), noStore)
            }
            "refresh_token" -> {
                val refreshToken = value("refresh_token") ?: throw HttpError(400, "invalid_request", "refresh_token missing")
                val grant = refreshTokens[refreshToken] ?: throw HttpError(400, "invalid_grant", "unknown or revoked refresh token")
                if (grant.clientId != clientId) throw HttpError(400, "invalid_grant", "refresh token was issued to another client")
                val scope = value("scope")?.split(' ')?.filter { it.isNotEmpty() }?.toSet() ?: grant.scope
                if (!grant.scope.containsAll(scope)) {
                    throw HttpError(400, "invalid_scope", "scope beyond the grant: ${(scope - grant.scope).joinToString(" ")}")
                }
                // The same refresh token stays valid: no rotation
                request.exchange.sendJson(200, tokenResponse(grant, scope, refreshToken), noStore)
            }
            null -> throw HttpError(400, "invalid_request", "grant_type missing")
            else -> throw HttpError(400, "unsupported_grant_type", "unsupported grant_type: ${value("grant_type")}")
        }
    }

    private fun userinfo(request: StubRequest) {
        val token = validToken(request.bearerToken(), "openid")
        if (token == null) {
            request.exchange.sendJson(
                401, oauthError("invalid_token", "access token unknown or expired"),
                mapOf("WWW-Authenticate" to "Bearer error=\"invalid_token\"")
            )
            return
        }
        request.exchange.sendJson(200, JsonObject().apply {
            addProperty("sub", user.get("userId").asString)
            addProperty("preferred_username", user.get("email").asString)
            addProperty("name", user.get("displayName").asString)
            addProperty("given_name", user.get("firstName").asString)
            addProperty("family_name", user.get("lastName").asString)
            if ("email" in token.scope) {
                addProperty("email", user.get("email").asString)
                addProperty("email_verified", true)
            }
        })
    }

    /**
     * The answer never holds an id_token, even when the grant's scope has openid. OpenID Connect's
     * token endpoint returns one for the authorization-code flow, so a client that reads or checks
     * the ID token gets nothing here.
     */
    private fun tokenResponse(grant: Grant, scope: Set<String>, refreshToken: String): JsonObject {
        val accessToken = newToken()
        accessTokens[accessToken] = AccessToken(grant.clientId, scope, System.currentTimeMillis() + accessTokenSeconds * 1000)
        return JsonObject().apply {
            addProperty("access_token", accessToken)
            addProperty("token_type", "Bearer")
            addProperty("expires_in", accessTokenSeconds)
            addProperty("refresh_token", refreshToken)
            addProperty("scope", scope.joinToString(" "))
        }
    }

    private fun newToken(): String =
        Base64.getUrlEncoder().withoutPadding().encodeToString(ByteArray(32).also { random.nextBytes(it) })

    private fun oauthError(error: String, description: String?) = JsonObject().apply {
        addProperty("error", error)
        addProperty("error_description", description)
    }
}
