/*
 * Wraps null as a private sentinel so that a soft reference can hold it, and unwrap turns only
 * that sentinel back into null. The accessor, owner and type classes only keep the values they are
 * built with.
 */
package app.deferred

import descriptors.TypeParameterDescriptor
import java.lang.ref.SoftReference
import types.KotlinType

object ReflectionSupport {
    private val NULL_VALUE = Any()

    fun wrap(value: Any?): Any = value ?: NULL_VALUE

    fun unwrap(value: Any?): Any? = if (value === NULL_VALUE) null else value
}

class LazyReference(value: Any?) {
    private val reference = SoftReference(ReflectionSupport.wrap(value))

    /**
     * Gives the wrapped form, so a stored null comes back as the sentinel. A null result can only
     * mean the reference was cleared, since wrap never returns null.
     */
    fun get(): Any? = reference.get()
}

class PropertyOwner
class PropertyAccessor(val owner: PropertyOwner)

class FunctionOwner
class FunctionAccessor(val owner: FunctionOwner)

class ClassOwner
class ClassAccessor(val owner: ClassOwner)

class TypeParameterImpl(val descriptor: TypeParameterDescriptor)

class TypeImpl(val type: KotlinType, val computeJavaType: (() -> java.lang.reflect.Type)?)
