/*
 * Declares an empty marker interface with no methods to implement.
 */
package solvira.recycleview;

public interface CarouselMarker {
}
