/*
 * Servlet filter that turns a Bearer token in the Authorization header into an authenticated
 * Spring Security context. It cuts the token out of the header, loads the account the token names
 * through AccountService, and stores an authentication only if JwtService accepts the token for
 * that account.
 */
package it.ralralia.jwtsecurity.services.implementations;

import it.ralralia.jwtsecurity.services.AccountService;
import it.ralralia.jwtsecurity.services.JwtOncePerRequestFilter;
import it.ralralia.jwtsecurity.services.JwtService;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.stereotype.Service;

@Service
public class DefaultJwtOncePerRequestFilter extends JwtOncePerRequestFilter {

    /* Constants */
    private static final String BEARER_PREFIX = "Bearer ";

    /* Services */
    @Autowired
    private JwtService jwtService;
    @Autowired
    private AccountService accountService;

    /* Methods */
    @Override
    protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain filterChain) throws ServletException, IOException {
        String header = request.getHeader("Authorization");
        if (header != null && header.startsWith(BEARER_PREFIX)) {
            // Drops the seven-character prefix, so "Bearer abc" yields "abc".
            String token = header.substring(BEARER_PREFIX.length());
            UserDetails user = accountService.loadUserByUsername(jwtService.getUsernameFromToken(token));
            // The null check covers a lookup that finds nobody; validation then checks the token
            // against the loaded account.
            if (user != null && jwtService.validateToken(token, user)) {
                // Credentials are left null and the authorities come from the loaded account.
                SecurityContextHolder.getContext().setAuthentication(
                        new UsernamePasswordAuthenticationToken(user, null, user.getAuthorities()));
            }
        }
        // Runs on every path, so a missing or rejected token does not stop the request here.
        filterChain.doFilter(request, response);
    }
}
