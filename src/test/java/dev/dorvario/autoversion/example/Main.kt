// The start example: it plays Gradle's part, which can't be installed here, through Gradle's own
// ProjectBuilder and no more. Arguments: a git working tree, then the names of tasks to run.
package dev.dorvario.autoversion.example

import java.io.File
import java.nio.file.Files
import org.gradle.testfixtures.ProjectBuilder

fun main(args: Array<String>) {
    val project = ProjectBuilder.builder()
        .withProjectDir(File(args[0]).absoluteFile)
        .withGradleUserHomeDir(Files.createTempDirectory("gradle-home").toFile())
        .build()
    project.pluginManager.apply("dev.dorvario.autoversion")
    println("version: ${project.version}")
    for (name in args.drop(1)) {
        val task = project.tasks.getByName(name)
        task.actions.forEach { it.execute(task) }
    }
}
