package model;

/**
 * The data of a crash-report session that is handed on to the native component.
 */
public interface SessionData {
}
