/*
 * Declares an empty class with no state or members, so its instances compare by identity.
 */
package items

class Item
