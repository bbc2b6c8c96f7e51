/*
 * Checks each case of DeferredValue, which is built from a case number and a source object and
 * then invoked, by feeding it stub inputs and asserting on the result. The run helper pairs every
 * call with one case id, and classOf builds top-level class descriptors for the inputs. Many tests
 * use assertSame, so those cases must hand back or keep the given object rather than a copy.
 * Several tests call a case twice to show that it keeps state on its source, either failing or
 * returning the same object the second time. The tests run under Robolectric because some cases
 * need an activity, a context or a SQLite database.
 */
package app.deferred

import android.database.sqlite.SQLiteDatabase
import androidx.activity.i_2
import androidx.lifecycle.J_2
import androidx.lifecycle.L_2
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
import descriptors.ClassDescriptor
import descriptors.FunctionDescriptor
import descriptors.ScopeHolder
import descriptors.TypeParameterDescriptor
import deserialization.ClassIndex
import deserialization.PackageClassIndex
import items.Item
import java.io.File
import java.lang.annotation.ElementType
import java.lang.annotation.RetentionPolicy
import java.lang.reflect.Proxy
import java.util.function.UnaryOperator
import javapackages.JvmPackageScope
import javapackages.PackageFragment
import javapackages.ResolverContext
import jvmbuiltins.BuiltInsSettings
import jvmbuiltins.JvmBuiltIns
import memo.LazyComputation
import modules.CompositeProvider
import modules.LazyPackageView
import modules.ModuleDependencies
import modules.ModuleDescriptorImpl
import names.ClassId
import names.FqName
import names.Name
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import reflectstructure.ArrayArgument
import reflectstructure.EnumArgument
import rendering.Renderer
import rendering.RendererOptions
import rest.RestClient
import rest.ServiceInvocationHandler
import runtime.PartScopeFactory
import runtime.RuntimeComponents
import scopes.DelegatingScope
import scopes.GivenFunctionsScope
import scopes.MemberScope
import sqlitehelper.Callback
import sqlitehelper.LazyOpenHelper
import sqlitehelper.OpenHelper
import stores.StoreWrapper
import types.KotlinType
import types.TypeArgument

@RunWith(RobolectricTestRunner::class)
class DeferredValueTest {
    /**
     * Builds a DeferredValue for one case and invokes it at once; the result is untyped, so each
     * test casts it to what that case should yield.
     */
    private fun run(caseId: Int, source: Any?) = DeferredValue(caseId, source)()

    /**
     * The name goes through ClassId.topLevel, so "a.A" gives package a and class A. The supertypes
     * go to the type constructor, and the members become the member scope of the default type.
     */
    private fun classOf(name: String, vararg supertypes: KotlinType, members: List<Any> = emptyList()) =
        ClassDescriptor(ClassId.topLevel(FqName(name)), supertypes.toList(), MemberScope(members))

    @Test
    fun lazyReferenceGivesItsValueAndKeepsNull() {
        // Case 0 reads a LazyReference; the null line checks that the sentinel stored by
        // ReflectionSupport.wrap comes out as null, not as the sentinel object.
        assertEquals("value", run(0, LazyReference("value")))
        assertNull(run(0, LazyReference(null)))
    }

    @Test
    fun typeParameterBoundsBecomeTypesInOrder() {
        val bounds = listOf(classOf("a.A").defaultType, classOf("a.B").defaultType)
        // Case 4 turns each upper bound of the type parameter into a TypeImpl, and the list must
        // keep the declared order of the bounds.
        val types = run(4, TypeParameterImpl(TypeParameterDescriptor(bounds))) as List<*>
        assertEquals(bounds, types.map { (it as TypeImpl).type })
    }

    @Test
    fun annotationHashCodeFollowsTheJavaContract() {
        // The JDK's own @Retention and @Target annotations on Target give the expected hash codes,
        // so case 5 is measured against the JVM's implementation.
        val retention = java.lang.annotation.Target::class.java.getAnnotation(java.lang.annotation.Retention::class.java)
        val target = java.lang.annotation.Target::class.java.getAnnotation(java.lang.annotation.Target::class.java)
        // Case 5 takes a map from member names to values and must give the
        // java.lang.annotation.Annotation hash. That hash is the sum over all members of (127
        // times the name's hash) xor the value's hash, with arrays such as Target's ElementType[]
        // hashed by content.
        assertEquals(retention.hashCode(), run(5, mapOf("value" to retention.value)))
        assertEquals(target.hashCode(), run(5, mapOf("value" to target.value)))
    }

    @Test
    fun builtInsSettingsAreComputedOnce() {
        // Case 6 runs the settings computation and sets the field to null. A second call finds
        // null and must throw AssertionError, so the computation runs at most once.
        val settings = BuiltInsSettings()
        val builtIns = JvmBuiltIns().apply { settingsComputation = { settings } }
        assertSame(settings, run(6, builtIns))
        assertNull(builtIns.settingsComputation)
        assertThrows(AssertionError::class.java) { run(6, builtIns) }
    }

    @Test
    fun dataStoreFileIsRegisteredOnce() {
        // Case 7 calls produceFile and records the file's absolute path in
        // FileDataStore.activeFiles.
        val file = File.createTempFile("store", ".pb")
        assertSame(file, run(7, FileDataStore { file }))
        assertTrue(file.absolutePath in FileDataStore.activeFiles)
        // The second store returns a new File object for the same path, so the duplicate check
        // must compare paths and fail with IllegalStateException.
        assertThrows(IllegalStateException::class.java) { run(7, FileDataStore { File(file.path) }) }
    }

    @Test
    fun oneLineCases() {
        val property = PropertyOwner()
        val function = FunctionOwner()
        val owner = ClassOwner()
        val klass = classOf("a.A")
        val fragments = listOf(PackageFragment(emptyMap()))
        val config = StoreConfig()
        val projection = TypeArgument(0, klass.defaultType)
        // Cases 1 to 3 wrap an owner in its accessor; the identity checks show that the owner is
        // kept and not copied.
        assertSame(property, (run(1, property) as PropertyAccessor).owner)
        assertSame(function, (run(2, function) as FunctionAccessor).owner)
        assertSame(owner, (run(3, owner) as ClassAccessor).owner)
        // Case 8 applies the holder's scope factory to its argument; this factory makes the
        // argument the single descriptor, so the result lists "argument".
        assertEquals(listOf("argument"), (run(8, ScopeHolder({ MemberScope(listOf(it!!)) }, "argument")) as MemberScope).descriptors)
        assertSame(config, run(9, config))
        // Case 10 looks up the key in the owner index and gives that class's default type.
        assertSame(klass.defaultType, run(10, ClassTypeRef(ClassIndex(linkedMapOf(klass.classId to klass)), klass.classId)))
        // Case 12 forces the lazy fragment list and returns that same list.
        assertSame(fragments, run(12, LazyPackageView(lazyOf(fragments))))
        assertSame(config, (run(16, config) as StoreWrapper).config)
        assertEquals(42, run(17, LazyComputation { 42 }))
        // Cases 21 and 22 give iterators over an array and over a list, in element order.
        assertEquals(listOf(1, 2), (run(21, arrayOf(1, 2)) as Iterator<*>).asSequence().toList())
        assertEquals(listOf(3), (run(22, listOf(3)) as Iterator<*>).asSequence().toList())
        // Case 24 returns the projected type of a type argument.
        assertSame(projection.type, run(24, projection))
        // Case 26 gives a new array of the same length filled with nulls, not the items
        // themselves.
        assertArrayEquals(arrayOfNulls(2), run(26, arrayOf(Item(), Item())) as Array<*>)
        // Case 28 passes the delegate's descriptors through transform, which here turns [1, 2]
        // into [2, 1].
        assertEquals(listOf(2, 1), run(28, DelegatingScope(MemberScope(listOf(1, 2))) { it.reversed() }))
    }

    @Test
    fun moduleContentJoinsTheDependenciesProvidersOfAValidModule() {
        val builtIns = JvmBuiltIns()
        val provider = CompositeProvider("dependency", emptyList())
        val dependency = ModuleDescriptorImpl(Name("dependency"), builtIns).apply { contentProvider = provider }
        val module = ModuleDescriptorImpl(Name("module"), builtIns)
        // A module with no dependencies set must fail case 11 with AssertionError.
        assertThrows(AssertionError::class.java) { run(11, module) }
        module.dependencies = ModuleDependencies(listOf(dependency))
        // With dependencies set, the result is a CompositeProvider over the contentProvider of
        // each dependency, in order.
        val content = run(11, module) as CompositeProvider
        assertEquals(listOf(provider), content.providers)
        // The debug name must be CompositeProvider@ followed by the module's description; for the
        // module named "module" that is the string shown.
        assertEquals("CompositeProvider@ModuleDescriptor for module", content.debugName)
        module.isValid = false
        // Once the module is invalid, case 11 throws IllegalStateException, which is what
        // ModuleDescriptorImpl.assertValid raises through check.
        assertThrows(IllegalStateException::class.java) { run(11, module) }
    }

    @Test
    fun javaRetentionAndTargetsMapToKotlin() {
        fun enumValue(fqName: FqName, entry: String) = EnumValue(ClassId.topLevel(fqName), Name(entry))
        // Case 13 maps a Java RetentionPolicy to Kotlin's AnnotationRetention under the key value;
        // CLASS becomes BINARY through JavaAnnotationMapper.retentionsByName.
        assertEquals(
            mapOf(Name("value") to enumValue(StandardNames.annotationRetention, "BINARY")),
            run(13, RetentionAnnotation(EnumArgument(RetentionPolicy.CLASS)))
        )
        // Case 14 maps each ElementType through the mapper. METHOD gives three targets and TYPE
        // gives CLASS and FILE. MODULE has no entry and adds nothing, and the targets follow the
        // argument order.
        val targets = ArrayArgument(listOf(EnumArgument(ElementType.METHOD), EnumArgument(ElementType.TYPE), EnumArgument(ElementType.MODULE)))
        assertEquals(
            mapOf(Name("allowedTargets") to listOf("FUNCTION", "PROPERTY_GETTER", "PROPERTY_SETTER", "CLASS", "FILE").map { enumValue(StandardNames.annotationTarget, it) }),
            run(14, TargetAnnotation(targets))
        )
        // A single enum argument that is not wrapped in an ArrayArgument counts as a list of one.
        assertEquals(
            mapOf(Name("allowedTargets") to listOf(enumValue(StandardNames.annotationTarget, "FIELD"))),
            run(14, TargetAnnotation(EnumArgument(ElementType.FIELD)))
        )
    }

    @Test
    fun argumentsThatAreNoEnumGiveEmptyMaps() {
        // Plain strings are not EnumArgument, so both cases give an empty map rather than a map
        // holding an empty list.
        assertEquals(emptyMap<Name, Any>(), run(13, RetentionAnnotation("RUNTIME")))
        assertEquals(emptyMap<Name, Any>(), run(14, TargetAnnotation("FIELD")))
    }

    @Test
    fun packageScopesLeaveOutPartsWithNoStaticMethod() {
        // Runnable declares no static method, so PartScopeFactory.createScope gives null for it.
        // UnaryOperator declares the static identity method, so exactly one scope is expected.
        val fragment = PackageFragment(mapOf("Runnable" to Runnable::class.java, "UnaryOperator" to UnaryOperator::class.java))
        val scopes = run(15, JvmPackageScope(ResolverContext(RuntimeComponents(PartScopeFactory())), fragment)) as Array<*>
        val functions = (scopes.single() as MemberScope).descriptors.map { (it as FunctionDescriptor).name.text }
        assertTrue("identity" in functions)
    }

    @Test
    fun restServiceIsAProxyOfTheClient() {
        val client = RestClient(true)
        // Case 18 must build a dynamic proxy implementing ApiService whose handler is a
        // ServiceInvocationHandler holding this same client.
        val service = run(18, client)
        assertTrue(service is ApiService)
        assertSame(client, (Proxy.getInvocationHandler(service) as ServiceInvocationHandler).client)
    }

    @Test
    fun savedStateHandlesModelIsMadeOnceAndReplacesAnOtherModel() {
        val activity = Robolectric.buildActivity(i_2::class.java).setup().get()
        // c().a is the HashMap of view models kept by the activity's O_2 store, keyed by string.
        val models = activity.c().a
        val other = L_2()
        // A plain L_2 under the saved state handles key must be cleared through L_2.a and replaced
        // by a new J_2.
        models["androidx.lifecycle.internal.SavedStateHandlesVM"] = other
        val model = run(19, activity) as J_2
        assertTrue(other.cleared)
        assertSame(model, models["androidx.lifecycle.internal.SavedStateHandlesVM"])
        // A second call finds the J_2 already stored and returns it without making another.
        assertSame(model, run(19, activity))
    }

    @Test
    fun openHelperOpensADatabaseInNoBackupOrInMemory() {
        val context = RuntimeEnvironment.getApplication()
        // Callback version 1 creates table t when the database is first opened.
        val callback = object : Callback(1) {
            override fun onCreate(db: SQLiteDatabase) = db.execSQL("CREATE TABLE t (x INTEGER)")

            override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) = Unit
        }
        // With useNoBackupDirectory true and a name, case 20 places the file under
        // noBackupFilesDir and carries the write-ahead logging flag over to the opened database.
        val helper = run(20, LazyOpenHelper(context, "test.db", callback, true, false).apply { writeAheadLoggingEnabled = true }) as OpenHelper
        assertEquals(File(context.noBackupFilesDir, "test.db").absolutePath, helper.databaseName)
        val db = helper.writableDatabase
        assertTrue(db.isWriteAheadLoggingEnabled)
        // The insert only succeeds if onCreate ran and made table t.
        db.execSQL("INSERT INTO t VALUES (7)")
        // A null name gives an in-memory database, which SQLite reports with the path :memory:.
        val inMemory = run(20, LazyOpenHelper(context, null, callback, true, false)) as OpenHelper
        assertNull(inMemory.databaseName)
        assertEquals(":memory:", inMemory.writableDatabase.path)
    }

    @Test
    fun rendererCopyExcludesFunctionTypeAnnotationsAndIsLocked() {
        val options = RendererOptions().apply { excludedAnnotations = setOf(FqName("a.A")) }
        // Case 23 copies the options, adds ExtensionFunctionType and ParameterName to the excluded
        // annotations and locks the copy.
        val copy = (run(23, Renderer(options)) as Renderer).options
        assertEquals(setOf(FqName("a.A"), StandardNames.extensionFunctionType, StandardNames.parameterName), copy.excludedAnnotations)
        assertTrue(copy.locked)
        // The locked copy's delegated setter fails its check with IllegalStateException.
        assertThrows(IllegalStateException::class.java) { copy.excludedAnnotations = emptySet() }
        // The source options keep only their own set, so the copy must not have changed them.
        assertEquals(setOf(FqName("a.A")), options.excludedAnnotations)
    }

    @Test
    fun integerLiteralIsComparableAndANumberWhenSigned() {
        val builtIns = JvmBuiltIns()
        val module = ModuleDescriptorImpl(Name("module"), builtIns)
        val literal = classOf("a.Literal").defaultType
        // Case 25 gives the supertypes of an integer literal type. The first is Comparable of the
        // literal itself, and Number is added when a possible type is signed, such as Long.
        val signed = run(25, IntegerLiteralType(module, literal, listOf(builtIns.primitiveType(PrimitiveType.LONG)))) as List<*>
        val comparable = signed[0] as KotlinType
        assertSame(builtIns.classByName("Comparable"), comparable.classDescriptor)
        assertEquals(listOf(2 to literal), comparable.arguments.map { (it as TypeArgument).projectionKind to it.type })
        assertEquals(builtIns.classByName("Number").defaultType, signed[1])
        // An unsigned possible type such as UInt gives only the Comparable supertype.
        val unsigned = run(25, IntegerLiteralType(module, literal, listOf(builtIns.classByName("UInt").defaultType))) as List<*>
        assertEquals(listOf(comparable.classDescriptor), unsigned.map { (it as KotlinType).classDescriptor })
    }

    @Test
    fun fakeOverridesFollowTheDeclaredFunctions() {
        // The base has f once and g twice. The derived class declares f, so only g needs a fake
        // override, and the duplicate g must still give just one.
        val base = classOf("a.Base", members = listOf("f", "g", "g").map { FunctionDescriptor(Name(it), null) })
        val klass = classOf("a.Derived", base.defaultType)
        val declared = FunctionDescriptor(Name("f"), klass)
        // Case 27 lists the declared functions first and then the fake overrides, each owned by
        // the derived class.
        val functions = run(27, GivenFunctionsScope(klass) { listOf(declared) }) as List<*>
        assertSame(declared, functions[0])
        val fake = functions.single { it !== declared } as FunctionDescriptor
        assertEquals(Name("g"), fake.name)
        assertSame(klass, fake.owner)
    }

    @Test
    fun topLevelClassNamesLeaveOutNestedAndExcludedClasses() {
        // Map.Entry has a nested relative name and Cloneable is in
        // ClassDeserializer.excludedClassIds, so case 29 must leave only String.
        val classes = listOf("kotlin.String", "kotlin.Cloneable").map(::classOf) +
            ClassDescriptor(ClassId(FqName("kotlin"), FqName("Map.Entry")))
        val index = ClassIndex(LinkedHashMap(classes.associateBy { it.classId }))
        assertEquals(listOf(Name("String")), run(29, PackageClassIndex(index)))
    }
}
