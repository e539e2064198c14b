package com.github.dravorio.decompgradle;

import java.io.IOException;
import java.nio.file.Path;

import org.apache.commons.io.FileUtils;
import org.gradle.api.file.RegularFileProperty;
import org.gradle.api.provider.Property;
import org.gradle.api.tasks.Input;
import org.gradle.api.tasks.InputFile;
import org.gradle.api.tasks.JavaExec;
import org.gradle.api.tasks.OutputDirectory;
import org.gradle.api.tasks.PathSensitive;
import org.gradle.api.tasks.PathSensitivity;
import org.jetbrains.java.decompiler.main.decompiler.ConsoleDecompiler;

public abstract class decompile extends JavaExec {

    /**
     * With PathSensitivity.NONE, only the jar's contents, not its location, decide whether the
     * task is up to date.
     */
    @InputFile
    @PathSensitive(PathSensitivity.NONE)
    abstract public RegularFileProperty getInput();

    @OutputDirectory
    abstract public RegularFileProperty getOuputFolder();

    @OutputDirectory
    abstract public RegularFileProperty getTempFolder();
    /**
     * An empty string copies the package straight under outputFolder; otherwise the value is
     * inserted as a path segment in between.
     */
    @Input
    abstract public Property<String> getBaseDir();

    @Input
    abstract public Property<Boolean> getShouldGetAssets();

    @Override
    public void exec() {
        // -ind=\t indents with tabs. The jar path comes first and the destination folder last, and
        // the --only filter restricts output to entries under the named package.
        ConsoleDecompiler.main(
                new String[]{
                        "-ind=\t",
                        "--decompile-inner",
                        "--remove-bridge",
                        "--decompile-generics",
                        "--ascii-strings",
                        "--remove-synthetic",
                        "--include-classpath",
                        "--variable-renaming=jad",
                        "--ignore-invalid-bytecode",
                        "--bytecode-source-mapping",
                        "--skip-extra-files=1",
                       getInput().getAsFile().get().getAbsolutePath(),
                        "--only=finalforeach",
                        getTempFolder().getAsFile().get().getAbsolutePath()
                }
        );
        if (! getTempFolder().isPresent()) {
            getTempFolder().getAsFile().get().mkdir();
        }
        try {
            // Example: baseDir "java" with outputFolder src/main gives src/main/java/<package>,
            // while baseDir "" with outputFolder patchtemp gives patchtemp/<package>.
            if (getBaseDir().get().isEmpty()) {
                FileUtils.copyDirectory(Path.of(getTempFolder().getAsFile().get().getAbsolutePath(), "finalforeach").toFile(), Path.of(this.getOuputFolder().getAsFile().get().getAbsolutePath(), "finalforeach" ).toFile());
            } else {
                FileUtils.copyDirectory(Path.of(getTempFolder().getAsFile().get().getAbsolutePath(), "finalforeach").toFile(), Path.of(this.getOuputFolder().getAsFile().get().getAbsolutePath(), this.getBaseDir().get(), "finalforeach").toFile());
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        try {
            // Clearing tempFolder here keeps class output out of the asset pass, which reuses the
            // same folder.
            FileUtils.deleteDirectory(getTempFolder().getAsFile().get());
        } catch (IOException e) {
            throw new RuntimeException(e);
        }

        if(getShouldGetAssets().get()) {
            if (! getTempFolder().isPresent()) {
                getTempFolder().getAsFile().get().mkdir();
            }
            ConsoleDecompiler.main(
                    new String[]{
                            getInput().getAsFile().get().getAbsolutePath(),
                            "--only=animations,blocks,block_events,block_state_generators,build_assets,loot,items,models,recipes,shaders,sounds,textures,post_build",
                            getTempFolder().getAsFile().get().getAbsolutePath()
                    }
            );
            // Only these four names are copied into resources, each only if it exists; anything
            // else extracted is discarded when tempFolder is deleted.
            var folders = new String[]{
                    "build_assets",
                    "base",
                    "icons",
                    "post_build"
            };
            for (var f : folders) {
                if (Path.of(getTempFolder().getAsFile().get().getAbsolutePath(), f).toFile().exists()) {
                    // The resources folder is created on demand before the first copy into it.
                    if (!Path.of(getOuputFolder().getAsFile().get().getAbsolutePath(), "resources").toFile().exists()) {
                        Path.of(getOuputFolder().getAsFile().get().getAbsolutePath(), "resources").toFile().mkdir();
                    }
                    try {
                        FileUtils.copyDirectory(Path.of(getTempFolder().getAsFile().get().getAbsolutePath(), f).toFile(), Path.of(getOuputFolder().getAsFile().get().getAbsolutePath(), "resources", f).toFile());
                    } catch (IOException e) {
                        throw new RuntimeException(e);
                    }
                }
            }

            try {
                // assets.txt is copied without an existence check, so if the asset pass did not
                // produce it the copy throws and the task fails.
                FileUtils.copyFile(Path.of(getTempFolder().getAsFile().get().getAbsolutePath(), "assets.txt").toFile(), Path.of(getOuputFolder().getAsFile().get().getAbsolutePath(), "resources", "assets.txt").toFile());
            } catch (IOException e) {
                throw new RuntimeException(e);
            }

            // retry until the temp folder is gone, failing the task after 10 tries
            for(int tries = 1; !Util.delDir(getTempFolder().getAsFile().get()); tries++) {
                // tries starts at 1 and is checked only after a failed attempt, so the tenth
                // failure throws without an eleventh attempt, and there is no pause between
                // attempts.
                if (tries == 10) {
                    throw new RuntimeException("DG | Could not delete " + getTempFolder().getAsFile().get());
                }
            }
        }
    }
}
