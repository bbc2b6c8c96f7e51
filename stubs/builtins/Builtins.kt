// Stand-in for the built-in names of Kotlin reflection (kotlin-reflect).
package builtins

import names.FqName

enum class PrimitiveType { INT, LONG, BYTE, SHORT }

object StandardNames {
    val annotationRetention = FqName("kotlin.annotation.AnnotationRetention")
    val annotationTarget = FqName("kotlin.annotation.AnnotationTarget")
    val extensionFunctionType = FqName("kotlin.ExtensionFunctionType")
    val parameterName = FqName("kotlin.ParameterName")
}
