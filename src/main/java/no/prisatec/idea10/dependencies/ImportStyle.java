package no.prisatec.idea10.dependencies;

/**
 * The style to use when importing dependencies
 *
 */
public enum ImportStyle {
    // Use the style for importing in an IDE
    IDE,
    // Copy each program into its own directory under the import directory
    Normal
}
