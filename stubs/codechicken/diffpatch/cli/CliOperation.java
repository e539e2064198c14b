// Stand-in for the diff/patch library that SrcDiff and SrcPatch import, which no registry here
// serves. The diff and patch work itself is handed on to java-diff-utils.
package codechicken.diffpatch.cli;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * What the diff and patch operations share: where their log goes, and how they list and read the
 * files of a tree.
 */
public abstract class CliOperation<T> {

    PrintStream logTo = new PrintStream(OutputStream.nullOutputStream());
    boolean verbose;
    boolean summary;

    public abstract Result<T> operate() throws IOException;

    /** One line a file, when verbose. */
    void logFile(String line) {
        if (verbose) {
            logTo.println(line);
        }
    }

    /** The line of counts, when summary is asked for. */
    void logSummary(String line) {
        if (summary) {
            logTo.println(line);
        }
    }

    /** The regular files under root, relative to it; none when root does not exist. */
    static List<Path> files(Path root) throws IOException {
        if (!Files.isDirectory(root)) {
            return List.of();
        }
        try (Stream<Path> walk = Files.walk(root)) {
            return walk.filter(Files::isRegularFile).map(root::relativize).sorted().collect(Collectors.toList());
        }
    }

    /** The lines of a file; none when it does not exist. */
    static List<String> lines(Path file) throws IOException {
        return Files.exists(file) ? Files.readAllLines(file) : List.of();
    }

    /** A relative path with '/' as separator, as it stands in a patch. */
    static String name(Path relative) {
        return relative.toString().replace(relative.getFileSystem().getSeparator(), "/");
    }

    /** Writes lines, each ended with lineEnding, creating the folders above the file. */
    static void write(Path file, List<String> lines, String lineEnding) throws IOException {
        Files.createDirectories(file.getParent());
        StringBuilder text = new StringBuilder();
        for (String line : lines) {
            text.append(line).append(lineEnding);
        }
        Files.writeString(file, text);
    }

    public static class Result<T> {
        public final int exit;
        public final T summary;

        Result(int exit, T summary) {
            this.exit = exit;
            this.summary = summary;
        }
    }

    @SuppressWarnings("unchecked")
    abstract static class Builder<O extends CliOperation<?>, B extends Builder<O, B>> {
        final O operation;

        Builder(O operation) {
            this.operation = operation;
        }

        public B logTo(OutputStream out) {
            operation.logTo = out instanceof PrintStream ? (PrintStream) out : new PrintStream(out, true);
            return (B) this;
        }

        public B verbose(boolean verbose) {
            operation.verbose = verbose;
            return (B) this;
        }

        public B summary(boolean summary) {
            operation.summary = summary;
            return (B) this;
        }

        public O build() {
            return operation;
        }
    }
}
