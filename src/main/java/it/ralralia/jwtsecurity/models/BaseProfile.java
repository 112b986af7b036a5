/*
 * Contract for profile entities, each linked to a single User through this getter and setter.
 */
package it.ralralia.jwtsecurity.models;

import it.ralralia.jwtsecurity.models.database.User;

public interface BaseProfile {

	public User getUser();
	public void setUser(User user);

}
