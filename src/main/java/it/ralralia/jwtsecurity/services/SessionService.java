package it.ralralia.jwtsecurity.services;

/**
 * Persistence operations (save, update and delete) that accept any object.
 */
public interface SessionService {

	public void save(Object obj);

	public void update(Object obj);

	public void delete(Object obj);

}
