// Stand-in for the name classes of Kotlin reflection (kotlin-reflect).
package names

data class Name(val text: String) {
    fun asString() = text

    override fun toString() = text

    companion object {
        fun identifier(text: String) = Name(text)
    }
}

data class FqName(val text: String) {
    fun isRoot() = text.isEmpty()

    /**
     * The root gives the root here, whereas kotlin-reflect's FqName.parent throws on the root.
     */
    fun parent() = FqName(text.substringBeforeLast('.', ""))

    fun shortName() = Name(text.substringAfterLast('.'))
}

data class ClassId(val packageFqName: FqName, val relativeClassName: FqName) {
    fun shortClassName() = relativeClassName.shortName()

    companion object {
        fun topLevel(fqName: FqName) = ClassId(fqName.parent(), FqName(fqName.shortName().text))
    }
}
