package dev.dorvario.autoversion

import org.eclipse.jgit.api.Git
import org.eclipse.jgit.storage.file.FileRepositoryBuilder
import org.gradle.api.Plugin
import org.gradle.api.Project

class AutoVersionPlugin : Plugin<Project> {
    override fun apply(project: Project) {
        initializeGit()
        val version = getVersionS(project)
        project.version = version
        project.tasks.register("copyVersion", CopyTextTask::class.java) { it.text.set(version) }
    }
}

/**
 * The newest tag on HEAD's line that parses as a version (else 0.0.0), raised by the highest
 * commit type among the non-merge commits after it.
 */
fun getVersionS(project: Project): String {
    FileRepositoryBuilder().findGitDir(project.projectDir).build().use { repo ->
        val git = Git(repo)
        val tag = git.getTags().firstNotNullOfOrNull { t -> SemanticVersion.tryParse(t.tagName)?.let { t to it } }
        val base = tag?.second ?: SemanticVersion(0, 0, 0)
        val type = git.log(since = tag?.first?.commit?.id).filterNot { it.isMerge }
            .maxOfOrNull { CommitType.from(it.fullMessage, project.logger::warn) }
        return (if (type == null) base else base.incrementBy(type)).toString()
    }
}
