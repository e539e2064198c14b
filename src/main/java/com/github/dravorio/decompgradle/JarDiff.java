/*
 * Abstract Gradle task type that declares no inputs, outputs or task actions.
 */
package com.github.dravorio.decompgradle;

import org.gradle.api.DefaultTask;

public abstract class JarDiff extends DefaultTask {

    private void doRun() throws Exception {
    }
}
