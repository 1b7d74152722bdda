/*
 * Abstract base for games stubs; it adds no members to BaseStub.
 */
package app.games.internal;

import binder.BaseStub;

public abstract class AbstractGamesStub extends BaseStub {
}
