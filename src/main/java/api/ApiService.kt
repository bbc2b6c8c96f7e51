/*
 * Declares no members; the test expects the service built from a RestClient to be an instance of
 * it.
 */
package api

interface ApiService
