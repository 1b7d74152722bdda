/*
 * Maps the queue operations offer and remove onto BaseQueue's addItem and removeItem.
 */
package util.queue;

public class DelegatingQueue<T> extends BaseQueue<T>
{

    @Override
    public boolean offer(T item) {
        return super.addItem(item);
    }

    @Override
    public T remove() {
        return super.removeItem();
    }

}
