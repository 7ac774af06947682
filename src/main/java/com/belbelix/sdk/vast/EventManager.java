/*
 * A process-wide publish/subscribe hub: subscribers register for topic names, and each published
 * event goes to every subscriber of its name. Every change and delivery runs as a task on one
 * single-thread executor, so publish, subscribe and unsubscribe take effect in the order they are
 * called, and subscribersByTopic doubles as the lock. Two maps are kept in step:
 * subscribersByTopic drives delivery, and topicsBySubscriber lets unsubscribe find each topic a
 * subscriber joined. A published event is queued in pendingEvents and drained by a later task, and
 * onReceive runs on the executor thread.
 */
package com.belbelix.sdk.vast;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;

public class EventManager {

    /**
     * Holds events between the two tasks publish schedules; the drain task reads them in insertion
     * order.
     */
    @NonNull
    @VisibleForTesting
    final Queue<PendingEvent> pendingEvents = new LinkedBlockingQueue<>();

    @NonNull
    @VisibleForTesting
    final Map<String, Set<EventSubscriber>> subscribersByTopic = new HashMap<>();

    /**
     * Reverse index of subscribersByTopic, so that unsubscribe can reach a subscriber's topics
     * without scanning every topic.
     */
    @NonNull
    private final Map<EventSubscriber, Set<String>> topicsBySubscriber = new HashMap<>();

    @NonNull
    @VisibleForTesting
    final ExecutorService executor;

    private EventManager() {
        // A single worker thread runs the queued tasks one at a time, in submission order.
        this(Executors.newSingleThreadExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(@NonNull final Runnable r) {
                return new Thread(r);
            }
        }));
    }

    @VisibleForTesting
    private EventManager(@NonNull final ExecutorService executor) {
        this.executor = executor;
    }

    @VisibleForTesting
    static <K, V> void addToSetMap(@Nullable K key, @NonNull V value, Map<K, Set<V>> map) {
        // The set is created on first use of a key; adding a value already present changes
        // nothing.
        Set<V> set = map.get(key);
        if (set == null) {
            set = new HashSet<>();
            map.put(key, set);
        }

        set.add(value);
    }

    private static class InstanceHolder {

        /**
         * The instance is built when getInstance first touches InstanceHolder, and class
         * initialization makes that happen once.
         */
        private static final EventManager instance = new EventManager();

    }

    public static EventManager getInstance() {
        return InstanceHolder.instance;
    }

    public void publish(@NonNull final Context context,
                        @NonNull final String name,
                        @Nullable final Bundle extras) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                synchronized (subscribersByTopic) {
                    // Queuing here and draining in a separate task means one drain can pick up
                    // several events, or none if an earlier drain already took them, which the
                    // count check below handles.
                    pendingEvents.add(new PendingEvent(name, extras));

                    executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            synchronized (subscribersByTopic) {
                                final int pendingEventsCount = pendingEvents.size();
                                if (pendingEventsCount > 0) {
                                    final List<PendingDelivery> pendingDeliveries =
                                            new ArrayList<>(pendingEventsCount);
                                    // An event whose name has no subscribers gets no delivery and
                                    // is then dropped by clear, so it is not kept for later
                                    // subscribers.
                                    for (final PendingEvent pendingEvent : pendingEvents) {
                                        final Set<EventSubscriber> subscribers =
                                                subscribersByTopic.get(pendingEvent.name);
                                        if (null != subscribers) {
                                            pendingDeliveries.add(new PendingDelivery(pendingEvent, subscribers));
                                        }
                                    }

                                    // The queue is emptied before any callback runs, so events
                                    // published from inside onReceive wait for the next drain
                                    // task.
                                    pendingEvents.clear();

                                    for (final PendingDelivery pendingDelivery : pendingDeliveries) {
                                        for (final EventSubscriber subscriber : pendingDelivery.subscribers) {
                                            // Calls made from onReceive back into publish,
                                            // subscribe or unsubscribe only queue tasks, so they
                                            // run after this delivery has finished.
                                            subscriber.onReceive(
                                                    context,
                                                    pendingDelivery.event.name,
                                                    pendingDelivery.event.extras
                                            );
                                        }
                                    }
                                }
                            }
                        }
                    });
                }
            }
        });
    }

    public void subscribe(@NonNull final EventSubscriber subscriber,
                          @Nullable final List<String> topics) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                synchronized (subscribersByTopic) {
                    // A null or empty list registers the subscriber under the literal topic
                    // "null", so it only receives events published with that name.
                    if (null == topics || topics.isEmpty()) {
                        addToSetMap("null", subscriber, subscribersByTopic);
                        addToSetMap(subscriber, "null", topicsBySubscriber);
                    } else {
                        for (final String topic : topics) {
                            addToSetMap(topic, subscriber, subscribersByTopic);
                            addToSetMap(subscriber, topic, topicsBySubscriber);
                        }
                    }
                }
            }
        });
    }

    public void unsubscribe(@Nullable final EventSubscriber subscriber) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                synchronized (subscribersByTopic) {
                    // The reverse entry is removed first; for a subscriber that never subscribed
                    // it is null and nothing else changes.
                    final Set<String> subscriberTopics = topicsBySubscriber.remove(subscriber);

                    if (null != subscriberTopics) {
                        for (final String topic : subscriberTopics) {
                            final Set<EventSubscriber> topicSubscribers = subscribersByTopic.get(topic);
                            if (null != topicSubscribers) {
                                topicSubscribers.remove(subscriber);

                                // Topics left with no subscribers are removed, so later publishes
                                // find null for that name and deliver nothing.
                                if (topicSubscribers.size() <= 0) {
                                    subscribersByTopic.remove(topic);
                                }
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * A published event's name and extras, kept until the drain task resolves its subscribers.
     */
    @VisibleForTesting
    static class PendingEvent {

        @Nullable
        final String name;
        @Nullable
        final Bundle extras;

        PendingEvent(@Nullable final String name, @Nullable final Bundle extras) {
            this.name = name;
            this.extras = extras;
        }
    }

    @VisibleForTesting
    static class PendingDelivery {

        @NonNull
        final PendingEvent event;
        @NonNull
        final Set<EventSubscriber> subscribers;

        PendingDelivery(@NonNull final PendingEvent event,
                        @NonNull final Set<EventSubscriber> subscribers) {
            this.event = event;
            this.subscribers = subscribers;
        }
    }
}
