package agi.foundation.compatibility;

import java.util.ArrayList;

/**
 A last-in, first-out collection.

 @param <T> The type of the items.
 */
public class Stack<T>
{
    /**
     Initializes an empty stack.
     */
    public Stack()
    {
    }

    /**
     Adds an item to the top of the stack.

     @param item The item.
     */
    public void push(T item)
    {
        m_items.add(item);
    }

    /**
     Removes and returns the item at the top of the stack.

     @return The item.
     @throws IllegalStateException if the stack is empty.
     */
    public T pop()
    {
        if (m_items.isEmpty())
        {
            throw new IllegalStateException("Stack empty.");
        }
        return m_items.remove(m_items.size() - 1);
    }

    /**
     Gets the number of items.

     @return The count.
     */
    public int size()
    {
        return m_items.size();
    }

    private final ArrayList<T> m_items = new ArrayList<>();
}
