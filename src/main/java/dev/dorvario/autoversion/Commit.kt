/*
 * Holds one commit's identity, people, timestamp and messages, keeping the underlying JGit
 * RevCommit alongside the extracted fields.
 */
package dev.dorvario.autoversion

import java.time.ZonedDateTime
import org.eclipse.jgit.lib.ObjectId
import org.eclipse.jgit.revwalk.RevCommit

data class Commit(
    val original: RevCommit,
    val id: ObjectId,
    val abbreviatedId: String?,
    val committer: Person,
    val author: Person,
    val dateTime: ZonedDateTime,
    val fullMessage: String,
    val shortMessage: String,
    val parentIds: List<String>
)
