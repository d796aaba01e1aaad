/*
 * Login reply: success flag, failure message, and the token stored on success.
 */
package no.prisatec.idea10.authentication;

public class LoginOutDTO {
    public boolean success;
    public String message;
    public String token;
}
