/*
 * Issues and reads HS512-signed JWTs whose subject is the username, with issuer, audience, issue
 * time and expiry taken from configuration. Parsing verifies the signature with the same secret
 * and turns an expired token into JwtExpiredException. validateToken then requires the subject to
 * match the given user and the expiry not to have passed.
 */
package it.ralralia.jwtsecurity.services.implementations;

import io.jsonwebtoken.Claims;
import io.jsonwebtoken.ExpiredJwtException;
import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.SignatureAlgorithm;

import it.ralralia.jwtsecurity.exceptions.JwtExpiredException;
import it.ralralia.jwtsecurity.services.JwtService;

import java.util.Date;
import java.util.HashMap;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.stereotype.Service;

@Service
public class DefaultJwtService implements JwtService {

    /* Constants */
    private static final long DEFAULT_JWT_SECURITY_VALIDITY = 604800000; 

    /* Properties */
    @Value("${jwt.security.validity:" + DEFAULT_JWT_SECURITY_VALIDITY + "}")
    private long jwtSecurityValidity;
    @Value("${jwt.security.issuer}")
    private String jwtSecurityIssuer;
    @Value("${jwt.security.audience}")
    private String jwtSecurityAudience;
    /**
     * Used both to sign and to verify, so changing it makes every token issued before the change
     * fail verification.
     */
    @Value("${jwt.security.secret}")
    private String jwtSecuritySecret;

    /* Methods */
    @Override
    public String getUsernameFromToken(String token) throws JwtExpiredException {
        return getClaimsFromToken(token).getSubject();
    }
  
    @Override
    public boolean validateToken(String token, UserDetails userDetails) throws JwtExpiredException {
        // Each call parses the token again. A bad signature or a malformed token makes the parser
        // throw rather than return false.
        return getUsernameFromToken(token).equals(userDetails.getUsername()) && 
               !getClaimsFromToken(token).getExpiration().before(new Date());
    }

    @Override
    public String generateToken(UserDetails userDetails) {
        return Jwts.builder()
                .setClaims(new HashMap<>())
                .setSubject(userDetails.getUsername())
                .setIssuer(jwtSecurityIssuer)
                .setAudience(jwtSecurityAudience)
                .setIssuedAt(new Date())
                .setExpiration(new Date(System.currentTimeMillis() + jwtSecurityValidity))
                .signWith(SignatureAlgorithm.HS512, jwtSecuritySecret)
                .compact();
    }

    /* Private Methods */
    private Claims getClaimsFromToken(String token) throws JwtExpiredException {
        try {
            // Other parser exceptions propagate unchanged, and only expiry is translated.
            return Jwts.parser().setSigningKey(jwtSecuritySecret).parseClaimsJws(token).getBody(); 
        } catch (ExpiredJwtException e) {
            throw new JwtExpiredException("token is expired");
        }
    }

    /* Getters */
    @Override
    public long getJwtSecurityValidity() {
        return jwtSecurityValidity;
    }
}
