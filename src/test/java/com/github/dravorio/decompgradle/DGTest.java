package com.github.dravorio.decompgradle;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.jar.JarOutputStream;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;

import javax.tools.ToolProvider;

import org.gradle.api.Action;
import org.gradle.api.Project;
import org.gradle.api.Task;
import org.gradle.testfixtures.ProjectBuilder;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Each job run the way Gradle joins the code: DG applied to a ProjectBuilder project, a task run by
 * executing its actions, on a game jar built here from a tiny source.
 */
class DGTest {

    private static final String GAME = "finalforeach/cosmicreach/Game.java";
    /**
     * Each of these strings occurs once in the game source, so edit changes exactly one line.
     */
    private static final String ORIGINAL = "return \"game\";";
    private static final String EDITED = "return \"edited\";";

    /**
     * JUnit gives each test a fresh folder, so no jar, source or patch carries over between tests.
     */
    @TempDir
    Path dir;

    /**
     * Both fields are set by setUp. applyRegistersTasksAndExtension builds its own project and
     * leaves them null.
     */
    private Path project;
    private Project gradle;

    @Test
    void applyRegistersTasksAndExtension() {
        Project p = ProjectBuilder.builder().withProjectDir(dir.toFile()).build();
        p.getPluginManager().apply(DG.class);
        for (String name : List.of("decompile", "decompile_do_not_use", "genPatches", "applyPatches")) {
            assertTrue(p.getTasks().findByName(name) != null, name);
        }
        assertTrue(p.getExtensions().getByName(PuzzleGradleExtension.NAME) instanceof PuzzleGradleExtension);
        assertEquals("finalforeach:pre-alpha:0.1.5", PuzzleGradleExtension.getCosmicReach("0.1.5"));
    }

    @Test
    void decompileWritesSourcesAndAssets() throws IOException {
        setUp(true);
        run("decompile");
        Path main = project.resolve("cosmicReach/src/main");
        assertTrue(Files.readString(main.resolve("java").resolve(GAME)).contains("\t" + ORIGINAL));
        // other/Lib is compiled into the jar but is not written out, because only the game's
        // package is kept.
        assertFalse(Files.exists(main.resolve("java/other")));
        // Only what assets.txt lists is copied. stone.json is listed and is present;
        // textures/stone.png is in the jar but not listed, so it is absent.
        assertTrue(Files.exists(main.resolve("resources/assets.txt")));
        assertTrue(Files.exists(main.resolve("resources/base/blocks/stone.json")));
        assertFalse(Files.exists(main.resolve("resources/textures")));
        assertFalse(Files.exists(project.resolve("temp")));
    }

    @Test
    void decompileFailsWithoutAssetsList() throws IOException {
        setUp(false);
        assertThrows(RuntimeException.class, () -> run("decompile"));
    }

    @Test
    void genPatchesWritesThePatchOfAnEdit() throws IOException {
        setUp(true);
        run("decompile");
        edit(ORIGINAL, EDITED);
        run("genPatches");
        // Patches mirror the source tree under patches/, each named after its file with .patch
        // added.
        String patch = Files.readString(project.resolve("patches").resolve(GAME + ".patch"));
        assertTrue(patch.contains("--- a/" + GAME));
        assertTrue(patch.contains("+++ b/" + GAME));
        assertTrue(patch.contains("+\t\t" + EDITED));
        // The patchtemp work folder is removed once genPatches has finished.
        assertFalse(Files.exists(project.resolve("patchtemp")));
    }

    @Test
    void applyPatchesBringsTheEditBackAndRejectsWhatDoesNotFit() throws IOException {
        setUp(true);
        run("decompile");
        edit(ORIGINAL, EDITED);
        run("genPatches");
        Util.delDir(project.resolve("cosmicReach").toFile());
        run("decompile");
        run("applyPatches");
        assertTrue(Files.readString(java()).contains(EDITED));

        // The lines the patch replaces are gone once it has applied.
        RuntimeException failure = assertThrows(RuntimeException.class, () -> run("applyPatches"));
        assertEquals("DG | Patching failed", failure.getMessage());
        // A patch that fails is copied under rejects/ under the same relative name it has under
        // patches/.
        assertTrue(Files.exists(project.resolve("rejects").resolve(GAME + ".patch")));
    }

    private Path java() {
        return project.resolve("cosmicReach/src/main/java").resolve(GAME);
    }

    private void edit(String from, String to) throws IOException {
        // replace changes every occurrence, and each of these strings occurs only once in the
        // source.
        Files.writeString(java(), Files.readString(java()).replace(from, to));
    }

    private void run(String name) {
        // Only this task's own actions run: no task it depends on runs first, and no up-to-date
        // check is made.
        Task task = gradle.getTasks().getByName(name);
        for (Action<? super Task> action : task.getActions()) {
            action.execute(task);
        }
    }

    /** Builds lib/Cosmic-Reach.jar from a tiny game and applies DG to the project holding it. */
    private void setUp(boolean withAssetsList) throws IOException {
        Path src = dir.resolve("src");
        Map<String, String> sources = Map.of(
                GAME, "package finalforeach.cosmicreach;\npublic class Game {\n"
                        + "public static int add(int a, int b) { return a + b; }\n"
                        + "public static String name() { " + ORIGINAL + " }\n}\n",
                "other/Lib.java", "package other;\npublic class Lib {}\n");
        for (var source : sources.entrySet()) {
            Files.createDirectories(src.resolve(source.getKey()).getParent());
            Files.writeString(src.resolve(source.getKey()), source.getValue());
        }
        Path classes = dir.resolve("classes");
        // With null streams the compiler uses System.in, out and err. It returns 0 only when both
        // sources compile.
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", classes.toString(),
                src.resolve(GAME).toString(), src.resolve("other/Lib.java").toString()));
        project = dir.resolve("project");
        Files.createDirectories(project.resolve("lib"));
        try (var jar = new JarOutputStream(Files.newOutputStream(project.resolve("lib/Cosmic-Reach.jar")));
             Stream<Path> walk = Files.walk(classes)) {
            for (Path file : walk.filter(Files::isRegularFile).toList()) {
                // Jar entry names need '/' whatever the platform separator is, so Windows paths
                // are converted.
                put(jar, classes.relativize(file).toString().replace(File.separatorChar, '/'), Files.readAllBytes(file));
            }
            if (withAssetsList) {
                // The list names stone.json only, so the icon and texture entries below are not
                // listed.
                put(jar, "assets.txt", "base/blocks/stone.json\n".getBytes());
            }
            put(jar, "base/blocks/stone.json", "{}".getBytes());
            put(jar, "icons/icon.png", "icon".getBytes());
            put(jar, "textures/stone.png", "texture".getBytes());
        }
        gradle = ProjectBuilder.builder().withProjectDir(project.toFile())
                .withGradleUserHomeDir(dir.resolve("gradle").toFile()).build();
        gradle.getPluginManager().apply(DG.class);
    }

    private static void put(JarOutputStream jar, String name, byte[] data) throws IOException {
        jar.putNextEntry(new ZipEntry(name));
        jar.write(data);
        jar.closeEntry();
    }
}
