// Stand-in for the database reference holder of AndroidX SQLite (androidx.sqlite:sqlite-framework).
package holders

class DatabaseReference(val value: Int)
