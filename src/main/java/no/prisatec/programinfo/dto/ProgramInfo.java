/*
 * Filled by readInfoFile; absent optional keys give an empty reprefix, false isPrivate and an
 * empty ownerCustomerId.
 */
package no.prisatec.programinfo.dto;

import java.util.List;

/**
 * The contents of a program's info.json.
 */
public class ProgramInfo {
	public String name;
	public Version version;
	public Namespace organizationNamespace;
	public Namespace scientificNamespace;
	public List<Dependency> runtimeDependencies;
	public List<Dependency> developmentDependencies;
	public List<Dependency> reprefix;
	public boolean isPrivate;
	public String ownerCustomerId;
}
