/*
 * Picks the repo viewer base URL from Idea10Environment, checking the environment variable before
 * the system property: unset or "Prod" gives the production URL, and unknown values give an empty
 * string.
 */
package no.prisatec.idea10.dependencies;

public class Config {
    public static String getRepoViewerServer() {
        String env = System.getenv("Idea10Environment");
        if (env == null) env = System.getProperties().getProperty("Idea10Environment");
        if (env != null && !env.equals("Prod")) {
            if (env.equals("LocalTest"))
                return "http://repo.localdev.example:8080";
            else if (env.equals("LocalTest2"))
                return "http://repo.local.example:8083";
            else
                return "";
        }
        return "https://repo.example";
    }
}
