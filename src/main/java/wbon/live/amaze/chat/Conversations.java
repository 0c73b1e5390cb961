/*
 * Wraps a caller-supplied list of Conversation objects with index-based add, insert, replace,
 * remove and lookup, all applied directly to that same list, so anyone else holding the list sees
 * every change. sortedByDate copies the elements first and returns a separate wrapper, leaving
 * this one's order untouched.
 */
package wbon.live.amaze.chat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The list behind ChatListAdapter.
 */
public class Conversations {
    private final List<Conversation> conversations;

    public Conversations(List<Conversation> conversations) {
        this.conversations = conversations;
    }

    public void add(Conversation conversation) {
        conversations.add(conversation);
    }

    public void addF(int index, Conversation conversation) {
        conversations.add(index, conversation);
    }

    public void set(int index, Conversation conversation) {
        conversations.set(index, conversation);
    }

    public void remove(int index) {
        conversations.remove(index);
    }

    public void clear() {
        conversations.clear();
    }

    public int size() {
        return conversations.size();
    }

    public Conversation getConversationAt(int index) {
        return conversations.get(index);
    }

    /**
     * A new Conversations, newest first by time; a missing time sorts last.
     */
    public Conversations sortedByDate() {
        List<Conversation> sorted = new ArrayList<>(conversations);
        Collections.sort(sorted, (a, b) -> {
            // If either time is null, two nulls tie, a null a sorts after b (1), and a null b puts
            // a first (-1), so times [null, t] come out as [t, null].
            if (a.time == null || b.time == null) return a.time == null ? (b.time == null ? 0 : 1) : -1;
            return b.time.compareTo(a.time);
        });
        return new Conversations(sorted);
    }
}
