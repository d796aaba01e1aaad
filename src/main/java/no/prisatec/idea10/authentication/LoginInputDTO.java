/*
 * Login request body: typed username and password plus the computer identifier.
 */
package no.prisatec.idea10.authentication;

public class LoginInputDTO {
    public String username;
    public String password;
    public String computerToken;
}
