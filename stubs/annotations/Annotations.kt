// Stand-in for the Java annotation mapping of Kotlin reflection (kotlin-reflect).
package annotations

import builtins.StandardNames
import constants.EnumValue
import names.ClassId
import names.Name
import reflectstructure.EnumArgument
import kotlin.annotation.AnnotationTarget.*

object AnnotationNames {
    val retentionValue = Name("value")
    val targetValue = Name("allowedTargets")
}

class RetentionAnnotation(val argument: Any?)

class TargetAnnotation(val argument: Any?)

object JavaAnnotationMapper {
    val retentionsByName = mapOf(
        "RUNTIME" to AnnotationRetention.RUNTIME,
        "CLASS" to AnnotationRetention.BINARY,
        "SOURCE" to AnnotationRetention.SOURCE
    )

    private val targetsByName = mapOf(
        "TYPE" to listOf(CLASS, FILE),
        "ANNOTATION_TYPE" to listOf(ANNOTATION_CLASS),
        "TYPE_PARAMETER" to listOf(TYPE_PARAMETER),
        "FIELD" to listOf(FIELD),
        "LOCAL_VARIABLE" to listOf(LOCAL_VARIABLE),
        "PARAMETER" to listOf(VALUE_PARAMETER),
        "CONSTRUCTOR" to listOf(CONSTRUCTOR),
        "METHOD" to listOf(FUNCTION, PROPERTY_GETTER, PROPERTY_SETTER),
        "TYPE_USE" to listOf(TYPE)
    )

    /**
     * Returns a plain list of enum values, whereas kotlin-reflect's mapper wraps the mapped
     * targets in an array constant.
     */
    fun mapTargets(arguments: List<Any?>): List<EnumValue> =
        arguments.filterIsInstance<EnumArgument>()
            .flatMap { targetsByName[it.value.name].orEmpty() }
            .distinct()
            .map { EnumValue(ClassId.topLevel(StandardNames.annotationTarget), Name.identifier(it.name)) }
}
