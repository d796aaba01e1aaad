/*
 * Parts of a version such as 1.4.2-SNAPSHOT: 1, 4, 2 and true.
 */
package no.prisatec.programinfo.dto;

public class Version {
	public Integer major;
	public Integer minor;
	public Integer patch;
	public Boolean snapshot;
}
