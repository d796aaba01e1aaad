/*
 * Links one dependency to a from-prefix and a to-prefix; a DependencyItem holds a list of these.
 */
package no.prisatec.idea10.dependencies.importorder;

import no.prisatec.programinfo.dto.Dependency;

/**
 * Helper class for DependencyItem.
 */
public class SubdependencyItem
{
    public Dependency dependency;
    public String fromPrefix;
    public String toPrefix;
}
