/*
 * Declares an empty class with no members.
 */
package selnoro.fxcontroller;

class ImageMemoryCache {
}
