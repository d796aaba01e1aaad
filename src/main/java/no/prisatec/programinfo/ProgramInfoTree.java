/*
 * Tree node pairing a program with the dependency entry printed beside it, its child subtrees and
 * an isNew flag.
 */
package no.prisatec.programinfo;

import java.util.List;

import no.prisatec.programinfo.dto.Dependency;
import no.prisatec.programinfo.dto.ProgramInfo;

public class ProgramInfoTree {

	public ProgramInfo node;
	
	public Dependency dependency;

	public List<ProgramInfoTree> subtrees;

	public boolean isNew;

}
