// Stand-in for the diff/patch library that SrcDiff imports, which no registry here serves. The
// diff itself is handed on to java-diff-utils.
package codechicken.diffpatch.cli;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;
import java.util.TreeSet;

import com.github.difflib.DiffUtils;
import com.github.difflib.UnifiedDiffUtils;
import com.github.difflib.patch.Patch;

/**
 * Compares each file under aPath with the file at the same relative path under bPath, and writes a
 * unified diff for each that differs to outputPath/&lt;relative path&gt;.patch. A file on one side
 * only counts as changed.
 */
public class DiffOperation extends CliOperation<DiffOperation.DiffSummary> {

    private static final int CONTEXT = 3;

    private Path aPath;
    private Path bPath;
    private Path outputPath;
    private String aPrefix = "";
    private String bPrefix = "";
    private String lineEnding = "\n";
    private boolean autoHeader = true;

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public Result<DiffSummary> operate() throws IOException {
        TreeSet<Path> files = new TreeSet<>(files(aPath));
        files.addAll(files(bPath));
        DiffSummary summary = new DiffSummary();
        for (Path file : files) {
            List<String> a = lines(aPath.resolve(file));
            Patch<String> patch = DiffUtils.diff(a, lines(bPath.resolve(file)));
            if (patch.getDeltas().isEmpty()) {
                summary.unchanged++;
                continue;
            }
            String name = name(file);
            List<String> diff = UnifiedDiffUtils.generateUnifiedDiff(aPrefix + name, bPrefix + name, a, patch, CONTEXT);
            // The first two lines are the "--- " and "+++ " header.
            write(outputPath.resolve(file + ".patch"), diff.subList(autoHeader ? 0 : 2, diff.size()), lineEnding);
            summary.changed++;
            logFile("Changed: " + name);
        }
        logSummary("Changed: " + summary.changed + ", unchanged: " + summary.unchanged);
        return new Result<>(0, summary);
    }

    public static class DiffSummary {
        public int changed;
        public int unchanged;
    }

    public static class Builder extends CliOperation.Builder<DiffOperation, Builder> {

        Builder() {
            super(new DiffOperation());
        }

        public Builder aPath(Path aPath) {
            operation.aPath = aPath;
            return this;
        }

        public Builder bPath(Path bPath) {
            operation.bPath = bPath;
            return this;
        }

        public Builder outputPath(Path outputPath) {
            operation.outputPath = outputPath;
            return this;
        }

        public Builder aPrefix(String aPrefix) {
            operation.aPrefix = aPrefix;
            return this;
        }

        public Builder bPrefix(String bPrefix) {
            operation.bPrefix = bPrefix;
            return this;
        }

        public Builder lineEnding(String lineEnding) {
            operation.lineEnding = lineEnding;
            return this;
        }

        public Builder autoHeader(boolean autoHeader) {
            operation.autoHeader = autoHeader;
            return this;
        }
    }
}
