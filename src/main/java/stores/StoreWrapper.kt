/*
 * Keeps the StoreConfig it is given; the test expects case 16 to build one around its input.
 */
package stores

import datastore.StoreConfig

class StoreWrapper(val config: StoreConfig)
