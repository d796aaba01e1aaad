/*
 * Holds the MIME strings that Dependencies puts into the Accept header when it downloads packages.
 * Languages with their own MIME type use it alone or with a version. The rest all share text/plain
 * and are told apart only by the paired subtype constant, so each text/plain entry needs its
 * subtype to be unique.
 */
package no.prisatec.idea10.converter;

public class MIMETypes {
    public static final String javaMime = "text/x-java";

    public static final String cMime = "text/x-c";
    /**
     * C++ shares text/plain with several languages, so cppSubtype is what tells it apart in the
     * header.
     */
    public static final String cppMime = "text/plain";
    public static final String cppSubtype = "cpp";

    public static final String javascriptMime = "text/javascript";

    public static final String typescriptMime = "text/plain";
    public static final String typescriptSubtype = "typescript";

    public static final String csMime = "text/plain";
    public static final String csSubtype = "csharp";

    public static final String rMime = "text/plain";
    public static final String rSubtype = "r";

    public static final String phpMime = "text/x-php";
    public static final String pythonMime = "text/x-python";

    public static final String vbnMime = "text/plain";
    public static final String vbnSubtype = "visualbasic";
    public static final String vbaMime = "text/plain";
    public static final String vbaSubtype = "visualbasicforapps";
    public static final String swiftMime = "text/plain";
    public static final String swiftSubtype = "swift";
    public static final String libreBasicMime = "text/plain";
    public static final String libreBasicSubtype = "librebasic";
    public static final String rubyMime = "text/plain";
    public static final String rubySubtype = "ruby";
}
