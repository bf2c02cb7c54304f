/*
 * Checks getTags, log and logAll against a repo with a side branch; only tags reachable from HEAD
 * should come back, newest first.
 */
package dev.dorvario.autoversion

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test

class JGitExtTest {
    @Test
    fun readsTagsAndHistoryOfHeadsLine() {
        initializeGit()
        val repo = TestRepo()
        repo.commit("feat: one")
        repo.tag("v1.0.0")
        repo.checkout("side", create = true)
        repo.commit("feat: off the line")
        // This tag lies only on side, so getTags on main must leave it out.
        repo.tag("v9.0.0")
        repo.checkout("main")
        val two = repo.commit("fix: two")
        repo.tag("v1.1.0", annotated = true)
        repo.commit("fix: three")
        val git = repo.git

        val tags = git.getTags()
        assertEquals(listOf("v1.1.0", "v1.0.0"), tags.map { it.tagName })
        assertEquals(two.id, tags[0].commit.id)
        assertEquals("v1.1.0", tags[0].message)
        // v1.0.0 is lightweight, so it has no RevTag.
        assertNull(tags[1].raw)
        assertEquals(listOf("fix: three"), git.log(since = tags[0].commit.id).map { it.fullMessage })
        // since is exclusive and until is inclusive, which leaves just "fix: two".
        assertEquals(listOf("fix: two"), git.log(since = tags[1].commit.id, until = two.id).map { it.fullMessage })
        // logAll also counts the commit on side, giving four.
        assertEquals(4, git.logAll().size)

        repo.merge("side")
        // The newest commit comes first, so the merge leads its first parent.
        val (merge, parent) = git.log(since = null)
        assertEquals(true, merge.isMerge)
        assertEquals(false, parent.isMerge)
    }
}
