/*
 * Parses both the semver form and the shorthand-prefixed form, then checks printing, ordering and
 * the derivation helpers.
 */
package dev.dorvario.autoversion

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows

class SemanticVersionTest {
    @Test
    fun parsesBothFormsAndPrintsThemBack() {
        assertEquals(SemanticVersion(1, 2, 3), SemanticVersion.parse("v1.2.3"))
        // Shorthand "b" maps to BETA, a missing patch becomes 0, and text after "+" is the build.
        assertEquals(SemanticVersion(1, 4, 0, VersionType.BETA, null, "x1"), SemanticVersion.parse("b1.4+x1"))
        val rc = SemanticVersion.parse("1.2.3-rc.1+b5")
        assertEquals(SemanticVersion(1, 2, 3, VersionType.RC, "1", "b5"), rc)
        assertEquals("1.2.3-rc.1+b5", rc.toString())
        // Type and classifier are dropped and the build is kept.
        assertEquals("1.2.3+b5", rc.unclassifiedToString())
        assertEquals("2.0.0-beta", SemanticVersion.parse("2.0.0-beta").toString())
        // A "refs/tags/" prefix is expected to fail to parse, and an unknown type name is expected
        // to throw.
        assertNull(SemanticVersion.tryParse("refs/tags/v1.2.3"))
        assertThrows<IllegalArgumentException> { SemanticVersion.parse("1.2.3-gamma") }
    }

    @Test
    fun ordersPreReleasesBeforeReleasesAndBuildsAfter() {
        val ordered = listOf("1.0.0-alpha", "1.0.0-beta.2", "1.0.0-rc.1", "1.0.0", "1.0.0+b1", "1.0.1", "1.1.0", "2.0.0")
            .map { SemanticVersion.parse(it) }
        // Reversing and then sorting must restore the list: pre-releases come before the release,
        // a build sorts after it, and higher numbers sort later.
        assertEquals(ordered, ordered.reversed().sorted())
    }

    @Test
    fun derivesNewVersions() {
        val version = SemanticVersion.parse("1.4.2-rc.3+b1")
        assertEquals("1.4.3", version.incrementBy(CommitType.FIX).toString())
        // FEAT raises the minor and resets the patch; the type and build given replace the old
        // ones.
        assertEquals("1.5.0-beta+b2", version.incrementBy(CommitType.FEAT, VersionType.BETA, "b2").toString())
        // With no type or build given, both the rc and the build are dropped.
        assertEquals("2.0.0", version.incrementBy(CommitType.BREAKING).toString())
        assertEquals("1.4.2-alpha.x+b1", version.withType(VersionType.ALPHA, "x").toString())
        assertEquals("1.4.2-rc.3", version.withBuild(null).toString())
        // A build such as "0b" is expected to be rejected.
        assertThrows<IllegalArgumentException> { version.withBuild("0b") }
    }
}
