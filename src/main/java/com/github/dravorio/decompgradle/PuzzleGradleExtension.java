/*
 * Extension registered as puzzle_loader with a game directory property, plus static helpers that
 * build dependency coordinates by appending the given version to a fixed group:artifact prefix.
 */
package com.github.dravorio.decompgradle;

import org.gradle.api.file.RegularFileProperty;

public interface PuzzleGradleExtension {
    String NAME = "puzzle_loader";

    static String getCosmicReach(String version) {
        return "finalforeach:pre-alpha:" + version;
    }

    static String getPuzzleLoader(String puzzleLoaderVersion) {
        return "com.github.PuzzleLoader:PuzzleLoader:" + puzzleLoaderVersion;
    }

    RegularFileProperty getGameDir();
}
