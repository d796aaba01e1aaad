/*
 * Public-field record for one user: several string fields and two boolean flags, with no behavior.
 */
package no.prisatec.idea10.authentication;

public class UserData {
    public String username;
    public String passwordSHA256;
    public String loginToken;
    public boolean loggedIn;
    public boolean activeComputerIDSet;
    public String activeComputerID;
    public String accountUserName;
}
