/*
 * Classifies a commit message as FIX, FEAT or BREAKING from its conventional-commit header, after
 * unwrapping Revert and Reapply wrappers. A "!" marker, then a breaking-change footer, then the
 * type word decide the result; unparseable headers and unknown types fall back to FEAT and are
 * reported through warn.
 */
package dev.dorvario.autoversion

enum class CommitType {
    FIX, FEAT, BREAKING;

    companion object {
        /**
         * Group 1 is the type word and group 4 the optional "!"; for example "feat(api)!: drop v1"
         * gives "feat" and "!".
         */
        private val conventionalPattern = Regex("^(\\w+)(\\(([\\w\\-.,\\s:]+)\\)?)?(!?)[\\s?]*:(.+)")
        /**
         * Group 1 is the footer token, such as "BREAKING CHANGE" in "BREAKING CHANGE: removes
         * flag" or "Refs" in "Refs #12".
         */
        private val footerPattern = Regex("^(breaking[ -]change|[^ ]+)(((: )|( #))(.+))", RegexOption.IGNORE_CASE)
        private val revertPattern = Regex("^Revert \"(.+)\"", RegexOption.IGNORE_CASE)
        private val reapplyPattern = Regex("^Reapply \"(.+)\"", RegexOption.IGNORE_CASE)

        fun from(commitMessage: String, warn: (String) -> Unit): CommitType {
            // Remove leading and trailing whitespaces and new lines
            val message = commitMessage.trim()
            // Splitting on each of '\r' and '\n' leaves empty lines for CRLF text, which the blank
            // filter below discards; lines[0] exists even for an empty message.
            val lines = message.split('\r', '\n')
            val header = extractHeader(lines[0])

            // CONVENTIONAL COMMIT
            val match = conventionalPattern.matchEntire(header)
            if (match == null) {
                warn("Could not parse commit, guessing type is FEAT: $commitMessage")
                return FEAT
            }

            // BREAKING CHANGE
            val breaking = match.groupValues[4] == "!"
            if (breaking) return BREAKING

            // BREAKING CHANGE - Nonconventional footers
            val footerMatches = lines.drop(1).filter { it.isNotBlank() }.mapNotNull { footerPattern.matchEntire(it) }

            for (footerMatch in footerMatches) {
                if (footerMatch.groupValues[1].lowercase() == "breaking change") return CommitType.BREAKING
                if (footerMatch.groupValues[1].lowercase() == "breaking-change") return CommitType.BREAKING
            }

            // Only reached without a breaking marker or footer; lowercasing maps "Fix:" to FIX,
            // and types such as docs or chore also count as FIX.
            return when (match.groupValues[1].lowercase()) {
                "fix",
                "docs",
                "perf",
                "test",
                "build",
                "ci",
                "chore",
                "style",
                "refactor" -> FIX
                "breaking",
                "breaking change" -> CommitType.BREAKING
                "feat" -> FEAT
                else -> {
                    val type = match.groupValues[1]
                    warn("Unrecognized commit type: $type, guessing FEAT")
                    FEAT
                }
            }
        }

        /**
         * Strips one wrapper per pass until none is left, so Revert "Reapply "fix: x"" becomes
         * fix: x and the wrapped commit's own type is used.
         */
        private fun extractHeader(headerLine: String): String {
            var header = headerLine
            while (true) {
                if (header.startsWith("Revert ")) {
                    val match = revertPattern.matchEntire(header)
                    if (match != null) {
                        header = match.groupValues[1]
                        continue
                    }
                }

                if (header.startsWith("Reapply ")) {
                    val match = reapplyPattern.matchEntire(header)
                    if (match != null) {
                        header = match.groupValues[1]
                        continue
                    }
                }

                break
            }

            return header
        }
    }
}
