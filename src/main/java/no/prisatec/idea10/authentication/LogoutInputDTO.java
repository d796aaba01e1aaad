/*
 * Logout request body: the stored token and this computer's identifier.
 */
package no.prisatec.idea10.authentication;

public class LogoutInputDTO {
    public String token;
    public String computerToken;
}
