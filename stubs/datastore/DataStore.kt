// Stand-in for Jetpack DataStore (androidx.datastore:datastore-core).
package datastore

import java.io.File

class FileDataStore(val produceFile: () -> File) {
    companion object {
        val activeFiles = mutableSetOf<String>()
        val activeFilesLock = Any()
    }
}

class StoreConfig
