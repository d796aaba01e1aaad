/*
 * Loads the saved login token by reading the UTF-8 JSON file at Config's token location into a
 * LoginInfoDto.
 */
package no.prisatec.idea10.authentication;

import com.progsbase.libraries.JSON.JSONException;
import com.progsbase.libraries.JSON.JSONReflectiveReader;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import no.prisatec.idea10.output.Reference;

import org.apache.commons.io.FileUtils;

public class GetUserData {
    /**
     * Returns false when the file cannot be read or its JSON does not parse; the reference is set
     * only on success, so callers must check the result first.
     */
    public static boolean getLoginInfo(Reference<LoginInfoDto> loginInfoDtoReference) {
        boolean success;
        String tokenStorageFileName = Config.getTokenStorageLocation();
        File tokenStorageFile = new File(tokenStorageFileName);
        try {
            String jsonString = FileUtils.readFileToString(tokenStorageFile, StandardCharsets.UTF_8);
            try {
                loginInfoDtoReference.referenced = JSONReflectiveReader.readJSON(jsonString, LoginInfoDto.class);
                success = true;
            } catch (JSONException e) {
                success = false;
            }
        } catch (IOException e) {
            success = false;
        }
        return success;
    }
}
