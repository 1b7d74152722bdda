package app.games.internal;

import stub.BinderStub;

public abstract class AbstractGamesStub extends BinderStub {
}
