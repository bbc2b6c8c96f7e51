/*
 * Produces one of thirty unrelated lazily built values, chosen by an integer case number, as a
 * zero-argument function object. Most branches cast the stored source to the type that case
 * expects and build or fetch the value from it, so a source of the wrong type fails with
 * ClassCastException. The cases cover module and scope descriptors, annotation argument mapping, a
 * data-store file registry, a REST proxy, a view-model store, a database helper, renderer options
 * and integer-literal supertypes. The companion's interface check is used only by the REST case,
 * before its proxy is built. Nothing is cached here: some cases change their source or shared
 * registries, so calling invoke twice can behave differently from calling it once.
 */
package app.deferred

import annotations.AnnotationNames
import annotations.JavaAnnotationMapper
import annotations.RetentionAnnotation
import annotations.TargetAnnotation
import api.ApiService
import builtins.PrimitiveType
import builtins.StandardNames
import constants.EnumValue
import constants.IntegerLiteralType
import datastore.FileDataStore
import datastore.StoreConfig
import descriptorimpl.ClassTypeRef
import descriptors.CallableMember
import descriptors.FunctionDescriptor
import descriptors.ScopeHolder
import deserialization.PackageClassIndex
import deserializer.ClassDeserializer
import holders.DatabaseReference
import items.Item
import java.io.File
import java.lang.reflect.Modifier
import java.lang.reflect.Proxy
import java.util.ArrayDeque
import javapackages.JvmPackageScope
import jvmbuiltins.JvmBuiltIns
import kotlin.jvm.internal.Lambda
import listutil.ListSupport
import lookup.ScopeLookup
import memo.LazyComputation
import modules.CompositeProvider
import modules.LazyPackageView
import modules.ModuleDescriptorImpl
import names.ClassId
import names.Name
import overriding.OverridingUtil
import reflectstructure.ArrayArgument
import reflectstructure.EnumArgument
import rendering.OptionProperty
import rendering.Renderer
import rendering.RendererOptions
import rest.RestClient
import rest.RuntimePlatform
import rest.ServiceInvocationHandler
import runtime.RuntimeComponents
import scopes.DelegatingScope
import scopes.FakeOverrideCollector
import scopes.GivenFunctionsScope
import scopes.MemberScope
import slots.Slot
import sqlitehelper.LazyOpenHelper
import sqlitehelper.OpenHelper
import stores.StoreWrapper
import types.TypeArgument
import types.TypeProjection
import types.TypeReplacements
import util.CollectionUtil
import viewmodel.EmptyViewModelExtras
import viewmodel.InitializerEntry
import viewmodel.MutableViewModelExtras
import viewmodel.ViewModelExtras

/**
 * Computes one of several lazily produced values; [caseId] selects which one and
 * [source] is the object it is computed from.
 */
class DeferredValue(@JvmField val caseId: Int, @JvmField val source: Any?) : Lambda<Any?>(0), Function0<Any?> {

    /**
     * caseId values 0 to 28 have their own branches; any other value, negative ones included,
     * falls to the last branch, which treats source as a PackageClassIndex.
     */
    override fun invoke(): Any? =
        when (caseId) {
            // The reference is read on every call and the result passed through
            // ReflectionSupport.unwrap.
            0 -> ReflectionSupport.unwrap((source as LazyReference).get())
            1 -> PropertyAccessor(source as PropertyOwner)
            2 -> FunctionAccessor(source as FunctionOwner)
            3 -> ClassAccessor(source as ClassOwner)
            4 -> {
                val source = source as TypeParameterImpl
                // Each upper bound of the parameter's descriptor is wrapped in its own TypeImpl,
                // keeping the bounds' order.
                source.descriptor.upperBounds.map { TypeImpl(it, null) }
            }
            5 -> {
                val source = source as Map<String, Any>
                // Each entry contributes (key hash × 127) xor value hash, and the contributions
                // are summed with Int wraparound; arrays are hashed by content, so equal-content
                // arrays give equal results. For key "a" (hash 97) and value 1 (hash 1): 97 × 127
                // = 12319, and 12319 xor 1 = 12318. An empty map gives 0.
                source.map { (k, v) ->
                    k.hashCode() * 127 xor when (v) {
                        is BooleanArray -> v.contentHashCode()
                        is CharArray -> v.contentHashCode()
                        is ByteArray -> v.contentHashCode()
                        is ShortArray -> v.contentHashCode()
                        is IntArray -> v.contentHashCode()
                        is FloatArray -> v.contentHashCode()
                        is LongArray -> v.contentHashCode()
                        is DoubleArray -> v.contentHashCode()
                        is Array<*> -> v.contentHashCode()
                        else -> v.hashCode()
                    }
                }.sum()
            }
            6 -> {
                val source = source as JvmBuiltIns
                // The computation is cleared only after it returns, so it succeeds at most once
                // and a later invoke hits the AssertionError; if it throws, it stays set.
                val computation = source.settingsComputation
                    ?: throw AssertionError("JvmBuiltins instance has not been initialized properly")
                computation().also { source.settingsComputation = null }
            }
            7 -> {
                val source = source as FileDataStore
                val file = source.produceFile()
                // The absolute path is added to a process-wide set under a shared lock, so a
                // second store over the same file fails here with IllegalStateException while the
                // first is still registered.
                file.absolutePath.also { absolutePath ->
                    synchronized(FileDataStore.activeFilesLock) {
                        check(absolutePath !in FileDataStore.activeFiles) {
                            "There are multiple DataStores active for the same file: $file. You should either maintain your DataStore as a singleton or confirm that there is no two DataStore's active on " +
                                    "the same file (by confirming that the scope is cancelled)."
                        }
                        FileDataStore.activeFiles.add(absolutePath)
                    }
                }
                file
            }
            8 -> {
                val source = source as ScopeHolder
                // The scope comes from applying the holder's factory to its stored argument.
                source.scopeFactory(source.argument)
            }
            // The source is returned unchanged.
            9 -> source
            10 -> {
                val source = source as ClassTypeRef
                // The key is resolved against its owner on every call, and the result's default
                // type is returned.
                source.owner.resolve(source.key).defaultType
            }
            11 -> {
                val source = source as ModuleDescriptorImpl
                val dependencies = source.dependencies
                // Module content can only be asked for after dependencies are set; before that
                // this branch throws.
                if (dependencies == null) {
                    throw AssertionError("Dependencies of module ${source.name.text} were not set before querying module content")
                }

                source.assertValid()

                val modules = dependencies.modules

                // The provider combines the content provider of each dependency module in order; a
                // dependency whose provider is null makes the !! throw NullPointerException.
                CompositeProvider(
                    "CompositeProvider@ModuleDescriptor for ${source.name}",
                    modules.map { it.contentProvider!! }
                )
            }
            // Reading value forces the package view's lazy fragments.
            12 -> (source as LazyPackageView).fragments.value
            13 -> {
                val source = source as RetentionAnnotation
                val enumArgument = source.argument as? EnumArgument
                // Only an enum-valued argument is mapped, by its name through retentionsByName;
                // any other argument, or an unknown name, leaves retention null.
                val retention = if (enumArgument != null)
                    JavaAnnotationMapper.retentionsByName[Name.identifier(enumArgument.value.name).asString()]
                else
                    null

                val entry =
                    if (retention != null)
                        EnumValue(
                            ClassId.topLevel(StandardNames.annotationRetention),
                            Name.identifier(retention.name)
                        )
                    else null

                // The result holds at most one entry, keyed by retentionValue; it is empty when no
                // retention was found.
                entry?.let { mapOf(AnnotationNames.retentionValue to it) } ?: emptyMap<Name, Any>()
            }
            14 -> {
                val source = source as TargetAnnotation
                val argument = source.argument
                // An array argument maps all its elements, and a single enum is wrapped in a
                // one-element list; any other argument gives null and so an empty map.
                val targets = when {
                    argument is ArrayArgument -> JavaAnnotationMapper.mapTargets(argument.elements())
                    argument is EnumArgument -> JavaAnnotationMapper.mapTargets(listOf(argument))
                    else -> null
                }

                targets?.let { mapOf(AnnotationNames.targetValue to it) } ?: emptyMap<Name, Any>()
            }
            15 -> {
                val source = source as JvmPackageScope
                // One member scope is built per binary class part of the package fragment; parts
                // for which the factory returns null are dropped from the array.
                ListSupport.readOnly(
                    source.packageFragment.binaryClasses.values
                        .mapNotNull { part ->
                            (source.context.components as RuntimeComponents).scopeFactory.createScope(
                                source.packageFragment,
                                part
                            )
                        }
                ).toTypedArray<MemberScope>()
            }
            16 -> StoreWrapper(source as StoreConfig)
            17 -> (source as LazyComputation).compute()
            18 -> {
                val source = source as RestClient
                // The interface is checked on every call, whether or not eager validation is on.
                validateServiceInterface(ApiService::class.java)
                if (source.validateEagerly)
                    // With eager validation, each declared method that is not default, static or
                    // synthetic is loaded now, so a bad declaration fails here instead of on first
                    // use.
                    ApiService::class.java.declaredMethods
                        .filterNot(RuntimePlatform.current::isDefaultMethod)
                        .filterNot { Modifier.isStatic(it.modifiers) }
                        .filterNot(java.lang.reflect.Method::isSynthetic)
                        .forEach(source::loadServiceMethod)
                // Every call on the returned proxy goes to a ServiceInvocationHandler bound to
                // this client.
                Proxy.newProxyInstance(
                    ApiService::class.java.classLoader,
                    arrayOf(ApiService::class.java),
                    ServiceInvocationHandler(source)
                ) as ApiService
            }
            // Returns the view model stored in source.c()'s map under the key
            // "androidx.lifecycle.internal.SavedStateHandlesVM", creating and storing it when the
            // stored value is absent or of another class.
            19 -> {
                val source = source as androidx.lifecycle.P_2

                val initializers = arrayOf(InitializerEntry(
                    androidx.lifecycle.J_2::class.java
                ))

                val store = source.c()
                // Only an h_2 source gets filled extras: its application when non-null, the source
                // itself under both H_2.a and H_2.b, and its intent extras when both the intent
                // and its extras are non-null.
                val extrasFromCaller: ViewModelExtras = when (source) {
                    is androidx.lifecycle.h_2 -> {
                        val activity = source as androidx.activity.i_2
                        MutableViewModelExtras(EmptyViewModelExtras.INSTANCE).also {
                            val values = it.values
                            if (activity.application != null) {
                                values.put(androidx.lifecycle.M_2.a, activity.application)
                            }
                            values.put(androidx.lifecycle.H_2.a, activity)
                            values.put(androidx.lifecycle.H_2.b, activity)
                            if (activity.intent != null && activity.intent.extras != null) {
                                values.put(androidx.lifecycle.H_2.c, activity.intent.extras)
                            }
                        }
                    }
                    else -> EmptyViewModelExtras.INSTANCE
                }

                val models = store.a
                val model = models["androidx.lifecycle.internal.SavedStateHandlesVM"]
                if (androidx.lifecycle.J_2::class.java.isInstance(model)) {
                    model as androidx.lifecycle.J_2
                } else {
                    // The creation extras copy the caller's extras and add the map key under
                    // M_2.b.
                    val creationExtras = MutableViewModelExtras(extrasFromCaller)
                        .apply {
                            values.put(androidx.lifecycle.M_2.b, "androidx.lifecycle.internal.SavedStateHandlesVM")
                        }
                    val created = try {
                        var found: androidx.lifecycle.L_2? = null
                        // The loop keeps the last matching entry; no match, or an initializer
                        // result that is not an L_2, makes requireNotNull throw
                        // IllegalArgumentException.
                        for (entry in initializers) {
                            if (entry.modelClass == androidx.lifecycle.J_2::class.java) {
                                found = entry.initializer(creationExtras) as? androidx.lifecycle.L_2
                            }
                        }
                        requireNotNull(found) {
                            "No initializer set for given class " + androidx.lifecycle.J_2::class.java.name
                        }
                    } catch (e: AbstractMethodError) {
                        // An AbstractMethodError from an initializer is rethrown as
                        // UnsupportedOperationException.
                        throw UnsupportedOperationException("Factory.create(String) is unsupported.  This Factory requires `CreationExtras` to be passed into `create` method.")
                    }
                    // put returns the value it replaced, and a() is called on that previous value
                    // when there was one.
                    models.put("androidx.lifecycle.internal.SavedStateHandlesVM", created)?.a()
                    created as androidx.lifecycle.J_2
                }
            }
            20 -> {
                val source = source as LazyOpenHelper
                OpenHelper(
                    source.context,
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M && source.name != null && source.useNoBackupDirectory) {
                        source.context.noBackupFilesDir
                            .let { File(it, source.name).absolutePath }
                    } else {
                        source.name
                    },
                    DatabaseReference(20),
                    source.callback,
                    source.allowDataLossOnRecovery
                ).apply {
                    // The write-ahead logging flag is applied after construction, from the
                    // source's setting.
                    setWriteAheadLoggingEnabled(
                        source.writeAheadLoggingEnabled
                    )
                }
            }
            // The iterator walks the array in index order.
            21 -> (source as Array<*>).iterator()
            22 -> (source as Iterable<*>).iterator()
            23 -> {
                val source = source as Renderer

                val old = source.options
                val new = RendererOptions()

                // Each non-static field holding an OptionProperty is rebuilt with the same value
                // but bound to the new options object; other fields keep the new object's
                // defaults. setAccessible lets private fields be read and written.
                RendererOptions::class.java.declaredFields
                    .filterNot { Modifier.isStatic(it.modifiers) }
                    .forEach { field ->
                        field.isAccessible = true

                        val value = field.get(old) as? OptionProperty
                        if (value != null) {
                            field.set(new, OptionProperty(value.value, new))
                        }
                    }

                // The copy excludes two more annotation names and is marked locked before the
                // renderer is built from it.
                new.excludedAnnotations = new.excludedAnnotations +
                        listOf(StandardNames.extensionFunctionType, StandardNames.parameterName)
                new.locked = true
                Renderer(new)
            }
            24 -> (source as TypeProjection).type
            25 -> {
                val source = source as IntegerLiteralType
                // The supertypes are Comparable of the literal's own type, plus Number when a
                // signed primitive is possible. Possible types {INT, LONG} give [Comparable,
                // Number]; possible types with none of INT, LONG, BYTE or SHORT give only
                // [Comparable].
                val resultList = mutableListOf(
                    TypeReplacements.replace(
                        source.module.builtIns.classByName("Comparable").defaultType,
                        listOf(
                            TypeArgument(2, source.type)
                        ),
                        null,
                        2
                    ))

                val signedTypes = listOf(
                    source.module.builtIns.primitiveType(PrimitiveType.INT),
                    source.module.builtIns.primitiveType(PrimitiveType.LONG),
                    source.module.builtIns.primitiveType(PrimitiveType.BYTE),
                    source.module.builtIns.primitiveType(PrimitiveType.SHORT)
                )

                if (signedTypes.any { source.possibleTypes.contains(it) })
                    resultList += source.module.builtIns.classByName("Number").defaultType

                resultList
            }
            // The slot array has the same length as the item array, with every element null.
            26 -> arrayOfNulls<Slot>((source as Array<Item>).size)
            27 -> {
                val source = source as GivenFunctionsScope

                val allDeclared = source.declaredFunctions()

                val fakeOverrides = ArrayList<FunctionDescriptor>(3)

                // Callable members from each supertype's member scope are pooled and grouped by
                // name, so same-named members from different supertypes are handled together.
                val functions = source.containingClass.typeConstructor
                    .supertypes
                    .flatMap { type ->
                        ScopeLookup.contributedDescriptors(type.memberScope, null, 3)
                    }
                    .filterIsInstance<CallableMember>()
                    .groupBy { it.name }

                for ((name, identicalFunctions) in functions) {
                    // Functions and other callables of one name are grouped apart; only functions
                    // get the declared functions of that name as possible overriders, while other
                    // callables get an empty list.
                    identicalFunctions.groupBy { it is FunctionDescriptor }
                        .forEach { (isFunction, inherited) ->
                            OverridingUtil.DEFAULT.generateOverrides(
                                name,
                                inherited,
                                if (isFunction)
                                    allDeclared.filter { it.name == name }
                                else emptyList(),
                                source.containingClass,
                                FakeOverrideCollector(fakeOverrides, source)
                            )
                        }
                }

                // Declared functions come first, then the fake overrides the collector gathered,
                // passed through compact.
                allDeclared + CollectionUtil.compact(fakeOverrides)
            }
            28 -> {
                val source = source as DelegatingScope
                // The delegate's contributed descriptors go through the scope's transform before
                // being returned.
                source.transform(ScopeLookup.contributedDescriptors(source.delegate, null, 3))
            }
            else -> {
                val source = source as PackageClassIndex
                // Only classes whose relative name has a root parent are kept, which leaves out
                // nested classes; ids in the deserializer's excluded set are dropped and short
                // names returned.
                source.index.classesById.keys.filter {
                    it.relativeClassName.parent().isRoot() && it !in ClassDeserializer.excludedClassIds
                }.map { it.shortClassName() }
            }
        }

    companion object {
        /**
         * Requires an interface, then walks it and all its super-interfaces breadth-first,
         * rejecting any that declares type parameters. If ApiService extends an interface Base
         * declaring T, the error reads "Type parameters are unsupported on Base which is an
         * interface of ApiService".
         */
        private fun validateServiceInterface(service: Class<*>) {
            require(service.isInterface) { "API declarations must be interfaces." }

            ArrayDeque<Class<*>>(1).apply { add(service) }.run {
                while (isNotEmpty()) {
                    val candidate = removeFirst()
                    if (candidate.typeParameters.isNotEmpty()) {
                        val message = StringBuilder().run {
                            append("Type parameters are unsupported on ")
                                .append(candidate.name)

                            if (candidate !== service) {
                                append(" which is an interface of ")
                                    .append(service.name)
                            }

                            toString()
                        }

                        throw IllegalArgumentException(message)
                    }

                    addAll(candidate.interfaces)
                }
            }
        }
    }
}
