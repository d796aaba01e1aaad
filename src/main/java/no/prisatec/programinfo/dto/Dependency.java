package no.prisatec.programinfo.dto;

/**
 * One entry of "imports", "development imports" or "reprefix" in info.json.
 */
public class Dependency {
	public String prefix;
	public Namespace namespace;
	public String programName;
	public Version version;
}
