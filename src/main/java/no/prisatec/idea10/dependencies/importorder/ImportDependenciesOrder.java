/*
 * Wraps a list of dependency items; the import command receives one through a Reference.
 */
package no.prisatec.idea10.dependencies.importorder;

import java.util.List;

public class ImportDependenciesOrder
{
    public List<DependencyItem> dependencyItems;
}
