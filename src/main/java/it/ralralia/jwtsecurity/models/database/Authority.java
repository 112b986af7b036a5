/*
 * JPA entity for one named authority, stored in the authorities table; implementing
 * GrantedAuthority lets users hand these rows straight to Spring Security.
 */
package it.ralralia.jwtsecurity.models.database;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import org.springframework.security.core.GrantedAuthority;

@Entity
@Table(name = "authorities")
public class Authority implements GrantedAuthority {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	/**
	 * Unique and required, so each name lives in one row and every user holding it links to that
	 * row.
	 */
	@Column(unique = true, nullable = false)
	private String authority;

	public Authority() {
	}

	public Authority(String authority) {
		this.authority = authority;
	}

	@Override
	public String getAuthority() {
		return this.authority;
	}

}
