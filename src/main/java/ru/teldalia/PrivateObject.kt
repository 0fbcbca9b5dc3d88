package ru.teldalia

/**
 * The wrapped string has no accessor, so code outside this class cannot read it.
 */
class PrivateObject(private val privateString : String)
