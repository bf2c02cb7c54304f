/*
 * Extension functions that turn JGit repositories, refs and revisions into this program's Commit,
 * Tag and Person values. initializeGit replaces JGit's global SystemReader, so later JGit calls
 * that read the environment go through the wrapper. Log functions map each RevCommit through
 * RevCommit.resolve. getTags resolves each tag ref through Ref.resolveTag, keeps only tags
 * reachable from HEAD, and orders them newest first.
 */
package dev.dorvario.autoversion

import java.time.Instant
import java.time.ZoneOffset

import org.eclipse.jgit.api.Git
import org.eclipse.jgit.errors.IncorrectObjectTypeException
import org.eclipse.jgit.lib.AnyObjectId
import org.eclipse.jgit.lib.Config
import org.eclipse.jgit.lib.Constants
import org.eclipse.jgit.lib.ObjectId
import org.eclipse.jgit.lib.Ref
import org.eclipse.jgit.lib.Repository
import org.eclipse.jgit.revwalk.RevCommit
import org.eclipse.jgit.revwalk.RevTag
import org.eclipse.jgit.revwalk.RevWalk
import org.eclipse.jgit.storage.file.FileBasedConfig
import org.eclipse.jgit.util.FS
import org.eclipse.jgit.util.SystemReader

/**
 * Installs a process-wide wrapper that forwards every call to the previous reader, except PATH
 * lookups.
 */
fun initializeGit() {
    val original = SystemReader.getInstance()
    SystemReader.setInstance(object : SystemReader() {
        override fun getHostname(): String {
            return original.hostname
        }

        override fun getenv(key: String): String? {
            // Only PATH is hidden; any JGit lookup of PATH through this reader gets null, while
            // other variables pass through unchanged.
            return if (key == "PATH") null else original.getenv(key)
        }

        override fun getProperty(key: String): String? {
            return original.getProperty(key)
        }

        override fun openUserConfig(parent: Config?, fs: FS): FileBasedConfig {
            return original.openUserConfig(parent, fs)
        }

        override fun openSystemConfig(parent: Config?, fs: FS): FileBasedConfig {
            return original.openSystemConfig(parent, fs)
        }

        override fun openJGitConfig(parent: Config?, fs: FS): FileBasedConfig {
            return original.openJGitConfig(parent, fs)
        }

        override fun getCurrentTime(): Long {
            return original.currentTime
        }

        override fun getTimezone(time: Long): Int {
            return original.getTimezone(time)
        }

        override fun now(): Instant {
            return original.now()
        }

        override fun getTimeZoneAt(time: Instant): ZoneOffset {
            return original.getTimeZoneAt(time)
        }
    })
    // Reads the system config location while the wrapper is installed, so FS resolves it with PATH
    // hidden.
    FS.DETECTED.gitSystemConfig
}

/**
 * since is excluded with not() and until is added as a start point; with until null, JGit starts
 * from HEAD. For example, since = v1's commit and until = HEAD yields the commits after v1 up to
 * HEAD.
 */
fun Git.log(since: AnyObjectId? = null, until: AnyObjectId? = null): List<Commit> {
    var command = log()
    if (since != null)
        command = command.not(since)
    if (until != null)
        command = command.add(until)
    return command.call().map { it.resolve(repository) }
}

/**
 * all() starts the walk from every ref, not only HEAD.
 */
fun Git.logAll(): List<Commit> {
    return log().all().call().map { it.resolve(repository) }
}

fun Git.getTags(): List<Tag> {
    // Tags not reachable from HEAD are dropped; the rest are sorted by dateTime, newest first.
    return repository.refDatabase.getRefsByPrefix(Constants.R_TAGS).map { t -> t.resolveTag(repository) }
        .filter { it.checkInTree(repository) }.sortedByDescending { it.dateTime }
}

fun Ref.resolveTag(repo: Repository): Tag {
    RevWalk(repo).use { rw ->
        val rev: RevTag
        try {
            // parseTag throws IncorrectObjectTypeException when the ref points at something other
            // than a tag object, which sends lightweight tags to the catch branch.
            rev = rw.parseTag(objectId)
        } catch (e: IncorrectObjectTypeException) {
            // Lightweight tag: the ref points directly at a commit
            val commit = rw.parseCommit(objectId).resolve(repo)
            return Tag(
                id = objectId,
                raw = null,
                tagName = Repository.shortenRefName(name),
                commit = commit,
                tagger = commit.author,
                message = null,
                shortMessage = null,
                dateTime = commit.dateTime
            )
        }
        // Git metadata related to ref
        rw.parseBody(rev)
        // Parses the directly tagged object too, before peeling.
        rw.parseBody(rev.`object`)
        // Resolve the commit pointed at by a ref.
        val target = rw.peel(rev)
        rw.parseBody(target)
        return rev.resolve((target as RevCommit).resolve(repo))
    }
}

fun Tag.checkInTree(repo: Repository): Boolean {
    RevWalk(repo).use { rw ->
        val tagged = rw.parseCommit(commit.id)
        // HEAD is resolved on each call; isMergedInto is also true when the tagged commit is HEAD
        // itself.
        val head = rw.parseCommit(repo.resolve(Constants.HEAD))
        return rw.isMergedInto(tagged, head)
    }
}

fun RevTag.resolve(ref: Commit): Tag {
    val tagger = taggerIdent
    return Tag(
        id = id,
        raw = this,
        tagName = tagName,
        commit = ref,
        tagger = Person(tagger, tagger.name, tagger.emailAddress),
        message = fullMessage.nullIfEmpty(),
        shortMessage = shortMessage.nullIfEmpty(),
        dateTime = tagger.whenAsInstant.atZone(tagger.zoneId ?: ZoneOffset.UTC)
    )
}

fun RevCommit.resolve(repo: Repository) = Commit(
    original = this,
    id = id,
    abbreviatedId = try {
        // A failed abbreviation is logged and leaves abbreviatedId null instead of failing the
        // whole commit.
        repo.newObjectReader().use {
            // abbreviate returns the shortest prefix that is unique in this repository.
            it.abbreviate(this).name()
        }
    } catch (e: Exception) {
        Exception("Could not abbreviate $name", e).printStackTrace()
        null
    },
    committer = committerIdent.let { Person(it, it.name, it.emailAddress) },
    author = authorIdent.let { Person(it, it.name, it.emailAddress) },
    dateTime = Instant.ofEpochSecond(commitTime.toLong())
        .atZone(committerIdent.zoneId ?: ZoneOffset.UTC),
    fullMessage = fullMessage,
    shortMessage = shortMessage,
    parentIds = parents?.map { ObjectId.toString(it) } ?: emptyList()
)

/**
 * True only with two or more parents.
 */
val Commit.isMerge
    get() = parentIds.size > 1

/**
 * Maps both null and the empty string to null.
 */
private fun String?.nullIfEmpty(): String? {
    return if (this == null || this == "") null else this
}
