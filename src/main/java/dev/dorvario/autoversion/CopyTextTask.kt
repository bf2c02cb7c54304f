/*
 * Gradle task that puts its configured text on the system clipboard through AWT and echoes it to
 * the console.
 */
package dev.dorvario.autoversion

import java.awt.Toolkit
import java.awt.datatransfer.StringSelection
import org.gradle.api.DefaultTask
import org.gradle.api.provider.Property
import org.gradle.api.tasks.Input
import org.gradle.api.tasks.TaskAction

abstract class CopyTextTask : DefaultTask() {
    init {
        description = "Copies a piece of text to the system clipboard"
    }

    /**
     * Marked as an input for up-to-date checks; it must be set before the action runs, since get()
     * fails when no value is present.
     */
    @get:Input
    abstract val text: Property<String>

    @TaskAction
    fun action() {
        val clip = Toolkit.getDefaultToolkit().systemClipboard
        val selection = StringSelection(text.get())
        clip.setContents(selection, null)
        println("Copied version number: ${text.get()}")
    }
}
