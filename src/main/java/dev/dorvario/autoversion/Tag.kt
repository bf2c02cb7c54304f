package dev.dorvario.autoversion

import java.time.ZonedDateTime
import org.eclipse.jgit.lib.ObjectId
import org.eclipse.jgit.revwalk.RevTag

/**
 * Tag fields copied from JGit. raw, message and shortMessage are null for a lightweight tag, whose
 * tagger and dateTime come from the tagged commit.
 */
data class Tag(
    val id: ObjectId,
    val raw: RevTag?,
    val tagName: String,
    val commit: Commit,
    val tagger: Person,
    val message: String?,
    val shortMessage: String?,
    val dateTime: ZonedDateTime
)
