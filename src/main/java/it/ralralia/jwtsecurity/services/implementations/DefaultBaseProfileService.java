/*
 * Generic base for services that keep an application profile tied to a user account. Account work
 * such as login, registration, update and deletion goes to AccountService, while the profile
 * itself is written through SessionService. Subclasses only supply the repository that finds a
 * profile by its user's username.
 */
package it.ralralia.jwtsecurity.services.implementations;

import it.ralralia.jwtsecurity.models.BaseProfile;
import it.ralralia.jwtsecurity.models.database.User;
import it.ralralia.jwtsecurity.repositories.BaseProfileRepository;
import it.ralralia.jwtsecurity.services.AccountService;
import it.ralralia.jwtsecurity.services.BaseProfileService;
import it.ralralia.jwtsecurity.services.SessionService;

import javax.transaction.Transactional;

import org.hibernate.Hibernate;
import org.springframework.beans.factory.annotation.Autowired;

public abstract class DefaultBaseProfileService<T extends BaseProfile> implements BaseProfileService<T> {
    
    /* Services */
    @Autowired
    private AccountService accountService;
    @Autowired
    private SessionService sessionService;

    /* Methods */
    @Override
    public T getProfile(final String username, final String password) {
        // login throws on bad credentials, so the profile is read only after they match.
        accountService.login(new User(username, password));
        return getProfile(username);
    }

    @Override
    public T getProfile() {
        return getProfile(accountService.getCurrentUser().getUsername());
    }

    @Override
    public T createProfile(T profile) {
        // The profile is saved with the user returned by registration, which is the persisted user
        // with its encoded password.
        return createProfile(profile, accountService.register(profile.getUser()));
    }

    @Override
    public T createProfileAnonymously(T profile) {
        return createProfile(profile, accountService.registerAnonymously(profile.getUser()));
    }

    @Override
    public void updateProfile(final T profile) {
        // The account update runs first, and the user it returns replaces the profile's user
        // before the profile is written.
        profile.setUser(accountService.update(profile.getUser()));
        sessionService.update(profile);
    }

    @Transactional
    @Override
    public void deleteProfile(final T profile) {
        // The profile is deleted before its user, both in one transaction, since the profile
        // refers to that user.
        sessionService.delete(profile);
        accountService.delete(profile.getUser());
    }

    protected abstract BaseProfileRepository<T> getProfileRepository();

    /* Private Methods */
    private T getProfile(final String username) {
        T profile = getProfileRepository().findByUserUsername(username);
        if (profile != null) {
            // Forces a lazy proxy to load so the profile can be used after the session closes.
            Hibernate.initialize(profile);
        }
        return profile;
    }

    private T createProfile(T profile, User user) {
        profile.setUser(user);
        sessionService.save(profile);
        return profile;
    }
}
