package util.queue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DelegatingQueueTest {

  @Test
  public void handsItemsBackFirstInFirstOut() {
    DelegatingQueue<String> queue = new DelegatingQueue<>();
    assertTrue(queue.offer("a"));
    assertTrue(queue.offer("b"));
    assertEquals("a", queue.remove());
    queue.offer("c");
    assertEquals("b", queue.remove());
    assertEquals("c", queue.remove());
  }
}
