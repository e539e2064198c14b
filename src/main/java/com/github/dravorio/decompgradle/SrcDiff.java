package com.github.dravorio.decompgradle;

import codechicken.diffpatch.cli.CliOperation;
import codechicken.diffpatch.cli.DiffOperation;
import codechicken.diffpatch.util.LoggingOutputStream;

import java.io.IOException;
import java.nio.file.Path;

import org.apache.commons.io.FileUtils;
import org.gradle.api.file.RegularFileProperty;
import org.gradle.api.logging.LogLevel;
import org.gradle.api.tasks.InputDirectory;
import org.gradle.api.tasks.JavaExec;
import org.gradle.api.tasks.OutputDirectory;

public abstract class SrcDiff extends JavaExec {


    @OutputDirectory
    abstract public RegularFileProperty getOutput();
    @InputDirectory
    abstract public RegularFileProperty getInput();

    @OutputDirectory
    abstract public RegularFileProperty getSrcTemp();

    @Override
    public void exec() {
        if (!getSrcTemp().isPresent()) {
            getSrcTemp().getAsFile().get().mkdir();
        }
        // decompile the unmodified sources to diff against
        DG.decompile2.get().exec();

        // The a/ and b/ prefixes give patch headers git-style paths, and the host line separator
        // keeps endings consistent with files written on this machine.
        DiffOperation.Builder builder = DiffOperation.builder()
                .logTo(new LoggingOutputStream(this.getLogger(), LogLevel.LIFECYCLE))
                .aPath(getSrcTemp().get().getAsFile().toPath())
                .bPath(getInput().get().getAsFile().toPath())
                .outputPath(getOutput().get().getAsFile().toPath())
                .aPrefix("a/")
                .bPrefix("b/")
                .verbose(false)
                .summary(false)
                .lineEnding(System.lineSeparator())
                .autoHeader(true);
        CliOperation.Result<DiffOperation.DiffSummary> result = null;
        try {
            result = builder.build().operate();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        // Any non-zero exit from the diff operation fails the task.
        if (result.exit != 0) {
            throw new RuntimeException("DG | Patching failed");
        }
        // Removes a libs folder from the patch output if present, then deletes srcTemp; any
        // deletion error fails the task.
        try {
            if (Path.of(getOutput().get().getAsFile().toString(), "libs").toFile().exists()) {
                FileUtils.deleteDirectory(Path.of(getOutput().get().getAsFile().toString(), "libs").toFile());
            }
            FileUtils.deleteDirectory(getSrcTemp().getAsFile().get());
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
