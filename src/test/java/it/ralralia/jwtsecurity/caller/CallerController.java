/*
 * Sample controller for an application built on the library: two endpoints guarded by the
 * jwtSecurity bean's authority checks, and profile endpoints that read, update and delete through
 * ProfileService.
 */
package it.ralralia.jwtsecurity.caller;

import it.ralralia.jwtsecurity.models.database.User;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * A calling application's controller: guarded methods and the logged-in user's profile.
 */
@RestController
@RequestMapping("/caller")
public class CallerController {

	@Autowired
	private ProfileService profileService;

	@Autowired
	private ProfileRepository profileRepository;

	/**
	 * Passes only with both authorities, as the tests show; hasAnyAuthority below needs just one
	 * of them.
	 */
	@PreAuthorize("@jwtSecurity.hasAuthorities('READ', 'WRITE')")
	@GetMapping("/all")
	public String all() {
		return "all";
	}

	@PreAuthorize("@jwtSecurity.hasAnyAuthority('READ', 'WRITE')")
	@GetMapping("/any")
	public String any() {
		return "any";
	}

	@GetMapping("/profile")
	public Profile profile() {
		return this.profileService.getProfile();
	}

	@PostMapping("/profile")
	public Profile update(@RequestParam String nickname, @RequestParam String password) {
		// getProfile without arguments returns the logged-in user's profile.
		Profile profile = this.profileService.getProfile();
		profile.setNickname(nickname);
		profile.setUser(new User(profile.getUser().getUsername(), password)); // the update's data, as /account/update takes it
		this.profileService.updateProfile(profile);
		return profile;
	}

	@DeleteMapping("/profile")
	public void delete(@RequestParam String username) {
		// The profile is looked up by the username parameter; whether the caller may delete it is
		// left to deleteProfile, which the tests show answering 403 to another user.
		this.profileService.deleteProfile(this.profileRepository.findByUserUsername(username));
	}

}
