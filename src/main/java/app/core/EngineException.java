package app.core;

/** Thrown when the game object refuses a change of its state. */
public class EngineException extends RuntimeException {
}
