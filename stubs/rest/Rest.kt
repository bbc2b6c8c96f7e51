// Stand-in for Retrofit (com.squareup.retrofit2:retrofit), under this project's names.
package rest

import java.lang.reflect.InvocationHandler
import java.lang.reflect.Method

class RuntimePlatform {
    fun isDefaultMethod(method: Method) = method.isDefault

    companion object {
        val current = RuntimePlatform()
    }
}

class RestClient(val validateEagerly: Boolean) {
    val loadedMethods = LinkedHashSet<Method>()

    fun loadServiceMethod(method: Method) {
        loadedMethods.add(method)
    }
}

/** Answers the methods of Object on itself. */
class ServiceInvocationHandler(val client: RestClient) : InvocationHandler {
    override fun invoke(proxy: Any, method: Method, args: Array<out Any?>?): Any? = method.invoke(this, *args.orEmpty())
}
