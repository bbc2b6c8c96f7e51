// Stand-in for the memoized computations of Kotlin reflection (kotlin-reflect).
package memo

class LazyComputation(val compute: () -> Any?)
