/*
 * Reads R.java, collects every decimal int constant of each nested class except styleable, and
 * turns each value into an eight-digit hex id. It then scans the res folders to learn which names
 * the resources define, keyed by the name with dots turned into underscores. Every R.id field is
 * declared in ids.xml and pinned unconditionally. Any other pinned entry is written to public.xml
 * only when its type and name were found by the scan. Both files are rewritten under outRes/values
 * on every run.
 */
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Build step: pins every resource that res defines to the number the hand-written R.java gives it.
 * Writes values/public.xml and values/ids.xml (every R.id) into the merged res folder, so that aapt
 * builds a table whose ids match the numbers used in the code.
 * Usage: java GenPublic.java R.java outRes resDir...
 */
public class GenPublic {
    public static void main(String[] args) throws Exception {
        String r = new String(Files.readAllBytes(new File(args[0]).toPath()), StandardCharsets.UTF_8);
        Map<String, Map<String, String>> pinned = new TreeMap<>();
        // The lazy body ends at the first newline followed by four spaces and a closing brace, so
        // nested classes must close with a brace indented exactly four spaces.
        Matcher type = Pattern.compile("public static final class (\\w+) \\{(.*?)\\n    \\}", Pattern.DOTALL).matcher(r);
        while (type.find()) {
            // styleable entries are attribute indexes, not resource ids, so they are never pinned.
            if (type.group(1).equals("styleable")) continue;
            Map<String, String> names = new TreeMap<>();
            Matcher f = Pattern.compile("int (\\w+) = (\\d+);").matcher(type.group(2));
            while (f.find()) names.put(f.group(1), String.format("0x%08x", Long.parseLong(f.group(2))));
            pinned.put(type.group(1), names);
        }
        Map<String, Map<String, String>> defined = new TreeMap<>();
        // Starts at args[1], so the output folder is scanned along with the res directories. scan
        // skips public.xml and ids.xml, so earlier output is not read back.
        for (int i = 1; i < args.length; i++) scan(new File(args[i]), defined);
        StringBuilder pub = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        StringBuilder ids = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        for (Map.Entry<String, Map<String, String>> t : pinned.entrySet()) {
            // A type no scanned folder defines gets an empty map, so all of its non-id entries are
            // dropped.
            Map<String, String> have = defined.getOrDefault(t.getKey(), new TreeMap<String, String>());
            for (Map.Entry<String, String> e : t.getValue().entrySet()) {
                if (t.getKey().equals("id")) {
                    ids.append("  <item type=\"id\" name=\"").append(e.getKey()).append("\"/>\n");
                } else if (!have.containsKey(e.getKey())) {
                    continue;
                }
                // have maps the underscore key back to the name as written in the resources, so
                // the R field Theme_App is emitted as Theme.App. Ids that were never found keep
                // their R field name.
                pub.append("  <public type=\"").append(t.getKey()).append("\" name=\"").append(have.getOrDefault(e.getKey(), e.getKey()))
                        .append("\" id=\"").append(e.getValue()).append("\"/>\n");
            }
        }
        File values = new File(args[1], "values");
        values.mkdirs();
        Files.write(new File(values, "public.xml").toPath(), (pub + "</resources>\n").getBytes(StandardCharsets.UTF_8));
        Files.write(new File(values, "ids.xml").toPath(), (ids + "</resources>\n").getBytes(StandardCharsets.UTF_8));
    }

    private static void scan(File res, Map<String, Map<String, String>> defined) throws Exception {
        File[] dirs = res.listFiles();
        if (dirs == null) return;
        // Matches start tags, including self-closing ones and items nested inside a style, so a
        // style child such as name="android:textSize" reaches the filter below.
        Pattern item = Pattern.compile("<(string-array|integer-array|array|string|color|dimen|style|bool|integer|attr|item|plurals)\\b([^>]*)>");
        for (File dir : dirs) {
            // The resource type is the folder name before its first dash, so drawable-hdpi gives
            // drawable and values-v21 gives values.
            String kind = dir.getName().split("-")[0];
            File[] files = dir.listFiles();
            if (files == null) continue;
            for (File f : files) {
                if (!kind.equals("values")) {
                    // Outside values, each file is one resource named by its file name up to the
                    // first dot, so icon.9.png gives icon.
                    add(defined, kind, f.getName().replaceAll("\\..*$", ""));
                    continue;
                }
                if (f.getName().equals("public.xml") || f.getName().equals("ids.xml")) continue;
                Matcher m = item.matcher(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
                while (m.find()) {
                    Matcher name = Pattern.compile("name=\"([^\"]+)\"").matcher(m.group(2));
                    if (!name.find() || name.group(1).startsWith("android:")) continue;
                    String t = m.group(1);
                    // string-array and integer-array are folded into the single array type.
                    if (t.endsWith("array")) t = "array";
                    // A bare item takes its type from its type attribute, so item type="id"
                    // name="x" registers id x. Items without that attribute, such as style
                    // children, are skipped.
                    if (t.equals("item")) {
                        Matcher it = Pattern.compile("type=\"(\\w+)\"").matcher(m.group(2));
                        if (!it.find()) continue;
                        t = it.group(1);
                    }
                    add(defined, t, name.group(1));
                }
            }
        }
    }

    private static void add(Map<String, Map<String, String>> defined, String type, String name) {
        // The key uses underscores as R fields do, while the value keeps the dotted name for
        // public.xml. Two names that differ only by dot versus underscore collapse to one key, and
        // the later one wins.
        defined.computeIfAbsent(type, k -> new TreeMap<String, String>()).put(name.replace('.', '_'), name);
    }
}
