/*
 * Builds packet heads that carry a per-instance sequence id, and builds response heads that reuse
 * the caller's request id. Every notify or request head takes its id from getNextId, which counts
 * up from a random start shared by one AtomicLong. Notify heads pass 0 and request heads pass 1 as
 * the third Head argument.
 */
package com.dormenix.edus.mqtt.protocol;

import java.security.SecureRandom;
import java.util.concurrent.atomic.AtomicLong;

public class PacketUtils {
    private SecureRandom secureRandom;
    private AtomicLong atomicLong;

    public PacketUtils() {
        secureRandom = new SecureRandom();
        // The seed is abs(nextLong() / 10), so it lies between 0 and Long.MAX_VALUE / 10, which
        // leaves about nine tenths of the long range before the counter can overflow.
        atomicLong = new AtomicLong(Math.abs(secureRandom.nextLong() / 10));
    }

    public Packet.Head buildNotifytHead(int cmd) {
        Packet.Head head = new Packet.Head(getNextId(), cmd, 0);
        return head;
    }

    public Packet.Head buildRequestHead(int cmd) {
        Packet.Head head = new Packet.Head(getNextId(), cmd, 1);
        return head;
    }

    public Packet.Head buildRequestHead(int cmd, String targetId) {
        return new Packet.Head(getNextId(), cmd, 1, targetId);
    }

    public Packet buildRequestHead() {
        Packet<Object> packet = new Packet<>();
        Packet.Head head = new Packet.Head(getNextId(), 2, 1);
        packet.setHead(head);
        return packet;
    }

    public Packet.Head buildResponseHead(int requestCode) {
        Packet.Head head = new Packet.Head(requestCode, 2);
        return head;
    }

    private long getNextId() {
        long id = atomicLong.incrementAndGet();
        // incrementAndGet from Long.MAX_VALUE wraps to a negative value, so this check reseeds the
        // counter. compareAndSet only replaces it if no other thread has moved it since, and the
        // current id is still returned.
        if (id < 0 || id == Long.MAX_VALUE) {
            atomicLong.compareAndSet(id, Math.abs(secureRandom.nextLong() / 10));
        }
        return id;
    }
}
