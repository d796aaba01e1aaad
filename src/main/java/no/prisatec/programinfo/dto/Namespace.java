package no.prisatec.programinfo.dto;

import java.util.List;

/**
 * The dotted parts of a namespace, e.g. "no.example.lib" gives [no, example, lib].
 */
public class Namespace {
	public List<String> path;
}
