/*
 * Applies the patch files from the patches folder onto the source tree in place, using one folder
 * as both base and output. Matching is fuzzy with a maximum offset of 5, and hunks that cannot be
 * placed are written under rejects. A non-zero exit from the patch operation fails the task.
 */
package com.github.dravorio.decompgradle;

import codechicken.diffpatch.cli.CliOperation;
import codechicken.diffpatch.cli.PatchOperation;
import codechicken.diffpatch.util.PatchMode;

import java.io.File;
import java.io.IOException;
import java.util.logging.Level;

import org.gradle.api.file.RegularFileProperty;
import org.gradle.api.provider.Property;
import org.gradle.api.tasks.InputDirectory;
import org.gradle.api.tasks.InputFile;
import org.gradle.api.tasks.Internal;
import org.gradle.api.tasks.JavaExec;
import org.gradle.api.tasks.Optional;
import org.gradle.api.tasks.PathSensitive;
import org.gradle.api.tasks.PathSensitivity;

public abstract class SrcPatch extends JavaExec {

    @InputDirectory
    abstract public RegularFileProperty getPatches();

    @InputDirectory
    @PathSensitive(PathSensitivity.NONE)
    abstract public RegularFileProperty getInput();

    @InputFile
    @Optional
    @PathSensitive(PathSensitivity.NONE)

    abstract public RegularFileProperty getOutput();

    @Internal
    abstract public Property<File> getRejects();

    @Override
    public void exec() {
        File output = getInput().get().getAsFile();
        File rejects = getRejects().get();
        if(! getInput().isPresent()){
            return;
        }
        // Passing the same path as basePath and outputPath makes the operation rewrite the source
        // files themselves rather than a separate copy.
        PatchOperation.Builder builder = PatchOperation.builder()
                .patchesPath(getPatches().get().getAsFile().toPath())
                .verbose(true)
                .logTo(System.out)
                .level(Level.WARNING)
                .summary(true)
                .outputPath(output.toPath())
                .basePath(output.toPath())
                .rejectsPath(rejects.toPath())
                .maxOffset(5)
                .mode(PatchMode.FUZZY);
        CliOperation.Result<PatchOperation.PatchesSummary> result = null;
        try {
            result = builder.build().operate();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        if(result.exit != 0){
            throw new RuntimeException("DG | Patching failed");

        }
    }
}
