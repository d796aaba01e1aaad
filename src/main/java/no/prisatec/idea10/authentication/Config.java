/*
 * Chooses the authentication server address and the token file path from the Idea10Environment
 * setting, read from the environment variable first and the system property second.
 */
package no.prisatec.idea10.authentication;

public class Config {
    public static String getAuthenticationServer() {
        String env = System.getenv("Idea10Environment");
        if (env == null) {
            env = System.getProperties().getProperty("Idea10Environment");
        }
        // Unset or Prod selects production, LocalTest and LocalTest2 select local servers, and any
        // other value gives an empty string.
        if (env == null || env.equals("Prod")) {
            return "https://apps.auth-service.example/AuthenticationServer-1.0-SNAPSHOT";
        }
        else if (env.equals("LocalTest")) {
            return "http://apps.localdev-auth.example:8091";
        }
        else if (env.equals("LocalTest2")) {
            return "http://apps.local-auth.example:8083/AuthenticationServer-1.0-SNAPSHOT";
        }
        else {
            return "";
        }
    }

    public static String getTokenStorageLocation() {
        String env = System.getenv("Idea10Environment");
        // HOME is preferred, with the user.home property as fallback; each environment gets its
        // own file under .idea10, so logins to different servers do not overwrite each other.
        String home = System.getenv("HOME");
        if (home == null) {
            home = System.getProperty("user.home");
        }
        if (env == null) {
            env = System.getProperties().getProperty("Idea10Environment");
        }
        if (env == null || env.equals("Prod")) {
            return home + "/.idea10/idea10login.json";
        }
        else if (env.equals("LocalTest")) {
            return home + "/.idea10/localdev-idea10login.json";
        }
        else if (env.equals("LocalTest2")) {
            return home + "/.idea10/local-idea10login.json";
        }
        else {
            return "";
        }
    }
}
