/*
 * JPA entity for an application's profile, linked one-to-one to a library User; implementing
 * BaseProfile exposes that user to the generic profile service and repository.
 */
package it.ralralia.jwtsecurity.caller;

import it.ralralia.jwtsecurity.models.BaseProfile;
import it.ralralia.jwtsecurity.models.database.User;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.OneToOne;

/**
 * A calling application's profile entity.
 */
@Entity
public class Profile implements BaseProfile {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	private String nickname;

	/**
	 * Owning side of the link, so the profile row holds the user's key.
	 */
	@OneToOne
	private User user;

	public Profile() {
	}

	public Profile(String nickname, User user) {
		this.nickname = nickname;
		this.user = user;
	}

	public String getNickname() {
		return this.nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	@Override
	public User getUser() {
		return this.user;
	}

	@Override
	public void setUser(User user) {
		this.user = user;
	}

}
