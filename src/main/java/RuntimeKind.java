/**
 * Enumerates two runtime kinds, JVM and GAME, with no further data.
 */
public enum RuntimeKind {
	JVM, GAME
}
