/*
 * The single method takes the event itself, typed by T, so a subscriber needs no cast.
 */
package app.event;

/**
 * Receives the events of the class it was registered for in an EventRegistry.
 */
public interface EventSubscriber<T> {
    void handle(T event);
}
