/*
 * Exposes account operations as POST endpoints under /account, each taking a UserDto body. Every
 * handler follows the same path: the mapper turns the DTO into a User, AccountService performs the
 * operation, and the mapper turns the result back into a UserDto with a newly generated token and
 * no password. The controller is registered only when jwt.security.controller.account evaluates to
 * true.
 */
package it.ralralia.jwtsecurity.controllers;

import it.ralralia.jwtsecurity.models.dto.UserDto;
import it.ralralia.jwtsecurity.services.AccountMapperService;
import it.ralralia.jwtsecurity.services.AccountService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnExpression;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@ConditionalOnExpression("${jwt.security.controller.account:" + AccountController.DEFAULT_ENABLED + "}")
@RequestMapping("/account")
public class AccountController {
	
	protected static final boolean DEFAULT_ENABLED = false;
	
	@Autowired
	private AccountService accountService;

	@Autowired
	private AccountMapperService accountMapperService;

	/**
	 * The token in the response is generated by the mapper from the user that AccountService.login
	 * returns.
	 */
	@PostMapping("/login")
	public UserDto login(@RequestBody UserDto userDto) {
		return this.accountMapperService.toUserDto(
				this.accountService.login(
						this.accountMapperService.toUser(userDto)));
	}

	@PostMapping("/register")
	public UserDto register(@RequestBody UserDto userDto) {
		return this.accountMapperService.toUserDto(
				this.accountService.register(
						this.accountMapperService.toUser(userDto)));
	}

	@PostMapping("/registerAnonymously")
	public UserDto registerAnonymously(@RequestBody UserDto userDto) {
		return this.accountMapperService.toUserDto(
				this.accountService.registerAnonymously(
						this.accountMapperService.toUser(userDto)));
	}

	@PostMapping("/update")
	public UserDto update(@RequestBody UserDto userDto) {
		return this.accountMapperService.toUserDto(
				this.accountService.update(
						this.accountMapperService.toUser(userDto)));
	}

	@PostMapping("/delete")
	public UserDto delete(@RequestBody UserDto userDto) {
		return this.accountMapperService.toUserDto(
				this.accountService.delete(
						this.accountMapperService.toUser(userDto)));
	}

}
