/*
 * Parses info file text as JSON and copies the parser's error messages into messages. It then
 * hands the parsed element to ProgramInfoMapper, which fills the reference and decides the
 * returned success flag.
 */
package no.prisatec.programinfo;

import JSON.parser.parser;
import JSON.structures.ElementReference;

import java.util.List;

import no.prisatec.idea10.output.Out;
import no.prisatec.idea10.output.Reference;
import no.prisatec.programinfo.dto.ProgramInfo;

import references.references.StringArrayReference;
import references.references.StringReference;

public class InfoFileReader {

	public static boolean readInfoFile(	String 								infoFileContents, 
												@Out	List<String> 					messages,
												@Out	Reference<ProgramInfo> programInfoReference){

		boolean success = true;

		StringArrayReference 	errorMessages = new StringArrayReference();
		// Starts as an empty array so the loop below has an array to iterate even when the parser
		// adds nothing.
		errorMessages.stringArray = new StringReference[0];
		ElementReference 			elementReference = new ElementReference();
		
		parser.ReadJSON(	infoFileContents.toCharArray(), 
												elementReference, 
												errorMessages);
		
		for (StringReference errorMessage:errorMessages.stringArray){
			messages.add(new String(errorMessage.string));
		}

		// Mapping runs even after the parser reported errors; if mapping then fails, the result is
		// false.
		success = ProgramInfoMapper.mapProgramInfo(	elementReference.element, 
																								messages,
																								programInfoReference);

		if (!success){
			// The appended text includes the whole messages list as rendered by its toString.
			messages.add("Error reading JSON: " + messages);
		}

		return success;

	}

	
	
}
