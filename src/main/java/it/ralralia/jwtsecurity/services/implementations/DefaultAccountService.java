/*
 * Manages user accounts for Spring Security. It loads users for authentication, logs in through
 * the AuthenticationManager, registers, updates and deletes users, and answers authority checks
 * against the user held in the security context. Every write goes through saveUser or deleteUser.
 * These validate and encode passwords, resolve authority names into stored Authority records,
 * enforce the logged user's access and persist through the repository. Optional load and save
 * handlers wrap every lookup and write, so outside code can serve or observe users alongside the
 * repository. At startup, setup creates the configured authorities first and then the admin user.
 */
package it.ralralia.jwtsecurity.services.implementations;

import it.ralralia.jwtsecurity.exceptions.AccessDeniedException;
import it.ralralia.jwtsecurity.exceptions.InvalidPasswordException;
import it.ralralia.jwtsecurity.exceptions.UserConstraintViolationException;
import it.ralralia.jwtsecurity.models.database.Authority;
import it.ralralia.jwtsecurity.models.database.User;
import it.ralralia.jwtsecurity.repositories.AuthorityRepository;
import it.ralralia.jwtsecurity.repositories.UserRepository;
import it.ralralia.jwtsecurity.services.AccountMapperService;
import it.ralralia.jwtsecurity.services.AccountService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.BiFunction;
import java.util.function.Function;

import javax.annotation.PostConstruct;

import org.apache.logging.log4j.util.Strings;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.dao.DataIntegrityViolationException;
import org.springframework.http.HttpStatus;
import org.springframework.security.authentication.AuthenticationManager;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.core.userdetails.UsernameNotFoundException;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.stereotype.Service;
import org.springframework.web.server.ResponseStatusException;

@Service
public class DefaultAccountService implements AccountService {

    /* Constants */
    private static final String DEFAULT_ADMIN_USERNAME = "admin";
    /**
     * Fallbacks used when the password properties are absent. With them a password of 5 to 50
     * characters passes the length check, and both bounds are inclusive.
     */
    private static final long DEFAULT_MIN_PASSWORD_LENGTH = 5;
    private static final long DEFAULT_MAX_PASSWORD_LENGTH = 50;
    private static final boolean DEFAULT_UPPER_CASE_PASSWORD_CHECK = true;
    private static final boolean DEFAULT_LOWER_CASE_PASSWORD_CHECK = true;
    private static final boolean DEFAULT_DIGIT_CASE_PASSWORD_CHECK = true;

    /* Properties */
    @Value("${jwt.security.admin.username:" + DEFAULT_ADMIN_USERNAME + "}")
    private String adminDefaultUsername;
    /**
     * No fallback value is given, so this property must be configured. It is only used when no
     * admin user exists yet, and it must pass the same password rules as any other password.
     */
    @Value("${jwt.security.admin.password}")
    private String adminDefaultPassword;

    @Value("${jwt.security.password.length.min:" + DEFAULT_MIN_PASSWORD_LENGTH + "}")
    private int minPasswordLength;
    @Value("${jwt.security.password.length.max:" + DEFAULT_MAX_PASSWORD_LENGTH + "}")
    private int maxPasswordLength;
    @Value("${jwt.security.password.check.case.upper:" + DEFAULT_UPPER_CASE_PASSWORD_CHECK + "}")
    private boolean upperCasePasswordCheckEnabled;
    @Value("${jwt.security.password.check.case.lower:" + DEFAULT_LOWER_CASE_PASSWORD_CHECK + "}")
    private boolean lowerCasePasswordCheckEnabled;
    @Value("${jwt.security.password.check.digit:" + DEFAULT_DIGIT_CASE_PASSWORD_CHECK + "}") 
    private boolean digitPasswordCheckEnabled;

    /**
     * A comma-separated property value becomes this array. Each name is stored as an Authority at
     * startup if it is missing.
     */
    @Value("${jwt.security.users.authorities:}")
    private String[] usersDefaultAuthorities;
    /**
     * Optional authority that lets its holder update or delete other users' accounts. When it is
     * blank, only the account's own user or an admin may do so.
     */
    @Value("${jwt.security.users.authorities.account:}")
    private String usersAccountAuthority;

    /* Services */
    @Autowired
    private UserRepository userRepository;
    @Autowired
    private AuthorityRepository authorityRepository;

    @Autowired
    private AuthenticationManager authenticationManager;
    @Autowired
    private PasswordEncoder passwordEncoder;

    @Autowired
    private AccountMapperService accountMapperService;

    /* Handlers */
    private Function<String, User> userLoadHandler;
    /**
     * Optional hooks. The load handler is asked first for a user by name. The save handler
     * receives every user read from the repository, saved or deleted (null on delete), and its
     * return value replaces that user.
     */
    private BiFunction<String, User, User> userSaveHandler; 

    /* Methods */
    @Override
    public UserDetails loadUserByUsername(String username) throws UsernameNotFoundException {
        // Delegates to getUserByUsername, so the load and save handlers also apply during
        // authentication.
        return getUserByUsername(username);
    }

    @Override
    public User getUserByUsername(String username) {
        // A non-null result from the load handler skips the repository. Otherwise the repository
        // result, possibly null, goes through the save handler before it is returned.
        User user = userLoadHandler(username);
        if (user == null) {
            user = userSaveHandler(username, userRepository.findByUsername(username));    
        }
        return user;
    }

    @Override
    public User getCurrentUser() {
        // Stays null when nobody is authenticated or when the principal is not a User, such as the
        // plain string name Spring Security uses for anonymous requests.
        User user = null;
        Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
        if (authentication != null) {
            Object principal = authentication.getPrincipal();

            if (principal instanceof User) {
                user = (User) principal;
            }     
        }
        return user;
    }

    @Override
    public User login(User user) {
        String username = user.getUsername();
        // The AuthenticationManager throws on bad credentials, so the user is loaded only after
        // the password has matched.
        authenticationManager.authenticate(new UsernamePasswordAuthenticationToken(username, user.getPassword()));
        return getUserByUsername(username);
    }

    @Override
    public User register(User user) {
        // Validates the password and requires a logged user whose authorities cover all those
        // requested, unless that user is an admin.
        return saveUser(user, true, true);
    }

    @Override
    public User registerAnonymously(User user) {
        if (user.isAdmin()) {
            throw new AccessDeniedException("anonymous users can't be admin");
        }
        Set<Authority> authorities = user.getAuthorities();
        if (authorities != null && authorities.size() > 0) {
            throw new AccessDeniedException("anonymous users can't have authorities");
        }
        // The access check is skipped, so nobody needs to be logged in. The two checks above stop
        // such a user from being an admin or carrying any authority.
        return saveUser(user, true, false);
    }

    @Override
    public User update(User user) {
        // The stored account is found by the incoming username. A missing account gives 404 before
        // any permission check.
        User currentUser = getUserByUsername(user.getUsername());
        if (currentUser == null) {
            throw new ResponseStatusException(HttpStatus.NOT_FOUND, "user not found");
        }
        checkUsersAccountAuthority(currentUser);
        user.setId(currentUser.getId()); // Sets id to match the stored one
        boolean checkPassword = true;
        // A blank password keeps the stored value, which is already encoded, and skips validation,
        // which would otherwise reject or re-encode that hash.
        if (Strings.isBlank(user.getPassword())) {
            user.setPassword(currentUser.getPassword());
            checkPassword = false; 
        }
        // Removed authorities are the stored names missing from the request. For example, stored
        // [A, B] and requested [A] leave [B], which the logged user must hold unless admin. Added
        // authorities are checked later by checkAccess in saveUser.
        List<String> currentAuthorities = accountMapperService.toAuthoritiesStrings(currentUser.getAuthorities());
        currentAuthorities.removeAll(accountMapperService.toAuthoritiesStrings(user.getAuthorities()));
        if (!hasAuthorities(currentAuthorities)) {
            throw new AccessDeniedException("logged user does not have access to removed authorities");
        }
        return saveUser(user, checkPassword, true);
    }

    @Override
    public User delete(User user) {
        User currentUser = getUserByUsername(user.getUsername());
        if (currentUser == null) {
            throw new ResponseStatusException(HttpStatus.NOT_FOUND, "user not found");
        }
        checkUsersAccountAuthority(currentUser);
        // deleteUser also runs checkAccess. So besides owning the account or holding the account
        // authority, the logged user needs every authority of the target, and only an admin may
        // delete an admin.
        return deleteUser(currentUser, true);
    }

    @Override
    public boolean hasAuthorities(List<String> authorities) {
        // Both checks are false when nobody is logged in, and an admin passes every check.
        return hasAccess(user -> hasAuthorities(user.getAuthorities(), authorities));
    }

    @Override
    public boolean hasAnyAuthority(List<String> authorities) {
        return hasAccess(user -> hasAnyAuthority(user.getAuthorities(), authorities));
    }

    /**
     * The order matters. The password is encoded before saving, authorities are resolved from the
     * repository before checkAccess compares names, and the save handler sees the persisted
     * entity.
     */
    protected User saveUser(User user, boolean checkPassword, boolean checkAccess) {
        if (checkPassword) {
            String password = user.getPassword();
            if (isPasswordValid(password)) {
               user.setPassword(passwordEncoder.encode(password));   
            } else {
                throw new InvalidPasswordException("password is not safe");
            }
        }
        if (Strings.isBlank(user.getUsername())) {
            user.setUsername(user.getEmail()); // Uses the email as username
        }
        // Replaces the given authorities with stored Authority records looked up by name, so the
        // user is saved with persisted entities.
        user.setAuthorities(authorityRepository.findByAuthorityIn(accountMapperService.toAuthoritiesStrings(user.getAuthorities())));
        if (checkAccess) {
            checkAccess(user);
        }
        try {
            user = userRepository.save(user);
            // The save handler's return value becomes the result, so a handler may substitute the
            // user.
            return userSaveHandler(user.getUsername(), user);    
        } catch (DataIntegrityViolationException e) {
            // Database integrity errors on save surface as this exception instead of the Spring
            // one.
            throw new UserConstraintViolationException("username, email or type are not valid");
        }
    }

    protected User deleteUser(User user, boolean checkAccess) {
        if (checkAccess) {
            checkAccess(user);
        }
        userRepository.delete(user);
        // Passing null tells the save handler that this name no longer maps to a user.
        userSaveHandler(user.getUsername(), null);
        return user;
    }

    @PostConstruct
    private void setup() {
        // Authorities are created first so they already exist when saveUser resolves names for the
        // admin.
        createDefaultAuthorities();
        createDefaultUser();
    }

    private boolean isPasswordValid(String password) {
        // A blank password or a length out of range fails at once. With bounds 5 and 50, a
        // 4-character password is rejected before the loop.
        if (Strings.isBlank(password) || password.length() < minPasswordLength || password.length() > maxPasswordLength) {
            return false;
        }
        // A disabled check starts as already met. Tracing "Abc12" with all checks on: 'A' sets
        // upper, 'b' sets lower and '1' sets digit, so it returns true there. "abcde" never sets
        // upper and ends false.
        boolean upperCaseCheck = !upperCasePasswordCheckEnabled;
        boolean lowerCaseCheck = !lowerCasePasswordCheckEnabled;
        boolean digitCheck = !digitPasswordCheckEnabled;

        for (char c : password.toCharArray()) {
            if (Character.isUpperCase(c)) { upperCaseCheck = true; };
            if (Character.isLowerCase(c)) { lowerCaseCheck = true; };
            if (Character.isDigit(c)) { digitCheck = true; };
            if (upperCaseCheck && lowerCaseCheck && digitCheck) {
                return true;
            }
        }
        return false;
    }

    private void checkUsersAccountAuthority(User user) {
        // Passes for an admin, for the account's own user matched by id, or for a holder of the
        // configured account authority. With nobody logged in it fails.
        if (!hasAccess(loggedUser -> 
                Objects.equals(loggedUser.getId(), user.getId()) || 
                (Strings.isNotBlank(usersAccountAuthority) && hasAuthorities(loggedUser.getAuthorities(), Collections.singletonList(usersAccountAuthority))))) {
            throw new AccessDeniedException("logged user has no privileges to update or delete other accounts");
        }
    }

    private void checkAccess(User user) {
        // Only an admin may write an admin user. Anyone else must already hold every authority
        // given to the target, so nobody can grant authorities beyond their own.
        if (!hasAccess(loggedUser -> !user.isAdmin() && hasAuthorities(loggedUser.getAuthorities(), accountMapperService.toAuthoritiesStrings(user.getAuthorities())))) {
            throw new AccessDeniedException("logged user authorities are not valid");
        }
    }

    private boolean hasAuthorities(Set<Authority> userAuthorities, List<String> authorities) {
        // An empty request list is met by any user.
        return accountMapperService.toAuthoritiesStrings(userAuthorities).containsAll(authorities);
    }

    private boolean hasAnyAuthority(Set<Authority> userAuthorities, List<String> authorities) {
        // An empty request list yields false.
        return authorities.stream().anyMatch(authority -> 
            accountMapperService.toAuthoritiesStrings(userAuthorities).contains(authority)
        );
    }

    private boolean hasAccess(Function<User, Boolean> filter) {
        User user = getCurrentUser();
        if (user != null) {
            // An admin skips the filter. Without an authenticated User, every check denies.
            return user.isAdmin() || filter.apply(user);    
        }  
        return false;
    }

    private User userLoadHandler(String username) {
        // Returns null when no handler is set, which makes getUserByUsername fall back to the
        // repository.
        if (userLoadHandler != null) {
            return userLoadHandler.apply(username);
        }
        return null;
    }

    private User userSaveHandler(String username, User user) {
        // Without a handler, the given user, possibly null, is returned unchanged.
        if (userSaveHandler != null) {
            user = userSaveHandler.apply(username, user);
        }
        return user;
    }

    private void createDefaultAuthorities() {
        // Copied into an ArrayList because Arrays.asList is fixed-size, and the add and removeIf
        // below would throw on it.
        List<String> defaultAuthorities = new ArrayList<>(Arrays.asList(usersDefaultAuthorities));
        if (Strings.isNotBlank(usersAccountAuthority)) {
            defaultAuthorities.add(usersAccountAuthority);
        }
        Set<Authority> currentAuthorities = authorityRepository.findByAuthorityIn(defaultAuthorities);
        List<String> currentAuthoritiesStrings = accountMapperService.toAuthoritiesStrings(currentAuthorities);
        // Only names not yet stored are saved. For example, defaults [READ, WRITE] plus account
        // authority ACCOUNT, with READ already stored, save WRITE and ACCOUNT.
        defaultAuthorities.removeIf(currentAuthoritiesStrings::contains);
        currentAuthorities.addAll(authorityRepository.saveAll(accountMapperService.toAuthorities(defaultAuthorities)));
    }

    private void createDefaultUser() {
        User user = getUserByUsername(adminDefaultUsername);
        if (user != null) {
            // An existing admin is saved again without the password check, since its password is
            // already encoded. The access check is also skipped, since no one is logged in during
            // startup.
            saveUser(user, false, false);    
        } else {
            // The configured password must pass isPasswordValid here, otherwise the
            // InvalidPasswordException stops bean creation.
            saveUser(new User(adminDefaultUsername, adminDefaultPassword, true), true, false);
        }
    }

    /* Getters */
    @Override
    public String getAdminDefaultUsername() {
        return adminDefaultUsername;
    }

    @Override
    public String getAdminDefaultPassword() {
        return adminDefaultPassword;
    }

    @Override
    public int getMinPasswordLength() {
        return minPasswordLength;
    }

    @Override
    public int getMaxPasswordLength() {
        return maxPasswordLength;
    }

    @Override
    public boolean isUpperCasePasswordCheckEnabled() {
        return upperCasePasswordCheckEnabled;
    }

    @Override
    public boolean isLowerCasePasswordCheckEnabled() {
        return lowerCasePasswordCheckEnabled;
    }

    @Override
    public boolean isDigitPasswordCheckEnabled() {
        return digitPasswordCheckEnabled;
    }

    @Override
    public String[] getUsersDefaultAuthorities() {
        return usersDefaultAuthorities;
    }

    @Override
    public String getUsersAccountAuthority() {
        return usersAccountAuthority;
    }

    /* Setters */
    @Override
    public void setUserLoadHandler(final Function<String, User> userLoadHandler) {
        // A handler takes effect on the next lookup or write, and setting null turns it off.
        this.userLoadHandler = userLoadHandler;
    }

    @Override
    public void setUserSaveHandler(final BiFunction<String, User, User> userSaveHandler) {
        this.userSaveHandler = userSaveHandler;
    }
}
