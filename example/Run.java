/*
 * Runs the named tasks of a project folder without a Gradle launcher. ProjectBuilder builds the
 * project, DG is applied, and the actions of each named task then run in turn on the calling
 * thread. Tasks that a named task depends on are not run unless they are named too.
 */
import java.io.File;

import com.github.dravorio.decompgradle.DG;
import org.gradle.api.Action;
import org.gradle.api.Project;
import org.gradle.api.Task;
import org.gradle.testfixtures.ProjectBuilder;

/**
 * Does the gradle command's part, as no Gradle distribution can be had here: builds the Gradle
 * project of a folder, applies DG as `apply plugin:` does, and runs the named tasks in order.
 * Usage: Run <project-folder> <task>...
 */
public class Run {

    public static void main(String[] args) {
        Project project = ProjectBuilder.builder()
                .withProjectDir(new File(args[0]).getAbsoluteFile())
                .withGradleUserHomeDir(new File(System.getProperty("user.home"), ".gradle"))
                .build();
        project.getPluginManager().apply(DG.class);
        int exit = 0;
        try {
            // args[0] is the project folder, so task names start at index 1.
            for (int i = 1; i < args.length; i++) {
                Task task = project.getTasks().getByName(args[i]);
                System.out.println("> Task :" + task.getName());
                for (Action<? super Task> action : task.getActions()) {
                    action.execute(task);
                }
            }
        } catch (Exception e) {
            // The first failing task ends the loop. Its message is printed, later tasks are
            // skipped and the exit code becomes 1.
            System.out.println(e.getMessage());
            exit = 1;
        }
        // A Gradle thread would keep the JVM up after the tasks have run.
        System.exit(exit);
    }
}
