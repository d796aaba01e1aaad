/*
 * Chooses the upload server base URL from the Idea10Environment setting, read first as an
 * environment variable and then as a system property.
 */
package no.prisatec.idea10.upload.commandlineremote;

/**
 * Contains configuration information about environment for this program.
 */
public class Config {
    public static String getUploadServer()
    {
        String environmentVariableName = "Idea10Environment";
        String env = System.getenv(environmentVariableName);
        if (env == null)
            env = System.getProperties().getProperty(environmentVariableName);
        // An absent setting and Prod give the same address; matching is exact and case-sensitive,
        // and any unlisted value returns an empty string.
        if (env == null)
            return "https://apps.uploadhost.example/UploadServer-1.0-SNAPSHOT";
        else if (env.equals("Prod"))
            return "https://apps.uploadhost.example/UploadServer-1.0-SNAPSHOT";
        else if (env.equals("LocalTest"))
            return "http://apps.localdev-uploadhost.example:8086";
        else if (env.equals("LocalTest2"))
            return "http://apps.local-uploadhost.example:8083/UploadServer-1.0-SNAPSHOT";
        else
            // Invalid situation
            return "";
    }
}
