/*
 * Data holder pairing a program's info and a prefix with its list of subdependency entries.
 */
package no.prisatec.idea10.dependencies.importorder;

import java.util.List;

import no.prisatec.programinfo.dto.ProgramInfo;

public class DependencyItem
{
    public ProgramInfo programInfo;
    public String prefix;
    public List<SubdependencyItem> subdependencyItems;
}
