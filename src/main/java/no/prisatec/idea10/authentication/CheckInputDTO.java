/*
 * Request body for the check call: stored token plus computer identifier.
 */
package no.prisatec.idea10.authentication;

public class CheckInputDTO {
    public String token;
    public String computerToken;
}
