/*
 * Gives a type a destroy() call; Session implements it to stop its loop.
 */
package core;

public interface IDestroyable {

    void destroy();
}
