/*
 * Exposes authority checks under the bean name jwtSecurity, turning the varargs into lists for
 * AccountService. Both checks return false when nobody is logged in, and an admin passes them.
 */
package it.ralralia.jwtsecurity.services.implementations;

import it.ralralia.jwtsecurity.services.AccountService;
import it.ralralia.jwtsecurity.services.JwtSecurityService;

import java.util.Arrays;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service(value = "jwtSecurity")
public class DefaultJwtSecurityService implements JwtSecurityService {
    
    /* Services */
    @Autowired
    private AccountService accountService;

    /* Methods */
    @Override
    public boolean hasAuthorities(final String... authorities) {
        return accountService.hasAuthorities(Arrays.asList(authorities));
    }

    @Override
    public boolean hasAnyAuthority(final String... authorities) {
        return accountService.hasAnyAuthority(Arrays.asList(authorities));
    }
}
