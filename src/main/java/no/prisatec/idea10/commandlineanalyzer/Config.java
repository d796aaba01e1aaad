/*
 * Picks the analyzer server's base address from Idea10Environment, reading the environment
 * variable first and then the system property; unset or Prod gives production, LocalTest and
 * LocalTest2 give local servers, and any other value gives an empty string.
 */
package no.prisatec.idea10.commandlineanalyzer;

public class Config
{
    public static String getAnalyzerServer()
    {
        String env = System.getenv("Idea10Environment");
        if (env == null)
            env = System.getProperties().getProperty("Idea10Environment");
        if (env != null && !env.equals("Prod"))
        {
            if (env.equals("LocalTest"))
                return "http://apps.localdev.example:8090";
            else if (env.equals("LocalTest2"))
                return "http://apps.local.example:8083/AnalyzerServer-1.0-SNAPSHOT";
            else
                return "";
        }

        return "https://apps.service.example/AnalyzerServer-1.0-SNAPSHOT";
    }
}
