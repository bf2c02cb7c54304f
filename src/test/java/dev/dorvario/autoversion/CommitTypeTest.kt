/*
 * Runs CommitType.from on sample messages and collects what it passes to its warning callback, so
 * each test can assert how many warnings were raised. JUnit makes a new instance for each test, so
 * the list always starts empty.
 */
package dev.dorvario.autoversion

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class CommitTypeTest {
    private val warnings = mutableListOf<String>()

    private fun type(message: String) = CommitType.from(message, warnings::add)

    @Test
    fun classifiesConventionalMessages() {
        assertEquals(CommitType.FIX, type("fix: a"))
        assertEquals(CommitType.FIX, type("refactor(core): b\n\nRefs: #12"))
        assertEquals(CommitType.FEAT, type("feat(api): c"))
        assertEquals(CommitType.BREAKING, type("feat(api)!: d"))
        // A BREAKING CHANGE footer is expected to be found even after CRLF line ends.
        assertEquals(CommitType.BREAKING, type("fix: e\r\n\r\nBREAKING CHANGE: f"))
        assertEquals(CommitType.BREAKING, type("chore: g\n\nbreaking-change: h"))
        // Nested revert wrappers are expected to be peeled back to the inner "fix".
        assertEquals(CommitType.FIX, type("Revert \"Reapply \"fix: i\"\""))
        assertEquals(emptyList<String>(), warnings)
    }

    @Test
    fun guessesFeatWithAWarning() {
        assertEquals(CommitType.FEAT, type("Update readme"))
        assertEquals(CommitType.FEAT, type("wip: j"))
        // Each guessed message warns once.
        assertEquals(2, warnings.size)
    }
}
