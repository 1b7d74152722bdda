package app.games.internal;

import ipc.CallbackBase;

final class ClientCallbackAdapter extends CallbackBase {

  // The holder is accepted but not kept.
  ClientCallbackAdapter(ResultHolder result) {
  }

}
