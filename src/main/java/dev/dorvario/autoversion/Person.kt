/*
 * Holds a name and email address with the JGit PersonIdent they came from.
 */
package dev.dorvario.autoversion

import org.eclipse.jgit.lib.PersonIdent

data class Person(
    val original: PersonIdent,
    val name: String,
    val emailAddress: String,
)
