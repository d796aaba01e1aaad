package standin;

import com.progsbase.libraries.JSON.JSONReflectiveReader;
import com.progsbase.libraries.JSON.JSONReflectiveWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import no.prisatec.idea10.analyzer.AnalyzerInputDto;
import no.prisatec.idea10.analyzer.AnalyzerOutputDto;
import no.prisatec.idea10.authentication.CheckInputDTO;
import no.prisatec.idea10.authentication.CheckOutputDTO;
import no.prisatec.idea10.authentication.LoginInputDTO;
import no.prisatec.idea10.authentication.LoginOutDTO;
import no.prisatec.idea10.authentication.LogoutInputDTO;
import no.prisatec.idea10.authentication.LogoutOutDTO;
import no.prisatec.idea10.authentication.SHA256;
import no.prisatec.idea10.authentication.UserData;
import no.prisatec.idea10.authentication.UserDataList;
import no.prisatec.idea10.converter.ConverterInputDto;
import no.prisatec.idea10.converter.ConverterOutputDto;
import no.prisatec.idea10.output.Reference;
import no.prisatec.idea10.upload.UploadInput;
import no.prisatec.idea10.upload.UploadOutput;
import no.prisatec.programinfo.InfoFileReader;
import no.prisatec.programinfo.dto.ProgramInfo;
import no.prisatec.programinfo.ProgramInfoStringMapper;

import org.apache.commons.io.FileUtils;

/**
 * A stand-in for the remote services, so that the command line can be tried and tested on this
 * machine. It serves the LocalTest2 addresses on 127.0.0.1:8083 (see stubs/hosts).
 *
 * Sign-in, analyzer and converter are plain stand-ins: users come from a JSON file and logins are
 * kept in memory, the analyzer only lists the files it received and the converter returns the
 * program unconverted. Upload and the repository viewer store and serve uploaded programs in a
 * folder, without applying prefixes.
 *
 * Start: java -cp target/remotecommandline.jar stubs/standin/StandInServer.java [users file] [repository folder]
 */
public class StandInServer {
    private final List<UserData> users;
    private final File repositoryDirectory;

    public static void main(String[] args) throws Exception {
        start(new File(args.length > 0 ? args[0] : "stubs/users.json"), new File(args.length > 1 ? args[1] : "target/stand-in-repository"));
        System.out.println("Stand-in services listening on http://127.0.0.1:8083");
    }

    public static HttpServer start(File usersFile, File repositoryDirectory) throws Exception {
        String usersJson = FileUtils.readFileToString(usersFile, StandardCharsets.UTF_8);
        StandInServer standIn = new StandInServer(JSONReflectiveReader.readJSON(usersJson, UserDataList.class).userData, repositoryDirectory);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8083), 0);
        server.createContext("/AuthenticationServer-1.0-SNAPSHOT/authentication/v1/login", json(null, standIn::login));
        server.createContext("/AuthenticationServer-1.0-SNAPSHOT/authentication/v1/check", json(null, standIn::check));
        server.createContext("/AuthenticationServer-1.0-SNAPSHOT/authentication/v1/logout", json(null, standIn::logout));
        server.createContext("/AnalyzerServer-1.0-SNAPSHOT/analyzer/v1", json(standIn, StandInServer::analyze));
        server.createContext("/ConverterServer-1.0-SNAPSHOT/converter/v1", json(standIn, StandInServer::convert));
        server.createContext("/UploadServer-1.0-SNAPSHOT/upload/v1", json(standIn, standIn::upload));
        server.createContext("/repoviewer/", standIn::repository);
        server.start();
        return server;
    }

    private StandInServer(List<UserData> users, File repositoryDirectory) {
        this.users = users;
        this.repositoryDirectory = repositoryDirectory;
    }

    private interface Service {
        Object answer(String body) throws Exception;
    }

    /**
     * Answers a JSON request with the service's reply as JSON. Where a stand-in is given, the
     * request must carry the Authorization header of a login, or it is answered with 401.
     */
    private static HttpHandler json(StandInServer authorizer, Service service) {
        return exchange -> {
            try {
                if (authorizer != null && !authorizer.authorized(exchange)) {
                    reply(exchange, 401, new byte[0]);
                } else {
                    String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                    reply(exchange, 200, JSONReflectiveWriter.writeJSON(service.answer(body)).getBytes(StandardCharsets.UTF_8));
                }
            } catch (Exception e) {
                reply(exchange, 500, e.toString().getBytes(StandardCharsets.UTF_8));
            }
        };
    }

    private static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    /**
     * Whether the request's Authorization header, "token,computerId", is that of a login.
     */
    private boolean authorized(HttpExchange exchange) {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        boolean found = false;
        if (authorization != null && authorization.contains(",")) {
            int comma = authorization.indexOf(',');
            found = loggedInUser(authorization.substring(0, comma), authorization.substring(comma + 1)) != null;
        }
        return found;
    }

    private UserData loggedInUser(String token, String computerId) {
        UserData found = null;
        for (UserData user : users) {
            if (user.loggedIn && user.loginToken.equals(token) && user.activeComputerID.equals(computerId)) {
                found = user;
            }
        }
        return found;
    }

    private Object login(String body) throws Exception {
        LoginInputDTO input = JSONReflectiveReader.readJSON(body, LoginInputDTO.class);
        LoginOutDTO output = new LoginOutDTO();
        for (UserData user : users) {
            if (user.username.equals(input.username) && user.passwordSHA256.equals(SHA256.sha256(input.password))) {
                user.loginToken = UUID.randomUUID().toString();
                user.loggedIn = true;
                user.activeComputerIDSet = true;
                user.activeComputerID = input.computerToken;
                output.success = true;
                output.token = user.loginToken;
            }
        }
        if (!output.success) {
            output.message = "Wrong username or password.";
        }
        return output;
    }

    private Object check(String body) throws Exception {
        CheckInputDTO input = JSONReflectiveReader.readJSON(body, CheckInputDTO.class);
        CheckOutputDTO output = new CheckOutputDTO();
        output.success = loggedInUser(input.token, input.computerToken) != null;
        if (!output.success) {
            output.message = "No login with this token on this computer.";
        }
        return output;
    }

    private Object logout(String body) throws Exception {
        LogoutInputDTO input = JSONReflectiveReader.readJSON(body, LogoutInputDTO.class);
        LogoutOutDTO output = new LogoutOutDTO();
        UserData user = loggedInUser(input.token, input.computerToken);
        output.success = user != null;
        if (output.success) {
            user.loggedIn = false;
            user.loginToken = null;
        } else {
            output.message = "No login with this token on this computer.";
        }
        return output;
    }

    private static Object analyze(String body) throws Exception {
        AnalyzerInputDto input = JSONReflectiveReader.readJSON(body, AnalyzerInputDto.class);
        AnalyzerOutputDto output = new AnalyzerOutputDto();
        output.messages = new ArrayList<>();
        output.messages.add("Stand-in analyzer: received a " + input.language.getName() + " program; nothing was analyzed.");
        for (Map.Entry<String, byte[]> file : readZip(Base64.getDecoder().decode(input.programZipBytes)).entrySet()) {
            output.messages.add(file.getKey() + ": " + file.getValue().length + " bytes");
        }
        return output;
    }

    private static Object convert(String body) throws Exception {
        ConverterInputDto input = JSONReflectiveReader.readJSON(body, ConverterInputDto.class);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (Map.Entry<String, byte[]> file : readZip(Base64.getDecoder().decode(input.programZipBytes)).entrySet()) {
                zip.putNextEntry(new ZipEntry(file.getKey()));
                zip.write(file.getValue());
            }
        }
        ConverterOutputDto output = new ConverterOutputDto();
        output.messages = new ArrayList<>();
        output.messages.add("Stand-in converter: the program is returned as received, not converted to " + input.language.getName() + ".");
        output.zipFileBytesBase64 = Base64.getEncoder().encodeToString(bytes.toByteArray());
        return output;
    }

    /**
     * Stores the zip as <repository>/<organization namespace>/<name>/<version>.zip, read from the
     * info.json at the zip's root.
     */
    private Object upload(String body) throws Exception {
        UploadInput input = JSONReflectiveReader.readJSON(body, UploadInput.class);
        byte[] zipBytes = Base64.getDecoder().decode(input.programZipFileBase64String);
        byte[] infoFile = readZip(zipBytes).get("info.json");
        UploadOutput output = new UploadOutput();
        output.messages = new ArrayList<>();
        Reference<ProgramInfo> programInfoReference = new Reference<>();
        if (infoFile == null) {
            output.messages.add("The program has no info.json at its root.");
        } else if (InfoFileReader.readInfoFile(new String(infoFile, StandardCharsets.UTF_8), output.messages, programInfoReference)) {
            ProgramInfo programInfo = programInfoReference.referenced;
            String location = String.join(".", programInfo.organizationNamespace.path) + "/" + programInfo.name + "/"
                    + ProgramInfoStringMapper.fromVersion(programInfo.version);
            FileUtils.writeByteArrayToFile(new File(repositoryDirectory, location + ".zip"), zipBytes);
            output.success = true;
            output.messages.add("Uploaded " + location);
        }
        return output;
    }

    /**
     * GET /repoviewer/<organization namespace>/<name>/<version>: the stored zip, or 404.
     */
    private void repository(HttpExchange exchange) throws IOException {
        String location = exchange.getRequestURI().getPath().substring("/repoviewer/".length());
        File zipFile = new File(repositoryDirectory, location + ".zip");
        if (!authorized(exchange)) {
            reply(exchange, 401, new byte[0]);
        } else if (location.split("/").length != 3 || !zipFile.isFile()) {
            reply(exchange, 404, new byte[0]);
        } else {
            exchange.getResponseHeaders().set("Content-Type", "application/zip");
            reply(exchange, 200, FileUtils.readFileToByteArray(zipFile));
        }
    }

    private static Map<String, byte[]> readZip(byte[] zipBytes) throws IOException {
        Map<String, byte[]> files = new LinkedHashMap<>();
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(zipBytes))) {
            for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
                files.put(entry.getName(), zip.readAllBytes());
            }
        }
        return files;
    }
}
