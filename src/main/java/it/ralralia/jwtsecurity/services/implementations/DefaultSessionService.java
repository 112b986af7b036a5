/*
 * Performs Hibernate save, update and delete on any entity by unwrapping the injected JPA
 * EntityManager into its native Session. Each call runs inside its own transaction or the
 * caller's.
 */
package it.ralralia.jwtsecurity.services.implementations;

import it.ralralia.jwtsecurity.services.SessionService;

import javax.persistence.EntityManager;
import javax.transaction.Transactional;

import org.hibernate.Session;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Default service to access the hibernate session.
 *
 */
@Service
public class DefaultSessionService implements SessionService {

    /* Services */
    @Autowired
    private EntityManager entityManager;

    /* Methods */
    @Transactional
    @Override
    public void save(final Object obj) {
        getSession().save(obj);
    }

    @Transactional
    @Override
    public void update(final Object obj) {
        getSession().update(obj);
    }

    @Transactional
    @Override
    public void delete(final Object obj) {
        getSession().delete(obj);
    }

    /* Utility Methods */
    private Session getSession() {
        // Called per operation inside the method's transaction, so the Session used belongs to
        // that transaction.
        return entityManager.unwrap(Session.class);
    }
}
