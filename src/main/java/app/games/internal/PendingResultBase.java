/*
 * Adds no members to ResultBase; PendingResultWrapper builds on it.
 */
package app.games.internal;

public class PendingResultBase extends ResultBase {
}
