/*
 * Creates a real repository in a new temp folder and gives every commit and tag identity a clock
 * that moves forward, so the order of history is fixed from run to run. The folder is never
 * deleted.
 */
package dev.dorvario.autoversion

import java.io.File
import java.nio.file.Files
import java.time.Instant
import java.time.ZoneOffset
import org.eclipse.jgit.api.Git
import org.eclipse.jgit.api.MergeCommand
import org.eclipse.jgit.lib.PersonIdent
import org.eclipse.jgit.revwalk.RevCommit

/** A git repository in a new temp folder, whose commits and tags are a minute apart. */
class TestRepo {
    val dir: File = Files.createTempDirectory("autoversion").toFile()
    val git: Git = Git.init().setDirectory(dir).setInitialBranch("main").call()
    /**
     * next() hands out this time and then moves it on by 60 seconds, so each commit or annotated
     * tag is later than the one before.
     */
    private var time = Instant.parse("2026-01-01T00:00:00Z")

    private fun next() = PersonIdent("Tester", "tester@example.com", time, ZoneOffset.UTC).also { time = time.plusSeconds(60) }

    /**
     * Commits are empty because the working tree never changes, and signing is off so that no user
     * git signing setting applies.
     */
    fun commit(message: String): RevCommit = next().let {
        git.commit().setAllowEmpty(true).setSign(false).setMessage(message).setAuthor(it).setCommitter(it).call()
    }

    fun tag(name: String, annotated: Boolean = false) {
        val command = git.tag().setName(name).setAnnotated(annotated).setSigned(false)
        // Only annotated tags take a tagger and a message; the message is the tag name, which
        // JGitExtTest expects.
        if (annotated) command.setTagger(next()).setMessage(name)
        command.call()
    }

    fun checkout(branch: String, create: Boolean = false) {
        git.checkout().setCreateBranch(create).setName(branch).call()
    }

    /** Merges branch into the current one with a merge commit. */
    fun merge(branch: String) {
        // NO_FF makes a merge commit even when a fast-forward would do, which the isMerge checks
        // depend on.
        git.merge().include(git.repository.resolve(branch)).setFastForward(MergeCommand.FastForwardMode.NO_FF).call()
    }
}
