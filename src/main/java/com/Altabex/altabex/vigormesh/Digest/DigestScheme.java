/*
 * Reads a Digest challenge into params, then turns that state and the credentials into an
 * Authorization header for one request. processChallenge must succeed before authenticate, which
 * rejects algorithms other than MD5 and qop lists without auth. It computes HA1 from user, realm
 * and password and HA2 from method and URI, then combines them with the nonce, using a fresh
 * cnonce when qop is present.
 */
package com.Altabex.altabex.vigormesh.Digest;

import org.apache.http.Header;
import org.apache.http.HttpRequest;
import org.apache.http.auth.AUTH;
import org.apache.http.auth.AuthenticationException;
import org.apache.http.auth.Credentials;
import org.apache.http.auth.MalformedChallengeException;
import org.apache.http.message.BasicHeader;
import org.apache.http.protocol.HttpContext;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * HTTP Digest authentication (RFC 2617, MD5, qop=auth) for the device's challenge.
 */
public class DigestScheme {
    /**
     * Each header carries a fresh cnonce, so the nonce count always stays at 1.
     */
    private static final String NC = "00000001";
    // name=value or name="quoted value", separated by commas
    private static final Pattern PARAM = Pattern.compile("([\\w-]+)\\s*=\\s*(?:\"((?:[^\"\\\\]|\\\\.)*)\"|([^,\\s]*))");

    /**
     * Cleared by each new challenge, so no value is left over from an earlier one.
     */
    private HashMap<String, String> params = new HashMap<>();

    /**
     * Reads the WWW-Authenticate value. HttpUtilities keeps the word "Digest" in front only when
     * one space follows the colon, so it may or may not be there.
     */
    public void processChallenge(Header header) throws MalformedChallengeException {
        params.clear();
        String value = header.getValue();
        if (value != null) {
            value = value.trim();
            // The match ignores case, and exactly six characters are removed.
            if (value.regionMatches(true, 0, "Digest", 0, 6)) {
                value = value.substring(6);
            }
            Matcher m = PARAM.matcher(value);
            while (m.find()) {
                // Group 2 is a quoted value with backslash escapes undone, so realm="a\"b" gives
                // a"b; group 3 is a bare token.
                String v = m.group(2) != null ? m.group(2).replaceAll("\\\\(.)", "$1") : m.group(3);
                // Names are lowercased, and a repeated name keeps its last value.
                params.put(m.group(1).toLowerCase(), v);
            }
        }
        // A null header value also ends here, since nothing was parsed.
        if (params.get("realm") == null || params.get("nonce") == null) {
            throw new MalformedChallengeException("Digest challenge without realm or nonce: " + value);
        }
    }

    /**
     * Builds the Authorization header for the request. The uri is the request line's URI as given.
     * mac is not used.
     */
    public Header authenticate(Credentials credentials, HttpRequest request, HttpContext context, String mac) throws AuthenticationException {
        String algorithm = params.get("algorithm");
        // A challenge without an algorithm is treated as MD5.
        if (algorithm != null && !algorithm.equalsIgnoreCase("MD5")) {
            throw new AuthenticationException("Unsupported digest algorithm: " + algorithm);
        }
        String qop = params.get("qop");
        // "auth, auth-int" becomes ",auth,auth-int," and is accepted; "auth-int" alone is
        // rejected.
        if (qop != null && !("," + qop.toLowerCase().replace(" ", "") + ",").contains(",auth,")) {
            throw new AuthenticationException("Unsupported qop: " + qop);
        }

        String username = credentials.getUserPrincipal().getName();
        String realm = params.get("realm");
        String nonce = params.get("nonce");
        String uri = request.getRequestLine().getUri();
        // HA1 is MD5 of user:realm:password, and HA2 is MD5 of method:uri.
        String ha1 = md5(username + ":" + realm + ":" + credentials.getPassword());
        String ha2 = md5(request.getRequestLine().getMethod() + ":" + uri);

        StringBuilder out = new StringBuilder("Digest username=\"" + username + "\", realm=\"" + realm
                + "\", nonce=\"" + nonce + "\", uri=\"" + uri + "\"");
        if (qop == null) {
            // RFC 2069 form, for a challenge without qop
            out.append(", response=\"").append(md5(ha1 + ":" + nonce + ":" + ha2)).append("\"");
        } else {
            // Eight random bytes give a 16-character hex cnonce.
            byte[] random = new byte[8];
            new SecureRandom().nextBytes(random);
            String cnonce = hex(random);
            out.append(", response=\"").append(md5(ha1 + ":" + nonce + ":" + NC + ":" + cnonce + ":auth:" + ha2))
                    .append("\", qop=auth, nc=").append(NC).append(", cnonce=\"").append(cnonce).append("\"");
        }
        // The algorithm is sent even when the challenge did not name one.
        out.append(", algorithm=MD5");
        if (params.get("opaque") != null) {
            out.append(", opaque=\"").append(params.get("opaque")).append("\"");
        }
        // AUTH.WWW_AUTH_RESP is the Authorization header name.
        return new BasicHeader(AUTH.WWW_AUTH_RESP, out.toString());
    }

    private static String md5(String s) throws AuthenticationException {
        try {
            // Input is encoded as UTF-8, and the digest is written as lowercase hex.
            return hex(MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new AuthenticationException("MD5 not available", e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // %02x formats a byte as unsigned, so -1 gives "ff".
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
