package util.queue;

import java.util.ArrayDeque;

/** A first-in, first-out queue; subclasses say how offer and remove reach it. */
public abstract class BaseQueue<T> {

  private final ArrayDeque<T> items = new ArrayDeque<>();

  public abstract boolean offer(T item);

  public abstract T remove();

  protected boolean addItem(T item) {
    return items.add(item);
  }

  protected T removeItem() {
    return items.remove();
  }
}
