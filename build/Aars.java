// Build step, run by maven-antrun-plugin: Maven puts no AAR on a class path and has no Android
// resource compiler, so this unpacks each AAR dependency that maven-dependency-plugin copied to
// target/aars/<scope> and, for the main scope, runs Debian's aapt over the app's resources and
// the AARs' resources, which writes R.java and the resource table that Robolectric loads.
// Usage: java build/Aars.java <target dir> main|test

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class Aars {

    /**
     * Takes the first double-quoted package attribute; single quotes give no match.
     */
    static final Pattern PACKAGE = Pattern.compile("package=\"([^\"]+)\"");

    public static void main(String[] args) throws Exception {
        Path target = Paths.get(args[0]);
        boolean main = args[1].equals("main");
        // AAR classes merge into the compiled-classes directory, which is already on the scope's
        // class path.
        Path classes = target.resolve(main ? "classes" : "test-classes");
        List<String> resDirs = new ArrayList<>();
        List<String> packages = new ArrayList<>();
        try (Stream<Path> aars = Files.list(target.resolve("aars").resolve(args[1]))) {
            // Sorting fixes the unpack order, so when two jars hold the same file, the later AAR's
            // copy wins, since unzip replaces files.
            for (Path aar : (Iterable<Path>) aars.sorted()::iterator) {
                String name = aar.getFileName().toString();
                // the test scope lists the main AARs too; those are unpacked already
                if (!main && Files.exists(target.resolve("aars/main").resolve(name))) {
                    continue;
                }
                // For example foo-1.2.aar unpacks into target/aar/foo-1.2, a directory shared by
                // both scopes.
                Path unpacked = target.resolve("aar").resolve(name.replaceAll("\\.aar$", ""));
                unzip(Files.newInputStream(aar), unpacked);
                for (Path jar : jars(unpacked)) {
                    unzip(Files.newInputStream(jar), classes);
                }
                Path res = unpacked.resolve("res");
                Path rTxt = unpacked.resolve("R.txt");
                // An AAR with a non-empty R.txt but no res directory still counts, so its package
                // gets an R class without adding resources.
                boolean hasRes = Files.isDirectory(res) || (Files.exists(rTxt) && Files.size(rTxt) > 0);
                if (main && hasRes) {
                    if (Files.isDirectory(res)) {
                        resDirs.add(res.toString());
                    }
                    // Only the first package attribute counts; without one the AAR's resources
                    // still reach aapt but add no R package.
                    Matcher m = PACKAGE.matcher(Files.readString(unpacked.resolve("AndroidManifest.xml")));
                    if (m.find()) {
                        packages.add(m.group(1));
                    }
                }
            }
        }
        if (main) {
            aapt(target, resDirs, packages);
        }
    }

    /**
     * Returns classes.jar first, then each .jar under libs in listing order; an AAR with neither
     * yields an empty list.
     */
    static List<Path> jars(Path unpacked) throws IOException {
        List<Path> jars = new ArrayList<>();
        if (Files.exists(unpacked.resolve("classes.jar"))) {
            jars.add(unpacked.resolve("classes.jar"));
        }
        Path libs = unpacked.resolve("libs");
        if (Files.isDirectory(libs)) {
            try (Stream<Path> s = Files.list(libs)) {
                s.filter(p -> p.toString().endsWith(".jar")).forEach(jars::add);
            }
        }
        return jars;
    }

    static void unzip(InputStream in, Path into) throws IOException {
        try (ZipInputStream zip = new ZipInputStream(in)) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                Path out = into.resolve(e.getName()).normalize();
                // Entries whose normalized path falls outside into are dropped, as is META-INF,
                // which keeps jar manifests and signature files out of the class directory.
                if (!out.startsWith(into) || e.getName().startsWith("META-INF/")) {
                    continue;
                }
                if (e.isDirectory()) {
                    Files.createDirectories(out);
                } else {
                    Files.createDirectories(out.getParent());
                    Files.copy(zip, out, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    static void aapt(Path target, List<String> resDirs, List<String> packages) throws Exception {
        Path r = target.resolve("generated-sources/r");
        Files.createDirectories(r);
        // Paths are relative to the project root; aapt gives the first -S precedence, so the app's
        // resources win over AAR ones, and --auto-add-overlay admits resources that only an AAR
        // defines.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", "src/main/AndroidManifest.xml", "-S", "src/main/res"));
        for (String dir : resDirs) {
            cmd.add("-S");
            cmd.add(dir);
        }
        // --extra-packages takes a colon-joined list such as a.b:c.d and writes an R.java for each
        // under -J, alongside the app's.
        cmd.addAll(List.of("-I", "/usr/share/android-framework-res/framework-res.apk",
                "--extra-packages", String.join(":", packages),
                "-J", r.toString(), "-F", target.resolve("resources.ap_").toString()));
        // inheritIO puts aapt's output in the build log; a non-zero exit fails the build, showing
        // the full command.
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) {
            throw new IllegalStateException("aapt failed: " + String.join(" ", cmd));
        }
    }
}
