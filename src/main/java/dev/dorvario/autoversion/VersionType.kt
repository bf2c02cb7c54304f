package dev.dorvario.autoversion

/**
 * Declared in release order, so pre-releases sort before RELEASE. semanticName follows the "-" of
 * a semver string, shorthand leads a legacy one, e.g. "b1.4".
 */
enum class VersionType(val semanticName: String, val shorthand: String) {
    ALPHA("alpha", "a"),
    BETA("beta", "b"),
    RC("rc", "rc"),
    RELEASE("release", "v");

    companion object {
        // Plain alternations without groups of their own, spliced into SemanticVersion's patterns.
        val byNamePattern = values().joinToString("|") { it.semanticName }
        val byShorthandPattern = values().joinToString("|") { it.shorthand }

        fun byName(name: String): VersionType? = values().find { it.semanticName == name }

        fun byShorthand(shorthand: String): VersionType? = values().find { it.shorthand == shorthand }
    }
}
