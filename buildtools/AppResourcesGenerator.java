/*
 * Reads the R.java that aapt wrote into the gen directory's com/zenbefen/android folder and writes
 * AppResources.java beside it. Each inner R class whose kind is a key of NAMES has its int
 * constants copied into one nested class per listed alias. Kinds not in NAMES are dropped.
 * Matching is done with regular expressions, so it relies on R.java's exact layout: class bodies
 * closed by a newline plus a four-space brace, and fields written as "public static final int
 * name=0x...;" in lowercase hex.
 */
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Build step: writes com.zenbefen.android.AppResources, the library module's R under the nested names its callers
 * use (StringIds, ViewIds, LayoutIds, ...), from the R.java that aapt generated from the same resources.
 * Usage: java AppResourcesGenerator.java <gen dir>
 */
public class AppResourcesGenerator {

    /**
     * Maps an R kind to the aliases it is copied under. Output order follows the class order in
     * R.java, not this map. Every alias gets identical fields, so "string" yields four classes
     * with the same constants.
     */
    private static final Map<String, String[]> NAMES = new LinkedHashMap<>();

    static {
        NAMES.put("string", new String[]{"string", "StringIds", "Strings", "StringRes"});
        NAMES.put("id", new String[]{"ViewIds", "IdRes"});
        NAMES.put("layout", new String[]{"LayoutIds", "LayoutRes"});
        NAMES.put("color", new String[]{"color", "ColorIds"});
        NAMES.put("dimen", new String[]{"dimen", "DimenRes"});
        NAMES.put("menu", new String[]{"menu", "MenuIds"});
        NAMES.put("drawable", new String[]{"DrawableIds"});
        NAMES.put("integer", new String[]{"IntegerIds"});
        NAMES.put("xml", new String[]{"xml"});
    }

    public static void main(String[] args) throws Exception {
        // args[0] is the gen root; a missing argument throws before anything is read or written.
        Path dir = Path.of(args[0], "com", "zenbefen", "android");
        String r = Files.readString(dir.resolve("R.java"));
        StringBuilder out = new StringBuilder("package com.zenbefen.android;\n\n/** Generated from R at build time. */\n"
                + "public final class AppResources {\n");
        // The reluctant .*? with DOTALL stops at the first newline followed by exactly four spaces
        // and a brace, the indentation of an inner class's closing brace. Field lines at eight
        // spaces never end the match.
        Matcher kinds = Pattern.compile("public static final class (\\w+) \\{(.*?)\\n    }", Pattern.DOTALL).matcher(r);
        while (kinds.find()) {
            // Null for kinds with no entry, such as attr; those classes are skipped entirely.
            String[] names = NAMES.get(kinds.group(1));
            if (names == null) {
                continue;
            }
            StringBuilder fields = new StringBuilder();
            // Only int fields with a lowercase hex literal match; fields in any other form, such
            // as int arrays, are not copied.
            Matcher f = Pattern.compile("public static final int (\\w+)=(0x[0-9a-f]+);").matcher(kinds.group(2));
            while (f.find()) {
                // Reformats each match with spaces around the equals sign, e.g. "abc=0x1" becomes
                // "abc = 0x1".
                fields.append("        public static final int ").append(f.group(1)).append(" = ").append(f.group(2)).append(";\n");
            }
            // The field text is built once per kind and appended unchanged under each alias.
            for (String name : names) {
                out.append("    public static final class ").append(name).append(" {\n").append(fields).append("    }\n");
            }
        }
        // The outer closing brace is added last; any existing AppResources.java is overwritten.
        Files.writeString(dir.resolve("AppResources.java"), out.append("}\n").toString());
    }
}
