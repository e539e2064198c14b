package com.github.dravorio.decompgradle;

import org.gradle.api.Plugin;
import org.gradle.api.Project;
import org.gradle.api.tasks.TaskContainer;
import org.gradle.api.tasks.TaskProvider;

public class DG implements Plugin<Project> {

    public static PuzzleGradleExtension EXTENTION;
    /**
     * SrcDiff.exec calls this task's exec directly instead of depending on it, so the field must
     * be set before genPatches runs.
     */
    public static TaskProvider<decompile> decompile2;

    @Override
    public void apply(Project target) {
        EXTENTION = target.getExtensions().create(PuzzleGradleExtension.NAME, PuzzleGradleExtension.class);
        TaskContainer tasks = target.getTasks();

        var applyPatches = tasks.register("applyPatches", SrcPatch.class);
        var decompile = tasks.register("decompile", decompile.class);
        decompile2 = tasks.register("decompile_do_not_use", decompile.class);
        var srcdiff = tasks.register("genPatches", SrcDiff.class);

        decompile.configure(t -> {
            t.getInput().set(target.getLayout().getProjectDirectory().dir("lib").file("Cosmic-Reach.jar"));
            t.getOuputFolder().set(target.getLayout().getProjectDirectory().dir("cosmicReach/src/main").getAsFile());
            t.getTempFolder().set(target.getLayout().getProjectDirectory().dir("temp").getAsFile());
            t.getBaseDir().set("java");
            t.getShouldGetAssets().set(true);
        });

        // The unmodified copy goes to patchtemp with an empty baseDir and no assets, the same
        // folder genPatches uses as srcTemp, so this output becomes the diff's a-side.
        decompile2.configure(t -> {
            t.getInput().set(target.getLayout().getProjectDirectory().dir("lib").file("Cosmic-Reach.jar"));
            t.getOuputFolder().set(target.getLayout().getProjectDirectory().dir("patchtemp").getAsFile());
            t.getTempFolder().set(target.getLayout().getProjectDirectory().dir("temp").getAsFile());
            t.getBaseDir().set("");
            t.getShouldGetAssets().set(false);
        });

        srcdiff.configure(t -> {
            t.getInput().set(target.getLayout().getProjectDirectory().dir("cosmicReach/src/main/java").getAsFile());
            t.getSrcTemp().set(target.getLayout().getProjectDirectory().dir("patchtemp").getAsFile());
            t.getOutput().set(target.getLayout().getProjectDirectory().dir("patches").getAsFile());
        });

        // applyPatches edits the same tree genPatches reads as its b-side, so generated patches
        // apply back in place, and hunks that fail go to rejects.
        applyPatches.configure(t -> {
            t.getPatches().set(target.getLayout().getProjectDirectory().dir("patches").getAsFile());
            t.getInput().set(target.getLayout().getProjectDirectory().dir("cosmicReach/src/main/java").getAsFile());
            t.getRejects().set(target.getLayout().getProjectDirectory().dir("rejects").getAsFile());
        });
    }
}
