/*
 * Represents a version as major, minor and patch numbers, a version type, an optional type
 * supplement and an optional build string. The companion parses text in either a
 * shorthand-prefixed legacy form or a restricted semantic-version form, and toString writes the
 * semantic form back. incrementBy, withType and withBuild each return a new instance, and the init
 * block checks the build of every instance, however it is made.
 */
package dev.dorvario.autoversion

data class SemanticVersion(
    val major: Int,
    val minor: Int,
    val patch: Int,
    val type: VersionType,
    val typeSupplement: String?,
    val build: String?,
): Comparable<SemanticVersion> {
    /**
     * Rejects builds such as "01" or "a..b", because each dot-separated identifier must be
     * non-empty, alphanumeric and must not start with 0.
     */
    init {
        if (build != null && !build.matches(buildPattern)) {
            throw IllegalArgumentException("Illegal build string")
        }
    }

    constructor(major: Int, minor: Int, patch: Int, versionType: VersionType): this(major, minor, patch, versionType, null, null)
    constructor(major: Int, minor: Int, patch: Int): this(major, minor, patch, VersionType.RELEASE)

    /**
     * Fields are compared in declaration order and the first difference decides, so a null
     * supplement or build sorts below any non-null one.
     */
    override fun compareTo(other: SemanticVersion) = compareValuesBy(this, other,
        { it.major },
        { it.minor },
        { it.patch },
        { it.type },
        { it.typeSupplement },
        { it.build }
    )

    /**
     * A RELEASE omits the type name, so 1.2.3 with supplement "x" and build "b1" prints as
     * "1.2.3-x+b1". Other types print the semantic name, then a dot before the supplement.
     */
    override fun toString(): String = "${major}.${minor}.${patch}" +
            (if (type == VersionType.RELEASE) possiblyPrefix(typeSupplement, "-")
            else "-${type.semanticName}${possiblyPrefix(typeSupplement, ".")}") +
            possiblyPrefix(build, "+")

    private fun possiblyPrefix(supplement: String?, prefix: String): String = when (supplement) {
        null -> ""
        else -> "$prefix$supplement"
    }

    fun unclassifiedToString(): String = "${major}.${minor}.${patch}${when (build) {
        null -> ""
        else -> "+$build"
    }}"

    /**
     * Lower components reset to zero, so 1.4.2 with FEAT gives 1.5.0. The supplement is always
     * cleared, and the build is replaced by the argument, so the existing build is dropped by
     * default.
     */
    fun incrementBy(commitType: CommitType, versionType: VersionType = VersionType.RELEASE, build: String? = null): SemanticVersion = when (commitType) {
        CommitType.FIX -> SemanticVersion(
            major = major,
            minor = minor,
            patch = patch + 1,
            typeSupplement = null,
            type = versionType,
            build = build
        )
        CommitType.FEAT -> SemanticVersion(
            major = major,
            minor = minor + 1,
            patch = 0,
            typeSupplement = null,
            type = versionType,
            build = build
        )
        CommitType.BREAKING -> SemanticVersion(
            major = major + 1,
            minor = 0,
            patch = 0,
            typeSupplement = null,
            type = versionType,
            build = build
        )
    }

    /**
     * Keeps the build but replaces the supplement, which is cleared unless one is passed.
     */
    fun withType(versionType: VersionType, typeSupplement: String? = null): SemanticVersion = SemanticVersion(
        major = major,
        minor = minor,
        patch = patch,
        type = versionType,
        typeSupplement = typeSupplement,
        build = build
    )

    fun withBuild(build: String?): SemanticVersion = SemanticVersion(
        major = major,
        minor = minor,
        patch = patch,
        type = type,
        typeSupplement = typeSupplement,
        build = build
    )

    companion object {
        private val identifier = Regex("[a-zA-Z1-9][a-zA-Z0-9]*")
        private val buildPattern = Regex("$identifier(?:\\.$identifier)*")
        // Numbers reject leading zeros, so "01" fails while "0" matches. The patch part of the
        // core is optional.
        private val number = Regex("[1-9][0-9]*|0")
        private val versionCore = Regex("(${number})\\.(${number})(?:\\.(${number}))?")

        private val legacyVersion = Regex("(${VersionType.byShorthandPattern})$versionCore(\\+$buildPattern)?")

        private val restrictedSemver = Regex("$versionCore(?:-(${VersionType.byNamePattern})(\\.?[a-zA-Z0-9-]+)?)?(\\+$buildPattern)?")

        fun parse(source: String): SemanticVersion = tryParse(source) ?: throw IllegalArgumentException("Source does not match supported version patterns: $source")

        fun tryParse(source: String): SemanticVersion? {
            // The legacy form is tried first. A missing patch becomes 0, and the leading "+" of
            // the build group is cut off.
            legacyVersion.matchEntire(source)?.let { m->
                return SemanticVersion(
                    major = m.groupValues[2].toInt(),
                    minor = m.groupValues[3].toInt(),
                    patch = m.groupValues[4].ifEmpty { "0" }.toInt(),
                    type = VersionType.byShorthand(m.groupValues[1])!!,
                    typeSupplement = null,
                    build = m.groupValues[5].let { if (it.isEmpty()) null else it.substring(1) }
                )
            }
            // Without a type the name defaults to "release", so "2.1" parses as 2.1.0. A
            // supplement loses any leading dots.
            restrictedSemver.matchEntire(source)?.let { m->
                return SemanticVersion(
                    major = m.groupValues[1].toInt(),
                    minor = m.groupValues[2].toInt(),
                    patch = m.groupValues[3].ifEmpty { "0" }.toInt(),
                    type = VersionType.byName(m.groupValues[4].ifEmpty { "release" })!!,
                    typeSupplement = if (m.groupValues[5].isEmpty()) null else m.groupValues[5].trimStart('.'),
                    build = m.groupValues[6].let { if (it.isEmpty()) null else it.substring(1) }
                )
            }
            return null
        }
    }
}
