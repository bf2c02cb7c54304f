/*
 * Each test builds throwaway repositories with TestRepo and checks the version getVersionS derives
 * from a tag plus the commits after it, either by calling it directly or by applying the plugin by
 * id to a ProjectBuilder project. The copyVersion check reads the system clipboard through AWT, so
 * it needs a non-headless environment.
 */
package dev.dorvario.autoversion

import java.awt.Toolkit
import java.awt.datatransfer.DataFlavor
import java.io.File
import org.gradle.api.Project
import org.gradle.testfixtures.ProjectBuilder
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class AutoVersionPluginTest {
    /**
     * The project is rooted in the repo folder, so findGitDir(project.projectDir) in getVersionS
     * finds that repository.
     */
    private fun project(dir: File): Project = ProjectBuilder.builder().withProjectDir(dir).build()

    /**
     * Every call makes a fresh repo with one "feat: base" commit carrying the tag and then the
     * given messages, so the assertions share no history.
     */
    private fun versionAfter(vararg messages: String, tag: String = "v1.2.3"): String {
        val repo = TestRepo()
        repo.commit("feat: base")
        repo.tag(tag)
        messages.forEach { repo.commit(it) }
        return getVersionS(project(repo.dir))
    }

    @Test
    fun applyingThePluginByItsIdSetsTheVersionAndCopyVersionCopiesIt() {
        val repo = TestRepo()
        repo.commit("fix: base")
        // 0.9.0 raised by one feat gives 0.10.0: the minor goes up and the patch resets.
        repo.tag("v0.9.0", annotated = true)
        repo.commit("feat: x")
        val project = project(repo.dir)
        project.pluginManager.apply("dev.dorvario.autoversion")
        assertEquals("0.10.0", project.version)

        val task = project.tasks.getByName("copyVersion") as CopyTextTask
        assertEquals("0.10.0", task.text.get())
        // ProjectBuilder never runs tasks, so the actions are run by hand; the second run shows
        // the text is read at execution time, not when the task was registered.
        task.actions.forEach { it.execute(task) }
        assertEquals("0.10.0", Toolkit.getDefaultToolkit().systemClipboard.getData(DataFlavor.stringFlavor))
        task.text.set("other text")
        task.actions.forEach { it.execute(task) }
        assertEquals("other text", Toolkit.getDefaultToolkit().systemClipboard.getData(DataFlavor.stringFlavor))
    }

    @Test
    fun raisesTheNewestTagByTheHighestCommitType() {
        initializeGit()
        assertEquals("1.2.3", versionAfter())
        // The highest type here raises only the patch: 1.2.3 becomes 1.2.4.
        assertEquals("1.2.4", versionAfter("docs: a", "fix: b"))
        assertEquals("1.3.0", versionAfter("fix: a", "feat: b", "fix: c"))
        assertEquals("2.0.0", versionAfter("fix!: a", "feat: b"))
        // With no commits after the tag, type is null and the base comes back unchanged,
        // pre-release included.
        assertEquals("2.0.0-beta.1", versionAfter(tag = "2.0.0-beta.1"))
        // The tag doesn't parse, so base is 0.0.0 and log(since = null) reaches "feat: base" as
        // well, which outranks the fix: 0.1.0.
        assertEquals("0.1.0", versionAfter("fix: a", tag = "not-a-version"))
    }

    @Test
    fun skipsMergeCommits() {
        initializeGit()
        val repo = TestRepo()
        repo.commit("feat: base")
        repo.tag("b1.4")
        repo.checkout("side", create = true)
        repo.commit("fix: a")
        repo.checkout("main")
        repo.commit("fix: b")
        repo.merge("side")
        // "b1.4" parses as 1.4.0 beta. Both fixes are reachable from HEAD, and the merge commit is
        // dropped by isMerge, so one patch step gives 1.4.1.
        assertEquals("1.4.1", getVersionS(project(repo.dir)))
    }
}
