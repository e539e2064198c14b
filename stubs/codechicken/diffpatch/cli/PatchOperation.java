// Stand-in for the diff/patch library that SrcPatch imports, which no registry here serves. The
// patching itself is handed on to java-diff-utils.
package codechicken.diffpatch.cli;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.logging.Level;

import codechicken.diffpatch.util.PatchMode;
import com.github.difflib.UnifiedDiffUtils;
import com.github.difflib.patch.PatchFailedException;

/**
 * Applies each .patch file under patchesPath to the file at the same relative path, less .patch,
 * under basePath, and writes the result under outputPath. A patch that does not apply leaves its
 * file as it was and is copied under rejectsPath; the others still apply.
 */
public class PatchOperation extends CliOperation<PatchOperation.PatchesSummary> {

    private static final String SUFFIX = ".patch";

    private Path patchesPath;
    private Path basePath;
    private Path outputPath;
    private Path rejectsPath;
    private Level level = Level.INFO;

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public Result<PatchesSummary> operate() throws IOException {
        PatchesSummary summary = new PatchesSummary();
        for (Path patchFile : files(patchesPath)) {
            String name = name(patchFile);
            if (!name.endsWith(SUFFIX)) {
                continue;
            }
            String target = name.substring(0, name.length() - SUFFIX.length());
            List<String> patch = Files.readAllLines(patchesPath.resolve(patchFile));
            // In the library, FUZZY mode also accepts a hunk whose lines match only in part. With
            // fuzz 0 here, every line must match.
            try {
                // A fuzz of 0: a hunk may move, but all of its lines must match.
                List<String> patched = UnifiedDiffUtils.parseUnifiedDiff(patch).applyFuzzy(lines(basePath.resolve(target)), 0);
                write(outputPath.resolve(target), patched, "\n");
                summary.applied++;
                log(Level.INFO, "Patched: " + target);
            } catch (PatchFailedException e) {
                Path reject = rejectsPath.resolve(patchFile);
                Files.createDirectories(reject.getParent());
                Files.copy(patchesPath.resolve(patchFile), reject, StandardCopyOption.REPLACE_EXISTING);
                summary.rejected++;
                log(Level.WARNING, "Rejected: " + target + " (" + e.getMessage() + ")");
            }
        }
        logSummary("Patched: " + summary.applied + ", rejected: " + summary.rejected);
        return new Result<>(summary.rejected == 0 ? 0 : 1, summary);
    }

    private void log(Level lineLevel, String line) {
        if (lineLevel.intValue() >= level.intValue()) {
            logFile(line);
        }
    }

    public static class PatchesSummary {
        public int applied;
        public int rejected;
    }

    public static class Builder extends CliOperation.Builder<PatchOperation, Builder> {

        Builder() {
            super(new PatchOperation());
        }

        public Builder patchesPath(Path patchesPath) {
            operation.patchesPath = patchesPath;
            return this;
        }

        public Builder basePath(Path basePath) {
            operation.basePath = basePath;
            return this;
        }

        public Builder outputPath(Path outputPath) {
            operation.outputPath = outputPath;
            return this;
        }

        public Builder rejectsPath(Path rejectsPath) {
            operation.rejectsPath = rejectsPath;
            return this;
        }

        public Builder level(Level level) {
            operation.level = level;
            return this;
        }

        /** Not kept: Patch.applyFuzzy searches the whole file for a hunk that has moved. */
        public Builder maxOffset(int maxOffset) {
            // The library uses this value to limit how far from its stated line a hunk may be
            // found. Here the argument is dropped.
            return this;
        }

        /** Not kept: FUZZY is the only mode. */
        public Builder mode(PatchMode mode) {
            // The library offers several modes that decide how strictly a hunk must fit. Here the
            // argument is dropped and matching is always as in the block above.
            return this;
        }
    }
}
